/*
 * Static helper for two jobs: reversible encryption of short strings, and a one-way hex digest.
 * encrypt and decrypt share one AES key, held in a static field and in a file under the app's
 * files directory. getKey loads or creates that key under a lock, so the first call may do disk
 * I/O. The encrypted form is Base64 of a 12-byte random IV followed by the GCM output, and decrypt
 * splits it at that same offset.
 */
package app.service;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts preference values (AES-GCM with a random key made once per install and kept in the
 * app's private storage), and hashes values that analytics may report (SHA-256, hex).
 */
public final class UrlHasher {

    /**
     * Deleting this file, or replacing it with different bytes, makes every value encrypted before
     * it unreadable.
     */
    private static final String KEY_FILE = "pref_value_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * Cached key and the file it came from; getKey reuses the cache only while that same file
     * still exists.
     */
    private static SecretKey key;
    private static File keyFile;

    private UrlHasher() {
    }

    /**
     * Returns the value encrypted as Base64 text (IV followed by cipher text), or null for null.
     */
    public static String encrypt(Context context, String value) {
        if (value == null) return null;
        try {
            final byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call makes the same value encrypt to different text each time,
            // so encrypted strings cannot be compared to test equality.
            new SecureRandom().nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_BITS, iv));
            // GCM appends a 16-byte tag (TAG_BITS 128), so "abc" gives 12 + 3 + 16 = 31 bytes,
            // which Base64 turns into 44 characters.
            final byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            final byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Could not encrypt the value", e);
        }
    }

    /**
     * Returns the text that encrypt gave for this value, or null for null. Text not made by
     * encrypt with this install's key throws IllegalArgumentException.
     */
    public static String decrypt(Context context, String encryptedValue) {
        if (encryptedValue == null) return null;
        try {
            final byte[] in = Base64.decode(encryptedValue, Base64.NO_WRAP);
            // Input of IV length or shorter cannot hold cipher text; this exception is not caught
            // below, since the catch takes only security and I/O errors.
            if (in.length <= IV_LENGTH) throw new IllegalArgumentException("Not an encrypted value");
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // A wrong key or altered text fails the GCM tag check here and comes back as
            // IllegalArgumentException.
            final byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException("Could not decrypt the value", e);
        }
    }

    /**
     * One-way hash of the value (SHA-256 as lower-case hex), so it can be reported without
     * revealing it. Null gives null.
     */
    public static String hash(String value) {
        if (value == null) return null;
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask after the shift removes sign extension: byte 0xA5 is -91, -91 >> 4 is
                // -6, and -6 & 0xF is 10, printed as a, then 5, giving a5; the result is always 64
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads this install's key from private storage, making and saving it on first use. */
    private static synchronized SecretKey getKey(Context context) throws GeneralSecurityException, IOException {
        final File file = new File(context.getApplicationContext() != null
                ? context.getApplicationContext().getFilesDir() : context.getFilesDir(), KEY_FILE);
        // The cache is tied to the file path, so a context with another files directory, or a
        // deleted key file, leads to a reload or a new key.
        if (key != null && file.equals(keyFile) && file.isFile()) return key;
        // Only a 32-byte file is taken as a key (256 bits); a file of any other length is replaced
        // by a newly generated key.
        if (file.isFile() && file.length() == 32) {
            final byte[] raw = new byte[32];
            try (FileInputStream in = new FileInputStream(file)) {
                int read = 0;
                // read may return fewer bytes than asked for, so the loop continues until all 32
                // are in.
                while (read < raw.length) {
                    final int n = in.read(raw, read, raw.length - read);
                    if (n < 0) throw new IOException("Key file truncated");
                    read += n;
                }
            }
            key = new SecretKeySpec(raw, "AES");
        } else {
            final KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(key.getEncoded());
            }
        }
        keyFile = file;
        return key;
    }
}
