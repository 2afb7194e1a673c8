package myobfuscated;

/** Stand-in (carrier one-click sign-in SDK): the answer to a number prefetch. */
public interface PrefetchCallback {
    void onResult(int code, String result);
}
