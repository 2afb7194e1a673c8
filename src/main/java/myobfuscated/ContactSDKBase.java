package myobfuscated;

/** Base of the per-API-level phone-book access classes (ContactSDK7, ContactSDK8); they add nothing. */
public abstract class ContactSDKBase {
}
