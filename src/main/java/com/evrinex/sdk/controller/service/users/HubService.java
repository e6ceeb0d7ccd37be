/*
 * Fetches the user's hubs through the session's network client, stores them in the hub table
 * through the content resolver, and updates the shared SessionManager. loadData turns an action
 * into a HubListMode and calls fetchHubs. For the extended list it then reads the stored hubs back
 * to set analytics user properties. fetchHubs chooses the basic or extended request and marks each
 * hub as default against the session's current hub. It then either clears the table and keeps one
 * selected hub, or bulk inserts the whole list. Every result goes through buildHubResult and
 * attachHubActions, which put the actions JSON and a failure flag into the result bundle.
 */
package com.evrinex.sdk.controller.service.users;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.responses.HubResponse;
import com.evrinex.sdk.model.responses.SingleHubResponse;

import app.download.analytics.Analytics;
import app.service.BaseService;
import app.service.RefreshService;
import app.service.ServiceResult;
import app.res.ResourceIds2;
import app.res.SessionManager;
import a360.network.A360NetworkClient;

import java.util.ArrayList;

public class HubService extends RefreshService {
    static {
        HubService.class.getPackage().getName();
    }


    /**
     * Loads one hub for the given action and, only when the response succeeds and carries an
     * entity, marks the session initialized and inserts that hub. The response is returned as
     * received, so callers still get a null or failed response back.
     */
    public static SingleHubResponse fetchSingleHub(A360NetworkClient client, ContentResolver contentResolver, SessionManager session, NovaActions.NovaSingleAction hubAction) {
        SingleHubResponse singleHubResponse = client.getHub(hubAction);
        if (singleHubResponse != null && singleHubResponse.isSuccess()) {
            BaseEntity hubEntity = singleHubResponse.hubEntity;
            if (hubEntity != null) {
                session.initialized = true;
                contentResolver.insert(HubEntity.CONTENT_URI, hubEntity.toContentValues());
            }
        }
        return singleHubResponse;
    }

    /**
     * Default constructor.
     */
    public HubService() {
        super(HubService.class.getSimpleName());
    }

