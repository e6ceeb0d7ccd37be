/*
 * Wraps the external_service_data object of a download reply. That object is parsed into
 * DownloadFileData, which holds the URL, method, headers and auth type for fetching the file.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * download file  information response
 */
public class DownloadDataResponse extends BaseResponse implements Serializable {

    @JsonProperty("external_service_data")
    public DownloadFileData downloadData;
}
