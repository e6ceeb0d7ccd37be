/*
 * Holds the actions a server response offers, each with a method, a relation name, an href and an
 * auth type, and looks them up by a fixed set of relation names. Actions come either ready-made or
 * as JSON strings that are parsed on the first lookup and cached in mActions. Lookups compare each
 * action's relation name with an enum constant's name. NovaSingleAction adds validity checks, href
 * normalization and suffix matching of a request URL against the href.
 */
package com.evrinex.sdk.model.entities;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.download.AppUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class NovaActions implements Serializable {
    public static final String TAG = "NovaActions";
    public static final long serialVersionUID = -2274489650190645917L;

    /**
     * Parse cache: when built from JSON strings it stays null until the first lookup, and once it
     * is set mActionsJsons is not read again.
     */
    public ArrayList<NovaSingleAction> mActions;
    public ArrayList<String> mActionsJsons;

    /**
     * Each JSON string may hold one action object or an array of them, since single values are
     * accepted as arrays, and unknown fields are ignored. A string that fails to parse is printed
     * and skipped while the rest still load. Parsing happens once, so JSON added to mActionsJsons
     * afterwards is not seen.
     */
    private ArrayList<NovaSingleAction> getActionsList() {
        if (mActions == null) {
            mActions = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper(null, null, null);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

            for (String actionJson : mActionsJsons) {
                try {
                    ArrayList<NovaSingleAction> actions = mapper.readValue(actionJson, new TypeReference<ArrayList<NovaSingleAction>>() {
                    });
                    mActions.addAll(actions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mActions;
    }

    public enum NovaAuthType {
        userToken, oAuth2Token, signedUrl;

        /**
         * Case-insensitive: "OAuth2_Token" gives oAuth2Token, "signed_url" gives signedUrl, any
         * other non-empty text such as "bearer" gives userToken, and null or empty gives null.
         */
        public static NovaAuthType getAuthType(String type) {
            if (type == null || type.isEmpty()) {
                return null;
            } else {
                return type.equalsIgnoreCase("oauth2_token") ? oAuth2Token : type.equalsIgnoreCase("signed_url") ? signedUrl : userToken;
            }
        }

        public boolean isOAuth2() {
            return this == oAuth2Token;
        }
    }

    /**
     * Constant names are matched verbatim against each action's rel value, so renaming a constant
     * changes which JSON entry it finds.
     */
    public enum NovaActionsEnum {
        self,
        like,
        comment,
        unlike,
        content,
        delete,
        uploadFile,

        manifest,
        triggerTranslation,

        deleteCommentViewer,
        getComments,
        getCommentsViewer,
        postCommentViewer,
        postReplyViewer,

        fileInfo,

        addViewFileActivity,

        refresh,
        refreshOAuth2,
        logout,
        buzzsawLogin,
        login,

        getDrive,
        getHubs,
        getHubsExtended,
        createHub,
        getPreference,
        setPreference,
        getAnalyticsId,
        getProjects,
        createProject,
        filesystemSearch,
        hubActivities,

        getDrivePreference,
        setDrivePreference,

        selfActivity,
        postCommentActivity,
        wikis,
        activities,
        pin,
        newPost,
        unpin,

        inviteToProject,
        selfProject,
        folderList,
        createFolder,

        selfFolder,
        deleteFolder,
        uploadedFileInfo,
        inviteToFolder,
        selfFile,
        deleteFile,
        getPublicLink,
        createPublicLink,
        updatePublicLink,
        deletePublicLink,

        viewablePackage,
        nextPage
    }

    /**
     * Null strings are dropped so the parser never sees them.
     */
    public NovaActions(String... actionsJsons) {
        mActionsJsons = new ArrayList<>();
        for (String actionsJson : actionsJsons) {
            if (actionsJson != null) {
                mActionsJsons.add(actionsJson);
            }
        }
    }

    public NovaActions(ArrayList<NovaSingleAction> actionsList) {
        mActions = actionsList;
    }

    /**
     * Being present is not enough: the found action also needs a non-empty name, method and href.
     */
    public static boolean isActionExistInJson(NovaActionsEnum action, NovaActions actions) {
        NovaActions.NovaSingleAction singleAction = actions.getActionByActionName(action);
        return singleAction != null && singleAction.isValid();
    }

    public NovaSingleAction getActionByActionName(NovaActionsEnum actionName) {
        return getActionByActionName(actionName, true);
    }

    /**
     * Returns the first action whose name equals the constant's name, compared case-sensitively,
     * or null when nothing matches or actionName is null.
     */
    public NovaSingleAction getActionByActionName(NovaActionsEnum actionName, boolean logErrorIfNull) {
        if (actionName != null && getActionsList() != null) {
            for (NovaSingleAction action : getActionsList()) {
                if (action.name.equals(actionName.toString()))
                    return action;
            }
            if (logErrorIfNull) {
                String tmp = ("There was a problem getting " + actionName + " from the actions array");
            }
        } else {
            if (logErrorIfNull) {
                String tmp = ("There was a problem getting " + actionName + " from the empty actions array");
            }
        }
        return null;
    }

    /**
     * Uses the same match rule as getActionByActionName but only reports presence; it keeps
     * scanning after a hit, which does not change the answer.
     */
    public boolean isActionAvailable(NovaActionsEnum actionName) {
        boolean available = false;
        if (actionName != null && getActionsList() != null) {
            for (NovaSingleAction action : getActionsList()) {
                if (action.name.equals(actionName.toString()))
                    available = true;
            }
        }
        return available;
    }

    public static class NovaSingleAction implements Serializable {

        public static final long serialVersionUID = 7443135313163063528L;

        @JsonProperty("method")
        public String method;

        /**
         * Filled from the JSON "rel" key and compared with NovaActionsEnum names.
         */
        @JsonProperty("rel")
        public String name;

        @JsonProperty("authenticationType")
        public String authType;

        /**
         * Holds the JSON "href" value, the route used by equals and validateAndInit.
         */
        @JsonProperty("href")
        public String rel;

        /**
         * Builds the copy by writing src to JSON and reading it back.
         */
        public static NovaSingleAction clone(NovaSingleAction src) {
            return NovaSingleAction.createFromJson(src.toRawJson());
        }

        public static NovaSingleAction createFromJson(String json) {
            return AppUtils.readValueSafe(json, NovaSingleAction.class);
        }

        private boolean isValid() {
            return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(method) && !TextUtils.isEmpty(rel);
        }

        private void removeStartingRouteSeparator() {
            rel = stripPrefix(rel, "/");
        }

        /**
         * Cuts at the first '?', so "files/list?page=2" gives "files/list". When there is no '?',
         * or it is the first character, the string is returned whole.
         */
        private String stripParams(String src) {
            if (src == null) return null;

            int paramsStart = src.indexOf('?');
            if (paramsStart <= 0)
                paramsStart = src.length();

            return src.substring(0, paramsStart);
        }

        /**
         * Removes the prefix once, compared case-insensitively, and returns null when either
         * argument is null.
         */
        private String stripPrefix(String src, String prefix) {
            if (src == null || prefix == null)
                return null;

            if (src.toLowerCase().startsWith(prefix.toLowerCase())) {
                return src.substring(prefix.length());
            } else {
                return src;
            }
        }

        /**
         * Overloads rather than overrides Object.equals. Both sides lose their query part and are
         * lowercased, the href also loses one leading '/', and the URL must end with the href. For
         * example, href "/files/Item?x=1" matches "api/v1/FILES/item?y=2" because
         * "api/v1/files/item" ends with "files/item".
         */
        public boolean equals(String url) {
            if (!isValid() || TextUtils.isEmpty(url))
                return false;

            final String params = "/";
            String target = stripParams(rel);
            target = stripPrefix(target, params);
            target = target.toLowerCase();

            String input = stripParams(url);
            input = input.toLowerCase();

            return input.endsWith(target);
        }

        public NovaAuthType getAuthTypeEnum() {
            return NovaAuthType.getAuthType(getAuthTypeString());
        }

        public String getAuthTypeString() {
            return authType;
        }

        public String toRawJson() {
            return AppUtils.toJson(this);
        }

        /**
         * When the action is invalid it returns false and leaves the href untouched; otherwise it
         * strips one leading '/', so "/hubs" becomes "hubs".
         */
        public boolean validateAndInit() {
            if (isValid()) {
                removeStartingRouteSeparator();
            } else {
                return false;
            }
            return true;
        }
    }
}
