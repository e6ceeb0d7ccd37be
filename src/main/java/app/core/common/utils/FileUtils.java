/*
 * Turns the path of a locally stored page into its text, mapping any read failure to an empty
 * string.
 */
package app.core.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the app's own downloaded pages.
 */
public class FileUtils {

    /**
     * Reads the whole file at the given path (a plain path or a file URI) as UTF-8 text. Returns
     * an empty string when the file can't be read.
     */
    public static String readFile(String path) {
        if (path == null) {
            return "";
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the file length when opened; a missing file has already failed in the
            // FileInputStream constructor with FileNotFoundException, which is caught below as an
            // IOException.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends early, and only the bytes actually read are decoded.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
