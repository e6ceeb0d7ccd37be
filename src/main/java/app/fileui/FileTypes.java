/*
 * Classifies files by extension and MIME type. getExtension is the shared rule for finding an
 * extension, and guessMimeType and isImage build on it. guessMimeType falls back from Android's
 * MimeTypeMap to URLConnection's name-based guess and then to application/octet-stream, so it
 * never returns null or empty. Extension maps hold lowercase keys and are queried through
 * isInExtensionMap.
 */
package app.fileui;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evrinex.sdk.model.entities.FileEntity;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class FileTypes {
    /**
     * Only key presence matters: isInExtensionMap ignores the true values and lowercases its
     * input, so keys must stay lowercase.
     */
    public static final Map<String, Boolean> imageExtensions =
            new HashMap<String, Boolean>() {
                {
                    this.put("png", true);
                    this.put("jpg", true);
                    this.put("jpeg", true);
                    this.put("bmp", true);
                    this.put("webp", true);
                    this.put("gif", true);
                }
            };

    /**
     * Besides video containers, this set also holds audio extensions such as mp3 and wav.
     */
    public static final Map<String, Boolean> videoExtensions =
            new HashMap<String, Boolean>() {
                {
                    this.put("3gp", true);
                    this.put("mp4", true);
                    this.put("ts", true);
                    this.put("webm", true);
                    this.put("mkv", true);
                    this.put("m4a", true);
                    this.put("aac", true);
                    this.put("flac", true);
                    this.put("mp3", true);
                    this.put("xmf", true);
                    this.put("mxmf", true);
                    this.put("rtttl", true);
                    this.put("rtx", true);
                    this.put("ota", true);
                    this.put("imy", true);
                    this.put("ogg", true);
                    this.put("wav", true);
                }
            };

    public static String guessMimeType(FileEntity file) {
        String mimeType;
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String extension = getExtension(file.name, file.mimeTypeRaw).toLowerCase();
        mimeType = map.getMimeTypeFromExtension(extension);
        // URLConnection guesses from a file name, so a dummy name carrying the extension is built;
        // an empty extension gives "file.".
        String fakeFilenameWithExt = "file." + extension;
        if (TextUtils.isEmpty(mimeType)) {
            try {
                mimeType = URLConnection.guessContentTypeFromName(fakeFilenameWithExt);
            } catch (IndexOutOfBoundsException e) {
                String t = "StringIndexOutOfBoundsException for URLConnection.guessContentTypeFromName, for: " + file.name + " using " + fakeFilenameWithExt + " as name.";
            }
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    public static boolean isImage(FileEntity fileEntity) {
        boolean isImage = fileEntity != null && (fileEntity.getMimeType().startsWith("image/") ||
                fileEntity.getMimeType().equals("application/image"))
                && isInExtensionMap(getExtension(fileEntity.name, fileEntity.mimeTypeRaw), imageExtensions);

        return isImage;
    }

    static public String getFileExtension(FileEntity fileEntity) {
        String name = fileEntity.name;
        return getExtension(name, fileEntity.mimeTypeRaw);
    }

    static public String removeExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return  fileName;
        }
        // An index of 0 means a leading dot, as in ".profile", which is treated as a name without
        // extension; "a.b.txt" gives "a.b".
        int i = fileName.lastIndexOf('.');
        if (i <= 0) { // no extension
            return fileName;
        } else {
            return fileName.substring(0,i);
        }
    }
    public static String getExtension(String name, String mime) {
        // no extension when the last "/" appears after the last "."
        if(TextUtils.isEmpty(name))  
            return "";
        // Example: "dir.v2/readme" has its last dot at 3 and its last slash at 6, so it has no
        // extension.
        if (name.lastIndexOf('.') < name.lastIndexOf('/')){  
            return "";  
        }
        // A dot at index 0, or no dot at all, counts as no extension; then only the MIME type can
        // produce a result, the marker "Fusion360".
        if (name.lastIndexOf('.') <= 0) {
            if (isFusion360Type(mime)) {
                return  "Fusion360";
            } else {
                return  "";
            }
        }
        // Returns the text after the last dot in its original case, e.g. "a.B.IPT" gives "IPT"; a
        // trailing dot gives an empty string.
        return name.substring(name.lastIndexOf('.')+1);
    }

    public static boolean isInExtensionMap(String extension, Map<String, Boolean> extensionsMap) {
        if(extension == null) {
            return false;
        }

        return extensionsMap.get(extension.toLowerCase()) != null;

    }

    public static boolean isFusion360Type(String mime) {
        // An exact, case-sensitive match on one MIME string; null or empty input is false.
        return !TextUtils.isEmpty(mime) && mime.equals("application/vnd.autodesk.fusion360");
    }
}
