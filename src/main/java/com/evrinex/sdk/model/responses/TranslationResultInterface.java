/*
 * Contract for results that expose a base response, file info, a file's translation status, and a
 * flag telling whether that status is available.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;

public interface TranslationResultInterface {
    BaseResponse getResponse();
    boolean isTranslationStatusAvailable();
    FileEntity.TranslationStatus getTranslationStatus();
    FileEntity getFileInfo();
}
