/*
 * Resolves where a comment's markup SVG can be read from: a per-comment file in a shared folder
 * under the app's external cache, or the remote URL sent by the server. storageUrl builds the
 * local path lazily, creating the shared folder on first use. isMarkupInLocalStorage checks that
 * file on disk, and getSvgUri prefers it over remoteUrl. commentId is not in the JSON, so it must
 * be set before storageUrl first runs.
 */
package com.evrinex.sdk.model.entities.file_comments;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.Serializable;

public class DownloadMarkupData implements Serializable {
    public static final String TAG = DownloadMarkupData.class.getSimpleName();
    @JsonProperty("url")
    public String remoteUrl;
    @JsonProperty("authenticationType")
    public String authType;
    public String commentId;
    public String mStorageUrl;

    /**
     * Static, so one folder is shared by every instance; it stays null while the external cache
     * dir is unavailable, and setupCacheFolder tries again on the next call.
     */
    public static String mStorageSvgFolder;
    public static final String SVG_FOLDER = "markups_svgs";

    //get uri for SVG
    @JsonIgnore
    public String getSvgUri(Context context){
        //SVG will be stored at local storage if it was downloaded
        return isMarkupInLocalStorage(context) ? mStorageUrl : remoteUrl;
    }

    @JsonIgnore
    public boolean isMarkupInLocalStorage(Context context){
        String fullPathToLocalFile = storageUrl(context);
        // Checks the disk on every call; an empty or null path gives false without touching the
        // file system.
        return !TextUtils.isEmpty(fullPathToLocalFile) && new File(fullPathToLocalFile).exists();
    }

    @JsonIgnore
    public String storageUrl(Context ctx){
        // The path is computed once and cached, so changing commentId afterwards does not change
        // it.
        if(mStorageUrl == null){
            setupCacheFolder(ctx);
            mStorageUrl = mStorageSvgFolder + "/" + commentId;
        }
        return mStorageUrl;
    }

    @JsonIgnore
    private void setupCacheFolder(Context ctx){
        if(mStorageSvgFolder == null){
            File extFileDir = ctx.getExternalCacheDir();
            // Android returns null here when external storage is not available.
            if(extFileDir != null && extFileDir.exists()) {
                File svgDir = new File(extFileDir.getAbsolutePath() + "/" + SVG_FOLDER + "/");
                if (!svgDir.exists()) {
                    svgDir.mkdirs();
                }
                mStorageSvgFolder = svgDir.getAbsolutePath();
            }
        }
    }
}
