/*
 * Writes ServerReq and reads ServerRep by hand in the protobuf wire format, handling only
 * length-delimited string fields. ServerReq.Builder collects up to three strings, and build()
 * takes a snapshot of them. toByteArray then writes each non-null string in field order through
 * put. ServerRep.Builder.mergeFrom appends each decoded string to the list for its field number,
 * and build() wraps those lists.
 */
package com.galtedex.wewe.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The server-lookup messages in protobuf wire form (plain Java): ServerReq {1 svrLabel, 2 vrId,
 * 3 capability} and ServerRep {repeated 1 sipServer, 2 xmppServer, 3 msgServer}, all strings.
 */
public final class WewePushMessage {
    /**
     * Writes one field as a single key byte (field number shifted left three, with wire type 2),
     * then the UTF-8 byte length as a base-128 varint with the low seven bits first, then the
     * bytes. A single key byte only fits field numbers up to 15. A null value writes nothing, not
     * an empty field.
     */
    private static void put(ByteArrayOutputStream o, int field, String s) {
        if (s == null) return;
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        o.write(field << 3 | 2);
        // Example: a length of 300 is written as 0xAC 0x02, because 300 & 0x7f = 44, which with
        // the continuation bit is 0xAC, and 300 >>> 7 = 2.
        for (int n = b.length; ; n >>>= 7) {
            if (n < 0x80) { o.write(n); break; }
            o.write(n & 0x7f | 0x80);
        }
        o.write(b, 0, b.length);
    }

    public static final class ServerReq {
        private final String[] f;

        private ServerReq(String[] f) { this.f = f; }

        public static Builder newBuilder() { return new Builder(); }

        public byte[] toByteArray() {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            for (int i = 0; i < 3; i++) put(o, i + 1, f[i]);
            return o.toByteArray();
        }

        public static final class Builder {
            private final String[] f = new String[3];
            public Builder setSvrLabel(String v) { f[0] = v; return this; }
            public Builder setVrId(String v) { f[1] = v; return this; }
            public Builder setCapability(String v) { f[2] = v; return this; }
            /**
             * The clone means later setter calls on the same builder do not change a message
             * already built.
             */
            public ServerReq build() { return new ServerReq(f.clone()); }
        }
    }

    public static final class ServerRep {
        private final List<List<String>> lists;

        private ServerRep(List<List<String>> lists) { this.lists = lists; }

        public static Builder newBuilder() { return new Builder(); }
        public List<String> getSipServerList() { return lists.get(0); }
        public List<String> getXmppServerList() { return lists.get(1); }
        public List<String> getMsgServerList() { return lists.get(2); }

        public static final class Builder {
            private final List<List<String>> lists = new ArrayList<List<String>>();

            Builder() { for (int i = 0; i < 3; i++) lists.add(new ArrayList<String>()); }

            /** Reads length-delimited fields 1-3; any other field ends the message as malformed. */
            public Builder mergeFrom(byte[] b, int off, int len) throws java.io.IOException {
                int end = off + len, p = off;
                while (p < end) {
                    // The key is read as one byte, which is enough for fields 1-3; n collects the
                    // length varint seven bits at a time.
                    int tag = b[p++] & 0xff, n = 0;
                    for (int s = 0; ; s += 7) {
                        // A varint that runs past end throws instead of reading beyond the slice.
                        if (p >= end) throw new java.io.IOException("truncated");
                        int c = b[p++] & 0xff;
                        n |= (c & 0x7f) << s;
                        if (c < 0x80) break;
                    }
                    int field = tag >> 3;
                    // Example: tag 0x12 is field 2 with wire type 2; tag 0x08 (wire type 0) or a
                    // length reaching past end is rejected.
                    if ((tag & 7) != 2 || field < 1 || field > 3 || p + n > end) throw new java.io.IOException("bad field " + tag);
                    // A field that repeats appends in order, so each getter returns every
                    // occurrence.
                    lists.get(field - 1).add(new String(b, p, n, StandardCharsets.UTF_8));
                    p += n;
                }
                return this;
            }

            /**
             * The built message uses the builder's own lists, not copies, so a later mergeFrom on
             * this builder shows through it.
             */
            public ServerRep build() { return new ServerRep(lists); }
        }
    }
}
