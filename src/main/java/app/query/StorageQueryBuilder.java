/*
 * Builds SQL SELECT strings over the FileEntity, FolderEntity and ProjectEntity tables and the
 * StorageSearchEntity search table. Column lists come from entityColumns and defaultColumns; in
 * the union queries every branch selects the same number of columns, and branches without the
 * default columns select null under the same names through ColumnList.aliasedColumns. The union
 * subqueries are built once into static fields and reused, and each call wraps them in an outer
 * SELECT with the caller's projection, a WHERE clause from appendWhere and an optional ORDER BY.
 * File and folder queries are passed to AppHelper.buildSelectQuery with a join to UserInfoEntity.
 */
package app.query;

import android.text.TextUtils;

import java.util.Arrays;

import app.account.AppHelper;

/**
 * This class is responsible for building the queries that concern Storage.
 * It is using ColumnList in order to facilitate query building.
 */
public class StorageQueryBuilder extends Joins {

    /**
     * Columns that FileEntity selects as real values in both unions while the other branches
     * select them as null; there are 33 names, so with the 21 entity columns each union branch has
     * 54 columns.
     */
    public static ColumnList defaultColumns = new ColumnList(Arrays.asList(
            "last_sync",
            "mime_type",
            "thumbnail",
            "translated_formats",
            "version_id",
            "size_in_bytes",
            "sheet_download_status_json",
            "download_activity_to_open",
            "LAST_ACCESSED",
            "LOCAL_URI",
            "IS_READY_FOR_OFFLINE",
            "MODIFIED_MS_AT_DOWNLOAD",
            "translation_status",
            "local_thumbnail",
            "file_path",
            "permalink",
            "sample_analytics_value",
            "sample_title",
            "sample_url",
            "sample_is_sample",
            "sample_is_aec",
            "SAMPLE_DESIGN_IS_2D",
            "public_signed_url",
            "extended_info_last_update",
            "request_translation_update",
            "request_translation_update_result",
            "request_translation_update_start_time",
            "messagesRaw",
            "download_file_data",
            "local_download_path",
            "pre_upload_file_request",
            "is_public_link",
            "space_id"
            ));

    /**
     * Union SQL for query type 100, built on the first call and then reused, so column list
     * changes made after that point are not picked up.
     */
    public static String unionQuery;
    /**
     * Union SQL for query type 103, cached in the same way as unionQuery.
     */
    public static String searchUnionQuery;

    /**
     * Returns a ColumnList with the common columns from StorageEntity.
     * @param tableName If specified, then the first three columns in the list will be prepended with this name and a DOT.
     * @return the generated ColumnList
     */
    public static ColumnList entityColumns(String tableName) {
        // With a table name such as StorageSearchEntity, the first three columns become
        // StorageSearchEntity.last_update, StorageSearchEntity._id and StorageSearchEntity.hub_id,
        // which names their source when that table is joined; with null or empty they stay bare.
        String prefix = TextUtils.isEmpty(tableName) ? "" : tableName + ".";
        return new ColumnList(Arrays.asList(
                prefix + "last_update",
                prefix + "_id",
                prefix + "hub_id",
                "name",
                "thumbnail",
                "type",
                "owner_id",
                "created_ms",
                "parent",
                "storage_type",
                "root_folder_id",
                "entity_source",
                "external_site",
                "actions_json",
                "IS_SYNCING",
                "upload_status",
                "SYNCING_TYPE",
                "owner",
                "response_version",
                "last_modified",
                "community_type"
        ));
    }

