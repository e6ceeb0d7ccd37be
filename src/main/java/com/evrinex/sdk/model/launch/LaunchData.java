/*
 * Base of all launch payloads: each carries a LaunchType and travels whole through an Android
 * Bundle as a Serializable under one key. toBundle stores the payload; isLaunchDataExist and then
 * extractFromBundle read it back.
 */
package com.evrinex.sdk.model.launch;

import android.os.Bundle;

import java.io.Serializable;

public abstract class LaunchData implements Serializable{
    public LaunchType launchType;
    public final static String INTENT_EXTRA_LAUNCH_DATA = "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA";

    public LaunchData(LaunchType pLaunchType){
        launchType = pLaunchType;
    }

    public static boolean isLaunchDataExist(Bundle pArgs) {
        return pArgs != null && pArgs.containsKey(INTENT_EXTRA_LAUNCH_DATA);
    }

    /**
     * Throws on a null bundle, so call isLaunchDataExist first. A missing key yields null.
     */
    public static LaunchData extractFromBundle(Bundle pArgs){
        return (LaunchData) pArgs.getSerializable(INTENT_EXTRA_LAUNCH_DATA);
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_LAUNCH_DATA, this);
        return args;
    }

    public enum LaunchType{
        OPEN_FILE(true),
        OPEN_FILE_IN_FOLDER(true),
        SPECIFIC_HUB_ID(true),
        UPLOAD_FILE(true),
        PUBLIC_LINK(false),
        PUBLIC_VIEWER(false),
        EXTERNAL_LINK(false);

        /**
         * True for OPEN_FILE, OPEN_FILE_IN_FOLDER, SPECIFIC_HUB_ID and UPLOAD_FILE; false for the
         * public link, public viewer and external link types.
         */
        public boolean mLoginNeeded;

        LaunchType(boolean loginNeeded){
            this.mLoginNeeded = loginNeeded;
        }

        public boolean isLoginMandatory() {
            return mLoginNeeded;
        }
    }
}
