// Stand-in for the app store's expansion-file downloader service (DownloaderService); the app store is an outside host, so the expansion files come from the stand-in server at R.string.base_url.
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Lists the expansion files at GET {base_url}/expansion/files?package={package} (a JSON array of {"name", "size"})
 * and fetches each one that is missing from GET {base_url}/expansion/{name} into the app's OBB
 * directory on shared storage.
 */
public abstract class DownloaderService extends IntentService {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Last state reached: 5 completed, 16 failed fetching the list, 19 failed. */
    public static volatile int lastState;

    static final String PREFS = "expansion_downloader";
    static final String KEY_COMPLETED_VERSION = "completed_version";

    public DownloaderService() {
        super("DownloaderService");
    }

    /** The application's public key (used by the app store's licence check). */
    public abstract String getPublicKey();

    /** Full class name of the alarm receiver that restarts the download. */
    public abstract String getAlarmReceiverClassName();

    /** The salt of the licence check. */
    public abstract byte[] getSALT();

    /**
     * Starts serviceClass unless the files of this app version were already fetched.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Completion is judged only by the version stored after a full run, so files deleted later
        // are not fetched again; the library also checks that the files are present.
        if (prefs.getInt(KEY_COMPLETED_VERSION, -1) == versionCode) {
            return NO_DOWNLOAD_REQUIRED;
        }
        final Intent intent = new Intent(context, serviceClass);
        if (notificationClient != null) {
            intent.putExtra("EPI", notificationClient);
        }
        context.startService(intent);
        // Only 0 or 2 come back: no licence check runs, so the library's LVL_CHECK_REQUIRED (1)
        // never appears, and getPublicKey, getSALT and getAlarmReceiverClassName are never called.
        return DOWNLOAD_REQUIRED;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            final String baseUrl = baseUrl();
            final JSONArray files;
            try {
                files = new JSONArray(new String(get(baseUrl + "/expansion/files?package=" + URLEncoder.encode(getPackageName(), "UTF-8")), "UTF-8"));
            } catch (Exception e) {
                lastState = 16;
                return;
            }
            final File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                lastState = 19;
                return;
            }
            for (int n = 0; n < files.length(); n++) {
                final JSONObject file = files.getJSONObject(n);
                final String name = file.getString("name");
                final File target = new File(dir, name);
                if (target.isFile() && target.length() == file.optLong("size", -1)) {
                    continue;
                }
                final byte[] data = get(baseUrl + "/expansion/" + URLEncoder.encode(name, "UTF-8"));
                final OutputStream out = new FileOutputStream(target);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_COMPLETED_VERSION, versionCode).apply();
            lastState = 5;
        } catch (Exception e) {
            lastState = 19;
        }
    }

    /** The stand-in server: the base URL the app's config stores under R.string.base_url. */
    protected String baseUrl() {
        return ((com.evrinex.a360.A360Application) getApplication()).getPrefs().getString(com.evrinex.bim360team.R.string.base_url);
    }

    static byte[] get(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
