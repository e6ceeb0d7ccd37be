/*
 * Defines the shared model for storage items (folders, files and projects), which Jackson reads
 * from server JSON and the DbBinder column bindings store in a content-provider table. Several
 * nested JSON objects (last modified, owner, actions) are kept as raw JSON text in database
 * columns and turned into objects when needed. The Jackson setters parse them when JSON arrives,
 * OnInitiatingFromCursor parses them after a row is loaded, and getAction parses the actions on
 * first use. Helper predicates read the entity source, parent and actions to decide what an item
 * allows. setSyncStatus returns the column values a caller writes back to mark a pending sync.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbIndex;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;

import app.database.upgrade.AppDatabaseHelper;
import app.download.AppUtils;
import app.util.Log;

import java.io.Serializable;

/**
 * The JSON "type" property picks the subclass: "0" gives FolderEntity, "1" gives FileEntity and
 * "2" gives StorageProjectEntity; when the property is absent, FileEntity is used.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = FileEntity.class, name = "1"),
        @JsonSubTypes.Type(value = FolderEntity.class, name = "0"),
        @JsonSubTypes.Type(value = StorageProjectEntity.class, name = "2")
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, 
        include = JsonTypeInfo.As.PROPERTY,
        defaultImpl = FileEntity.class,
        property="type")
public abstract class StorageEntity extends BaseCommonEntity implements Serializable {

	public static final long serialVersionUID = -8799231639525346990L;

	public static final String TAG = StorageEntity.class.getSimpleName();
	
	// Type codes that match the JSON type names above; STORAGE_TYPE_WIKI (-1) is also used as the
	// request token in getParentFolderName.
	public static final int STORAGE_TYPE_FOLDER = 0;
    public static final int STORAGE_TYPE_FILE = 1;
    public static final int STORAGE_TYPE_PROJECT = 2;
    public static final int STORAGE_TYPE_WIKI = -1;
    
    // Value of parent that marks an item as sitting in the root; isInRootFolder and
    // isBuzzsawMainSite compare against it.
    public static final String ROOT_STORAGE_ID_STRING = "A360_Android_root_storage_ID";

    public static final String DUMMY_PUBLIC_HUB_ID = "DUMMY_PUBLIC_HUB_ID";

    // Not final, so it can change at runtime; getLimitedLengthFileName keeps limit minus 6 leading
    // characters, so the value must stay at least 6.
    public static int MAX_NAME_LENGTH_DISPLAY_LIMIT = 20;

    public static final String ACTIONS = "actions";
    
    // Defaults to the app's current database version code, so a newly built object is never
    // reported by isOldServerVersion.
    @DbBinder(dbName = COLUMNS.RESPONSE_VERSION)
    @JsonIgnore
    public Integer responseVersion = AppDatabaseHelper.currentVersion.code;
    
    // Raw actions JSON kept for the database; getAction builds mNovaActions from this text.
    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore
    public String actionsJson;

	// Built from actionsJson on the first getAction call and then reused, so changes to
	// actionsJson after that are not seen through getAction.
	public NovaActions mNovaActions;
    
    @DbIndex
    @DbBinder(dbName=COLUMNS.PARENT)
    public String parent;

    @DbIndex
    @DbBinder( dbName = COLUMNS.ROOT_FOLDER_ID )
    @JsonProperty( "root_folder_id" )
    public String rootFolderId;
    
    @DbBinder( dbName = COLUMNS.SIZE_IN_BYTES )
    @JsonProperty( "size_in_bytes" )
    public int sizeInBytes;
    
    @DbBinder(dbName = COLUMNS.LOCAL_THUMBNAIL)
    @JsonIgnore
    public String localThumbnail;

    /**
     * whether there's a sync action on this file in progress
     */
    @DbBinder(dbName = COLUMNS.IS_SYNCING)
    @Deprecated
    @JsonIgnore
    public boolean isSyncing;
    
    // Raw last-modified JSON kept for the database; lastModified is its parsed form, rebuilt by
    // setLastModified.
    @DbBinder(dbName=COLUMNS.LAST_MODIFIED)
    @JsonIgnore
    public String lastModifiedRaw;
    
    @JsonIgnore
    public LastModified lastModified;
    

    /**
     * the kind of sync action in progress on this file, as a {@link SyncType} code
     */
    @DbBinder(dbName = COLUMNS.SYNCING_TYPE)
    @JsonIgnore
    public Integer syncingType = SyncType.none.code;
    
    // Owner JSON stored as text; ownerEntity is parsed from it when JSON arrives and after a
    // cursor load.
    @JsonIgnore
    @DbBinder(dbName = StorageEntity.COLUMNS.OWNER)
    public String ownerRaw;
    
    @JsonIgnore
    @DbBinder(dbName = StorageEntity.COLUMNS.OWNER_ID)
    public String ownerId;

	@JsonIgnore
    public UserInfoEntity ownerEntity;

	@DbBinder( dbName = COLUMNS.CREATED_MS )
	public Long created_ms;
    
	@DbBinder(dbName = StorageEntity.COLUMNS.STORAGE_TYPE)
    public String storage_type;
	
	@DbBinder(dbName=COLUMNS.COMMUNITY_TYPE)
	@JsonProperty("community_type")
	public Integer communityTypeRaw;
	
	/**
	 * Where an entity comes from, stored by its code.
	 */
    public enum EntitySource{
    	Nitrogen( 0 ),
    	Qontext( 1 ),
    	Fusion( 2 ),
    	Buzzsaw( 3 ),
        PublicViewer(4);

    	public int code;
    	private EntitySource( int code ){
    		this.code = code;
    	}
    	
    	public int getCode(){
    		return code;
    	}

        /**
         * Scans every value in turn; an unknown code is logged and yields null, so callers must
         * handle a null result.
         */
        public static EntitySource findByCode( int code ){
            for( EntitySource status : EntitySource.values() ){
                if( status.getCode() == code ){
                    return status;
                }
            }
            Log.logError( "Could not find EnitySource status by code: ", code);
            return null;
        }
    }
    
    
	
	// Raw source code from JSON or the database; the isQontext, isFusion and similar checks read
	// the entitySource field, not this one.
	@DbBinder(dbName = StorageEntity.COLUMNS.ENTITY_SOURCE)
	@JsonProperty( COLUMNS.ENTITY_SOURCE )
	public Integer entitySourceRaw = null;

	@JsonIgnore
	public EntitySource entitySource = null;
	
	@JsonIgnore
	public long expirationDateForEntitySource = 0;
    
    public enum SyncType {
        none(0), 
        delete(1), 
        rename(2), 
        move(3),
        copy(4);
        
        public final int code;
        private SyncType(final int code) {
            this.code = code;
        }
    }

    /**
     * Upload status of this sync item, code can be accessed from enum
     */
    @DbBinder(dbName = StorageEntity.COLUMNS.UPLOAD_STATUS)
    @JsonIgnore
    public Integer uploadStatus = UploadStatus.NONE.getStatusCode();
    
    @DbBinder(dbName = StorageEntity.COLUMNS.EXTERNAL_SITE)
    @JsonIgnore
    public String externalSite = null;

    
    // TABLE_NAME is a compile-time constant, so using it here before its declaration still yields
    // its value.
    public static final Uri CONTENT_URI = BaseEntity.formUri(StorageEntity.TABLE_NAME, BaseHubEntity.AUTHORITY);

    // Callback for getParentFolderName; when a listener is given, exactly one of the two methods
    // is called for each query.
    public interface OnQueryReady {
        void onParentFolderEntityReady(String name);
        void onParentFolderEntityNotFound();
    }

    public static final String TABLE_NAME = "StorageEntity";
    
    public static class COLUMNS extends BaseCommonEntity.COLUMNS {
        public static final String OWNER = "owner";
        public static final String SIZE_IN_BYTES = "size_in_bytes";
        public static final String LAST_MODIFIED = "last_modified";
        public static final String CREATED_MS = "created_ms";
        public static final String LOCAL_THUMBNAIL = "local_thumbnail";
        public static final String RESPONSE_VERSION = "response_version";
        public static final String STORAGE_TYPE = "storage_type";
        public static final String IS_SYNCING = "IS_SYNCING";
        public static final String SYNCING_TYPE = "SYNCING_TYPE";
        public static final String OWNER_ID = "owner_id";
        public static final String ACTIONS_JSON = "actions_json";
        public static final String ROOT_FOLDER_ID = "root_folder_id";
        public static final String COMMUNITY_TYPE = "community_type";
        public static final String ENTITY_SOURCE = "entity_source";
        public static final String UPLOAD_STATUS = "upload_status";
        public static final String EXTERNAL_SITE = "external_site";
        public static final String PARENT = "parent";
    }

    private void setOwnerEntity(){
    	this.ownerEntity = AppUtils.readValueSafe( ownerRaw, UserInfoEntity.class );
    }
    
    // After the base class fills fields from the cursor, the raw JSON columns are parsed again, so
    // lastModified and ownerEntity match the stored text.
    @Override
    public void OnInitiatingFromCursor(){
    	super.OnInitiatingFromCursor();
    	setLastModified();
    	setOwnerEntity();
    }
    
    private void setLastModified() {
    	lastModified  = AppUtils.readValueSafe( this.lastModifiedRaw, LastModified.class );
    }
    
    /**
     * Looks up the name of the parent folder and reports it to the listener.
     * 
     * @param queryContext resolver used for the query
     * @param queryComplete listener notified with the result
     */
    public void getParentFolderName( ContentResolver queryContext, final OnQueryReady queryComplete ){
        // AsyncQueryHandler runs the query off the calling thread and delivers onQueryComplete on
        // the Looper of the thread that created it. The cursor is closed here whether or not a
        // listener was given.
        AsyncQueryHandler ah = new AsyncQueryHandler( queryContext ){
            @Override
            public void onQueryComplete( int token, Object cookie, Cursor cursor ){
                if( queryComplete != null ){
                    // A null cursor, a failed move to the first row and an empty result all count
                    // as not found.
                    if( cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0 ){
                        queryComplete.onParentFolderEntityNotFound();
                    }else{
                        // Only the name column is queried, so name is the only field worth reading
                        // on this FolderEntity.
                        FolderEntity entity = BaseEntity.createFromCursor( FolderEntity.class, cursor );
                        queryComplete.onParentFolderEntityReady( entity.name );
                    }
                }
                if( cursor != null ){
                    cursor.close();
                }

            };

        };
        String[] props = {
                "name"
        };
        // The token only tags the request. The row is matched by _id, with this item's parent id
        // passed as the LIKE pattern.
        ah.startQuery( this.STORAGE_TYPE_WIKI, null, StorageEntity.CONTENT_URI, props,"_id LIKE ?", new String[] {
                this.parent
        }, null );
    }
    
    public boolean isQontext(){
    	return (EntitySource.Qontext).equals(this.entitySource);
    }
    
    public boolean isFusion(){
    	return (EntitySource.Fusion).equals(this.entitySource);
    }
    
    public boolean isBuzzsaw(){
    	return (EntitySource.Buzzsaw).equals(this.entitySource);
    }
    
    // True only for an item in the root (parent equals ROOT_STORAGE_ID_STRING) that also has an
    // external site set.
    public boolean isBuzzsawMainSite() {
		return (this.parent != null && this.parent.equals(ROOT_STORAGE_ID_STRING) && this.externalSite != null );
    }

    public boolean isNitrogen(){
    	return (EntitySource.Nitrogen).equals(this.entitySource);
    }
    
    // Looks up the invite action without regard to case; any non-null action allows inviting.
    public boolean canInviteToProject(){
        return getAction( NovaActions.NovaActionsEnum.inviteToProject, false) != null;
    }
    
	public String getLimitedLengthFileName() {
		
		String limitedLengthName = this.name;
		
		// Names longer than the limit keep the first limit-minus-6 characters, then "...", then
		// the last 6. With a limit of 20, a 25-character name becomes 14 + 3 + 6 = 23 characters.
		// Names of 20 characters or fewer, and null or empty names, are returned unchanged.
		if (!TextUtils.isEmpty(name) && name.length() > MAX_NAME_LENGTH_DISPLAY_LIMIT) {
			String secondPart = name.substring(name.length() - 6);
			limitedLengthName = name.substring(0, MAX_NAME_LENGTH_DISPLAY_LIMIT - 6) + "..." + secondPart;
		}
		
		return limitedLengthName;
	}

    
    /**
     * Calculates timepast from the specified timestamp to the last modified
     * timestamp.
     * 
     * @param timeStampMilliseconds
     *            current timestamp, when set to 0 current system time will be
     *            assumed
     * @return 0 is last modified is improperly initialized
     */
    public long getDeltaFromLastModified( long timeStampMilliseconds ){

        // Example: with last modified at 1000 ms and a timestamp of 5000, the result is 4000; a
        // timestamp earlier than 1000 gives 0 because of the Math.max clamp.
        if( getLastModified() == 0 ){
            return 0;
        }
        
        if( timeStampMilliseconds == 0 ){
            timeStampMilliseconds = System.currentTimeMillis();
        }

        return Math.max( timeStampMilliseconds - getLastModified(), 0 );
    }
    
    // Missing parsed data or a missing modified_ms both give 0, which getDeltaFromLastModified
    // treats as unset.
    public long getLastModified(){
        if (lastModified != null && lastModified.modified_ms != null) {
            return lastModified.modified_ms;
        } 
        
        return 0;
    }

    // Stores the actions only as text and does not rebuild mNovaActions, so an instance that has
    // already called getAction keeps its earlier actions.
    @JsonSetter( StorageEntity.ACTIONS )
    public void setActions( JsonNode actions ){
        actionsJson = actions.toString();
    }
    
    // A null node leaves the previous raw and parsed values unchanged.
    @JsonSetter("last_modified")
    public void setLastModifiedRaw( JsonNode lastModifiedNode ){
    	if (null != lastModifiedNode){
    		this.lastModifiedRaw = lastModifiedNode.toString();
    		setLastModified();
    	}
    }
    
    @JsonSetter( "owner" )
    public void setOwner( JsonNode ownerNode ){

    	if (null != ownerNode ){
    		this.ownerRaw = ownerNode.toString();
    		setOwnerEntity();
    	}
    }

    // Defaults to a case-sensitive match on the action name.
    public NovaActions.NovaSingleAction getAction( NovaActions.NovaActionsEnum actionName ) {
        return getAction( actionName, true );
    }
    
    public NovaActions.NovaSingleAction getAction( NovaActions.NovaActionsEnum actionName, boolean isCaseSensitive ){
        if( mNovaActions == null ){
            mNovaActions = new NovaActions( actionsJson );
        }
        return mNovaActions.getActionByActionName( actionName, isCaseSensitive);
    }

    // Returns null in this class and is overridable; canDelete is true only when this returns an
    // action.
    public NovaActions.NovaSingleAction getDeleteAction(){
        return null;
    }
    
    // Updates the in-memory fields and returns the matching column values, which the caller must
    // write to the database for the change to persist. SyncType.none clears the syncing flag, and
    // any other type sets it.
    public ContentValues setSyncStatus(SyncType syncType){
        syncingType = syncType.code;    
        isSyncing = syncType != SyncType.none;

        ContentValues cv = new ContentValues();
         
        cv.put(COLUMNS.SYNCING_TYPE, syncingType);
        cv.put(COLUMNS.IS_SYNCING, isSyncing);
        
        return cv;
    }

	public boolean isInRootFolder() {
		return ROOT_STORAGE_ID_STRING.equals(this.parent);
	}
	
	public boolean isOldServerVersion() {
		// a missing or 0 response version is not treated as old
		if(this.responseVersion != null 
				&& this.responseVersion != 0
				&& !AppDatabaseHelper.currentVersion.code.equals(this.responseVersion)) {
			return true;
		}

		return false;
	}

    // Public links are offered only for Qontext and Fusion items.
    public boolean canSharePublicLink() {
        return EntitySource.Qontext.equals(entitySource) || isFusion();
    }

    public boolean canDelete() {
        return getDeleteAction() != null;
    }

}
