/*
 * Fetches a zipped manifest and the gzipped JSON assets it lists into the app's external Downloads
 * directory, then inflates each asset next to its download. downloadAssets drives the flow. It
 * calls downloadManifest and queues the entries whose names were requested. When that set or its
 * base path is missing, it builds "name.gz" paths from fallbackUrl instead. It then resolves,
 * downloads and decompresses each entry in order, with isInside keeping files within their
 * directory. The outcome is an AssetResult holding either the filled AssetSession or an error code
 * and message.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.evrinex.lmv.controller.service.PartsListService;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.account.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Helper class for downloading a manifest and the gzipped json assets it lists.
 */
public class AssetDownloader {

    /**
     * Downloads a .zip and reads the manifest.json inside it
     *
     * @return null if the download is not a zip or has no manifest.json
     * @throws IOException generic download error
     */
    public static AssetManifest downloadManifest(Context context, DownloadRequest info) throws IOException {
        if (info == null) return null;
        String url = info.url;
        HashMap<String, String> headers = info.headers;
        String destination = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + System.currentTimeMillis() + "svf.zip";
        AppHelper.downloadUrlToFile(url, destination, headers, false);
        // The manifest is extracted beside the zip, since everything up to the last "/" of
        // destination is kept: "D/T1svf.zip" yields "D/T2manifest.json".
        File output = new File(destination.substring(0, destination.lastIndexOf("/")) + "/" + System.currentTimeMillis() + "manifest.json");
        FileOutputStream fos = new FileOutputStream(output);
        ZipFile zipFile = null;
        try {
            try {
                // If the download is not a valid zip, the ZipFile constructor throws ZipException,
                // and returning null sends downloadAssets to its fallback url.
                zipFile = new ZipFile(destination);
            } catch (ZipException zex) {
                String message = "ignore : " + url + " - it's not a zip";
                return null;
            }
            ZipEntry zipEntry = zipFile.getEntry("manifest.json");
            if (zipEntry != null) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                try {
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = inputStream.read(buffer)) > 0)
                        fos.write(buffer, 0, len);
                } finally {
                    inputStream.close();
                }
                // The extracted file is read back whole, so its length must fit an int, and is
                // then parsed by AppUtils.readValue.
                RandomAccessFile raf = new RandomAccessFile(output, "r");
                try {
                    byte[] data = new byte[(int) raf.length()];
                    raf.readFully(data);
                    AssetManifest manifest = AppUtils.readValue(new String(data), AssetManifest.class);
                    new File(destination).delete();
                    output.delete();
                    return manifest;
                } finally {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        } finally {
            // fos is closed first, and the nested finally still closes the zip when closing fos
            // throws.
            try {
                fos.close();
            } finally {
                if (zipFile != null) zipFile.close();
            }
        }
    }

    /**
     * Collects the assets named in {@code limit}, downloads and decompresses each of them.
     * When the manifest does not list all of them, the urls are built as "name.gz" next to the fallback url.
     *
     * @return the session on success, otherwise an error code and message
     */
    public static AssetResult downloadAssets(final Context context, final DownloadRequest info, String[] limit) throws IOException {
        // divisor splits urls into directory and name, so with "%2F" the url "x%2Fy%2Fm.zip" has
        // base "x%2Fy".
        String divisor = info.hierarchical ? "/" : "%2F";
        final String manifestUrl = info.url;
        final String fallback = info.fallbackUrl;
        final String mimeType = info.mimeType;
        HashMap<String, String> headers = info.headers;
        final AssetSession session = new AssetSession();
        session.assets = new AssetQueue(limit);
        // "a/b/m.zip" gives basePath "a/b". A url without the separator leaves basePath null,
        // which forces the fallback or an error.
        if (manifestUrl != null && manifestUrl.contains(divisor)) session.basePath = manifestUrl.substring(0, manifestUrl.lastIndexOf(divisor));
        AssetManifest manifest = null;
        try {
            // A failed manifest download is swallowed, so manifest stays null and only the
            // fallback can supply entries.
            manifest = downloadManifest(context, info);
        } catch (IOException dio) {
            String message = "model manifest can't be downloaded : " + manifestUrl;
        }
        // A manifest entry is queued only if its non-empty name equals a requested name, and the
        // loop stops once the queue is complete. isComplete counts entries, so two manifest
        // entries with the same name both count.
        if (manifest != null && manifest.entries != null)
            for (AssetManifest.ManifestEntry entry : manifest.entries)
                if (!TextUtils.isEmpty(entry.name)) {
                    String allowed = null;
                    for (String name : limit)
                        if (entry.name.equals(name)) {
                            allowed = name;
                            break;
                        }
                    if (!TextUtils.isEmpty(allowed))
                        session.assets.addAssetEntry(new AssetEntry(manifestUrl, mimeType, entry.path, entry.name));
                    if (session.assets.isComplete()) break;
                }

        // The fallback replaces rather than merges. Every requested name becomes "name.gz" under
        // the fallback's directory, so fallback "a/c/r.zip" with names {x} gives base "a/c" and
        // path "x.gz". sourceUrl stays manifestUrl.
        if (fallback != null && (!session.assets.isComplete() || TextUtils.isEmpty(session.basePath))) {
            session.assets.clear();
            session.basePath = fallback.contains(divisor) ? fallback.substring(0, fallback.lastIndexOf(divisor)) : null;
            for (String name : limit)
                session.assets.addAssetEntry(new AssetEntry(manifestUrl, mimeType, name + ".gz", name));
        }
        // PARTS_INCOMPLETE_MANIFEST means neither the manifest nor the fallback produced a full
        // set with a base path.
        if (!session.assets.isComplete() || TextUtils.isEmpty(session.basePath))
            return new AssetResult(PartsListService.PARTS_INCOMPLETE_MANIFEST, "Could not find all needed Jsons in manifest or resource file : " + info.fallbackUrl);
        // Entries are handled in queue order, and the first failure returns at once with its code.
        for (AssetEntry assetEntry : session.assets.entries) {
            String basePath = session.basePath;
            String path = assetEntry.relativePath;
            // each leading "../" moves one level up from the base path
            while (path.startsWith("..\\") || path.startsWith("../")) {
                // With divisor "/", base "a/b/c" and path "../../f.gz" become base "a" and path
                // "f.gz", so the url is "a/f.gz".
                path = path.substring((path.startsWith("../") ? "../" : "..\\").length(), path.length());
                basePath = basePath.substring(0, basePath.lastIndexOf(divisor));
            }
            assetEntry.url = basePath + divisor + path;
            assetEntry.timestamp = System.currentTimeMillis();
            File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // For timestamp T and path "f.gz", dest is "D/Tf.gz", where D is the Downloads
            // directory.
            String dest = downloads.getPath() + "/" + assetEntry.timestamp + path;
            // The path can still hold separators or inner "..". A download that would land outside
            // the Downloads directory is refused with PARTS_UNAVAILABLE_ASSETS.
            if (!isInside(downloads, new File(dest)))
                return new AssetResult(PartsListService.PARTS_UNAVAILABLE_ASSETS, "Could not fetch json : " + assetEntry.url);
            dest = AppHelper.downloadUrlToFile(assetEntry.url, dest, info.headers, false);
            if (dest == null)
                return new AssetResult(PartsListService.PARTS_UNAVAILABLE_ASSETS, "Could not fetch json : " + assetEntry.url);
            // decompress returns null when the output exists or the download is missing, and
            // either case ends the run with code -8.
            assetEntry.localPath = decompress(path, assetEntry.timestamp, dest);
            if (assetEntry.localPath == null)
                return new AssetResult(-8, "Could not decompress asset : " + path + " from json : " + assetEntry.url);
        }
        return new AssetResult(session);
    }

    /**
     * Inflates the gzip at source into a sibling named compressedName + timestamp + ".txt" and
     * returns its path, or null. Source "D/Tf.gz" with name "f.gz" gives "D/f.gzT.txt".
     */
    private static String decompress(String compressedName, final long timestamp, String source) throws IOException {
        String decompressed = compressedName + timestamp + ".txt";
        String filePath = Uri.parse(source).toString();
        String lastItem = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String outputFileName = filePath.replace(lastItem, decompressed);
        File output = new File(outputFileName);
        if (!isInside(new File(filePath).getAbsoluteFile().getParentFile(), output))
            return null;
        byte[] buffer = new byte[1024];
        int len;
        GZIPInputStream gzin;
        FileOutputStream out;
        // createNewFile is false for an existing file, so an existing output is never overwritten
        // and null is returned.
        if (output.createNewFile()) {
            FileInputStream in;
            try {
                in = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                return null;
            }
            gzin = new GZIPInputStream(in);
            out = new FileOutputStream(output);
            while ((len = gzin.read(buffer)) > 0)
                out.write(buffer, 0, len);
            gzin.close();
            out.flush();
            out.close();
            return output.getPath();
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and links before the check. The trailing separator keeps "D2/x"
     * from matching base "D", and the base itself is not inside it. A null base yields false.
     */
    private static boolean isInside(File base, File file) throws IOException {
        if (base == null) return false;
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Mirrors manifest.json: an entries array of objects with name and path, with other JSON
     * fields ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AssetManifest {
        public ArrayList<ManifestEntry> entries;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ManifestEntry {
            public String name;
            public String path;
        }
    }

    public static class AssetSession {
        public String basePath;
        public AssetQueue assets;
    }

    /**
     * hierarchical picks "/" or "%2F" as divisor in downloadAssets, and headers go with the
     * manifest download and with each asset download.
     */
    public static class DownloadRequest implements Serializable {
        public String url;
        public String fallbackUrl;
        public String mimeType;
        public boolean hierarchical;
        public HashMap<String, String> headers;

        public DownloadRequest(String url, String fallbackUrl, String mimeType, HashMap<String, String> headers, boolean hierarchical) {
            this.url = url;
            this.fallbackUrl = fallbackUrl;
            this.mimeType = mimeType;
            this.hierarchical = hierarchical;
            this.headers = headers;
        }
    }

    public static class AssetQueue {
        public ArrayList<AssetEntry> entries = new ArrayList<>();
        public final String[] names;

        public AssetQueue(String[] files) {
            this.names = files;
        }

        private void addAssetEntry(AssetEntry assetEntry) {
            entries.add(assetEntry);
        }

        private void clear() {
            entries.clear();
        }

        /**
         * A queue is complete when it holds at least names.length entries and none has an empty
         * relativePath; null entries skip that path check. An empty names array is complete even
         * with no entries.
         */
        public boolean isComplete() {
            boolean result = entries != null && entries.size() >= names.length;
            if (result) {
                for (AssetEntry entry : entries)
                    if (entry != null && TextUtils.isEmpty(entry.relativePath))
                        result = false;
            }
            return result;
        }
    }

    /**
     * A failure sets code and message, while success sets only session and leaves code at 0.
     */
    public static class AssetResult {
        public int code;
        public String message;
        public AssetSession session;

        public AssetResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public AssetResult(AssetSession session) {
            this.session = session;
        }
    }

    /**
     * downloadAssets fills url, timestamp and localPath as it processes the entry.
     */
    public static class AssetEntry {
        public final String relativePath;
        public final String sourceUrl;
        public final String mimeType;
        public final String assetName;
        public String url;
        public long timestamp;
        public String localPath;

        public AssetEntry(String sourceUrl, String mimeType, String relativePath, String assetName) {
            this.sourceUrl = sourceUrl;
            this.mimeType = mimeType;
            this.relativePath = relativePath;
            this.assetName = assetName;
        }
    }
}
