/*
 * Streams a .tar.gz entry by entry into a destination folder. Each target path is checked against
 * the folder before anything is written, and any IOException is turned into a false result.
 */
package app.analytics.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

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
        // Closing the tar stream also closes the gzip and file streams beneath it. A file that is
        // not gzip fails here with an IOException.
        try (TarArchiveInputStream in = new TarArchiveInputStream(new GZIPInputStream(new FileInputStream(source)))) {
            for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(destination, entry.getName());
                // Canonical paths resolve ".." and symbolic links. An entry such as "../x"
                // resolves outside the destination and stops the whole unpacking with false, and
                // files already written stay in place.
                if (!target.getCanonicalFile().toPath().startsWith(destination.getCanonicalFile().toPath())) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    // Creates missing parents for files whose folders have no entry of their own
                    // in the archive.
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    // The tar stream reports end of stream at each entry's boundary, so copy reads
                    // only the current entry.
                    IOUtils.copy(in, out);
                }
            }
            // True only after every entry has been written.
            return true;
        } catch (IOException e) {
            // Any read or write failure ends the unpacking with false, and partial output is left
            // behind.
            return false;
        }
    }
}
