/*
 * Models one stored file: Jackson fills it from server JSON, and @DbBinder maps its fields to
 * columns of the FileEntity table, which is reached through a ContentResolver. When a row is
 * loaded, OnInitiatingFromCursor turns raw string columns (sheet statuses, messages, download
 * data, pre-upload request, translation status and formats) into parsed fields. A fresh server
 * copy is expected to go through savePreviousLocalData before it is written, so values that exist
 * only on the device survive the refresh. Static helpers read or update single columns by id,
 * either synchronously or through an async handler, and track the state of translation requests
 * for notifications.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.download.AppUtils;
import app.download.DownloadStatus;
import app.fileui.DownloadHelper;
import app.fileui.FileTypes;
import app.network.file.task.FileOpenParams;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileEntity extends StorageEntity implements Serializable {
    public static final String TAG = "FileEntity";
    public static final long serialVersionUID = 350525862192465059L;
    /**
     * Extensions are matched exactly and are case sensitive. isAecFile checks rvt, nwd, dwg and
     * ifc, and isMaybeAecFile checks dwf and dwfx.
     */
    public static final String EXT_RVT = "rvt";
    public static final String EXT_NWD = "nwd";
    public static final String EXT_DWG = "dwg";
    public static final String EXT_IFC = "ifc";
    public static final String EXT_DWF = "dwf";
    public static final String EXT_DWFX = "dwfx";
    /**
     * Parent value set by setPublicLinkFile. setSampleDesign uses SAMPLE_DESIGN_DUMMY_PARENT the
     * same way, so neither kind of file takes a parent id from the server.
     */
    public static final String PUBLIC_FILE_DUMMY_PARENT = "-789";
    public static final String SAMPLE_DESIGN_DUMMY_PARENT = "-678";
    /**
     * Table name containing all the fields.
     */
    public static final String TABLE_NAME = "FileEntity";
    /**
     * Content URI that accesses to the FileEntity table.
     */
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);
    public static long LAST_UPDATE_NOT_FETCHED_YET = -1;
    @DbBinder(dbName = COLUMNS.VIEWS)
    public Integer views;
   /**
    * Cache for isModelFile(): null means not computed yet. Once set, it is not recomputed if
    * translatedFormats changes later.
    */
   @JsonIgnore
   public Boolean isModelFile = null;
   @DbBinder(dbName = COLUMNS.VERSION_ID)
   public String version_id;
   /**
    * Written only by setManifestInitialTimeStamp, which stores a value only while the stored
    * column is still 0, so the earliest recorded time is kept.
    */
   @DbBinder(dbName = COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP)
   @JsonIgnore
   public long manifestFirstRequestTimeStamp;
   /**
    * Raw JSON text of the "translated_formats" node as produced by JsonNode.toString(). A JSON
    * string therefore keeps its quotes, e.g. "lmv" including the quote marks. setModelFields and
    * isModelFile strip those quotes before they compare.
    */
   @DbBinder(dbName = COLUMNS.TRANSLATED_FORMATS)
   public String translatedFormats;
   /**
    * Derived from translatedStatusAsString by setTranslationStatus and not stored as a column of
    * its own.
    */
   @JsonIgnore
   public TranslationStatus translatedStatus;
   /**
    * This and the other sample-design fields below are filled only by setSampleDesign in this
    * class.
    */
   @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_IS_SAMPLE)
   @JsonIgnore
   public boolean isSampleDesignFile;
   @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_IS_AEC)
   @JsonIgnore
   public boolean isSampleDesignAEC;
   @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_IS_2D)
   @JsonIgnore
   public boolean isSampleDesign2d;
   @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_URL)
   @JsonIgnore
   public String sampleDesignUrl;
   @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_TITLE)
   @JsonIgnore
   public String sampleDesignTitle;
   @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_ANALYTICS_VALUE)
   @JsonIgnore
   public String sampleDesignAnalyticsFilename;
   /**
    * Rebuilt from preUploadFileRequestJson in OnInitiatingFromCursor. The JSON column, not this
    * object, is what gets stored.
    */
   public PreUploadFileRequest preUploadFileRequest;
   /**
    * Local source path of a file being uploaded (see newUploadFileInstance). savePreviousLocalData
    * carries it over from the stored row.
    */
   @DbBinder(dbName = COLUMNS.LOCAL_URI)
   @JsonIgnore
   public String localLocation;
   @DbBinder(dbName = COLUMNS.PATH)
   @JsonIgnore
   public String path;
   /**
    * Set by setModelFields when translatedFormats, stripped of quotes, equals "lmv" or "fysc".
    * Otherwise it keeps its previous value, which is null on a new instance.
    */
   @JsonIgnore
   public ModelType modelType;
   /**
    * Can be filled lazily by getMimeType with a guessed value when the server sent none.
    */
   @DbBinder(dbName = COLUMNS.MIME_TYPE)
   @JsonProperty("mime_type")
   public String mimeTypeRaw;
   @DbBinder(dbName = COLUMNS.SPACE_ID)
   @JsonProperty("space_id")
   public String spaceId;
   @DbBinder(dbName = COLUMNS.LOCAL_DOWNLOAD_PATH)
   @JsonIgnore
   public String localDownloadPath;
   /**
    * Parsed from downloadMetaDataRawString by setDownloadData(). getDownloadMetaData re-parses it
    * on every call.
    */
   @JsonIgnore
   public DownloadFileData downloadMetaData;
   @DbBinder(dbName = COLUMNS.IS_PUBLIC_LINK)
   @JsonIgnore
   public Boolean isPublicLink;
   /**
    * Text of the "translation_status" node, e.g. "1". It is kept as a string column and converted
    * to translatedStatus by setTranslationStatus.
    */
   @DbBinder(dbName = COLUMNS.TRANSLATION_STATUS)
   @JsonIgnore
   public String translatedStatusAsString;
   /**
    * Parsed from messagesRaw by setMessagesFromRaw, which runs through setModelFields and
    * savePreviousLocalData.
    */
   @JsonIgnore
   public ArrayList<ModelMessageEntity> messages;
   @DbBinder(dbName = COLUMNS.IS_OFFLINE_BY_DEMAND)
   @JsonIgnore
   public Boolean isOfflineByDemand;
   @DbBinder(dbName = COLUMNS.IS_READY_FOR_OFFLINE)
   @JsonIgnore
   public Boolean isReadyForOffline;
   @DbBinder(dbName = COLUMNS.EXTENDED_INFO_LAST_UPDATE)
   @JsonIgnore
   public Long extendedInfoLastUpdate;
   /**
    * Local-only value. savePreviousLocalData always copies it from the stored row, overwriting
    * whatever the new instance holds.
    */
   @DbBinder(dbName = COLUMNS.LAST_SYNC)
   @JsonIgnore
   public Long lastSync;

    /**
     * JSON list of SheetDownloadStatus objects. OnInitiatingFromCursor parses it into sheets,
     * which setDownloadResult then reads.
     */
    @DbBinder(dbName = COLUMNS.SHEETS_DOWNLOAD_STATUS_JSON)
    @JsonIgnore
   public String sheetsJson;

   @JsonIgnore
   public ArrayList<SheetDownloadStatus> sheets;
    /**
     * Filled only by setSheets(ContentResolver) from the SheetEntity table. It is not parsed from
     * a column of this row.
     */
    @JsonIgnore
    public SheetsList sheetsList;

    /**
     * Epoch milliseconds of the last open, written through setLastAccess. 0 means never recorded.
     */
    @DbBinder(dbName = COLUMNS.LAST_ACCESSED)
    @JsonIgnore
    public long lastAccessed = 0;

    @DbBinder(dbName = COLUMNS.MESSAGES_RAW)
    @JsonIgnore
    public String messagesRaw;
    /**
     * savePreviousLocalData resets this to 0 when the incoming and stored translatedFormats
     * differ.
     */
    @DbBinder(dbName = COLUMNS.MANIFEST_REQUEST_TIME_STAMP)
    @JsonIgnore
    public Long manifestRequestTimeStamp;
    /**
     * Server last-modified time recorded when the file was made offline. setDownloadResult
     * compares it with getLastModified() to detect a newer server version.
     */
    @DbBinder(dbName = COLUMNS.MODIFIED_MS_AT_DOWNLOAD)
    @JsonIgnore
    public Long modifiedMsAtDownload;
    /**
     * Notification id, set to the current time in milliseconds by setTranslationNotificationType.
     * Null or 0 means no id has been assigned.
     */
    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_NOTIFICATION_ID)
    @JsonIgnore
    public Long translationNotificationId;


    /**
     * Holds a RequestTranslationType code. The default is None, which savePreviousLocalData treats
     * as "not set" and replaces with the stored value.
     */
    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_TYPE)
    @JsonIgnore
    public int requestTranslationType = RequestTranslationType.None.code;
    /**
     * Holds a RequestTranslationResult code. As with the type, None is replaced by the stored
     * value during savePreviousLocalData.
     */
    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_RESULT)
    @JsonIgnore
    public int requestTranslationResult = RequestTranslationResult.None.code;
    /**
     * Epoch milliseconds when the current translation request started. 0 means unset, and
     * savePreviousLocalData then keeps the stored value.
     */
    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_UPDATE_START_TIME)
    @JsonIgnore
    public long requestTranslationUpdateStatusStartTime;
    /**
     * Epoch milliseconds of the next status check. It is first set to start time plus
     * FileTranslationUpdatesService.MIN_CHECK_DELAY, and setNextTranslationCheckTime can change it
     * later.
     */
    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK)
    @JsonIgnore
    public long requestTranslationUpdateStatusNextCheck;
    @DbBinder(dbName = COLUMNS.ACTIVITY_TO_OPEN_FILE)
    @JsonIgnore
    public String activityToOpenFile;
    @DbBinder(dbName = COLUMNS.PRE_UPLOAD_FILE_REQUEST)
    public String preUploadFileRequestJson;
    @DbBinder(dbName = COLUMNS.VERSION_ID_AT_DOWNLOAD)
    @JsonIgnore
    public String versionIdAtDownload;
    @DbBinder(dbName = COLUMNS.DOWNLOAD_FILE_DATA_RAW)
    @JsonIgnore
    public String downloadMetaDataRawString;
    /**
     * Computed by setDownloadResult from the sheet statuses and modification times. It is never
     * stored directly.
     */
    @JsonIgnore
    public DownloadStatus.DownloadState downloadResult;
    @DbBinder(dbName = COLUMNS.PUBLIC_SIGNED_URL)
    @JsonIgnore
    @Deprecated
    public String publicLinkSignedUrl;
    @DbBinder(dbName = COLUMNS.NOTIFY_WHEN_READY)
    public boolean notifyWhenReady;
    @DbBinder(dbName = COLUMNS.PERMALINK)
    public String permalink;

    public FileEntity() {
        super();
        type = 1;
    }

    /**
     * Turns a sample design into a file row. The thumbnail is wrapped as {"url":"<thumbnail>"} and
     * parsed into a JSON node. If parsing throws IOException or NullPointerException, the
     * exception is printed, the thumbnail is left as it was, and the remaining fields are still
     * set. The id is the decimal hashCode of the sample's file name, so the same file name always
     * gives the same id.
     */
    public void setSampleDesign(SampleDesignEntity sampleDesignEntity) {
        sampleDesignAnalyticsFilename = sampleDesignEntity.getAnalyticsFilename();
        sampleDesignUrl = sampleDesignEntity.getLink();
        sampleDesignTitle = sampleDesignEntity.getLabel();
        String thumbnailRaw =  "{\"url\":\"" + sampleDesignEntity.getThumbnail() + "\"}";
        try {
            setThumbnailJson(new ObjectMapper().readTree(thumbnailRaw));
        } catch (IOException |NullPointerException exception) {
            exception.printStackTrace();
        }
        isSampleDesignFile = true;
        isSampleDesignAEC = sampleDesignEntity.isAEC();
        isSampleDesign2d = sampleDesignEntity.is2d();
        entitySourceRaw = EntitySource.Qontext.getCode();
        name = sampleDesignEntity.getLabel();
        id = String.valueOf(sampleDesignEntity.getFilename().hashCode());
        storage_type = String.valueOf(1);
        parent = SAMPLE_DESIGN_DUMMY_PARENT;
        // The source starts as Qontext and switches to Fusion only when the label has no dot. For
        // example, "House.rvt" stays Qontext, while "Bracket" becomes Fusion.
        if(!name.contains(".")) {
            entitySourceRaw = EntitySource.Fusion.getCode();
        }
    }

    /**
     * Callback for getFileEntity. For each query at most one method fires, and none fires when the
     * listener passed in is null.
     */
    public interface OnQueryComplete {
        void onFileNotFound();

        void Successful(FileEntity FileEntity);
    }

    public static class PreUploadFileRequest implements Serializable {
        public static final long serialVersionUID = -9184887482831626521L;
        public String actionsJson;
        public String hubId;
        public String folderId;
        public String externalSite;
        public EntitySource entitySource;
        public String fileName;
        public String filePath;
        public FileOpenParams openFileDetails;
        public long dummyId;

        /**
         * Jackson calls this constructor with the values of the listed JSON properties. Properties
         * that are missing arrive as null, or as 0 for dummyId.
         */
        @JsonCreator
        public PreUploadFileRequest(
                @JsonProperty("actionsJson") String actionsJson,
                @JsonProperty("hubId") String hubId,
                @JsonProperty("folderId") String folderId,
                @JsonProperty("filePath") String filePath,
                @JsonProperty("fileName") String fileName,
                @JsonProperty("entitySourceCode") EntitySource entitySource,
                @JsonProperty("externalSite") String externalSite,
                @JsonProperty("openFileDetails") FileOpenParams openFileDetails,
                @JsonProperty("dummyId") long dummyId
        ) {
            this.actionsJson = actionsJson;
            this.hubId = hubId;
            this.folderId = folderId;
            this.filePath = filePath;
            this.fileName = fileName;
            this.entitySource = entitySource;
            this.externalSite = externalSite;
            this.openFileDetails = openFileDetails;
            this.dummyId = dummyId;
        }

        public long getDummyId() {
            return dummyId;
        }

        public String getActionsJson() {
            return actionsJson;
        }

        public String getHubId() {
            return hubId;
        }

        public String getExternalSite() {
            return externalSite;
        }

        public EntitySource getEntitySource() {
            return entitySource;
        }

        public String getFolderId() {
            return folderId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public FileOpenParams getOpenFileDetails() {
            return openFileDetails;
        }

        /**
         * Valid only when hubId, folderId and filePath are non-empty and dummyId is above zero;
         * fileName, actionsJson and the other fields are not checked. For example, a request with
         * every text set but dummyId 0 returns false.
         */
        public boolean isRequestValid() {

            boolean result = !TextUtils.isEmpty(hubId) && !TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(filePath)  && dummyId > 0;
            return result;
        }
    }

    /**
     * Outcome of a translation request, stored as its code in REQUEST_TRANSLATION_RESULT.
     * findByCode returns null for a code it does not know, e.g. 7.
     */
    public enum RequestTranslationResult {
        None(0),
        InProgress(1),
        Aborted(2),
        Completed(3);

        public final int code;

        RequestTranslationResult(int code) {
            this.code = code;
        }

        public static RequestTranslationResult findByCode(int code) {
            for (RequestTranslationResult result : values()) {
                if (result.code == code) {
                    return result;
                }
            }
            return null;
        }
    }

    /**
     * Why a translation request exists. The code is stored, and reason is the launch reason used
     * when the file is opened; None has no reason. The codes are 0, 1, 2 and 9, so findByCode(3)
     * returns null.
     */
    public enum RequestTranslationType {
        None(0, null),
        Requested(1, FileLaunchData.FileLaunchReason.FileTranslationRequest),
        Automatic(2, FileLaunchData.FileLaunchReason.FileTranslationRequest),
        UploadedFile(9, FileLaunchData.FileLaunchReason.FileUploaded);

        public final int code;
        public FileLaunchData.FileLaunchReason reason;

        RequestTranslationType(int code, FileLaunchData.FileLaunchReason reason) {
            this.code = code;
            this.reason = reason;
        }

        public static RequestTranslationType findByCode(int code) {
            for (RequestTranslationType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Database column names. They extend the StorageEntity columns, and their text must match
     * exactly, case included, what the provider's table declares.
     */
    public static class COLUMNS extends StorageEntity.COLUMNS {

        public static final String LOCAL_URI = "LOCAL_URI";
        public static final String PATH = "file_path";
        public static final String MIME_TYPE = "mime_type";
        public static final String SPACE_ID = "space_id";
        public static final String SIZE = "size_in_bytes";
        public static final String VIEWS = "views";
        public static final String VERSION_ID = "version_id";
        public static final String MANIFEST_REQUEST_FIREST_TIME_STAMP = "manifest_request_first_time_stamp";
        public static final String TRANSLATED_FORMATS = "translated_formats";
        public static final String TRANSLATION_STATUS = "translation_status";
        public static final String IS_PUBLIC_LINK = "is_public_link";
        public static final String SAMPLE_DESIGN_URL = "sample_url";
        public static final String SAMPLE_DESIGN_TITLE = "sample_title";
        public static final String SAMPLE_DESIGN_ANALYTICS_VALUE = "sample_analytics_value";
        public static final String SAMPLE_DESIGN_IS_SAMPLE = "sample_is_sample";
        public static final String SAMPLE_DESIGN_IS_AEC = "sample_is_aec";
        public static final String SAMPLE_DESIGN_IS_2D = "SAMPLE_DESIGN_IS_2D";
        public static final String LAST_ACCESSED = "LAST_ACCESSED";
        public static final String MESSAGES_RAW = "messagesRaw";
        public static final String LOCAL_DOWNLOAD_PATH = "local_download_path";
        public static final String PERMALINK = "permalink";
        public static final String PUBLIC_SIGNED_URL = "public_signed_url";
        public static final String LAST_SYNC = "last_sync";
        public static final String SHEETS_DOWNLOAD_STATUS_JSON = "sheet_download_status_json";
        public static final String NOTIFY_WHEN_READY = "NOTIFY_WHEN_READY";
        public static final String MANIFEST_REQUEST_TIME_STAMP = "manifest_request_time_stamp";
        public static final String IS_READY_FOR_OFFLINE = "IS_READY_FOR_OFFLINE";
        public static final String MODIFIED_MS_AT_DOWNLOAD = "MODIFIED_MS_AT_DOWNLOAD";
        public static final String VERSION_ID_AT_DOWNLOAD = "VERSION_ID_AT_DOWNLOAD";
        public static final String IS_OFFLINE_BY_DEMAND = "IS_OFFLINE_BY_DEMAND";
        public static final String EXTENDED_INFO_LAST_UPDATE = "extended_info_last_update";
        public static final String ACTIVITY_TO_OPEN_FILE = "download_activity_to_open";
        public static final String REQUEST_TRANSLATION_TYPE = "request_translation_update";
        public static final String REQUEST_TRANSLATION_RESULT = "request_translation_update_result";
        public static final String REQUEST_TRANSLATION_UPDATE_START_TIME = "request_translation_update_start_time";
        public static final String REQUEST_TRANSLATION_UPDATE_NEXT_CHECK = "request_translation_update_next_check";
        public static final String REQUEST_TRANSLATION_NOTIFICATION_ID = "request_translation_notification_id";
        public static final String PRE_UPLOAD_FILE_REQUEST = "pre_upload_file_request";
        public static final String DOWNLOAD_FILE_DATA_RAW = "download_file_data";
    }

    /**
     * Server translation states by numeric code. Unlike the other enums here, findByCode falls
     * back to Unknown instead of returning null; for example, code 9 gives Unknown.
     */
    public enum TranslationStatus {
        FailedAPI(-2),
        InternalNATranslation(-1),
        InProgress(0),
        Finished(1),
        Failed(2),
        NotSupported(3),
        Canceled(4),
        Unknown(5),
        NoTranslation(6);
        public int code;

        TranslationStatus(int code) {
            this.code = code;
        }

        public static TranslationStatus findByCode(int code) {
            for (TranslationStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return Unknown;
        }
    }

    /**
     * Wraps the sheet rows of one file. Every method treats a null list the same as an empty one.
     */
    public static class SheetsList implements Serializable {

        public ArrayList<SheetEntity> mSheets;

        public SheetsList(ArrayList<SheetEntity> sheets) {
            this.mSheets = sheets;
        }

        public boolean isEmpty() {
            return mSheets == null || mSheets.size() == 0;
        }

        /**
         * Counts sheets whose isTranslationFinished() is true. It returns 0 for a null or empty
         * list.
         */
        public int getFinishedSheetsCount() {
            int count = 0;
            if (mSheets != null && mSheets.size() != 0) {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.isTranslationFinished())
                        count++;
                }
            }
            return count;
        }

        /**
         * Returns the sheet with the given id only when that sheet's translation is finished. It
         * returns null when the id is not present, when the sheet is not finished, or when sheetId
         * is null, because equals(null) is false.
         */
        public SheetEntity getReadySheet(String sheetId) {
            if (mSheets != null && mSheets.size() != 0) {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.id != null && sheet.id.equals(sheetId)&& sheet.isTranslationFinished()) {
                        return sheet;
                    }
                }
            }
            return null;
        }

        /**
         * Checks the stored translationStatus field, whereas the counting and readiness methods
         * use isTranslationFinished(). The two checks can therefore disagree for the same sheet.
         */
        public boolean isAnySheetInProgress() {
            return isAnySheetInStatus(TranslationStatus.InProgress);
        }

        public boolean isAnySheetTranslated() {
            return isAnySheetInStatus(TranslationStatus.Finished);
        }

        /**
         * Returns false for a null or empty list, not true, so a file with no sheets never counts
         * as fully translated. Otherwise it stops at the first sheet that is not finished.
         */
        public boolean isAllSheetsTranslated() {
            boolean result = true;
            if (mSheets != null && mSheets.size() != 0) {
                for (SheetEntity sheet : mSheets) {
                    if (!sheet.isTranslationFinished()) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
            return result;
        }

        public int getSheetsCount() {
            return mSheets != null && mSheets.size() != 0 ? mSheets.size() : 0;
        }

        /**
         * Readiness depends only on the default sheet. Other sheets may still be in progress.
         */
        public boolean isReadyForViewing() {
            SheetEntity sheet = getDefaultSheet();
            return (sheet != null && sheet.isTranslationFinished());
        }

        /**
         * Picks the first sheet flagged isDefault, or else the first sheet in the list. For
         * example, with sheets [A, B(isDefault), C] it returns B, and with [A, B] and no flag it
         * returns A.
         */
        public SheetEntity getDefaultSheet() {
            if (mSheets != null && mSheets.size() != 0) {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.isDefault) {
                        return sheet;
                    }
                }
                return mSheets.get(0);
            }
            return null;
        }

        /**
         * Returns true as soon as one sheet's non-null translationStatus equals status. Sheets
         * whose status is null are skipped.
         */
        private boolean isAnySheetInStatus(TranslationStatus status) {
            boolean result = false;
            if (mSheets != null && mSheets.size() != 0) {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.translationStatus != null && sheet.translationStatus.equals(status)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Download state of one sheet, kept as an element of the JSON list in sheetsJson. The empty
     * constructor lets a reader create an instance and then set its public fields.
     */
    public static class SheetDownloadStatus implements Serializable {

        public static final long serialVersionUID = -3346412157000772757L;

        public String sheetId;
        public int downloadStatus;

        public SheetDownloadStatus() {
        }

        public SheetDownloadStatus(String sheetId, int downloadStatus) {
            this.sheetId = sheetId;
            this.downloadStatus = downloadStatus;
        }
    }

    /**
     * Viewer format of a translated file, chosen in setModelFields. getModelType returns null for
     * any code other than 1 or 2.
     */
    public enum ModelType implements Serializable {
        FYSC(1),
        LMV(2);

        public final int mCode;

        ModelType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        public static ModelType getModelType(int i) {
            for (ModelType type : values()) {
                if (type.getCode() == i)
                    return type;
            }

            return null;
        }
    }

    /**
     * The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
     * whole name is used: "tower.rvt" gives "rvt" and true, while "Tower.RVT" gives "RVT" and
     * false because the match is case sensitive. A sample design flagged AEC returns true whatever
     * its name.
     */
    public boolean isAecFile() {
        String fileNameExtension = null;
        if (!TextUtils.isEmpty(name)) {
            int extensionStartIndex = name.lastIndexOf('.') + 1;
            fileNameExtension = name.substring(extensionStartIndex);
        }
        return isSampleDesignAEC || (!TextUtils.isEmpty(fileNameExtension)
                && (
                fileNameExtension.equals(EXT_RVT) || fileNameExtension.equals(EXT_NWD)
                        || fileNameExtension.equals(EXT_DWG) || fileNameExtension.equals(EXT_IFC)));
    }

    /**
     * Same extension extraction as isAecFile, but it matches only dwf and dwfx and ignores the
     * sample-design flag.
     */
    public boolean isMaybeAecFile() {
        String fileNameExtension = null;
        if (!TextUtils.isEmpty(name)) {
            int extensionStartIndex = name.lastIndexOf('.') + 1;
            fileNameExtension = name.substring(extensionStartIndex);
        }
        return !TextUtils.isEmpty(fileNameExtension)
                && (fileNameExtension.equals(EXT_DWF) || fileNameExtension.equals(EXT_DWFX));
    }

    /**
     * When no MIME type came from the server or the row, the guess from FileTypes is cached in
     * mimeTypeRaw, so the guess runs only once per instance.
     */
    public String getMimeType() {
        if (mimeTypeRaw == null) {
            mimeTypeRaw = FileTypes.guessMimeType(this);
        }
        return mimeTypeRaw;
    }

    /**
     * Updates the field at once and writes only the LAST_ACCESSED column through the async update
     * handler, so the stored row catches up later.
     */
    public void setLastAccess(ContentResolver cr, long lastAccess) {
        lastAccessed = lastAccess;
        ContentValues values = new ContentValues();
        values.put(COLUMNS.LAST_ACCESSED, lastAccessed);
        updateEntityInAsync(cr, values);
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
     * Runs after the base class has bound the columns, and rebuilds the parsed fields from their
     * raw strings. sheets must be parsed before setDownloadResult, which derives the download
     * state from it. setDownloadResult also calls setModelFields, so messages are parsed a second
     * time.
     */
    @Override
    public void OnInitiatingFromCursor() {
        super.OnInitiatingFromCursor();
        if (!TextUtils.isEmpty(sheetsJson)) {
            try {
                // If the JSON cannot be read, the error is printed and sheets keeps its previous
                // value, null on a fresh instance. setDownloadResult then receives that value.
                sheets = AppUtils.readList(sheetsJson, SheetDownloadStatus.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (entitySourceRaw != null) {
            entitySource = EntitySource.findByCode(entitySourceRaw);
        }
        setModelFields();
        setDownloadResult();
        setDownloadData();

        // readValueSafe is given the stored JSON, so a stored request becomes a
        // PreUploadFileRequest again.
        if (preUploadFileRequestJson != null) {
            preUploadFileRequest =  AppUtils.readValueSafe(preUploadFileRequestJson, PreUploadFileRequest.class);
        }
    }

    /**
     * This and the next two methods look up the named action among the entity's actions through
     * getAction.
     */
    @Override
    @JsonIgnore
    public NovaActions.NovaSingleAction getDeleteAction() {
        return getAction(NovaActions.NovaActionsEnum.deleteFile);
    }

    @JsonIgnore
    public NovaActions.NovaSingleAction getTriggerTranslationAction() {
        return getAction(NovaActions.NovaActionsEnum.triggerTranslation);
    }

    @JsonIgnore
    public NovaActions.NovaSingleAction reportFileView() {
        return getAction(NovaActions.NovaActionsEnum.addViewFileActivity);
    }

    /**
     * Formats sizeInBytes for display, and returns "-" when the formatter rejects the value with
     * IllegalArgumentException.
     */
    public String readableSize() {
        try {
            return AppUtils.formatFileSize(sizeInBytes);
        } catch (IllegalArgumentException e) {
            return "-";
        }
    }

    /**
     * A null flag counts as false.
     */
    public boolean isPublicLink() {
        return isPublicLink != null && isPublicLink;
    }

    /**
     * True when translatedFormats still has text after quotes become spaces and the result is
     * trimmed. For example, "\"lmv\"" gives "lmv", which is true, while "\"\"" becomes two spaces,
     * trimmed to "", which is false. The answer is cached in the isModelFile field.
     */
    public boolean isModelFile() {
        if (isModelFile == null) {
            isModelFile = false;
            if (!TextUtils.isEmpty(translatedFormats)) {
                String tranlsatedFormatClean = translatedFormats.replace('"', ' ').trim();
                if (tranlsatedFormatClean.length() > 0) {
                    isModelFile = true;
                }
            }
        }
        return isModelFile;
    }

    /**
     * Errors while parsing are printed and leave messages unchanged. An empty messagesRaw does
     * nothing.
     */
    private void setMessagesFromRaw() {
        if (!TextUtils.isEmpty(messagesRaw)) {
            try {
                messages = AppUtils.readList(messagesRaw, ModelMessageEntity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only writes the row asynchronously and leaves this instance's fields untouched. Marking
     * ready stores the current getLastModified() and whatever versionIdAtDownload holds. Clearing
     * stores 0 and "" instead, so setDownloadResult then skips its staleness check.
     */
    public void setFileOfflineAvailability(ContentResolver cr, boolean isReadyForOffline) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS.IS_READY_FOR_OFFLINE, isReadyForOffline);

        values.put(COLUMNS.MODIFIED_MS_AT_DOWNLOAD, isReadyForOffline ? getLastModified() : 0L);
        values.put(COLUMNS.VERSION_ID_AT_DOWNLOAD, isReadyForOffline ? versionIdAtDownload : "");
        updateEntityInAsync(cr, values);
    }

    /**
     * Sets the field and writes the IS_OFFLINE_BY_DEMAND column through the async handler.
     */
    public void setIsOfflineByDemand(ContentResolver cr, boolean isOffline) {
        isOfflineByDemand = isOffline;
        ContentValues values = new ContentValues();
        values.put(COLUMNS.IS_OFFLINE_BY_DEMAND, isOffline);
        updateEntityInAsync(cr, values);
    }

    /**
     * Treats a finished upload and a file that was never uploaded alike. PENDING and every other
     * status count as not successful.
     */
    public boolean isSuccessfulStatus() {
        return uploadStatus == UploadStatus.COMPLETED.getStatusCode()
                || uploadStatus == UploadStatus.NONE.getStatusCode();
    }

    /**
     * Copies the locally kept values of the stored row with the same id into this entity.
     * Returns whether such a row was found.
     */
    public boolean savePreviousLocalData(ContentResolver cr, boolean preserveLocalThumbnail) {
        FileEntity previousFileEntity = null;
        boolean found = false;

        // Projection for the stored row. Only these columns are bound on previousFileEntity, and
        // every other field of it keeps its default, so a value copied below must have its column
        // listed here.
        String[] evictables = {
                "response_version",
                COLUMNS.LAST_SYNC,
                COLUMNS.SHEETS_DOWNLOAD_STATUS_JSON,
                COLUMNS.ACTIVITY_TO_OPEN_FILE,
                COLUMNS.LOCAL_URI,
                COLUMNS.LAST_ACCESSED,
                COLUMNS.NOTIFY_WHEN_READY,
                COLUMNS.MANIFEST_REQUEST_TIME_STAMP,
                FileEntity.COLUMNS.IS_READY_FOR_OFFLINE,
                FileEntity.COLUMNS.VERSION_ID,
                FileEntity.COLUMNS.MODIFIED_MS_AT_DOWNLOAD,
                FileEntity.COLUMNS.VERSION_ID_AT_DOWNLOAD,
                FileEntity.COLUMNS.IS_OFFLINE_BY_DEMAND,
                FileEntity.COLUMNS.TRANSLATED_FORMATS,
                FileEntity.COLUMNS.TRANSLATION_STATUS,
                "local_thumbnail",
                "thumbnail",
                "parent",
                "IS_SYNCING",
                "upload_status",
                "SYNCING_TYPE",
                COLUMNS.REQUEST_TRANSLATION_TYPE,
                COLUMNS.REQUEST_TRANSLATION_RESULT,
                COLUMNS.REQUEST_TRANSLATION_UPDATE_START_TIME,
                COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK,
                COLUMNS.REQUEST_TRANSLATION_NOTIFICATION_ID,
                COLUMNS.MESSAGES_RAW,
                COLUMNS.LOCAL_DOWNLOAD_PATH,
                COLUMNS.DOWNLOAD_FILE_DATA_RAW,
                COLUMNS.PRE_UPLOAD_FILE_REQUEST,
                COLUMNS.MIME_TYPE,
                COLUMNS.LAST_MODIFIED,
                "actions_json"
        };

        Cursor cursor = null;
        try {
            // Matches the stored row by exact _id. A null cursor or a missing row skips the merge
            // and falls through to return false.
            cursor = cr.query(CONTENT_URI, evictables, FileEntity.TABLE_NAME + "._id = ?", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                previousFileEntity = BaseEntity.createFromCursor(FileEntity.class, cursor);
                if (previousFileEntity != null) {
                    found = true;
                    // This group is local-only state and is always taken from the stored row. Each
                    // field guarded below prefers the incoming value and falls back to the stored
                    // one only when the incoming value is unset: null, 0, None or empty.
                    lastSync = previousFileEntity.lastSync;
                    sheetsJson = previousFileEntity.sheetsJson;
                    if (activityToOpenFile == null) {
                        activityToOpenFile = previousFileEntity.activityToOpenFile;
                    }
                    localLocation = previousFileEntity.localLocation;
                    notifyWhenReady = previousFileEntity.notifyWhenReady;
                    lastAccessed = previousFileEntity.lastAccessed;
                    isReadyForOffline = previousFileEntity.isReadyForOffline;
                    versionIdAtDownload = previousFileEntity.versionIdAtDownload;
                    modifiedMsAtDownload = previousFileEntity.modifiedMsAtDownload;
                    isOfflineByDemand = previousFileEntity.isOfflineByDemand;
                    isSyncing = previousFileEntity.isSyncing;
                    syncingType = previousFileEntity.syncingType;
                    if (manifestRequestTimeStamp == null) {
                        manifestRequestTimeStamp = previousFileEntity.manifestRequestTimeStamp;
                    }

                    if (uploadStatus == UploadStatus.NONE.getStatusCode()) {
                        uploadStatus = previousFileEntity.uploadStatus;
                    }
                    if (requestTranslationResult == RequestTranslationResult.None.code) {
                        requestTranslationResult = previousFileEntity.requestTranslationResult;
                    }

                    if (requestTranslationType == RequestTranslationType.None.code) {
                        requestTranslationType = previousFileEntity.requestTranslationType;
                    }
                    if (translationNotificationId == null) {
                        translationNotificationId = previousFileEntity.translationNotificationId;
                    }
                    if (requestTranslationUpdateStatusStartTime == 0) {
                        requestTranslationUpdateStatusStartTime = previousFileEntity.requestTranslationUpdateStatusStartTime;
                    }
                    if (requestTranslationUpdateStatusNextCheck == 0) {
                        requestTranslationUpdateStatusNextCheck = previousFileEntity.requestTranslationUpdateStatusNextCheck;
                    }

                    // If the new copy has no formats, the stored formats are kept. If both exist
                    // and differ, manifestRequestTimeStamp is reset to 0 so the manifest is
                    // requested again. For example, stored "\"fysc\"" with incoming "\"lmv\""
                    // resets it.
                    if (TextUtils.isEmpty(translatedFormats) && !TextUtils.isEmpty(previousFileEntity.translatedFormats)) {
                        translatedFormats = previousFileEntity.translatedFormats;
                    } else if (!TextUtils.isEmpty(previousFileEntity.translatedFormats) && !TextUtils.isEmpty(translatedFormats)
                            && !previousFileEntity.translatedFormats.equals(translatedFormats)) {
                            manifestRequestTimeStamp = 0L;
                    }

                    if (TextUtils.isEmpty(translatedStatusAsString) && !TextUtils.isEmpty(previousFileEntity.translatedStatusAsString)) {
                        translatedStatusAsString = previousFileEntity.translatedStatusAsString;
                    }

                    lastAccessed = previousFileEntity.lastAccessed;
                    // The stored thumbnail is reused only when the caller asks for it and the new
                    // copy has none.
                    if (getThumbnail() == null && preserveLocalThumbnail && !TextUtils.isEmpty(previousFileEntity.getThumbnail())) {
                        setThumbnail(previousFileEntity.getThumbnail());
                    }

                    if (localThumbnail == null && !TextUtils.isEmpty(previousFileEntity.localThumbnail)) {
                        localThumbnail = previousFileEntity.localThumbnail;
                    }

                    if (messagesRaw == null && !TextUtils.isEmpty(previousFileEntity.messagesRaw)) {
                        messagesRaw = previousFileEntity.messagesRaw;
                        setMessagesFromRaw();
                    }

                    if (parent == null && !TextUtils.isEmpty(previousFileEntity.parent)) {
                        parent = previousFileEntity.parent;
                    }

                    if (localDownloadPath == null && !TextUtils.isEmpty(previousFileEntity.localDownloadPath)) {
                        localDownloadPath = previousFileEntity.localDownloadPath;
                    }

                    if (downloadMetaDataRawString == null && !TextUtils.isEmpty(previousFileEntity.downloadMetaDataRawString)) {
                        downloadMetaDataRawString = previousFileEntity.downloadMetaDataRawString;
                    }

                    if (actionsJson == null && !TextUtils.isEmpty( previousFileEntity.actionsJson)) {
                        actionsJson = previousFileEntity.actionsJson;
                    }

                    // responseVersion is carried over only for files marked ready for offline.
                    if (isReadyForOffline) {
                        if (responseVersion == null) {
                            responseVersion = previousFileEntity.responseVersion;
                        }
                    }

                    // A change in last-modified time clears localDownloadPath to "", including a
                    // path restored a few steps earlier. For example, stored 1000 and incoming
                    // 2000 clears it, while equal times keep it.
                    if (getLastModified() != previousFileEntity.getLastModified()) {
                        removePreviousLocalData();
                    }

                    return found;
                } else {
                    return found;
                }
            }

        } finally {
            AppUtils.closeCursor(cursor);
        }

        // Reached only when no row was read, so the result here is false.
        if (previousFileEntity == null)
            return false;
        else
            return found;
    }

    /**
     * Clears the path with "" rather than null.
     */
    private void removePreviousLocalData() {
        localDownloadPath = "";
    }

    /**
     * Serialized under "download_file_data". The raw string is parsed again on every call, so
     * later changes to downloadMetaDataRawString show up.
     */
    @JsonProperty("download_file_data")
    public DownloadFileData getDownloadMetaData() {
        setDownloadData();
        return downloadMetaData;
    }

    /**
     * Parsing goes through readValueSafe, so a raw string it cannot read does not throw here.
     */
    private void setDownloadData() {
        downloadMetaData = AppUtils.readValueSafe(downloadMetaDataRawString, DownloadFileData.class);
    }

    /**
     * Keeps the node as JSON text for the DOWNLOAD_FILE_DATA_RAW column, then parses that text
     * into downloadMetaData. A missing node (null) leaves both fields as they were.
     */
    @JsonSetter("download_file_data")
    public void setDownloadData(JsonNode downloadFileDataNode) {
        if (downloadFileDataNode != null) {
            downloadMetaDataRawString = AppUtils.toJson(downloadFileDataNode);
            setDownloadData();
        }
    }

    /**
     * Async update of this row, using the instance id as the only argument of the _id LIKE filter.
     * id must be set before the call.
     */
    public void updateEntityInAsync(ContentResolver cr, ContentValues values) {
        BaseEntity.UpdateEntityHandler updateHandler = new BaseEntity.UpdateEntityHandler(cr);
        updateHandler.startUpdate(-1, null, contentUri(), values,
                "_id LIKE ?",
                new String[]{id.toString()});
    }

    /**
     * Adds hub_id=ALL as a query parameter to the table URI, and the content provider reads it
     * when resolving the URI.
     */
    public static Uri contentUriWithoutHubFilter() {
        return Uri.parse(CONTENT_URI.toString() + "?hub_id=ALL");
    }

    /**
     * Converts the stored string to a code and then to a status: "6" gives NoTranslation and "9"
     * gives Unknown. A non-numeric string throws NumberFormatException to the caller, and a null
     * string leaves translatedStatus untouched.
     */
    public void setTranslationStatus() {
        if (translatedStatusAsString != null) {
            // The node's text: a numeric or a quoted JSON value, e.g. 3 or "3", gives "3".
            translatedStatus = TranslationStatus.findByCode(Integer.valueOf(translatedStatusAsString));
        }
    }

    /**
     * JSON null and a missing node are both ignored, so a previously parsed status survives.
     */
    @JsonSetter("translation_status")
    public void setTranslatedStatus(JsonNode translatedStatusNode) {
        if (translatedStatusNode != null && !translatedStatusNode.isNull()) {
            translatedStatusAsString = translatedStatusNode.asText();
            setTranslationStatus();
        }
    }

    /**
     * Keeps the node's JSON form, so a string node is stored with its quotes and an array with its
     * brackets. setModelFields then derives modelType from that text.
     */
    @JsonSetter("translated_formats")
    public void setTranslationFormats(JsonNode translationFormatsNode) {
        if (translationFormatsNode != null) {
            translatedFormats = translationFormatsNode.toString();
            setModelFields();
        }
    }

    /**
     * Quotes become spaces and the result is trimmed before it is compared with the lower-case
     * enum names. For example, "\"lmv\"" gives "lmv", which is LMV, while ["lmv"] becomes "[ lmv
     * ]" and matches nothing, leaving modelType as it was. It then re-parses messages from
     * messagesRaw.
     */
    public void setModelFields() {
        if (!TextUtils.isEmpty(translatedFormats)) {
            String tranlsatedFormatClean = translatedFormats.replace('"', ' ').trim();
            if (tranlsatedFormatClean.equals(ModelType.LMV.toString().toLowerCase())) {
                modelType = ModelType.LMV;
            } else if (tranlsatedFormatClean.equals(ModelType.FYSC.toString().toLowerCase())) {
                modelType = ModelType.FYSC;
            }
        }

        setMessagesFromRaw();
    }

    /**
     * Marks the file as coming from a public link by giving it the storage type string "1" and the
     * public-link placeholder parent.
     */
    public void setPublicLinkFile() {
        storage_type = String.valueOf(1);
        parent = PUBLIC_FILE_DUMMY_PARENT;
    }

    /**
     * A null status from the sheets becomes ShouldDownload. Ready or ReadyForOffline becomes
     * ShouldSync when the server copy is newer than the copy downloaded. For example, with
     * modifiedMsAtDownload 1000 and lastModified 1500 the result is ShouldSync, while a
     * modifiedMsAtDownload of 0 or null skips the check. Translation status and model fields are
     * then refreshed.
     */
    public void setDownloadResult() {
        downloadResult = DownloadHelper.getDownloadStatus(sheets);
        if (downloadResult == null) {
            downloadResult = DownloadStatus.DownloadState.ShouldDownload;
        }

        if (downloadResult.equals(DownloadStatus.DownloadState.Ready) || downloadResult.equals(DownloadStatus.DownloadState.ReadyForOffline)) {
            if (modifiedMsAtDownload != null && modifiedMsAtDownload != 0 && getLastModified() > 0 && getLastModified() > modifiedMsAtDownload) {
                downloadResult = DownloadStatus.DownloadState.ShouldSync;
            }
        }
        setTranslationStatus();
        setModelFields();
    }

    /**
     * Synchronous query of the SheetEntity rows whose file_id is this id. When the cursor is null
     * or has no rows, sheetsList keeps its previous value. The cursor is closed in every case.
     */
    public void setSheets(ContentResolver cr) {
        Cursor c = cr.query(SheetEntity.CONTENT_URI, null, "file_id =? ", new String[]{id}, null);
        if (c != null && c.moveToNext()) {
            sheetsList = new FileEntity.SheetsList(BaseApiEntitiesList.fillFromCursor(SheetEntity.class, c));
        }
        AppUtils.closeCursor(c);
    }

    public void setLastAccessToNow(ContentResolver cr) {
        setLastAccess(cr, System.currentTimeMillis());
    }

    /**
     * AsyncQueryHandler is a Handler, so this must be called on a thread with a Looper, and
     * onQueryComplete runs on that thread. The cursor is closed right after the callback, so a
     * listener gets a built entity and never the cursor itself.
     */
    public static void getFileEntity(ContentResolver cr, final String entityId, final OnQueryComplete onQueryComplete) {
        final AsyncQueryHandler handler = new AsyncQueryHandler(cr) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    FileEntity fileEntityFromCursor = BaseEntity.createFromCursor(FileEntity.class, cursor);
                    if (fileEntityFromCursor != null) {
                        if (onQueryComplete != null)
                            onQueryComplete.Successful(fileEntityFromCursor);
                    } else {
                        if (onQueryComplete != null)
                            onQueryComplete.onFileNotFound();
                    }
                } else {
                    if (onQueryComplete != null)
                        onQueryComplete.onFileNotFound();
                }
                AppUtils.closeCursor(cursor);
            }
        };

        final String whereString = "_id =?";
        final String[] params = new String[]{entityId};
        handler.startQuery(-1, null, CONTENT_URI, null, whereString, params, null);
    }

    /**
     * Runs synchronously on the calling thread and replaces only the raw download-data column of
     * the matching row.
     */
    public static void updateDownloadData(ContentResolver cr, String entityId, String downloadDataRaw) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS.DOWNLOAD_FILE_DATA_RAW, downloadDataRaw);

        String whereString = "_id LIKE ? ";
        cr.update(CONTENT_URI, values, whereString, new String[]{entityId});
    }

    /**
     * Synchronous read of the first manifest request time. It returns 0 when the cursor is null or
     * no row matches.
     */
    public static long getFirstManifestFetchTime(ContentResolver cr, String entityId) {
        long timeStamp = 0;
        Cursor cursor = cr.query(CONTENT_URI,
                new String[]{
                        COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP
                },
                "_id = ? ",
                new String[]{
                        entityId
                },
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            timeStamp = cursor.getLong(0);
        }
        AppUtils.closeCursor(cursor);
        return timeStamp;
    }

    /**
     * Reads synchronously and then writes asynchronously, and only while the stored value is 0, so
     * the first recorded time is never overwritten. Nothing is written when the row does not
     * exist.
     */
    public static void setManifestInitialTimeStamp(ContentResolver cr, String entityId, long timeStamp) {
        Cursor cursor = cr.query(CONTENT_URI,
                new String[]{
                        COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP
                },
                "_id = ? ",
                new String[]{
                        entityId
                },
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            long previousTimeStamp = cursor.getLong(0);
            if (previousTimeStamp == 0) {
                BaseEntity.UpdateEntityHandler updateHandler = new BaseEntity.UpdateEntityHandler(cr);
                ContentValues taskValues = new ContentValues();
                taskValues.put(COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP, timeStamp);
                updateHandler.startUpdate(0, null, CONTENT_URI, taskValues,
                        "_id = ? ", new String[]{
                                entityId
                        });
            }
        }
        AppUtils.closeCursor(cursor);
    }

    /**
     * result must be non-null because its code is read directly. The in-memory entity, when given,
     * is updated at once, and the row is updated either through the async handler or
     * synchronously.
     */
    public static void setTranslationNotificationResult(ContentResolver cr, String entityId, FileEntity fileEntity, RequestTranslationResult result, boolean isAsycOperation) {
        if (fileEntity != null) {
            fileEntity.requestTranslationResult = result.code;
        }
        ContentValues values = new ContentValues();
        values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_RESULT, result.code);
        if (isAsycOperation) {
            updateEntityInAsync(cr, entityId, values);
        } else {
            cr.update(CONTENT_URI, values, "_id LIKE ?", new String[]{entityId});
        }
    }

    /**
     * Starts tracking a request: the result becomes InProgress, the start time is now and the next
     * check is now plus MIN_CHECK_DELAY, e.g. 10000 plus the delay. A notification id equal to the
     * start time is added only when notification is requested and no non-zero id exists. With a
     * null fileEntity there is no id to check, so one is always written when notification is
     * requested.
     */
    public static void setTranslationNotificationType(ContentResolver cr, String entityId, FileEntity fileEntity, RequestTranslationType type, boolean isNotifyWhenReady, boolean isAsycOperation) {
        long currentTime = System.currentTimeMillis();
        long nextCheck = currentTime + FileTranslationUpdatesService.MIN_CHECK_DELAY;
        ContentValues values = new ContentValues();
        if (fileEntity != null) {
            fileEntity.requestTranslationType = type.code;
            fileEntity.requestTranslationResult = RequestTranslationResult.InProgress.code;
            fileEntity.requestTranslationUpdateStatusStartTime = currentTime;
            fileEntity.requestTranslationUpdateStatusNextCheck = nextCheck;
        }
        values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_TYPE, type.code);
        values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_RESULT, RequestTranslationResult.InProgress.code);
        values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_UPDATE_START_TIME, currentTime);
        values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK, nextCheck);
        final boolean idExists = fileEntity != null && fileEntity.translationNotificationId != null && fileEntity.translationNotificationId != 0;
        if (isNotifyWhenReady && !idExists) {
            if (fileEntity != null) {
                fileEntity.translationNotificationId = currentTime;
            }
            values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_NOTIFICATION_ID, currentTime);
        }

        if (isAsycOperation) {
            updateEntityInAsync(cr, entityId, values);
        } else {
            cr.update(CONTENT_URI, values, "_id LIKE ?", new String[]{entityId});
        }
    }

    /**
     * Static form of the instance method. It takes the id explicitly, so it can update a row
     * without a loaded entity.
     */
    public static void updateEntityInAsync(final ContentResolver cr, final String id, final ContentValues values) {
        BaseEntity.UpdateEntityHandler updateHandler = new BaseEntity.UpdateEntityHandler(cr);
        updateHandler.startUpdate(-1, null, CONTENT_URI, values,
                "_id LIKE ? ",
                new String[]{id});
    }

    /**
     * Updates the field and then the column synchronously on the calling thread.
     */
    public void setNextTranslationCheckTime(ContentResolver cr, long nextCheckTime) {
        requestTranslationUpdateStatusNextCheck = nextCheckTime;
        ContentValues values = new ContentValues();
        values.put(FileEntity.COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK, requestTranslationUpdateStatusNextCheck);
        String whereString = "_id LIKE ? ";
        cr.update(CONTENT_URI, values, whereString, new String[]{id});
    }

    /**
     * Returns files marked ready for offline or holding any non-null local download path. When the
     * cursor is null or empty it returns null, not an empty list, so callers must check for null.
     */
    public static List<FileEntity> getOfflineAndOpenInFiles(Context inContext) {
        List<com.evrinex.sdk.model.entities.FileEntity> filesOutsideHub = null;
        ContentResolver cr = inContext.getContentResolver();
        String outsideHubFilesWhereClause = FileEntity.COLUMNS.IS_READY_FOR_OFFLINE + " = ? OR " +
                FileEntity.COLUMNS.LOCAL_DOWNLOAD_PATH + " IS NOT NULL ";
        String[] outsideHublFilesWhereValues = new String[]{"1"};
        Cursor fileC = cr.query(FileEntity.CONTENT_URI, null, outsideHubFilesWhereClause, outsideHublFilesWhereValues, null);
        if (fileC != null && fileC.getCount() > 0) {
            filesOutsideHub = new ArrayList<>();

            while (fileC.moveToNext()) {
                filesOutsideHub.add(BaseEntity.createFromCursor(FileEntity.class, fileC));
            }
        }
        AppUtils.closeCursor(fileC);
        return filesOutsideHub;
    }

    public static FileEntity newUploadFileInstance(String id, String localPath, String name, String storageSite) {
        FileEntity entity = new FileEntity();
        entity.id = id;
        entity.externalSite = storageSite;
        entity.name = name;
        entity.localLocation = localPath;
        entity.setThumbnail("file://" + localPath);
        long cTime = System.currentTimeMillis();
        entity.created_ms = cTime;
        entity.lastModified = new LastModified(cTime);
        entity.uploadStatus = UploadStatus.PENDING.getStatusCode();
        return entity;
    }

}
