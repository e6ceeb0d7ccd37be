/*
 * Provides two static cleaners. sanitize normalizes to NFC and strips control characters other
 * than line breaks and tabs. sanitizeFileName builds on it and also removes reserved file-name
 * characters and all remaining control characters.
 */
package app.analytics;

import java.text.Normalizer;

/**
 * Cleans text typed or picked by the user before it is sent: comments and file names.
 */
public final class TextSanitizer {

    /** Characters a file name may not hold. */
    private static final String INVALID_FILE_NAME_CHARS = "[\\\\/:*?\"<>|]";

    private TextSanitizer() {
    }

    /**
     * Returns the NFC form of the text without control characters (line breaks and tabs are kept),
     * or null for null.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFC);
        // This is a class subtraction: control characters minus \n and \t. A \r is therefore
        // removed, so "a\r\nb" becomes "a\nb".
        return normalized.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "");
    }

    /**
     * Removes the characters a file name may not hold (path separators among them) and control
     * characters; with trim, surrounding whitespace too. Null gives null.
     */
    public static String sanitizeFileName(String name, boolean trim) {
        if (name == null) {
            return null;
        }
        // The second pass strips the \n and \t that sanitize keeps. For example, "a/b:c\n" becomes
        // "abc".
        String clean = sanitize(name).replaceAll(INVALID_FILE_NAME_CHARS, "").replaceAll("\\p{Cntrl}", "");
        // Trimming is left to the caller, so a name can be cleaned while it is being typed without
        // losing a trailing space.
        return trim ? clean.trim() : clean;
    }
}
