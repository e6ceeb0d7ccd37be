/*
 * Models one 2D or 3D sheet of a file, filled either by Jackson from a server response or from a
 * database row through the DbBinder-annotated fields. The JSON setters keep nested objects as raw
 * JSON text in string columns, and some of them also parse that text at once.
 * OnInitiatingFromCursor rebuilds the typed fields (thumbnails, info2d/info3d, translation status,
 * download data) from those strings and then calls setSheetType, which maps the raw type and
 * format codes to enums and parses the messages. The query methods (is3D, isLmv, getResourceUrl
 * and the rest) read only these derived fields, so they return false or null until that parsing
 * has run. Writes back to the table go through an asynchronous update keyed on both id and fileId.
 */
package com.evrinex.sdk.model.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbForeignKey;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import app.download.AppUtils;
import app.download.DownloadStatus;
import app.account.AppHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 2D/3D sheet model.
 */
public class SheetEntity extends BaseHubEntity implements Serializable {

    public static final long serialVersionUID = -6491691900821848206L;

    public static final String TAG = "SheetEntity";

    public static final String TABLE_NAME = "SheetEntity";

    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, AUTHORITY);

    /**
     * Builds the table URI with a hub_id=ALL query parameter by plain string concatenation onto
     * CONTENT_URI.
     */
    public static Uri contentUriWithoutHubFilter() {
        return Uri.parse(CONTENT_URI.toString() + "?hub_id=ALL");
    }

    /**
     * Not persisted and not serialized; getExtensions fills it lazily from mExtensionsRaw.
     */
    @JsonIgnore
    public SheetEntityExtensions mExtensions;

    /**
     * Translation status of the 2D/3D file, parsed from its status code.
     */
    @JsonIgnore
    public FileEntity.TranslationStatus translationStatus;

    /**
     * Column names for the DbBinder fields; several also serve as JSON keys, and THUMBNAILS,
     * INFO_3D and INFO_2D are used only as JSON keys whose raw text is stored under the matching
     * *_AS_JSON columns.
     */
    public static class COLUMNS extends BaseEntity.COLUMNS {

        public final static String FILE_ID = "file_id";

        public static final String ID = "_id";

        public final static String GUID = "guid";

        public static final String TITLE = "title";

        public static final String USE_AS_DEFAULT = "use_as_default";

        public static final String SHEET_TYPE_RAW = "sheet_type";

        public static final String SHEET_FORMAT_RAW = "sheet_format";

        public static final String SHEET_GUID = "sheet_guid";

        public static final String FILE_VERSION_ID = "file_version_id";

        public static final String THUMBNAILS = "thumbnails";

        public static final String THUMBNAILS_AS_JSON = "thumbnails_as_json";

        public static final String TRANSLATION_STATUS = "translation_status";

        public static final String DOWNLOAD_ID = "download_id";

        public static final String DOWNLOAD_STATUS = "download_status";

        public static final String DOWNLOAD_FILE_DATA_RAW = "download_file_data";

        public static final String DOWNLOAD_ANIMATION_FILE_DATA_RAW="download_animation_file_data";

        public static final String DOWNLOAD_FAIL_REASON = "download_fail_reason";

        public static final String INFO_3D_AS_JSON = "info_3d_as_json";

        public static final String INFO_3D = "info_3d";

        public static final String RESOURCE_URL = "resource_url";

        public static final String NODES_JSON = "nodes_local_uri";

        public static final String INFO_2D_AS_JSON = "info_2d_as_json";

        public static final String INFO_2D = "info_2d";

        public static final String VIEWS_JSON = "view_local_uri";

        public static final String FILE_SIZE = "file_size";

        public static final String RESOURCE_URL_DOWNLOAD_DATA = "resource_url_download_data";

        public static final String IS_ERROR_EXIST = "is_error_exist";

        public static final String VIEWING_SERVICE_URN = "viewering_service_urn";

        public static final String TRANSLATION_PROGRESS = "progress";

        public static final String EXTENSIONS_RAW = "extensions";

        public static final String RESPONSE_VERSION = "response_version";

        public static final String LOCAL_URI = "local_uri";

        public static final String MESSAGES_RAW = "messages_raw";

        public static final String LAST_ACCESSED = "last_accessed";
    }

    /**
     * Epoch milliseconds, written by setLastAccesseToNow.
     */
    @DbBinder(dbName = COLUMNS.LAST_ACCESSED)
    @JsonIgnore
    public long lastAccessed;

    @DbBinder(dbName = COLUMNS.EXTENSIONS_RAW)
    public String mExtensionsRaw;

    @DbBinder(dbName = COLUMNS.VIEWING_SERVICE_URN)
    @JsonIgnore
    public String vieweingServiceUrn;

    @DbBinder(dbName = COLUMNS.IS_ERROR_EXIST)
    @JsonIgnore
    public Boolean isErrorExist;

    @DbBinder(dbName = COLUMNS.TITLE)
    public String title;

    /**
     * Together with fileId this forms the composite primary key, and updateEntityInAsync matches
     * rows on both.
     */
    @DbBinder(dbName = COLUMNS.ID)
    @DbPrimaryKey
    public String id;

    @SuppressWarnings("unused")
    @DbBinder(dbName = COLUMNS.GUID)
    public String guid;


    /**
     * Links the sheet to the _id column of the FileEntity table.
     */
    @DbPrimaryKey
    @DbForeignKey(dbTableName = "FileEntity", dbColumnName = "_id")
    @DbBinder(dbName = COLUMNS.FILE_ID)
    @JsonIgnore
    public String fileId;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.FILE_VERSION_ID)
    public String fileVersionId;

    /**
     * Raw code that setSheetType maps to mSheetType: 0 gives VIEW_2D, 1 gives VIEW_3D, and any
     * other value gives null.
     */
    @DbBinder(dbName = COLUMNS.SHEET_TYPE_RAW)
    @JsonProperty(COLUMNS.SHEET_TYPE_RAW)
    public Integer sheetTypeRaw;

    @DbBinder(dbName = COLUMNS.USE_AS_DEFAULT)
    @JsonProperty(COLUMNS.USE_AS_DEFAULT)
    public boolean isDefault;

    public enum SheetType {
        VIEW_2D(0),
        VIEW_3D(1);

        public Integer mCode;

        SheetType(int code) {
            mCode = code;
        }

        /**
         * Linear scan over the constants; an unknown code returns null rather than throwing.
         */
        public static SheetType findByCode(int bindingTypeCode) {
            for (SheetType sheetType : SheetType.values()) {
                if (sheetType.getSheetTypeCode() == bindingTypeCode) {
                    return sheetType;
                }
            }
            return null;
        }

        public int getSheetTypeCode() {
            return mCode;
        }
    }

    @JsonIgnore
    public SheetType mSheetType;

    /**
     * Stays false until setSheetType has set mSheetType.
     */
    public boolean is3D() {
        return mSheetType != null && mSheetType == SheetType.VIEW_3D;
    }

    public boolean is3DLmv() {
        return is3D() && isLmv();
    }

    public boolean is3DFirefly() {
        return is3D() && isFirefly();
    }

    public boolean is2D() {
        return mSheetType != null && mSheetType == SheetType.VIEW_2D;
    }

    public boolean is2DFirefly() {
        return is2D() && isFirefly();
    }

    public boolean is2DLmv() {
        return is2D() && isLmv();
    }

    // checks only the sheet type, not the format
    public boolean is2DLMV() {
        return mSheetType != null && mSheetType == SheetType.VIEW_2D;
    }

    public enum SheetFormat {
        FYSC(0),
        LMV(1);

        public Integer mCode;

        SheetFormat(int code) {
            mCode = code;
        }

        public static SheetFormat findByCode(int bindingTypeCode) {
            for (SheetFormat pSheetFormat : SheetFormat.values()) {
                if (pSheetFormat.getCode() == bindingTypeCode) {
                    return pSheetFormat;
                }
            }
            return null;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * Raw code that setSheetType maps to mSheetFormat: 0 gives FYSC, 1 gives LMV, and any other
     * value gives null.
     */
    @DbBinder(dbName = COLUMNS.SHEET_FORMAT_RAW)
    @JsonProperty(COLUMNS.SHEET_FORMAT_RAW)
    public Integer sheetFormatRaw;

    @JsonIgnore
    public SheetFormat mSheetFormat;

    public boolean isFirefly() {
        return mSheetFormat != null && mSheetFormat == SheetFormat.FYSC;
    }

    public boolean isLmv() {
        return mSheetFormat != null && mSheetFormat == SheetFormat.LMV;
    }

    /**
     * After OnInitiatingFromCursor, translationStatus is non-null whenever the stored code matches
     * a known status, so this can be true for non-LMV sheets too.
     */
    public boolean isLmvOrHasTranslationStatus() {
        return isLmv() || translationStatus != null;
    }

    public boolean isFusion360Animation() {
        SheetEntityExtensions extensions = getExtensions();
        return extensions != null && extensions.isFusion360Animation;
    }

    public boolean isCam360() {
        SheetEntityExtensions extensions = getExtensions();
        return extensions != null && extensions.isCam360;
    }

    /**
     * Parses mExtensionsRaw once and caches the result in mExtensions. If the text is empty it
     * returns null and both flag checks report false. If parsing fails it also returns null, and
     * because mExtensions stays null the parse is tried again on the next call.
     */
    private SheetEntityExtensions getExtensions() {
        if (mExtensions == null && !TextUtils.isEmpty(mExtensionsRaw)) {
            SheetEntityExtensions extensions = null;
            try {
                extensions = AppUtils.readValue(mExtensionsRaw, SheetEntityExtensions.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mExtensions = extensions;
        }
        return mExtensions;
    }

    @DbBinder(dbName = COLUMNS.SHEET_GUID)
    @JsonProperty(COLUMNS.SHEET_GUID)
    public String sheetGuid;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.RESOURCE_URL)
    public String resourceUrlString;

    @JsonIgnore
    public DownloadFileData resourceUrlDownloadData;

    @DbBinder(dbName = COLUMNS.RESPONSE_VERSION)
    public Integer responseVersion;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.THUMBNAILS_AS_JSON)
    public String thumbnailsAsJson;

    @JsonIgnore
    public ArrayList<ThumbnailWithRefreshData> thumbnails;

    // the translation status code, as used by FileEntity.TranslationStatus
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.TRANSLATION_STATUS)
    public String translatedStatusAsString = String.valueOf(FileEntity.TranslationStatus.InternalNATranslation.code);

    @DbBinder(dbName = COLUMNS.DOWNLOAD_ID)
    @JsonIgnore
    public Long downloadId;

    /**
     * Derived in OnInitiatingFromCursor from downloadStatus and localUri.
     */
    @JsonIgnore
    public DownloadStatus.DownloadState downloadResult;

    @DbBinder(dbName = COLUMNS.DOWNLOAD_STATUS)
    @JsonIgnore
    public Integer downloadStatus;

    /**
     * Parsed from downloadFileDataRaw; supplies the URL and headers used by getFileUrl and
     * getHeaders.
     */
    @JsonIgnore
    public DownloadFileData downloadFileData;

    @DbBinder(dbName = COLUMNS.DOWNLOAD_FILE_DATA_RAW)
    public String downloadFileDataRaw;

    @JsonIgnore
    public DownloadFileData downloadAnimationFileData;

    @DbBinder(dbName = COLUMNS.DOWNLOAD_ANIMATION_FILE_DATA_RAW)
    public String downloadAnimationFileDataRaw;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.DOWNLOAD_FAIL_REASON)
    public String downloadFailReason;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.RESOURCE_URL_DOWNLOAD_DATA)
    public String resourceUrlDownloadDataString;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.INFO_3D_AS_JSON)
    public String info3dAsJson;

    @JsonIgnore
    public Info3D info3d;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.NODES_JSON)
    public String nodesJson;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.INFO_2D_AS_JSON)
    public String info2dAsJson;

    @JsonIgnore
    public Info2D info2d;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.VIEWS_JSON)
    public String viewsJson;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.LOCAL_URI)
    public String localUri;

    @DbBinder(dbName = COLUMNS.FILE_SIZE)
    @JsonProperty(COLUMNS.FILE_SIZE)
    public Integer file_size;

    @JsonIgnore
    public ModelMessageList messages;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.MESSAGES_RAW)
    public String messagesRaw;

    @DbBinder(dbName = COLUMNS.TRANSLATION_PROGRESS)
    @JsonProperty(COLUMNS.TRANSLATION_PROGRESS)
    public int progress;

    public SheetEntity() {

    }

    @Override
    public void OnInitiatingFromCursor() {

        // A null downloadStatus counts as 0. For example, an empty localUri with a null status
        // gives ShouldDownload, while a localUri of "x" with a null status goes to
        // AppHelper.getDownloadStatus(0).
        Integer status = (downloadStatus == null) ? 0 : downloadStatus;
        if (TextUtils.isEmpty(localUri) && status == 0) {
            downloadResult = DownloadStatus.DownloadState.ShouldDownload;
        } else {
            downloadResult = AppHelper.getDownloadStatus(status);
        }
        // A single IOException leaves every later parse in this block undone; for example, bad
        // thumbnail JSON leaves info2d, info3d, the status and the download data unset.
        // setSheetType still runs after the catch. The status text must be an integer string,
        // because a NumberFormatException from Integer.valueOf is not caught here.
        try {
            if (thumbnailsAsJson != null) {
                thumbnails = AppUtils.readList(thumbnailsAsJson, ThumbnailWithRefreshData.class);
            }
            if (info2dAsJson != null) {
                info2d = AppUtils.readValue(info2dAsJson, Info2D.class);
            }
            if (info3dAsJson != null) {
                info3d = AppUtils.readValue(info3dAsJson, Info3D.class);
            }
            if (translatedStatusAsString != null) {
                this.translationStatus = FileEntity.TranslationStatus.findByCode(Integer.valueOf(translatedStatusAsString));
            }
            if (resourceUrlDownloadDataString != null){
                // Also overwrites resourceUrlString with the parsed URL.
                setResourceUrlDownloadData();
            }
            // Both helpers skip null or empty raw text and catch their own IOException.
            setDownloadFileData();
            setDownloadAnimationFileData();

        } catch (IOException e) {
            e.printStackTrace();
        }
        setSheetType();
    }

    @JsonIgnore
    public String sampleDesignUrl;

    @JsonIgnore
    public boolean mIsSample;

    /**
     * Sample sheets have no id or fileId; setSheetType forces their format to LMV, and the URL
     * getters fall back to sampleDesignUrl.
     */
    public SheetEntity(String sampleDesignUrl) {
        this.sampleDesignUrl = sampleDesignUrl;
        mIsSample = true;
    }

    /**
     * A null status counts as not finished; Finished and InternalNATranslation both count as
     * finished.
     */
    public boolean isTranslationFinished() {
        return translationStatus != null && (translationStatus.equals(FileEntity.TranslationStatus.Finished)||
                translationStatus.equals(FileEntity.TranslationStatus.InternalNATranslation));
    }

    /**
     * Sends the update through BaseEntity.UpdateEntityHandler with token -1 and no cookie,
     * restricted to the row whose id and fileId match this entity. The result is not observed
     * here.
     */
    public void updateEntityInAsync(ContentResolver contentResolver, ContentValues cv) {

        BaseEntity.UpdateEntityHandler updateEntityHandler = new BaseEntity.UpdateEntityHandler(contentResolver);
        updateEntityHandler.startUpdate(-1, null, contentUri(), cv, COLUMNS.ID + " =? AND " + COLUMNS.FILE_ID + " =? ",
                new String[]{id, fileId});
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    /**
     * Precedence: the download data URL, then the sample URL, then null.
     */
    public String getFileUrl(){
        if (downloadFileData!=null && downloadFileData.url!=null)
            return downloadFileData.url;
        if (mIsSample)
            return sampleDesignUrl;
        return null;
    }

    /**
     * Returns null when no download data was parsed, including for sample sheets.
     */
    public HashMap<String, String> getHeaders(){
        if (downloadFileData!=null){
            return downloadFileData.getHeaders();
        }
        return null;
    }

    /**
     * Precedence: the resource URL, then the sample URL, then getFileUrl. For example, with no
     * resource data and a downloadFileData URL of "u", this returns "u".
     */
    public String getResourceUrl() {
        if (resourceUrlDownloadData!=null && resourceUrlDownloadData.url!=null)
            return resourceUrlDownloadData.url;
        if (mIsSample)
            return sampleDesignUrl;
        return getFileUrl();
    }

    /**
     * A null raw code leaves its enum unchanged, while an unknown code sets it to null. For
     * samples the format becomes LMV whatever sheetFormatRaw holds. On a parse failure, messages
     * keeps its previous value.
     */
    public void setSheetType() {
        if (sheetTypeRaw != null) {
            mSheetType = SheetType.findByCode(sheetTypeRaw);
        }
        if (sheetFormatRaw != null) {
            mSheetFormat = SheetFormat.findByCode(sheetFormatRaw);
        }
        if (mIsSample){
            mSheetFormat = SheetFormat.LMV;
        }

        if (!TextUtils.isEmpty(messagesRaw)){
            ArrayList<ModelMessageEntity> msgs;
            try {
                msgs = AppUtils.readList(messagesRaw, ModelMessageEntity.class);
                messages = new ModelMessageList(msgs);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the node as JSON text only; a value already cached in mExtensions is not cleared, so
     * getExtensions keeps returning it.
     */
    @JsonSetter(COLUMNS.EXTENSIONS_RAW)
    public void setExtensionsRaw(JsonNode extensionsRaw) {
        if (extensionsRaw != null) {
            this.mExtensionsRaw = extensionsRaw.toString();
        }
    }

    /**
     * The response key is "messages"; the text is turned into a ModelMessageList only when
     * setSheetType runs.
     */
    @JsonSetter("messages")
    public void setMessagesRaw(JsonNode msgs) {
        if (msgs != null) {
            this.messagesRaw = msgs.toString();
        }
    }

    /**
     * Unlike the other setters, this one parses immediately, so resourceUrlDownloadData and
     * resourceUrlString are usable right after deserialization.
     */
    @JsonSetter(COLUMNS.RESOURCE_URL)
    public void setResourceUrl(JsonNode resourceUrlRaw) {
        if (resourceUrlRaw != null) {
            this.resourceUrlDownloadDataString = resourceUrlRaw.toString();
            setResourceUrlDownloadData();
        }
    }

    /**
     * Catches any Exception; on failure, resourceUrlString keeps its previous value.
     */
    private void setResourceUrlDownloadData(){
        try {
            resourceUrlDownloadData = AppUtils.readValue(resourceUrlDownloadDataString, DownloadFileData.class);
            if (resourceUrlDownloadData!=null)
                this.resourceUrlString = resourceUrlDownloadData.url;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the JSON text only; the thumbnails list is built in OnInitiatingFromCursor.
     */
    @JsonSetter(COLUMNS.THUMBNAILS)
    public void setThumbnails(JsonNode thumbnails) {
        if (thumbnails != null) {
            thumbnailsAsJson = thumbnails.toString();
        }
    }

    /**
     * Expects a numeric node. A numeric 3 becomes "3" and is parsed, but a JSON string node would
     * keep its quotes and Integer.valueOf would throw NumberFormatException.
     */
    @JsonSetter(COLUMNS.TRANSLATION_STATUS)
    public void setTranslatedStatus(JsonNode translatedStatusRaw) {
        if (translatedStatusRaw != null) {
            this.translatedStatusAsString = translatedStatusRaw.toString();
            if (translatedStatusAsString != null) {
                translationStatus = FileEntity.TranslationStatus.findByCode(Integer.valueOf(translatedStatusAsString));
            }
        }
    }

    /**
     * Stores the text and parses it at once, so getFileUrl and getHeaders work right after
     * deserialization.
     */
    @JsonSetter(SheetEntity.COLUMNS.DOWNLOAD_FILE_DATA_RAW)
    public void setDownloadFileDataRaw(JsonNode msgs) {
        if (msgs != null) {
            this.downloadFileDataRaw = msgs.toString();
            setDownloadFileData();
        }
    }

    /**
     * Stores the text and parses it at once into downloadAnimationFileData.
     */
    @JsonSetter(SheetEntity.COLUMNS.DOWNLOAD_ANIMATION_FILE_DATA_RAW)
    public void setDownloadAnimationFileDataRaw(JsonNode animationDownloadData) {
        if (animationDownloadData != null) {
            this.downloadAnimationFileDataRaw = animationDownloadData.toString();
            setDownloadAnimationFileData();
        }
    }

    private void setDownloadFileData(){
        if (downloadFileDataRaw != null && !downloadFileDataRaw.isEmpty()) {
            try {
                this.downloadFileData = AppUtils.readValue(downloadFileDataRaw, DownloadFileData.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setDownloadAnimationFileData(){
        if (downloadAnimationFileDataRaw != null && !downloadAnimationFileDataRaw.isEmpty()) {
            try {
                this.downloadAnimationFileData = AppUtils.readValue(downloadAnimationFileDataRaw, DownloadFileData.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the parsed animation data has a non-empty URL.
     */
    public boolean isFusion360AnimationDataExists() {
        return downloadAnimationFileData!=null && !TextUtils.isEmpty(downloadAnimationFileData.url);
    }

    /**
     * Stores the JSON text only; info3d is built from it in OnInitiatingFromCursor.
     */
    @JsonSetter(COLUMNS.INFO_3D)
    public void setinfo3d(JsonNode info3d) {
        if (info3d != null) {
            info3dAsJson = info3d.toString();
        }
    }

    /**
     * Stores the JSON text only; info2d is built from it in OnInitiatingFromCursor.
     */
    @JsonSetter(COLUMNS.INFO_2D)
    public void setinfo2d(JsonNode info2d) {
        if (info2d != null) {
            info2dAsJson = info2d.toString();
        }
    }

    /**
     * Updates the in-memory value, then writes only the last_accessed column through the
     * asynchronous update.
     */
    public void setLastAccesseToNow(ContentResolver contentResolver){
        lastAccessed = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(SheetEntity.COLUMNS.LAST_ACCESSED, lastAccessed);
        updateEntityInAsync(contentResolver, cv);
    }

    /**
     * Holds the nodes_url download data; the setter parses it from the node's JSON text, and the
     * getter writes it back out under the same key.
     */
    public static class Info3D implements Serializable {
        public static final long serialVersionUID = -3256378081421604956L;

        public static final String NODES_URL = "nodes_url";

        @JsonIgnore
        public DownloadFileData nodesUrlDownloadData;

        @JsonSetter(NODES_URL)
        public void setNodesUrl(JsonNode nodes_url) {
            if (nodes_url != null) {
                nodesUrlDownloadData = AppUtils.readValueSafe(nodes_url.toString(), DownloadFileData.class);
            }
        }

        @JsonProperty(NODES_URL)
        public DownloadFileData getNodesUrl(){
            return nodesUrlDownloadData;
        }
    }

    /**
     * Jackson fills the layers and views lists by field name.
     */
    public static class Info2D implements Serializable {
        public static final long serialVersionUID = 4110699735676188433L;
        public ArrayList<Layers> layers;
        public ArrayList<Views> views;
    }


    public static class Layers implements Serializable {
        public static final long serialVersionUID = -5031635812921958609L;
        public String title;
        public String id;
    }

    public static class Views implements Serializable {
        public static final long serialVersionUID = 456148975808108053L;
        public String title;
        public Long x;
        public Long y;
        public Long width;
        public Long height;
    }

    public static class LayerObjectDisplayItem {
        public String itemName;
        public boolean itemVisibility;
    }

    public static class LayerItem implements Serializable {
        public boolean isVisible = true;
        public String displayItem;
        public int layerID;
    }

    public static class ObjectNode implements Serializable {
        public Map<String, String> properties = new HashMap<String, String>();
        public boolean isVisible = true;

        /**
         * Uses the nested object under the empty key, which must be present because node is not
         * null-checked. For each field it keeps the text of the first array element, and it skips
         * values that are not arrays or are empty arrays, since get(0) returns null for them. For
         * example, {"": {"Name": ["Bolt"], "Mass": ["2"]}} gives properties {Name=Bolt, Mass=2}.
         */
        @JsonSetter("properties")
        public void setProperties(JsonNode fileVersionIdRaw) {
            if (fileVersionIdRaw != null) {
                JsonNode node = fileVersionIdRaw.get("");
                Iterator<Map.Entry<String, JsonNode>> it = node.fields();
                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> elt = it.next();
                    if (elt != null && elt.getValue() != null && elt.getValue().get(0) != null) {
                        properties.put(elt.getKey(), elt.getValue().get(0).asText());
                    }
                }
            }
        }

    }

    public static class Property {
        public String key, value;
    }
}
