package app.analytics.io;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a package (a gzipped tar) into a folder, creating its folders.
 */
public final class FileCopier {

    private FileCopier() {
    }

    /**
     * Puts the files of the package at sourcePath into the folder destination. Returns false when
     * the source is missing or the unpacking failed.
     */
    public static boolean copyFile(String sourcePath, File destination) {
        if (sourcePath == null || destination == null) {
            return false;
        }
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(source)))) {
            // Each entry is a 512-byte header (name, octal size, type) and its data padded to 512
            // bytes; a zero block ends the archive.
            byte[] header = new byte[512];
            for (in.readFully(header); header[0] != 0; in.readFully(header)) {
                File target = new File(destination, new String(header, 0, 100, "US-ASCII").trim());
                byte[] data = new byte[Integer.parseInt(new String(header, 124, 12, "US-ASCII").trim(), 8)];
                in.readFully(data);
                in.readFully(new byte[(512 - data.length % 512) % 512]);
                if (header[156] == '5') {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(data);
                }
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }
}
