package myobfuscated;

/** URLs of the phone-binding and tutorial screens; stubs/backend serves them. */
public class UrlConstants {
    public static final String CHECK_PHONE_URL = UrlBuilder.url("amsHost", "/bind/checkphone.aspx");
    public static final String BIND_PHONE_URL = UrlBuilder.url("amsHost", "/bind/getcode.aspx");
    public static final String TUTORIAL_URL = UrlBuilder.url("wwwHost", "/tutorial.html");
}
