/*
 * Project record that is read from JSON and stored in a content-provider table, extending
 * StorageEntity with pin, description, sharing and membership fields. Membership and community
 * codes arrive as raw integers, are turned into enums on first access and are then cached in the
 * m-prefixed fields. New instances start with fixed type and parent values.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import app.util.Log;

/**
 * defaultImpl makes Jackson deserialize as ProjectEntity when the JSON carries no type id.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = ProjectEntity.class)
public class ProjectEntity extends StorageEntity {
    public static final String TAG = "ProjectEntity";
    public static final long serialVersionUID = 3976400804944758051L;

    public static enum CommunityType {
        Open(0), Closed(1), Secret(2), FolderLevel(3);

        public final int code;

        CommunityType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over the declared codes; an unknown code such as 7 is logged and gives
         * null.
         */
        public static CommunityType createFromCode(int code) {
            for (CommunityType communityType : CommunityType.values()) {
                if (communityType.getCode() == code) {
                    return communityType;
                }
            }
            Log.concat("Invalid community type ", code);
            return null;
        }
    }

    public static enum MemberStatus {
        Successful(0), MemberInvited(1), ModeratorInvited(2), PendingModeratorApproval(3), NotAMember(4);

        public final int code;

        MemberStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Uses the same lookup as CommunityType.createFromCode, so unknown codes are logged and
         * give null.
         */
        public static MemberStatus createFromCode(int code) {
            for (MemberStatus status : MemberStatus.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            Log.concat("Invalid member status ", code);
            return null;
        }
    }

    public static enum MemberType {
        Moderator(0), Member(1), NotAMember(2);

        public final int code;

        MemberType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Uses the same lookup as CommunityType.createFromCode, so unknown codes are logged and
         * give null.
         */
        public static MemberType createFromCode(int code) {
            for (MemberType memberType : MemberType.values()) {
                if (memberType.getCode() == code) {
                    return memberType;
                }
            }
            Log.concat("Invalid member type ", code);
            return null;
        }

    }

    public static final String TABLE_NAME = "ProjectEntity";
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, BaseHubEntity.AUTHORITY);

    public static class COLUMNS extends BaseCommonEntity.COLUMNS {
        public static final String SHARE_FILE_ALLOWED = "shareFileAllowed";
        public static final String IS_PINNED = "is_pinned";
        public static final String DESCRIPTION = "description";
        public static final String MEMBER_TYPE = "member_type";
        public static final String MEMBERS_COUNT = "members_count";
        public static final String MEMBER_STATUS = "member_status";
    }

    @JsonProperty("shareFileAllowed")
    @DbBinder(dbName = COLUMNS.SHARE_FILE_ALLOWED)
    public boolean shareFileAllowed = true;

    @JsonProperty("is_pinned")
    @DbBinder(dbName = COLUMNS.IS_PINNED)
    public boolean isPinned;

    @JsonProperty("description")
    @DbBinder(dbName = COLUMNS.DESCRIPTION)
    public String description;

    @JsonProperty("member_type")
    @DbBinder(dbName = COLUMNS.MEMBER_TYPE)
    public Integer memberTypeRaw;

    @JsonProperty("members_count")
    @DbBinder(dbName = COLUMNS.MEMBERS_COUNT)
    public Integer membersCount;

    @JsonProperty("member_status")
    @DbBinder(dbName = COLUMNS.MEMBER_STATUS)
    public Integer memberStatusRaw;

    /**
     * Lazy caches. A code that maps to null is looked up, and logged, again on every call. Once a
     * value is cached, a later change to the raw code is not picked up.
     */
    public CommunityType mCommunityType = null;
    public MemberType mMemberType = null;
    public MemberStatus mMemberStatus = null;

    public CommunityType getCommunityType() {
        if (mCommunityType == null) {
            mCommunityType = CommunityType.createFromCode(communityTypeRaw);
        }
        return mCommunityType;
    }

    /**
     * memberTypeRaw is unboxed to int for the lookup, so it must be set, because null throws
     * NullPointerException. A raw value of 1 gives Member.
     */
    public MemberType getMemberType() {
        if (mMemberType == null) {
            mMemberType = MemberType.createFromCode(memberTypeRaw);
        }
        return mMemberType;
    }

    /**
     * As in getMemberType, memberStatusRaw must be non-null; a raw value of 3 gives
     * PendingModeratorApproval.
     */
    public MemberStatus getMemberStatus() {
        if (mMemberStatus == null) {
            mMemberStatus = MemberStatus.createFromCode(memberStatusRaw);
        }
        return mMemberStatus;
    }

    /**
     * Jackson builds instances through this constructor, so type and parent get these presets
     * before any field is read from JSON.
     */
    public ProjectEntity() {
        type = 2;
        parent = "A360_Android_root_storage_ID";
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

}
