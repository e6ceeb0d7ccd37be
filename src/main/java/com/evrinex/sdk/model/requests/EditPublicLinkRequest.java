/*
 * Carries one flag: whether download is enabled for a public link.
 */
package com.evrinex.sdk.model.requests;

public class EditPublicLinkRequest {
    public boolean is_download_enabled;

    public EditPublicLinkRequest(boolean isDownloadEnabled) {
        this.is_download_enabled = isDownloadEnabled;
    }
}
