package com.evrinex.helpers.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of entities
 *
 * @param <t> the entity type
 */
public class BaseApiEntitiesList<t extends BaseEntity> extends ArrayList<t> implements Serializable {

    /**
     * A fixed id keeps serialized lists readable as long as the class shape stays compatible.
     */
    public static final long serialVersionUID = 7599750340345469279L;


    /**
     * return an EntitiesList based on jsonContentString, typeRef is a TypeReference for the EntitiesList
     *
     * @param jsonContentString json content to parse
     * @param typeRef           type reference for desired list
     * @return built EntitiesList, or null if parsing failed
     */
    public static <t extends BaseEntity> BaseApiEntitiesList<t> jsonToEntitiesList(String jsonContentString, TypeReference<BaseApiEntitiesList<t>> typeRef) {
        BaseApiEntitiesList<t> entitiesList = null;
        // Null arguments make Jackson use its default factory and contexts. Unknown JSON
        // properties therefore still fail parsing, and this method then returns null.
        ObjectMapper mapper = new ObjectMapper(null, null, null);
        try {
            entitiesList = mapper.readValue(jsonContentString, typeRef);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entitiesList;
    }


    /**
     * The cursor must already be on a row: the current row is read before moving. An empty cursor
     * makes createFromCursor throw. The cursor is closed here, so the caller must not reuse it.
     */
    public static <T extends BaseEntity> ArrayList<T> fillFromCursor(Class<T> classToBuild, Cursor cursor) {
        ArrayList<T> result = new ArrayList<T>();
        do {
            result.add(BaseEntity.createFromCursor(classToBuild, cursor));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    /**
     * get last_update value of the first entity in contentVlue
     *
     * @param contentValue
     * @return value or -1 if not found
     */
    public static long getContentValueLastUpdate(ContentValues[] contentValue) {
        if (contentValue != null && contentValue.length > 0) {
            // A missing or non-numeric value makes Long.parseLong throw NumberFormatException.
            return Long.parseLong(contentValue[0].getAsString(BaseEntity.COLUMNS.LAST_UPDATE));
        }
        return -1;
    }

    public ContentValues[] toContentValues() {
        ContentValues[] values = new ContentValues[size()];
        // One timestamp for the whole batch, so every row gets the same last_update, which is what
        // getContentValueLastUpdate reads back from the first.
        long time = System.currentTimeMillis();
        int i = 0;
        for (t t : this) {
            values[i] = t.toContentValues(time);
            ++i;
        }
        return values;
    }

}
