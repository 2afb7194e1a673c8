// Stand-in for linphone's AndroidMessage (only constructed by its caller).
package org.linphone.core;

public class AndroidMessage {
}
