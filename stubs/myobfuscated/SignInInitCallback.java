package myobfuscated;

/** Stand-in (carrier one-click sign-in SDK): the init callback, with a result code and text. */
public interface SignInInitCallback {
    void onResult(int code, String result);
}
