package myobfuscated;

/** Decodes the Base64 text the detection page puts in its URLs. */
public class ByteCodec {
    public static byte[] decode(String s) { return Base64Helper.decode(s); }
}