    /**
     * Use this to generate queries related to the StorageEntity, FileEntity and FolderEntity tables.
     *
     * @param queryType Type of query: 100 storage union, 101 files, 102 folders, 103 search with joined tables
     * @param PROJECTION Array of columns to select, or "*" if null.
     * @param selection Where clause
     * @param order Order clause
     * @return The query
     */
    public static String buildQuery(int queryType, String[] PROJECTION, String selection, String order) {
        StringBuilder createQuery;

        switch (queryType) {
            case 100:

                // Folder and project branches use aliasedColumns, so their default columns read as
                // null; each branch keeps 21 + 33 = 54 columns, because UNION needs matching
                // column counts.
                if (unionQuery == null) {
                    String[] fileColumns = ColumnList.concatArrays(entityColumns(null).toStringArray(), defaultColumns.toStringArray());
                    String[] folderColumns = ColumnList.concatArrays(entityColumns(null).toStringArray(), defaultColumns.aliasedColumns());
                    String[] projectColumns = ColumnList.concatArrays(entityColumns(null).toStringArray(), defaultColumns.aliasedColumns());

                    unionQuery = String.format("%1$s UNION %2$s UNION %3$s",
                            AppHelper.buildSelectQuery(fileColumns, null, null, "FileEntity", new String[0]),
                            AppHelper.buildSelectQuery(folderColumns, null, null, "FolderEntity", new String[0]),
                            AppHelper.buildSelectQuery(projectColumns, null, null, "ProjectEntity", new String[0]));
                }

                // A null or empty projection selects every column of the union.
                String innerColumns = "*";

                //if columns specified, then use them
                if (PROJECTION != null && PROJECTION.length > 0) {
                    innerColumns = ColumnList.joinColumns(PROJECTION);
                }

                // The union is wrapped as a subquery, so the projection, WHERE and ORDER BY apply
                // to the combined rows.
                createQuery = new StringBuilder(String.format("SELECT %1$s FROM (%2$s)", innerColumns, unionQuery));

                appendWhere(selection, createQuery);

                break;
            // Files and folders are joined to UserInfoEntity, and order goes straight to
            // buildSelectQuery, so these cases return early and never reach the ORDER BY code
            // below.
            case 101:
                String[] joinsSelect = new String[] {
                        AppHelper.buildLeftOuterJoin("UserInfoEntity",
                            "UserInfoEntity__id",
                            "FileEntity",
                            "owner_id")
                };

                return AppHelper.buildSelectQuery(PROJECTION, selection, order, "FileEntity", joinsSelect);
            case 102:
                String[] foldersJoins = new String[] {
                        AppHelper.buildLeftOuterJoin("UserInfoEntity",
                            "UserInfoEntity__id",
                            "FolderEntity",
                            "owner_id")};

                return AppHelper.buildSelectQuery(PROJECTION, selection, order, "FolderEntity", foldersJoins);
            case 103:

                // Search rows are inner-joined on _id to files and to folders, so only search rows
                // with a matching file or folder appear; each branch adds search_term and
                // data_source_type, for 56 columns in total.
                if (searchUnionQuery == null) {
                    ColumnList extrasSearch = new ColumnList(Arrays.asList("search_term", "data_source_type"));


                    String[] fileColumns = ColumnList.concatArrays(entityColumns("StorageSearchEntity").toStringArray(), defaultColumns.toStringArray(), extrasSearch.toStringArray());
                    String[] folderColumns = ColumnList.concatArrays(entityColumns("StorageSearchEntity").toStringArray(), defaultColumns.aliasedColumns(), extrasSearch.toStringArray());

                    String file_join = AppHelper.buildJoinClause("StorageSearchEntity", "_id", "FileEntity", "_id", JoinType.INNER);
                    String folder_join = AppHelper.buildJoinClause("StorageSearchEntity", "_id", "FolderEntity", "_id", JoinType.INNER);

                    searchUnionQuery = String.format("%1$s UNION %2$s",
                            AppHelper.buildSelectQuery(fileColumns, null, null, "FileEntity", new String[]{file_join}),
                            AppHelper.buildSelectQuery(folderColumns, null, null, "FolderEntity", new String[]{folder_join}));
                }

                // joinColumns turns a null or empty projection into "*".
                createQuery = new StringBuilder(String.format("SELECT %1$s FROM (%2$s)", ColumnList.joinColumns(PROJECTION), searchUnionQuery));

                appendWhere(selection, createQuery);
                break;
            // An unknown query type gives an empty string rather than an exception.
            default:
                return "";
        }

        // Only types 100 and 103 get here; an empty order adds no ORDER BY.
        if (!TextUtils.isEmpty(order)) {
            createQuery.append(" ORDER BY ");
            createQuery.append(order);
        }

        return createQuery.toString();
    }

    /**
     * The outer query reads from the union subquery, whose columns carry no table name. When the
     * selection mentions a prefixed hub_id, every occurrence of that prefix is removed, so
     * "StorageEntity.hub_id = ?" becomes "hub_id = ?". Other selections are appended unchanged,
     * and an empty selection adds no WHERE.
     */
    public static void appendWhere(String selection, StringBuilder createQuery) {
        if (!TextUtils.isEmpty(selection)) {

            if (selection.contains("StorageEntity.hub_id")) {
                selection = selection.replace("StorageEntity.", "");
            }
            if (selection.contains("StorageSearchEntity.hub_id")) {
                selection = selection.replace("StorageSearchEntity.", "");
            }

            createQuery.append(" WHERE ");
            createQuery.append(selection);
        }
    }

}
