/*
 * Reply describing a file's manifest: translation progress, viewing service URN, the sheets, the
 * raw messages text and a translation status code. Through TranslationResultInterface it reports a
 * status derived from the sheets, not the stored translationStatus field. getTranslationStatus
 * prepares each sheet, wraps the sheets in FileEntity.SheetsList and maps the result to Finished,
 * InProgress or Failed.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * {@link SheetEntity} - response
 */
public class ManifestResponse extends BaseResponse implements TranslationResultInterface {

	@JsonProperty("progress")
    public int translationProgress;

    @JsonProperty("viewing_service_urn")
	public String viewingServiceUrn;

	public BaseApiEntitiesList<SheetEntity> sheets;

    @JsonIgnore
    public String messagesRaw;

    @JsonIgnore
    public FileEntity.TranslationStatus translationStatus;

    @JsonSetter(value = "messages")
    public void setMessageRaw(JsonNode root){
        if (root != null){
            messagesRaw = root.toString();
        }
    }

    @JsonSetter(value = "translation_status")
    public void setTranslatedStatus(JsonNode root){
        if (root != null && !root.isNull()) {
            // Accepts a numeric or a quoted JSON value: a node holding 3 or "3" yields the text "3".
            // A JSON null leaves the status unset.
            String translatedStatus = root.asText();
            if (translatedStatus != null) {
                translationStatus = FileEntity.TranslationStatus.findByCode(Integer.valueOf(translatedStatus));
            }
        }
    }

    @Override
    public boolean isTranslationStatusAvailable() {
        // Requires at least one sheet, so a reply with an empty sheet list is never reported as
        // having a status.
        return isSuccess() && sheets != null && sheets.size() > 0;
    }

    @Override
    public BaseResponse getResponse() {
        return this;
    }

    @Override
    public FileEntity getFileInfo() {
        // A manifest carries no file entity, so this interface method always returns null here.
        return null;
    }

    @Override
    public FileEntity.TranslationStatus getTranslationStatus() {
        // A missing sheets list gives a null status, while an empty list still goes through the
        // checks below.
        if (sheets == null) {
            return null;
        } else {
            for (SheetEntity sheetEntity : sheets) {
                // Calls OnInitiatingFromCursor on every sheet before the sheets are wrapped. This
                // is repeated on each call of the method.
                sheetEntity.OnInitiatingFromCursor();
            }

            FileEntity.SheetsList sheetsList = new FileEntity.SheetsList(sheets);

            // Readiness is checked first, so Finished is returned even if isAnySheetInProgress
            // would also be true.
            if (sheetsList.isReadyForViewing()) {
                return FileEntity.TranslationStatus.Finished;
            }
            // If there are sheets but none of them are in progress , we should consider this as failed
            if (sheetsList.isEmpty() || sheetsList.isAnySheetInProgress()) {
                return FileEntity.TranslationStatus.InProgress;
            } else {
                return FileEntity.TranslationStatus.Failed;
            }
        }
    }
}
