/*
 * Represents one hub as a row of the HubEntity table behind MainContentProvider and as a JSON
 * object read by Jackson. Integer codes for hub type, entitlement type and entitlement status are
 * what get bound to JSON and columns. setHubExtraFields turns those codes into the enum fields,
 * and the OnInitiatingFromCursor hook also runs it. The static helpers query the table through
 * AsyncQueryHandler and report through callbacks. Switching a hub loads it by id, makes it the
 * only row flagged as default, and then asks SessionManager to reload the default hub.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import app.res.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HubEntity extends BaseEntity implements Serializable {

    public static final String TABLE_NAME = "HubEntity";
    public static final long serialVersionUID = 8494253468690833767L;
    public static final String TAG = TABLE_NAME;
    /**
     * Content URI built from the table name and the provider authority; every query and update in
     * this class targets it.
     */
    public static final Uri CONTENT_URI = BaseEntity.formUri(TABLE_NAME, MainContentProvider.authority);

    /**
     * Raw type code, bound both to the JSON key type and to the type_raw column; setHubExtraFields
     * derives the type enum from it, so 1 gives Business.
     */
    @DbBinder(dbName = COLUMNS.TYPE_RAW)
    @JsonProperty("type")
    public Integer typeRaw;

    @JsonIgnore
    public HubType type;

    @DbBinder(dbName = COLUMNS.IS_DEFAULT)
    @JsonProperty("is_default")
    public boolean isDefault;

    @DbBinder(dbName = COLUMNS.ID, isNullable = false)
    @DbPrimaryKey
    public String id;

    @JsonProperty("is_ldap")
    public boolean isLdap;

    @DbBinder(dbName = COLUMNS.NAME)
    public String name;

    /**
     * Starts as true until a value is bound.
     */
    @DbBinder(dbName = COLUMNS.SHARE_FILE_ALLOWED)
    public boolean shareFileAllowed = true;

    @JsonProperty("user_info")
    public UserInfoEntity userInfo;

    @DbBinder(dbName =  COLUMNS.USER_INFO_ID)
    public String userInfoId;

    @DbBinder(dbName = COLUMNS.CREATED_TIME)
    @JsonProperty("created_ms")
    public Long createdTime;

    @DbBinder(dbName = COLUMNS.PRODUCT)
    @JsonProperty("product")
    public String product;

    /**
     * Raw JSON text of the actions node, filled by setActions rather than by Jackson directly and
     * parsed lazily by getAction.
     */
    @DbBinder(dbName = COLUMNS.ACTIONS)
    @JsonIgnore
    public String actionsJson;

    @DbBinder(dbName = COLUMNS.ENTITLEMENT_TYPE_RAW)
    @JsonProperty("entitlement_type")
    public Integer entitlementTypeRaw;

    @JsonIgnore
    public HubEntitlementType entitlementType;

    @DbBinder(dbName = COLUMNS.ENTITLEMENT_STATUS_RAW)
    @JsonProperty("entitlement_status")
    public Integer entitlementStatusRaw;

    @JsonIgnore
    public HubEntitlementStatus entitlementStatus;


    @DbBinder(dbName = COLUMNS.HUB_ID)
    @JsonProperty("hubId")
    public String hubId;

    @Override
    public void OnInitiatingFromCursor() {
        setHubExtraFields();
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
     * Loads every hub row asynchronously, and the callback runs on the thread that created the
     * AsyncQueryHandler, which needs a Looper. A null or empty cursor is reported as
     * onQueryFailure. Otherwise each row becomes a HubEntity in cursor order, and the whole list
     * goes to onQuerySuccess.
     */
    public static void getHubsList(ContentResolver contentResolver, OnQueryComplete onQueryComplete) {
        new AsyncQueryHandler(contentResolver) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cursor != null && cursor.getCount() > 0) {
                    List<HubEntity> hubs = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        HubEntity hubEntity = BaseEntity.createFromCursor(HubEntity.class, cursor);
                        hubs.add(hubEntity);
                    }
                    onQueryComplete.onQuerySuccess(hubs);
                } else {
                    onQueryComplete.onQueryFailure();
                }
            }
        }.startQuery(0, null, CONTENT_URI, null, null, null, null);
    }

    /**
     * Looks up a single hub by _id and, if it is found, makes it the default. A missing row and a
     * row that cannot be built into an entity both end in onHubNotFound; a null callback is
     * allowed and simply gets no notification.
     */
    public static void switchHubEntity(final ContentResolver contentResolver, final String hubId, final SessionManager sessionManager, final OnHubSwitchComplete onHubSwitchComplete) {
        new AsyncQueryHandler(contentResolver) {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    HubEntity entity = BaseEntity.createFromCursor(HubEntity.class, cursor);
                    if (entity != null) {
                        // Runs the two synchronous updates of setAsDefaultEntity on the handler's
                        // thread before switchSuccessful is reported, so the callback sees the new
                        // default already stored.
                        entity.setAsDefaultEntity(contentResolver, sessionManager);
                        if (onHubSwitchComplete != null) {
                            onHubSwitchComplete.switchSuccessful();
                        }
                    } else {
                        new StringBuilder("onHubNotFound with id: ").append(hubId).toString();
                        if (onHubSwitchComplete == null) {
                            return;
                        }
                        onHubSwitchComplete.onHubNotFound();
                    }
                } else {
                    new StringBuilder("onHubNotFound with id: ").append(hubId).toString();
                    if (onHubSwitchComplete == null) {
                        return;
                    }
                    onHubSwitchComplete.onHubNotFound();
                }
            }
        }.startQuery(-1, null, CONTENT_URI, null, COLUMNS.ID + " =?", new String[]{hubId}, null);
    }

    /**
     * Makes this hub the sole default. First every row with IS_DEFAULT 1 is cleared, then this row
     * is set, and only then is SessionManager told to reload; swapping the two updates would clear
     * the flag just set. Throws IllegalArgumentException when id is null, before touching the
     * database.
     */
    public void setAsDefaultEntity(ContentResolver contentResolver, SessionManager sessionManager) {
        if (this.id != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMNS.IS_DEFAULT, Boolean.FALSE);
            contentResolver.update(CONTENT_URI, values, COLUMNS.IS_DEFAULT + "=?", new String[]{"1"});
            // Reuses the same ContentValues; put replaces the false value with true for the second
            // update.
            values.put(COLUMNS.IS_DEFAULT, Boolean.TRUE);
            contentResolver.update(CONTENT_URI, values, COLUMNS.ID + " LIKE ?", new String[]{this.id});
            sessionManager.loadDefaultHub();
            return;
        }
        throw new IllegalArgumentException("You can't set Hub as default if it doesn't have ID yet");
    }

    /**
     * Each enum is set only when its raw code is non-null; otherwise it keeps its current value.
     * Unknown codes fall back: type to Personal, entitlement type to Free and status to Suspended,
     * so typeRaw 7 gives Personal.
     */
    public void setHubExtraFields() {
        Integer num = this.typeRaw;
        if (num != null) {
            this.type = HubType.findByCode(num.intValue());
        }
        Integer num2 = this.entitlementTypeRaw;
        if (num2 != null) {
            this.entitlementType = HubEntitlementType.findByType(num2);
        }
        Integer num3 = this.entitlementStatusRaw;
        if (num3 != null) {
            this.entitlementStatus = HubEntitlementStatus.findByStatus(num3.intValue());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" isDefault : ");
        sb.append(this.isDefault);
        sb.append("type ");
        sb.append(this.type);
        sb.append(" typeRaw: ");
        sb.append(this.typeRaw);
        sb.append(" id ");
        sb.append(this.id);
        sb.append("name");
        sb.append(this.name);
        sb.append("entitlementStatus:");
        sb.append(this.entitlementStatus);
        sb.append("entitlementType:");
        sb.append(this.entitlementType);
        return sb.toString();
    }

    /**
     * Parses actionsJson into NovaActions on the first call and caches the result in mNovaActions.
     * Later calls reuse that cache even if setActions has since changed actionsJson.
     */
    public NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum novaActionsEnum) {
        if (this.mNovaActions == null) {
            this.mNovaActions = new NovaActions(this.actionsJson);
        }
        return this.mNovaActions.getActionByActionName(novaActionsEnum);
    }

    /**
     * Jackson routes the actions node here, and it is kept as JSON text so it fits in one column.
     * A null node leaves actionsJson untouched.
     */
    @JsonSetter("actions")
    public void setActions(JsonNode jsonNode) {
        if (jsonNode != null) {
            this.actionsJson = jsonNode.toString();
        }
    }

    /**
     * Ranks the hub from 1 to 4: Fusion Personal is 1, Fusion Business is 2, any other Personal is
     * 3 and everything else is 4. For example, Trial Personal gives 3 and Fusion Enterprise gives
     * 4. It reads the enum fields, so setHubExtraFields must have run.
     */
    public int getHubPriorityByType() {
        if (this.entitlementType == HubEntitlementType.Fusion && this.type == HubType.Personal) {
            return 1;
        }
        if (this.entitlementType == HubEntitlementType.Fusion && this.type == HubType.Business) {
            return 2;
        }
        if (this.type == HubType.Personal) {
            return 3;
        }
        return 4;
    }

    public enum HubType {
        Personal(0),
        Business(1),
        Enterprise(2);

        public int mCode;

        private HubType(int i) {
            this.mCode = i;
        }

        /**
         * Linear search over the codes; an unmatched code returns Personal rather than null.
         */
        public static HubType findByCode(int i) {
            for (HubType hubType : values()) {
                if (hubType.getHubTypeCode() == i) {
                    return hubType;
                }
            }
            return Personal;
        }

        public int getHubTypeCode() {
            return this.mCode;
        }
    }

    public enum HubEntitlementStatus {
        Subscribed(0),
        Suspended(1);

        public int mEntitlementStatus;

        private HubEntitlementStatus(int i) {
            this.mEntitlementStatus = i;
        }

        /**
         * An unmatched status returns Suspended rather than null.
         */
        public static HubEntitlementStatus findByStatus(int i) {
            for (HubEntitlementStatus hubEntitlementStatus : values()) {
                if (hubEntitlementStatus.getEntitlementStatus() == i) {
                    return hubEntitlementStatus;
                }
            }
            return Suspended;
        }

        public int getEntitlementStatus() {
            return this.mEntitlementStatus;
        }
    }

    public enum HubEntitlementType {
        Subscription(0),
        Trial(1),
        Free(2),
        Unlimited(3),
        Fusion(4);

        public int mEntitlementType;

        private HubEntitlementType(int i) {
            this.mEntitlementType = i;
        }

        /**
         * num must be non-null because it is unboxed for each comparison; setHubExtraFields checks
         * this first. An unmatched type returns Free.
         */
        public static HubEntitlementType findByType(Integer num) {
            for (HubEntitlementType hubEntitlementType : values()) {
                if (hubEntitlementType.getEntitlementType() == num.intValue()) {
                    return hubEntitlementType;
                }
            }
            return Free;
        }

        public int getEntitlementType() {
            return this.mEntitlementType;
        }
    }

    public NovaActions mNovaActions;

    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String ACTIONS ="actions";
        public static final String CREATED_TIME = "created_ms";
        public static final String ENTITLEMENT_STATUS = "entitlement_status";
        public static final String ENTITLEMENT_STATUS_RAW = "entitlement_status_raw";
        public static final String ENTITLEMENT_TYPE = "entitlement_type";
        public static final String ENTITLEMENT_TYPE_RAW = "entitlement_type_raw";
        public static final String HUB_ID = "hubId";
        public static final String ID = "_id";
        public static final String IS_DEFAULT = "IS_DEFAULT";
        public static final String NAME = "NAME";
        public static final String PRODUCT = "product";
        public static final String SHARE_FILE_ALLOWED = "shareFileAllowed";
        public static final String TYPE = "type";
        public static final String TYPE_RAW = "type_raw";
        public static final String USER_INFO_ID = "USER_INFO_ID";
    }

    public interface OnHubSwitchComplete {
        void onHubNotFound();

        void switchSuccessful();
    }
}
