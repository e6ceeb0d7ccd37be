/*
 * Static helpers for the app's expansion files. getExpansionFileName builds a file's name,
 * getSaveFilePath builds the directory it lives in, and isExpansionFileValid joins the two to
 * check a file on disk by its size. The STATE_ codes number a downloader's states from 1 to 19,
 * and getStatusStringRes turns a code into the string resource shown for it.
 */
package mobile.core.obb.delivery.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import f.d.c.b.a.expansion.ObbPaths;
import f.d.c.resources.DownloadResourceIds;

/**
 * Names, places and checks the app's expansion (OBB) files, and names the downloader's states.
 */
public final class ExpansionFiles {

    /**
     * Codes run from 1 to 19 with no gaps; getStatusStringRes maps any code outside that range to
     * state_unknown.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    public static final int STATE_PAUSED_BY_REQUEST = 7;
    public static final int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
    public static final int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
    public static final int STATE_PAUSED_WIFI_DISABLED = 10;
    public static final int STATE_PAUSED_NEED_WIFI = 11;
    public static final int STATE_PAUSED_ROAMING = 12;
    public static final int STATE_PAUSED_NETWORK_SETUP_FAILURE = 13;
    public static final int STATE_PAUSED_SDCARD_UNAVAILABLE = 14;
    public static final int STATE_FAILED_UNLICENSED = 15;
    public static final int STATE_FAILED_FETCHING_URL = 16;
    public static final int STATE_FAILED_SDCARD_FULL = 17;
    public static final int STATE_FAILED_CANCELED = 18;
    public static final int STATE_FAILED = 19;

    private ExpansionFiles() {
    }

    /** "main.VERSION.PACKAGE.obb" or "patch.VERSION.PACKAGE.obb". */
    public static String getExpansionFileName(Context context, boolean mainFile, int versionCode) {
        // For a main file with versionCode 3 in package com.example.app, this gives
        // main.3.com.example.app.obb; a patch file of the same version differs only in its first
        // word.
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** The directory that holds the app's expansion files on shared storage. */
    public static String getSaveFilePath(Context context) {
        // Joins the external storage root, ObbPaths.OBB_PATH and the package name as plain strings
        // with no separator inserted, so any slash between the parts must come from OBB_PATH.
        return Environment.getExternalStorageDirectory().toString() + ObbPaths.OBB_PATH + context.getPackageName();
    }

    /**
     * True when the named expansion file exists with the expected size; a file of another size is
     * deleted when deleteFileOnMismatch is set.
     */
    public static boolean isExpansionFileValid(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        // Joins the name to the directory with File.separator, giving
        // directory/main.3.com.example.app.obb for the name above.
        final File file = new File(getSaveFilePath(context) + File.separator + fileName);
        // A missing file is invalid, and nothing is deleted.
        if (file.exists()) {
            // Sizes must match exactly: when 1000 bytes are expected, a 999-byte or 1001-byte file
            // fails.
            if (file.length() == fileSize) {
                return true;
            }
            // Only a file that exists with the wrong size can be removed. The result of delete()
            // is not checked, and the method returns false either way.
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** The string resource that names a downloader state. */
    public static int getStatusStringRes(int state) {
        // Two pairs of states share a string: 8 and 10 both read as Wi-Fi disabled, and 9 and 11
        // both read as Wi-Fi unavailable. Any other code, such as 0 or 20, gets state_unknown.
        switch (state) {
            case STATE_IDLE:
                return DownloadResourceIds.state_idle;
            case STATE_FETCHING_URL:
                return DownloadResourceIds.state_fetching_url;
            case STATE_CONNECTING:
                return DownloadResourceIds.state_connecting;
            case STATE_DOWNLOADING:
                return DownloadResourceIds.state_downloading;
            case STATE_COMPLETED:
                return DownloadResourceIds.state_completed;
            case STATE_PAUSED_NETWORK_UNAVAILABLE:
                return DownloadResourceIds.state_paused_network_unavailable;
            case STATE_PAUSED_BY_REQUEST:
                return DownloadResourceIds.state_paused_by_request;
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_WIFI_DISABLED:
                return DownloadResourceIds.state_paused_wifi_disabled;
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_WIFI:
                return DownloadResourceIds.state_paused_wifi_unavailable;
            case STATE_PAUSED_ROAMING:
                return DownloadResourceIds.state_paused_roaming;
            case STATE_PAUSED_NETWORK_SETUP_FAILURE:
                return DownloadResourceIds.state_paused_network_setup_failure;
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                return DownloadResourceIds.state_paused_sdcard_unavailable;
            case STATE_FAILED_UNLICENSED:
                return DownloadResourceIds.state_failed_unlicensed;
            case STATE_FAILED_FETCHING_URL:
                return DownloadResourceIds.state_failed_fetching_url;
            case STATE_FAILED_SDCARD_FULL:
                return DownloadResourceIds.state_failed_sdcard_full;
            case STATE_FAILED_CANCELED:
                return DownloadResourceIds.state_failed_cancelled;
            case STATE_FAILED:
                return DownloadResourceIds.state_failed;
            default:
                return DownloadResourceIds.state_unknown;
        }
    }
}
