// Stand-in for the APK expansion zip library's ZipResourceFile: the entries of a main zip and its patch zips, by entry name.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** Entries by name; an entry of a later (patch) zip replaces one of the same name. */
    public final HashMap<String, ZipEntryRO> mHashMap = new HashMap<String, ZipEntryRO>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds the entries of another zip (a patch). */
    public void addPatchFile(String zipFileName) throws IOException {
        try (ZipFile zip = new ZipFile(zipFileName)) {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                mHashMap.put(entry.getName(), new ZipEntryRO(zipFileName, entry.getName(), entry.getSize()));
            }
        }
    }

    /** One entry: the zip file that holds it, its name and its size. */
    public static final class ZipEntryRO {
        public final String mZipFileName;
        public final String mFileName;
        public final long mUncompressedLength;

        public ZipEntryRO(String zipFileName, String fileName, long size) {
            this.mZipFileName = zipFileName;
            this.mFileName = fileName;
            this.mUncompressedLength = size;
        }
    }
}
