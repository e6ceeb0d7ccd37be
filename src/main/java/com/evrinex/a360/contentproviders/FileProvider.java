/*
 * Extends the support FileProvider, reading its authority when the provider is created from the
 * "authority" meta-data entry of its own provider declaration, and keeping it in a static field.
 * The static getUriForFile passes that stored authority to the support library, so it depends on
 * onCreate having already run in the same process.
 */
package com.evrinex.a360.contentproviders;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;


import java.io.File;

public class FileProvider extends android.support.v4.content.FileProvider {
    public static String authority;

    /**
     * Looks up this class's provider entry by package and class name. It returns an empty string
     * when there is no package manager, no meta-data, or no registered provider. It returns null
     * when the meta-data lacks the key.
     */
    public String getAuthority(final Context context) {
        String authority = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
            if (packageManager == null) {
                return authority;
            }
            final ProviderInfo info = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return authority;
            }
            authority = info.metaData.getString("authority");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return authority;
    }

    @Override
    public boolean onCreate() {
        authority = getAuthority(getContext());
        final String message = "FileProvider authority: " + authority;
        return true;
    }

    /**
     * Uses the static authority, which is null until onCreate has set it.
     */
    public static Uri getUriForFile(final Context context, final File file) {
        return android.support.v4.content.FileProvider.getUriForFile(context, authority, file);
    }
}
