/*
 * Extracts a zip entry by entry into a directory, using one shared buffer. Every entry's canonical
 * path is checked to stay under the directory before it is written, and a failure throws instead
 * of returning a flag.
 */
package app.analytics.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file (such as an expansion pack) into a directory, keeping its folders.
 */
public final class ZipExtractor {

    private ZipExtractor() {
    }

    /**
     * Extracts every entry of the zip at zipPath under outputDir, replacing files of the same
     * name. An entry whose path would leave outputDir is refused with an IOException.
     */
    public static void unzip(String zipPath, File outputDir) throws IOException {
        // An existing directory is used as it is. Otherwise mkdirs must succeed.
        if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
            throw new IOException("Cannot create " + outputDir);
        }
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        final String root = outputDir.getCanonicalPath() + File.separator;
        // One 8 KB buffer is reused for every entry.
        final byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                final File target = new File(outputDir, entry.getName());
                // The first entry that resolves outside stops the extraction. Entries written
                // before it stay.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // The parent is never null, because the target lies under outputDir. This
                    // covers zips that list files without their folders.
                    target.getParentFile().mkdirs();
                    copy(in, target, buffer);
                }
                // Moves the stream past whatever is left of the entry, so the next getNextEntry
                // starts cleanly.
                in.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, File target, byte[] buffer) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            int read;
            // read returns -1 at the end of the current entry, which ends the loop for that entry
            // only.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
