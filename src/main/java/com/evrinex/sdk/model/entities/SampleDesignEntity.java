/*
 * Describes a sample design for Jackson and Java serialization: local file name, label, remote
 * URL, thumbnail and display flags. It offers getters and a helper that returns the file name
 * without its last extension.
 */
package com.evrinex.sdk.model.entities;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.util.Log;

import java.io.Serializable;

public class SampleDesignEntity implements Serializable {
    public static final String TAG = "SampleDesignEntity";
    public static final long serialVersionUID = -2036719702183349617L;

    @JsonProperty("local_filename")
    public String mLocalFilename;
    @JsonProperty("label")
    public String mLabel;
    @JsonProperty("remote_url")
    public String mRemoteUrl;
    @JsonProperty("thumbnail")
    public String thumbnail;
    @JsonProperty("show_embedded")
    public boolean mShowEmbedded;
    @JsonProperty("is_2d")
    public boolean mIs2d;

    /**
     * Jackson ignores this field, so only the six-argument constructor sets it and it stays false
     * after JSON parsing.
     */
    @JsonIgnore
    public boolean mIsAEC;

    public SampleDesignEntity() {
    }

    /**
     * mIs2d is not set here and stays false.
     */
    public SampleDesignEntity(String filename, String label, String remoteUrl, String thumbnail, boolean showEmbedded, boolean isAEC) {
        mLocalFilename = filename;
        mLabel = label;
        mRemoteUrl = remoteUrl;
        this.thumbnail = thumbnail;
        mShowEmbedded = showEmbedded;
        mIsAEC = isAEC;
    }

    /**
     * Drops everything from the last '.', so "bracket.v2.dwg" gives "bracket.v2". A name with no
     * dot, or with only a leading one such as ".cache", is returned whole, and null or empty gives
     * "".
     */
    public String getAnalyticsFilename() {
        if (mLocalFilename == null || TextUtils.isEmpty(mLocalFilename)) return "";

        int extensionSeparatorIndex = mLocalFilename.lastIndexOf('.');
        if (extensionSeparatorIndex <= 0) {
            extensionSeparatorIndex = mLocalFilename.length();
        }

        return mLocalFilename.substring(0, extensionSeparatorIndex);
    }

    public String getFilename() {
        return mLocalFilename;
    }

    public boolean is2d() {
        return mIs2d;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLink() {
        return mRemoteUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isAEC() {
        return mIsAEC;
    }

    public boolean shouldShowEmbedded() {
        return mShowEmbedded;
    }

    @Override
    public String toString() {
        return Log.newBuilder("[" + TAG + "] ").append(getLabel()).append(" - ").append(getFilename()).toString();
    }
}