    /**
     * Static, so it is shared by every instance and read directly by fetchHubs when it marks
     * default hubs; it stays null until some instance runs onCreate.
     */
    public static SessionManager session = null;
    public A360NetworkClient hubClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        final Application application = (Application) getApplicationContext();
        // onCreate must run before loadData, because hubClient is only taken from the session
        // here.
        session = SessionManager.getInstance();
        hubClient = session.apiClient;
    }

    @Override
    public ServiceResult loadData(String action, Bundle intent) {
        ServiceResult output = null;
        // When the extra is missing this defaults to true.
        final boolean wantFusionHubs = intent.getBoolean("IS_FUSION_APP", true);

        if (actionEqual(ResourceIds2.Action_HubService_getHubsList, action)) {
            output = fetchHubs(hubClient, getContentResolver(), session, HubListMode.BasicHubsList, wantFusionHubs);
        } else if (actionEqual(ResourceIds2.Action_HubService_getExtendedHub, action)) {
            output = fetchHubs(hubClient, getContentResolver(), session, HubListMode.ExtendedHubsList, wantFusionHubs);

            // Report the highest subscription type and Fusion entitlement of the stored hubs
            Cursor cursor = getContentResolver().query(HubEntity.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The scan starts at Personal and replaces maxType only on a strictly greater type
                // code, so ties keep the earlier type. With no higher type present, the result
                // stays Personal and is reported as free.
                HubEntity.HubType maxType = HubEntity.HubType.Personal;
                boolean hasFusionData = false;
                do {
                    HubEntity hub = BaseEntity.createFromCursor(HubEntity.class, cursor);
                    if (hub.type.getHubTypeCode() > maxType.getHubTypeCode()) {
                        maxType = hub.type;
                    }
                    if (hub.entitlementType == HubEntity.HubEntitlementType.Fusion) {
                        hasFusionData = true;
                    }
                } while (cursor.moveToNext());
                // The Fusion property is only ever set to yes; when no Fusion hub is found it is
                // left untouched rather than cleared.
                if (hasFusionData) {
                    Analytics.setUserProperty(this, getString(ResourceIds2.analytics_key_user_property_fusion_user), getString(ResourceIds2.analytics_value_yes));
                }
                int resourceId;
                // Business is team, Enterprise is enterprise, anything else is free.
                switch (maxType) {
                    case Business:
                        resourceId = ResourceIds2.analytics_value_subscription_type_team;
                        break;
                    case Enterprise:
                        resourceId = ResourceIds2.analytics_value_subscription_type_enterprise;
                        break;
                    default:
                        resourceId = ResourceIds2.analytics_value_subscription_type_free;
                }
                Analytics.setUserProperty(this, getString(ResourceIds2.analytics_key_user_property_subscription), getString(resourceId));
            }
        } else if (actionEqual(ResourceIds2.Action_HubService_getDefaultHub, action)) {
            output = fetchHubs(hubClient, getContentResolver(), session, HubListMode.OnlyDefaultHub, wantFusionHubs);
        } else {
            output = ServiceResult.generalError();
        }

        // Reads the actions string back out of the result bundle and attaches it again, which also
        // sets the failure flag on any unsuccessful result. For a generalError result that has no
        // such key, getString yields null and null is stored.
        attachHubActions(output, output.getResultBundle().getString("HubServiceBUNDLE_EXTRA_HUBS_ACTIONS"));
        return output;
    }

    @Override
    public RefreshInfo getRefreshInfo(String iid) {
        return null;
    }

    /**
     * Creates an intent for the hub service
     */
    public static Intent createHubIntent(Context context, boolean wantedRefreshRate, boolean onlyDefaultHubAction) {
        // Only the default-hub and extended-list actions can be built here; the basic-list action
        // needs an intent made elsewhere.
        String action = BaseService.getAction(context, onlyDefaultHubAction ? ResourceIds2.Action_HubService_getDefaultHub : ResourceIds2.Action_HubService_getExtendedHub, HubService.class);
        Intent intent = new Intent(action);
        intent.putExtra("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", wantedRefreshRate);
        return intent;
    }


    /**
     * Selects which flag selectHub matches, the server's isDefault or isLdap.
     */
    public enum HubSelectionMode {
        IsDefault, IsLdap
    }

    public enum HubListMode {
        BasicHubsList, ExtendedHubsList, OnlyDefaultHub
    }

    /**
     * wantFusionData is accepted but not read on any path shown here.
     */
    public static ServiceResult fetchHubs(A360NetworkClient hubClient, ContentResolver contentResolver, SessionManager session, HubListMode mode, boolean wantFusionData) {
        HubResponse hubResponse;
        // Only BasicHubsList uses getHubs; ExtendedHubsList and OnlyDefaultHub both use the
        // extended request.
        if (mode == HubListMode.BasicHubsList) {
            hubResponse = hubClient.getHubs(session.getAccountInfo());
        } else {
            hubResponse = hubClient.getHubsExtended(session.getAccountInfo());
        }
        if (hubResponse != null && hubResponse.isSuccess()) {
            // A null or empty list gets the empty-list flag and causes no database writes.
            if (hubResponse.hubsList == null || hubResponse.hubsList.size() <= 0) {
                // The user has no hubs
                ServiceResult output = buildHubResult(hubResponse);
                output.getResultBundle().putBoolean("HubServiceBUNDLE_EXTRA_EMPTY_HUBS_LIST", true);
                return output;
            } else {
                // Per-hub user info is written only for the extended list; in OnlyDefaultHub mode
                // selectHub saves it for the one chosen hub.
                if (mode == HubListMode.ExtendedHubsList) {
                    for (HubEntity hubEntity : hubResponse.hubsList) {
                        saveHubUserInfo(hubEntity, contentResolver, session);
                    }
                }
                ArrayList<HubEntity> hubList = hubResponse.hubsList;
                // This reads the static HubService.session field, not the session parameter, so it
                // is skipped when no instance has been created.
                if (hubList != null && HubService.session != null && HubService.session.getHub() != null) {
                    String hubId = HubService.session.getHub().id;
                    String message = "setDefaultHub: " + hubId;
                    for (HubEntity hubEntity : hubList) {
                        // The server's default flag is overwritten: a hub is default exactly when
                        // its id equals the session hub's id. This decides what selectHub's
                        // IsDefault pass can match.
                        hubEntity.isDefault = hubEntity.id.equals(hubId);
                    }
                }
                if (mode == HubListMode.OnlyDefaultHub) {
                    session.initialized = true;
                    // The whole hub table is cleared so that only the hub chosen below remains
                    // stored.
                    contentResolver.delete(HubEntity.CONTENT_URI, null, null);
                    session.initialized = true;

                    // An LDAP hub wins over the default hub; if neither matches, control falls
                    // through to the final return and the table is left empty.
                    if (selectHub(contentResolver, session, hubResponse, HubSelectionMode.IsLdap)) {
                        return buildHubResult(hubResponse);
                    } else if (selectHub(contentResolver, session, hubResponse, HubSelectionMode.IsDefault)) {
                        return buildHubResult(hubResponse);
                    }
                } else {
                    contentResolver.bulkInsert(HubEntity.CONTENT_URI, hubResponse.hubsList.toContentValues());
                    // The session counts as initialized only when exactly one hub came back; with
                    // 3 hubs it becomes false.
                    session.initialized = hubResponse.hubsList.size() == 1;
                }
            }
        }

        // Reached on a null or failed response, after a bulk insert, and in OnlyDefaultHub mode
        // when no hub matched.
        return buildHubResult(hubResponse);
    }

    /**
     * Walks the list in order, and the first hub whose flag fits the mode is inserted, made the
     * session hub, and has its user info saved. It returns false when no hub matches, and nothing
     * is written in that case.
     */
    public static boolean selectHub(ContentResolver contentResolver, SessionManager session, HubResponse hubResponse, HubSelectionMode selectionMode) {
        for (HubEntity hub : hubResponse.hubsList) {
            if (selectionMode == HubSelectionMode.IsDefault && hub.isDefault) {
                contentResolver.insert(HubEntity.CONTENT_URI, hub.toContentValues());
                session.setHub(hub);
                saveHubUserInfo(hub, contentResolver, session);
                return true;
            } else if (selectionMode == HubSelectionMode.IsLdap && hub.isLdap) {
                contentResolver.insert(HubEntity.CONTENT_URI, hub.toContentValues());
                session.setHub(hub);
                saveHubUserInfo(hub, contentResolver, session);
                String message = "Found hub with isLdap: " + hub.name;
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches the basic hubs list.
     */
    public static ServiceResult fetchBasicHubs(A360NetworkClient hubClient, ContentResolver contentResolver, SessionManager session, boolean wantFusionHubs) {
        return fetchHubs(hubClient, contentResolver, session, HubListMode.BasicHubsList, wantFusionHubs);
    }

    /**
     * A null response is still wrapped, but no actions or failure flag are attached to it here.
     */
    public static ServiceResult buildHubResult(HubResponse hubResponse) {
        ServiceResult output = new ServiceResult(hubResponse);
        if (hubResponse != null) {
            attachHubActions(output, hubResponse.actionsJson);
        }
        return output;
    }

    /**
     * Puts the actions string into the bundle every time, even when it is null, and adds the
     * account-creation-failed flag only for unsuccessful results.
     */
    public static ServiceResult attachHubActions(ServiceResult output, String actionsJson) {
        if (!output.isSuccess()) {
            output.getResultBundle().putBoolean("HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS", true);
        }
        output.getResultBundle().putString("HubServiceBUNDLE_EXTRA_HUBS_ACTIONS", actionsJson);
        return output;
    }


    /**
     * Does nothing when the hub carries no user info. Otherwise it inserts the user info row and
     * links it by id. When this hub is the session's current hub, the session is given this copy
     * so that it holds the linked userInfoId; selectHub relies on this after its own setHub call.
     */
    public static void saveHubUserInfo(HubEntity hubEntity, ContentResolver contentResolver, SessionManager session) {
        if (hubEntity.userInfo != null) {
            contentResolver.insert(UserInfoEntity.CONTENT_URI, hubEntity.userInfo.toContentValues());
            hubEntity.userInfoId = hubEntity.userInfo.id;
            if (session.getHub() != null && session.getHub().id.equals(hubEntity.id)) {
                session.setHub(hubEntity);
            }
        }
    }
}
