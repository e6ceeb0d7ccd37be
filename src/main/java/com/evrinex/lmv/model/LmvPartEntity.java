/*
 * A model part that is both a database row in LmvPartEntity and a node in an in-memory tree.
 * toContentValues writes the persisted fields, joining childIdsList into a comma string and
 * serializing otherProperties to JSON. The view flags and the parent and children links are not
 * part of those values. setPriorityAsync moves one row from NotProcessed to Prioritized through a
 * content resolver.
 */
package com.evrinex.lmv.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.LmvContentProvider;

import app.download.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LmvPartEntity extends BaseEntity {
    public static final String DEFAULT_PROPERTIES_CATEGORY_NAME = "DEFAULT_CATEGORY";

    /**
     * The codes are the values stored in the priority column.
     */
    public enum PartPropertiesPriority {

        NotProcessed(0),
        Prioritized(1),
        Processed(2),
        TooManyProperties(3);
        public final int mCode;

        PartPropertiesPriority(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    public static final String TABLE_NAME = "LmvPartEntity";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, LmvContentProvider.mAuthority);

    public LmvPartEntity() {
    }

    /**
     * View state only: toContentValues does not write these four flags.
     */
    public boolean isExpanded = false;
    public boolean isSelected = false;
    public boolean isIsolated = false;
    public boolean isChildOfIsolated = false;

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS._ID)
    public Long id;

    @DbBinder(dbName = COLUMNS.PART_NAME)
    public String name;

    @DbBinder(dbName = COLUMNS.PROPERTIES)
    public String propertiesJson;

    @DbBinder(dbName = COLUMNS.PARENT_ID)
    public String parentId;

    @DbBinder(dbName = COLUMNS.LEVEL)
    public int level;

    @DbBinder(dbName = COLUMNS.CHILD_IDS)
    public String childIds;

    /**
     * A new entity starts as NotProcessed, code 0.
     */
    @DbBinder(dbName = COLUMNS.PRIORITY)
    public int priority = PartPropertiesPriority.NotProcessed.getCode();

    /**
     * These ids are what toContentValues joins into childIds; the entity objects in children are a
     * separate list.
     */
    public List<String> childIdsList = new ArrayList<>();

    public PartPropertiesData otherProperties = new PartPropertiesData();

    public ArrayList<LmvPartEntity> children = new ArrayList<>();
    public LmvPartEntity parent = null;

    /**
     * Links both ways and sets the depth, so a parent at level 2 gives the child level 3; the
     * child's own descendants keep their old levels.
     */
    public void addChild(LmvPartEntity child) {
        this.children.add(child);
        child.setParent(this);
        child.level = this.level + 1;
    }

    /**
     * Only records the id for storage and for isRoot; it does not create a tree link.
     */
    public void addChild(String child) {
        this.childIdsList.add(child);
    }

    public String getName() {
        return name;
    }

    public ArrayList<LmvPartEntity> getChildren() {
        return children;
    }

    public LmvPartEntity getParent() {
        return parent;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void expand() {
        this.isExpanded = true;
    }

    public void collapse() {
        // Recurses only from an expanded node, so the children of an already collapsed node keep
        // their own isExpanded values.
        if (this.isExpanded) {
            this.isExpanded = false;
            for (LmvPartEntity partEntity : children) {
                partEntity.collapse();
            }
        }
    }

    public void setParent(LmvPartEntity parent) {
        this.parent = parent;
    }

    public boolean isRoot() {
        // A root needs a name, at least one child id in childIdsList and an empty parentId; ids
        // held only in the childIds string do not count.
        return name != null && (childIdsList.size() > 0) && this.isDirectChildrenOf(null);
    }

    public boolean isDirectChildrenOf(String parentName) {
        // A null or empty parentName matches only a null or empty parentId.
        if (TextUtils.isEmpty(parentName)) {
            return TextUtils.isEmpty(parentId);
        }
        return parentName.equals(parentId);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS._ID, id);
        // An empty name leaves the key out of the values, rather than writing null.
        if (!TextUtils.isEmpty(name))
            cv.put(COLUMNS.PART_NAME, name);
        cv.put(COLUMNS.PARENT_ID, parentId);
        cv.put(COLUMNS.LEVEL, level);
        cv.put(COLUMNS.PRIORITY, priority);

        // Rebuilds the childIds field as a side effect: ["4","7","9"] becomes "4,7,9". An empty
        // list keeps whatever childIds already holds.
        if (childIdsList != null && childIdsList.size() > 0) {
            this.childIds = null;
            for (String id : childIdsList) {
                // The loop variable shadows the id field; this concatenation only touches the
                // local copy.
                if (!TextUtils.isEmpty(this.childIds)) {
                    id = this.childIds + "," + id;
                }
                this.childIds = id;
            }
        }
        cv.put(COLUMNS.CHILD_IDS, this.childIds);

        // Empty properties leave the column out of the values.
        if (this.otherProperties != null && this.otherProperties.size() > 0) {
            cv.put(COLUMNS.PROPERTIES, AppUtils.toJson(otherProperties));
        }
        return cv;
    }

    /**
     * Returns without doing anything once the resolver has been collected. AsyncQueryHandler binds
     * to the calling thread's Looper, so the caller's thread needs one.
     */
    public static void setPriorityAsync(WeakReference<ContentResolver> contentResolver, Long id) {
        if (contentResolver.get() == null) {
            return;
        }
        AsyncQueryHandler asyncHandler = new AsyncQueryHandler(contentResolver.get()) {
        };
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS.PRIORITY, PartPropertiesPriority.Prioritized.getCode());

        // The priority condition turns the update into a no-op for rows that are already
        // Prioritized, Processed or TooManyProperties.
        String whereClause = COLUMNS._ID + " = ? AND " + COLUMNS.PRIORITY + " = ? ";

        String[] selectionArgs = new String[]{String.valueOf(id), String.valueOf(PartPropertiesPriority.NotProcessed.getCode())};
        int token = 1;
        // The anonymous handler does not override onUpdateComplete, so the count of rows changed
        // is never read.
        asyncHandler.startUpdate(token, null, LmvPartEntity.CONTENT_URI, cv, whereClause, selectionArgs);
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares by id only when this entity has one; otherwise BaseEntity.equals decides.
        if (obj != null && obj instanceof LmvPartEntity && id != null) {
            return id.equals(((LmvPartEntity) obj).id);
        }
        return super.equals(obj);
    }

    public void removeSelection() {
        isSelected = false;
    }

    public void removeIsolation() {
        isIsolated = false;
        isChildOfIsolated = false;
    }

    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String _ID = "_id",
                PART_NAME = "part_name",
                PARENT_ID = "parent_id",
                LEVEL = "level",
        // a string with all children ids
        CHILD_IDS = "child_ids",
                PRIORITY = "priority",
                PROPERTIES = "properties";
    }


}
