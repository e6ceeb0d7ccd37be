// Stand-in for the APK expansion zip library's ZipResourceFile: the entries of a main zip and its patch zips, by entry name.
package f.b.b.a.a;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class a {

    /** Entries by name; an entry of a later (patch) zip replaces one of the same name. */
    public final HashMap<String, a_2> a = new HashMap<String, a_2>();

    public a(String zipFileName) throws IOException {
        a(zipFileName);
    }

    /** Adds the entries of another zip (a patch). */
    public void a(String zipFileName) throws IOException {
        try (ZipFile zip = new ZipFile(zipFileName)) {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                a.put(entry.getName(), new a_2(zipFileName, entry.getName(), entry.getSize()));
            }
        }
    }

    /** One entry: the zip file that holds it, its name and its size. */
    public static final class a_2 {
        public final String a;
        public final String b;
        public final long c;

        public a_2(String zipFileName, String fileName, long size) {
            this.a = zipFileName;
            this.b = fileName;
            this.c = size;
        }
    }
}
