/*
 * Holds server messages as a raw list and, after update, as a map that merges entries sharing a
 * code and refreshes each merged entry against a preference store. The type filters and text
 * builders read the merged map, so update must run on a non-null raw list before getCount,
 * getMessages or getAllMessageString. The isErrorExist, isWarningExist and isAnyTypeMessageExist
 * checks read the raw list and work before update.
 */
package com.evrinex.sdk.model.entities;

import app.prefs.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ModelMessageList implements Serializable {
    public static final String TAG = "ModelMessageList";
    public static final long serialVersionUID = 3703332586933989790L;

    /**
     * Keyed by message code and built only by update, so it stays null until then; its value order
     * follows HashMap iteration, not arrival order.
     */
    public HashMap<String, ModelMessageEntity> mParsedMessagesList;

    @Deprecated
    public ArrayList<ModelMessageEntity> mMessagesList;

    public ModelMessageList(ArrayList<ModelMessageEntity> messages) {
        mMessagesList = messages;
    }

    /**
     * Returns a new list, which is empty while update has not yet built the map.
     */
    private ArrayList<ModelMessageEntity> getMessageByType(ModelMessageEntity.Type type) {
        ArrayList<ModelMessageEntity> resultList = new ArrayList<ModelMessageEntity>();

        if (mParsedMessagesList != null) {
            for (ModelMessageEntity message : mParsedMessagesList.values()) {
                if (message.getType() == type)
                    resultList.add(message);
            }
        }

        return resultList;
    }

    /**
     * A null type means every merged message. Each entry is followed by a blank line, so for
     * errors E1 and E2 the raw text is "E1\n\nE2\n\n" and the public callers trim the end.
     */
    private String getMessageStringByType(ModelMessageEntity.Type type) {
        Collection<ModelMessageEntity> messages = mParsedMessagesList.values();

        if (type != null) {
            messages = getMessageByType(type);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (ModelMessageEntity message : messages) {
            stringBuilder.append(message.getMessages() + "\n\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Scans the unmerged list, so no update is needed first.
     */
    private boolean isMessageExistByType(ModelMessageEntity.Type type) {
        if (mMessagesList != null) {
            for (ModelMessageEntity message : mMessagesList) {
                if (message.getType() == type)
                    return true;
            }
        }
        return false;
    }

    public String getAllMessageString() {
        return getMessageStringByType(null);
    }

    public int getCount() {
        return mParsedMessagesList.values().size();
    }

    public ArrayList<ModelMessageEntity> getErrors() {
        return getMessageByType(ModelMessageEntity.Type.Error);
    }

    /**
     * Errors come before warnings and only the outer ends are trimmed, so error "E" and warning
     * "W" give "E\n\nW".
     */
    public String getErrorsAndWarningsStrings() {
        return (getMessageStringByType(ModelMessageEntity.Type.Error) + getMessageStringByType(ModelMessageEntity.Type.Warning)).trim();
    }

    public String getErrorsStrings() {
        return getMessageStringByType(ModelMessageEntity.Type.Error).trim();
    }

    public Collection<ModelMessageEntity> getMessages() {
        return mParsedMessagesList.values();
    }

    public ArrayList<ModelMessageEntity> getWarnings() {
        return getMessageByType(ModelMessageEntity.Type.Warning);
    }

    public String getWarningsStrings() {
        return getMessageStringByType(ModelMessageEntity.Type.Warning).trim();
    }

    public boolean isAnyTypeMessageExist() {
        return mMessagesList != null && mMessagesList.size() > 0;
    }

    public boolean isErrorExist() {
        return isMessageExistByType(ModelMessageEntity.Type.Error);
    }

    public boolean isWarningExist() {
        return isMessageExistByType(ModelMessageEntity.Type.Warning);
    }

    /**
     * Does nothing when the raw list is null, leaving any earlier map in place. For codes A, B, A
     * the map gets two entries, and the first A entity absorbs the second through appendEntity,
     * which changes that object in the raw list too.
     */
    public void update(PreferenceStore preferenceStore) {
        if (mMessagesList != null) {
            mParsedMessagesList = new HashMap<String, ModelMessageEntity>();

            // merge messages with the same code into one
            for (ModelMessageEntity message : mMessagesList) {
                if (mParsedMessagesList.containsKey(message.code)) {
                    mParsedMessagesList.get(message.code).appendEntity(message);
                } else {
                    mParsedMessagesList.put(message.code, message);
                }
            }

            // The refresh runs after merging, so each combined entity is updated once with its
            // full content.
            for (ModelMessageEntity message : mParsedMessagesList.values()) {
                if (message != null) {
                    message.updateEntity(preferenceStore);
                }
            }
        }
    }
}
