/*
 * Reply carrying one FileEntity under file_info. It exposes that entity through
 * TranslationResultInterface, so callers read the file's translation status the same way they do
 * from ManifestResponse.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;

import java.io.Serializable;

/**
 * {@link FileEntity} - response
 */
public class FileInfoResponse extends BaseResponse implements Serializable, TranslationResultInterface {

	public static final long serialVersionUID = 2603574509508630574L;

	public FileEntity file_info;

    @Override
    public BaseResponse getResponse() {
        return this;
    }

    @Override
    public boolean isTranslationStatusAvailable() {
        // Available only when the request succeeded and the entity holds a translatedStatus. When
        // isSuccess is false, file_info is not read.
        return isSuccess() && file_info.translatedStatus != null;
    }

    @Override
    public FileEntity getFileInfo() {
        return file_info;
    }

    @Override
    public FileEntity.TranslationStatus getTranslationStatus() {
        return file_info.translatedStatus;
    }
}
