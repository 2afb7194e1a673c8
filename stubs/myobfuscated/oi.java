package myobfuscated;

/** Stand-in (carrier one-click sign-in SDK): the init callback, with a result code and text. */
public interface oi {
    void a(int code, String result);
}
