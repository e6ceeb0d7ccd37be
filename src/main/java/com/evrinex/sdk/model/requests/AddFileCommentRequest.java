package com.evrinex.sdk.model.requests;

import android.util.Base64;

import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;

import app.download.AppUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request body for a file comment or markup comment. Any argument may be null, and the matching
 * field then stays null.
 */
public class AddFileCommentRequest {
    public String message;
    public String sheet_guid;
    public Object camera;
    public CommentMarkup markup;
    public List<FileCommentPointInfo> point_info;
    public List<FileCommentObjectInfo> object_info;
    public List<CommentAttachment> attachments;

    public static final String TAG = "AddFileCommentRequest";

    public AddFileCommentRequest(String pMessage, String pSheetGuid, String pCameraData, byte[] pMarkupData,
            List<CommentAttachment> pAttachments, List<FileCommentObjectInfo> pObjectInfos,
            List<FileCommentPointInfo> pPointInfos) {
        this.message = pMessage;
        this.sheet_guid = pSheetGuid;
        // Camera data is parsed from JSON into an object. On an IOException camera becomes null
        // and the comment is still built.
        try {
            this.camera = pCameraData != null ? AppUtils.readValue(pCameraData, Object.class) : null;
        } catch (IOException e) {
            this.camera = null;
        }

        if (pMarkupData != null) {
            // NO_WRAP keeps the encoded markup on one line without line breaks.
            String markupContent = Base64.encodeToString(pMarkupData, Base64.NO_WRAP);
            this.markup = new CommentMarkup(markupContent);
        }

        if (pAttachments != null) {
            // Copies each attachment into a new object, so later changes to the caller's
            // attachment objects do not reach this request.
            attachments = new ArrayList<>();
            for (CommentAttachment attachment : pAttachments) {
                attachments.add(new CommentAttachment(attachment.mime_type, attachment.attachment_content));
            }
        }

        // Object and point info lists are kept by reference, not copied.
        this.object_info = pObjectInfos;
        this.point_info = pPointInfos;
    }

    /**
     *
     * @param pMessage - comment message
     * @param pSheetGuid - id of sheet to which we add comment
     * @param pCameraData - current view data as valid json
     * @param pObjectInfos - list of object infos
     * @param pPointInfos - list of point infos
     * @return the comment request
     */
    public static AddFileCommentRequest createFileCommentRequest(String pMessage, String pSheetGuid,
            String pCameraData, List<FileCommentObjectInfo> pObjectInfos, List<FileCommentPointInfo> pPointInfos) {
        // Plain comment without markup or attachments.
        return new AddFileCommentRequest(pMessage, pSheetGuid, pCameraData, null, null, pObjectInfos, pPointInfos);
    }

    /**
     *
     * @param pSheetGuid - id of sheet to which we add comment
     * @param pCameraData - current view data as valid json
     * @param pMarkupData - byte array containing the markup
     * @param pImageData - byte array containing the screenshot
     * @param pObjectInfos - list of object infos
     * @return the markup comment request
     */
    public static AddFileCommentRequest createFileMarkupCommentRequest(String pSheetGuid, String pCameraData,
            byte[] pMarkupData, byte[] pImageData, List<FileCommentObjectInfo> pObjectInfos) {
        // Markup comment: message and point info are null. The screenshot is always sent with a
        // single attachment labelled image/jpeg, whatever its bytes hold.
        List<CommentAttachment> attachments = new ArrayList<>();
        String stringImage = Base64.encodeToString(pImageData, Base64.NO_WRAP);
        attachments.add(new CommentAttachment("image/jpeg", stringImage));
        return new AddFileCommentRequest(null, pSheetGuid, pCameraData, pMarkupData, attachments, pObjectInfos, null);
    }

    /**
     * Attachment content is expected already Base64-encoded.
     */
    public static class CommentAttachment implements Serializable {
        public String mime_type;
        public String attachment_content;

        public CommentAttachment(String pMimeType, String pAttachmentBase64) {
            this.mime_type = pMimeType;
            this.attachment_content = pAttachmentBase64;
        }
    }

    /**
     * Markup content is Base64 text. Its MIME type is fixed to image/svg+xml.
     */
    public class CommentMarkup implements Serializable {
        public String mime_type = "image/svg+xml";
        public String markup_content;

        public CommentMarkup(String pMarkupBase64) {
            this.markup_content = pMarkupBase64;
        }
    }
}
