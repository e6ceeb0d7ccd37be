/*
 * Parses a JSON array of objects with an integer "type" and a boolean "value" into permission
 * entries, and answers whether a given permission is allowed, with false as the default. Type
 * codes map to enum constants by their numeric value.
 */
package com.evrinex.sdk.model.entities;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovaPermissions implements Serializable {
    public ArrayList<NovaSinglePermission> mPermissions;

    public static ObjectMapper sJsonMapper;

    /**
     * A null argument leaves mPermissions null, so every check returns false. A parse error stops
     * at the bad element but keeps the entries already read.
     */
    public NovaPermissions(String permissionsJson) {
        if (permissionsJson == null) return;
        mPermissions = new ArrayList<>();

        try {
            JSONArray jsonArr = new JSONArray(permissionsJson);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject permissionJson = jsonArr.getJSONObject(i);
                mPermissions.add(new NovaSinglePermission(permissionJson.getInt(NovaSinglePermission.TYPE), permissionJson.getBoolean(NovaSinglePermission.VALUE)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public enum NovaPermissionsEnum {
        like (0),
        downloadFile (1),
        postComments(2),
        viewLikes(3),
        viewComments(4);

        public final int mEnumValue;

        NovaPermissionsEnum(int enumValue) {
            mEnumValue = enumValue;
        }

        public int getPermissionValue() {
            return mEnumValue;
        }

        /**
         * Linear search by code; an unknown code such as 7 gives null.
         */
        public static NovaPermissionsEnum findByValue(int value) {
            for (NovaPermissionsEnum permission : NovaPermissionsEnum.values()) {
                if (permission.getPermissionValue() == value) {
                    return permission;
                }
            }

            return null;
        }
    }

    /**
     * For [{"type":0,"value":true},{"type":0,"value":false}] like is not allowed. Entries with
     * unknown codes are skipped, and no match gives false.
     */
    public boolean isPermissionAllowed(NovaPermissionsEnum permissionEnum) {
        boolean allowed = false;
        if (permissionEnum == null || mPermissions == null) return allowed;

        // the last matching entry wins
        for (NovaSinglePermission permission : mPermissions) {
            if (permission.permission != null && permission.permission.getPermissionValue() == permissionEnum.getPermissionValue())
                allowed = permission.permissionAllowed;
        }
        return allowed;
    }

    public static class NovaSinglePermission implements Serializable {
        public static final String TYPE = "type";
        public static final String VALUE = "value";

        public NovaPermissionsEnum permission;
        public boolean permissionAllowed;

        /**
         * An unknown type code stores a null permission, which lookups ignore.
         */
        public NovaSinglePermission(int permissionType, boolean value) {
            permission = NovaPermissionsEnum.findByValue(permissionType);
            permissionAllowed = value;
        }
    }
}
