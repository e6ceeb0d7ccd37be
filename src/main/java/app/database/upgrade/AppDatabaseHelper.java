/*
 * Manages this app's SQLite schema on top of EntityDbHelper. getContracts lists the entity objects
 * that stand for its tables. onUpgrade brings an older database forward through a chain of
 * version-gated patches that add columns, reset fields and delete rows. onDowngrade rebuilds every
 * table from scratch. Two shared helpers prune FileEntity and FolderEntity rows and are called
 * from several upgrade steps. The DbVersion enum supplies the response_version values that those
 * steps bind into their SQL.
 */
package app.database.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.ManifestJson;
import com.evrinex.sdk.model.entities.PaginationEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import app.account.AppHelper;
import app.core.data.storage.provider.base.EntityDbHelper;
import app.util.Log;

import java.util.ArrayList;

public class AppDatabaseHelper extends EntityDbHelper {

	/**
	 * Static and built lazily by getContracts, so every instance of this helper shares one list
	 * once the first call has filled it.
	 */
	public static ArrayList<BaseEntity> contracts;

	public static DbVersion currentVersion = DbVersion.Wip2;

	public AppDatabaseHelper(Context context, String name, int version) {
		super(context, name, version);
	}

	@Override
	public ArrayList<BaseEntity> getContracts() {
		// The null check runs the build only on the first call; later calls return the same list,
		// including the same entity instances.
		if (contracts == null) {
			contracts = new ArrayList<>();
			contracts.add(new ProjectEntity());
			contracts.add(new WikiEntity());
			contracts.add(new FolderEntity());
			contracts.add(new FileEntity());
			contracts.add(new SheetEntity());
			contracts.add(new StorageSearchEntity());
			contracts.add(new UserInfoEntity());
			// ActivityEntity is added as an anonymous subclass whose getEntityType returns null;
			// the same subclass is used again in the 21500001 upgrade step.
			contracts.add(new ActivityEntity() {
				@Override
				public String getEntityType() {
					return null;
				}
			});
			contracts.add(new ActivityCommentsEntity());
			contracts.add(new HubEntity());
			contracts.add(new FileCommentEntity());
			contracts.add(new ExternalStorageEntity());
			contracts.add(new LmvExternalDataEntity());
			contracts.add(new ManifestJson());
			contracts.add(new PaginationEntity());
		}
		return contracts;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.log("onUpgrade DbVersionCode ", oldVersion, " to ", newVersion);

		// Equal or lower versions skip every patch. Each following block is gated only on
		// oldVersion, not on newVersion, so all blocks whose threshold exceeds oldVersion run in
		// source order. For example, oldVersion 2900003 fails the 2900003 check (not strictly
		// less) and then runs every block from 21000000 through 37100000.
		if (newVersion > oldVersion) {
			// If needed any new table will be created before the columns are
			// added.
			createTablesIfNotExists(db);

			// Incremental database patches, applied one after another for every
			// version the old database is behind.

			if (oldVersion < 1300000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 1300000);
				AppHelper.addColumnIfMissing(db, "FileEntity", "permalink", "TEXT");
				AppHelper.addColumnIfMissing(db, "FolderEntity", "entity_source", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "entity_source", "TEXT");
			}

			if (oldVersion < 1400000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 1400000);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "sheet_guid", "TEXT");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "resource_url", "TEXT");
			}

			if (oldVersion < 2006000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2006000);
				AppHelper.addColumnIfMissing(db, "FileEntity", "sample_analytics_value", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "sample_title", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "sample_url", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "sample_is_sample", "TEXT");
				AppHelper.addColumnIfMissing(db, "UserInfoEntity", "refresh_token", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__fileId", "TEXT");
			}

			if (oldVersion < 2012000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2012000);
				AppHelper.addColumnIfMissing(db, "FileEntity", "public_signed_url", "TEXT");
			}

			if (oldVersion < 2100000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2100000);
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__IS_SYNCING", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__IS_FAILED", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__IS_BLOCKED", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__fileUrn", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__object_info_type", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileComment", "file_comment__ACTIONS_JSON", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "external_site", "TEXT");
				AppHelper.addColumnIfMissing(db, "FolderEntity", "external_site", "TEXT");
			}

			if (oldVersion < 2200000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2200000);
				AppHelper.addColumnIfMissing(db, "FileEntity", "extended_info_last_update", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "actions_json", "TEXT");
			}

			// After the columns are added, last_update is reset to 0 on every folder and file row,
			// with no WHERE clause.
			if (oldVersion < 2309999) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2309999);
				AppHelper.addColumnIfMissing(db, "FolderEntity", "actions_json", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "SYNCING_TYPE", "TEXT");
				AppHelper.addColumnIfMissing(db, "FolderEntity", "SYNCING_TYPE", "TEXT");
				db.execSQL("UPDATE FolderEntity SET last_update = 0 ");
				db.execSQL("UPDATE FileEntity SET last_update = 0 ");
			}

			// Besides the new columns, this step empties the FileComment table completely.
			if (oldVersion < 2400000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2400000);
				AppHelper.addColumnIfMissing(db, "FileEntity", "upload_status", "TEXT");
				AppHelper.addColumnIfMissing(db, "FolderEntity", "upload_status", "TEXT");
				AppHelper.addColumnIfMissing(db, "Activities", "upload_status", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "sample_is_aec", "TEXT");
				db.execSQL("DELETE FROM FileComment");
			}

			if (oldVersion < 2600004) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2600004);
				AppHelper.addColumnIfMissing(db, "FileEntity", "request_translation_update", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "request_translation_update_start_time", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "request_translation_update_next_check", "NUMBER");
			}

			if (oldVersion < 2620000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2620000);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "viewering_service_urn", "TEXT");
			}

			// The two UPDATEs below use LIKE patterns without wildcards, so in SQLite they match
			// translated_formats equal to the enum name, ignoring ASCII case. FYSC files get the
			// InternalNATranslation code on their sheets, while LMV files get the Finished code
			// and progress 100. Both run after translation_status and progress are added, which
			// they depend on.
			if (oldVersion < 2700008) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2700008);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "translation_status", "TEXT");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "progress", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "manifest_request_first_time_stamp", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "messagesRaw", "TEXT");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "messages_raw", "TEXT");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "is_error_exist", "TEXT");
				db.execSQL("UPDATE SheetEntity SET translation_status = ? " +
								" WHERE file_id IN ( SELECT _id FROM FileEntity WHERE translated_formats LIKE ? )",
						new String[] {
								String.valueOf(FileEntity.TranslationStatus.InternalNATranslation.code),
								FileEntity.ModelType.FYSC.name()
						});
				db.execSQL("UPDATE SheetEntity SET translation_status = ?, progress = ? " +
								" WHERE file_id IN ( SELECT _id FROM FileEntity WHERE translated_formats LIKE ? )",
						new String[] {
								String.valueOf(FileEntity.TranslationStatus.Finished.code),
								"100",
								FileEntity.ModelType.LMV.name()
						});
			}

			if (oldVersion < 2800005) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2800005);
				AppHelper.addColumnIfMissing(db, "FolderEntity", "owner", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "owner", "TEXT");
				AppHelper.addColumnIfMissing(db, "FolderEntity", "last_modified", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "last_modified", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "pre_upload_file_request", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "download_file_data", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "local_download_path", "TEXT");
			}

			if (oldVersion < 2900003) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 2900003);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "use_as_default", "INTEGER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "SAMPLE_DESIGN_IS_2D", "TEXT");
			}

			if (oldVersion < 21000000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 21000000);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "download_file_data", "TEXT");
			}
			// Columns come first because the later statements write response_version. The two
			// pruning helpers also read columns that earlier blocks add, such as upload_status and
			// external_site.
			if (oldVersion < 21020000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 21020000);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "sheet_format", "NUMBER");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "sheet_type", "NUMBER");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "resource_url_download_data", "TEXT");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "response_version", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "response_version", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FolderEntity", "response_version", "NUMBER");

				deleteStaleFileEntries(db);
				cleanExternalFolders(db);

				// Every FileEntity and SheetEntity row that survives the pruning is stamped V1,
				// whose asString gives "1". File last_update is reset to 0, and each sheet's
				// thumbnails_as_json becomes an empty JSON array.
				db.execSQL("UPDATE FileEntity SET response_version = ? ",
						new String[] { DbVersion.V1.asString() });
				db.execSQL("UPDATE SheetEntity SET response_version = ? ",
						new String[] { DbVersion.V1.asString() });
				db.execSQL("UPDATE FileEntity SET last_update = ? ", new String[] { "0" });
				db.execSQL("UPDATE SheetEntity SET thumbnails_as_json = ? ",  new String[] { "[]" });
			}

			if (oldVersion < 21100003) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 21100003);
				AppHelper.addColumnIfMissing(db, "FileEntity", "request_translation_update_result", "TEXT");
				AppHelper.addColumnIfMissing(db, "FileEntity", "request_translation_notification_id", "TEXT");
			}
			if (oldVersion < 21300000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 21300000);
				AppHelper.addColumnIfMissing(db, "FileComment", "version_id", "TEXT");
			}
			// This step clears data heavily. It recreates six entity tables, prunes files again
			// and stamps the survivors as response_version V2.
			if (oldVersion < 21500001) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 21500001);
				AppHelper.addColumnIfMissing(db, "FileEntity", "is_public_link", "TEXT");
				ArrayList<BaseEntity> newContracts = new ArrayList<>();
				newContracts.add(new HubEntity());
				newContracts.add(new FileCommentEntity());
				newContracts.add(new WikiEntity());
				newContracts.add(new StorageSearchEntity());
				newContracts.add(new ActivityCommentsEntity());
				newContracts.add(new ActivityEntity() {
					@Override
					public String getEntityType() {
						return null;
					}
				});
				// Drops and recreates only the tables of the six entities listed above, so their
				// rows are lost. Other tables keep their data.
				dropTablesAndRecreate(db, newContracts);

				// Runs after the drop-and-recreate, so the column is checked against the table as
				// it stands after that step.
				AppHelper.addColumnIfMissing(db, "Activities", "description", "TEXT");

				deleteStaleFileEntries(db);
				// Offline-ready rows (IS_READY_FOR_OFFLINE = 1) are deleted when response_version
				// is NULL or lower than 2, the V2 code. Rows that are not offline-ready are left
				// to the filter in deleteStaleFileEntries just above.
				db.execSQL("DELETE FROM FileEntity WHERE " +
								"( response_version IS NULL OR response_version < ? ) " +
								" AND IS_READY_FOR_OFFLINE = ? ",
						new String[] { DbVersion.V2.asString(),  "1" });
				// With no WHERE clause, this clears actions_json and thumbnail and zeroes
				// manifest_request_time_stamp on every remaining file. It also stamps each one as
				// V2, which keeps the DELETE above from matching them on a later pass.
				db.execSQL("UPDATE FileEntity SET " +
								"actions_json = null , response_version = ? , thumbnail = null , manifest_request_time_stamp = ? ",
						new String[] { DbVersion.V2.asString(), "0" });

				cleanExternalFolders(db); // keep only top-level external folders
				db.execSQL("UPDATE FolderEntity SET thumbnail = null ");
			}

			if (oldVersion < 21520000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 21520000);
				AppHelper.addColumnIfMissing(db, "SheetEntity", "extensions", "TEXT");
				AppHelper.addColumnIfMissing(db, "SheetEntity", "download_animation_file_data", "TEXT");
			}

			// Adds the hubId, product and created_ms columns to HubEntity, shareFileAllowed to
			// ProjectEntity, and space_id to FileEntity.
			if (oldVersion < 31000000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 31000000);
				AppHelper.addColumnIfMissing(db, "HubEntity", "hubId", "TEXT");
				AppHelper.addColumnIfMissing(db, "HubEntity", "product", "TEXT");
				AppHelper.addColumnIfMissing(db, "HubEntity", "created_ms", "NUMBER");

				AppHelper.addColumnIfMissing(db, "ProjectEntity", "shareFileAllowed", "INTEGER");

				AppHelper.addColumnIfMissing(db, "FileEntity", "space_id", "TEXT");
			}

			// Gives folders, files and projects a numeric community_type column.
			if (oldVersion < 37100000) {
				Log.log("Updating Database from version ", oldVersion, " to version ", 37100000);
				AppHelper.addColumnIfMissing(db, "FolderEntity", "community_type", "NUMBER");
				AppHelper.addColumnIfMissing(db, "FileEntity", "community_type", "NUMBER");
				AppHelper.addColumnIfMissing(db, "ProjectEntity", "community_type", "NUMBER");
			}
		}
	}

	/**
	 * Ignores both version numbers and delegates to the base class's full rebuild, so all stored
	 * data is discarded.
	 */
	@Override
	/**
	 * When the database downgrades, all tables are dropped and recreated.
	 * <p>
	 * See {@link app.database.upgrade.AppDatabaseHelper#getContracts()} for list of all tables.
	 *
	 * @param db Database instance
	 * @param oldVersion the version to downgrade from
	 * @param newVersion the version to downgrade to
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.log("Database downgraded from version ", oldVersion, " to version ", newVersion);
		dropAllTableAndRecreate(db);
	}

	/**
	 * Reads IS_READY_FOR_OFFLINE, sample_is_sample, upload_status, LAST_ACCESSED, external_site
	 * and hub_id from FileEntity, so it may be called only after those columns exist.
	 */
	public final void deleteStaleFileEntries(SQLiteDatabase db) {

		//remove stale files entries w/o sync flags
		String where = "(IS_READY_FOR_OFFLINE != ? OR sample_is_sample = ?)" +
				" AND upload_status IN (?,?,?,?,?) " +
				" AND LAST_ACCESSED = ? ";
		// A row is deleted when all three hold: it is either not marked offline-ready ("1") or is
		// a sample, its upload_status is one of the five listed statuses, and LAST_ACCESSED is 0.
		// For example, a non-sample file with IS_READY_FOR_OFFLINE 1 is kept whatever its status.
		db.execSQL("DELETE FROM FileEntity"
						+ " WHERE " + where,
				new String[] {
						"1",
						"1",
						UploadStatus.NONE.getStatusStr(),
						UploadStatus.PENDING.getStatusStr(),
						UploadStatus.SYNCING.getStatusStr(),
						UploadStatus.FAILED.getStatusStr(),
						UploadStatus.ALREADY_EXISTS.getStatusStr(),
						"0"});

		// Remove files from external sites
		db.execSQL("DELETE FROM FileEntity WHERE external_site IS NOT NULL ");

		// Remove Public Hub files
		db.execSQL("DELETE FROM FileEntity"
				+ " WHERE hub_id = ? ", new String[] { "DUMMY_PUBLIC_HUB_ID" });
	}

	/**
	 * Needs the parent and external_site columns on FolderEntity. It is run twice during upgrades,
	 * at 21020000 and 21500001.
	 */
	public final void cleanExternalFolders(SQLiteDatabase db) {
		// Moves external-site folders that sit at parent "0" under the root storage ID. This must
		// happen before the DELETE below, or those folders would fail its parent test and be
		// removed.
		db.execSQL("UPDATE FolderEntity"
						+ " SET parent = ? "
						+ " WHERE  parent = ? "
						+ " AND external_site IS NOT NULL ",
				new String[] { "A360_Android_root_storage_ID", "0" });

		// Deletes every folder that is not both parented at the root storage ID and external. All
		// non-external folders go, and so do external folders at any other parent.
		db.execSQL("DELETE FROM FolderEntity WHERE NOT ( "
						+ "parent = ? "
						+ " AND external_site IS NOT NULL"
						+ ") ",
				new String[] { "A360_Android_root_storage_ID" });
	}

	/**
	 * The codes 1, 2 and 3 are what the upgrade steps write into and compare against
	 * response_version.
	 */
	public enum DbVersion {
		V1(1), V2(2), Wip2(3);

		public Integer code;

		DbVersion(int version) {
			code = version;
		}

		/**
		 * Turns the code into a decimal string, such as "2" for V2, because execSQL bind arguments
		 * are passed here as a String array.
		 */
		public final String asString() {
			return String.valueOf(code);
		}
	}
}
