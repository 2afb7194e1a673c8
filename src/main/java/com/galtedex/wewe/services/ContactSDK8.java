/*
 * Another member-free subclass of ContactSDKBase, shaped like ContactSDK7.
 */
package com.galtedex.wewe.services;

import myobfuscated.ContactSDKBase;

public class ContactSDK8 extends ContactSDKBase {

}
