/*
 * Reads a whole file into a byte array in one call.
 */
package myobfuscated;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        // The buffer is sized from the file's length up front; the loop keeps reading into the
        // unfilled rest until it is full or the stream ends.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            Logger.w("FileUtil", "read " + path + ": " + e);
            return null;
        }
    }
}
