package com.evrinex.helpers.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.interfaces.EntityFieldEnumInterface;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.download.AppUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for entities mapped between cursor rows and ContentValues by reflection over public fields
 * annotated with DbBinder.
 */
public abstract class BaseEntity implements Serializable{

    public static final String ID = BaseColumns._ID;
    /**
     * Static per-class cache of bound fields, filled lazily by createFromCursor and shared by
     * every caller.
     */
    public static HashMap<Class, ArrayList<FieldToHandle>> fieldsOfClasses = new HashMap<Class, ArrayList<FieldToHandle>>();

    /**
     * Public and DbBinder-bound, so this field takes part in every cursor read and ContentValues
     * write.
     */
    @DbBinder(dbName = COLUMNS.LAST_UPDATE)
    public long last_update;

    /**
     * get the name of the db table of this entity
     *
     * @return table name
     */

    public abstract String tableName();

    /**
     * get the contentUri for the info in the base
     *
     * @return content uri
     */
    public abstract Uri contentUri();


    /**
     * will be called after this entity is initiated from a cursor and all of the fields are set
     */
    public void OnInitiatingFromCursor() {
       //override in subclass
    }

    /**
     * Created on first use by an entity initiated fully from JSON. It ignores JSON properties the
     * entity does not declare.
     */
    public static ObjectMapper sJsonMapper;

    /**
     * Build and fill an entity from a cursor. The entity will be build with all the fields that has <code>DbBinder</code> annotation.
     * <p/>
     * The fields that are {@link BaseEntity} (without <code>DbBinder</code>) are built from the same cursor as well.
     * <p/>
     * The order that the fields appear in the cursor is insignificant.
     * <p/>
     * <code>EntityParseSkipThis</code> - will cause the cursor to disregard a certain field.
     * <p/>
     * <code>EntityParseThisJsonField</code> - will cause the create from cursor to treat the field as a json to be parsed to this object.
     * <p/>
     * <code>EntityInitFullyFromJsonFieldInCursor</code>  - annotates the that the json to be parsed should be for the entire object.
     * <p/>
     * <p/>
     * will throw {@link IllegalArgumentException} if the Cursor is null or empty. Other errors are printed and the object built so far (or null) is returned.
     *
     * @param classType the requested type you want to "build" from the cursor. make sure you added all of the {@link DbBinder} annotation where needed
     * @param cursor    the cursor to parse
     * @param <T>       the requested type
     * @return the built type
     */
    public static <T> T createFromCursor(Class<T> classType, Cursor cursor) {
        // The cursor is not moved here, so the caller must position it on a row first.
        if (cursor == null || cursor.getCount() <= 0) {
            throw new IllegalArgumentException("You are trying to create an entity from a cursor that wasn't initiated. Are you sure you called 'moveToFirst?'");
        }
        T o = null;
        try {
            // For abstract types, the Jackson type property column picks the concrete subtype by
            // name. With no match, newInstance on the abstract class throws, which is caught, and
            // null is returned.
            if (Modifier.isAbstract(classType.getModifiers())) {
                JsonTypeInfo annotation = classType.getAnnotation(JsonTypeInfo.class);
                JsonSubTypes subTypes = classType.getAnnotation(JsonSubTypes.class);
                if (annotation != null && subTypes != null) {
                    String s = cursor.getString(cursor.getColumnIndex(annotation.property()));
                    JsonSubTypes.Type[] value = subTypes.value();
                    for (JsonSubTypes.Type type : value) {
                        if (type.name().equals(s)) {
                            o = (T) type.value().newInstance();
                            break;
                        }
                    }
                }
            }
            if (o == null) {
                o = classType.newInstance();
            }

            // Keyed by the concrete class, so each subtype gets its own field list.
            ArrayList<FieldToHandle> fieldsToHandle = fieldsOfClasses.get(o.getClass());
            if (fieldsToHandle == null) {
                //we need to gather all of the fields

                Field[] fields = o.getClass().getFields();
                fieldsToHandle = new ArrayList<FieldToHandle>();
                for (Field field : fields) {
                    DbBinder annotation = field.getAnnotation(DbBinder.class);

                    if (annotation != null) {
                        //if there is a databinder - add it
                        String dbName = TextUtils.isEmpty(annotation.dbName()) ? field.getName() : annotation.dbName();
                        fieldsToHandle.add(new FieldToHandle(field, dbName));
                    } else {
                        //if the object is base entity - but wasn't set as skip this enitity - give it a shot (no dbName -> cantains more than 1 column in the db)
                        if (BaseEntity.class.isAssignableFrom(field.getType()) && !field.isAnnotationPresent(EntityParseSkipThis.class)) {
                            // A null dbName marks a nested entity built from the same row.
                            fieldsToHandle.add(new FieldToHandle(field, null));
                        }
                    }
                }
                fieldsOfClasses.put(o.getClass(), fieldsToHandle);
            }
            /**
             * if we load all objects from cursor the additional field might only be preparing the ground for the entity to initiate fully from json in cursor
             */
            if (o.getClass().isAnnotationPresent(EntityInitFullyFromJsonFieldInCursor.class)) {
                if (sJsonMapper == null) {
                    sJsonMapper = new ObjectMapper(null, null, null);
                    //ignore json properties the entity doesn't declare
                    sJsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                }

                //get the object. we've set the fieldHandle already
                Field[] fields = o.getClass().getFields();
                for (Field field : fields) {
                    EntityParseThisJsonField annotation = field.getAnnotation(EntityParseThisJsonField.class);
                    if (annotation == null) {
                        continue;
                    }
                    // The JSON column name comes from the field's DbBinder, so that annotation is
                    // required too. Only the first annotated field is used.
                    field.set(o, cursor.getString(cursor.getColumnIndex(field.getAnnotation(DbBinder.class).dbName())));
                    String json = (String) field.get(o);
                    //if this field is annotated - instead of initiating from the cursor each time - we will attempt to parse this field as a json.
                    o = sJsonMapper.readValue(json, classType);
                    break;
                }
            }
            // The hash serves as cursor identity, so repeated rows of one cursor reuse the cached
            // column index instead of looking it up again.
            int hashCode = cursor.hashCode();
            for (FieldToHandle field : fieldsToHandle) {
                Field reflectionField = field.field;
                Class<?> fieldClass = reflectionField.getType();
                int fieldIndex;
                Object value;
                if (field.dbName == null) {
                    //well, we can't request this field from the cursor (probably because it's a baseentity itself. this is where we give it a shot)
                    if (fieldClass.equals(classType)) {
                        // A nested field of the requested type is skipped to avoid endless
                        // recursion.
                        continue;
                    }
                    value = createFromCursor(fieldClass, cursor);

                } else {
                    if (field.lastCursorHashId == hashCode) {
                        fieldIndex = field.lastCursorIndexLocation;
                    } else {
                        fieldIndex = cursor.getColumnIndex(field.dbName);
                        //update for future use for the specific cursor
                        field.lastCursorHashId = hashCode;
                        field.lastCursorIndexLocation = fieldIndex;
                    }
                    // Columns absent from the cursor leave the field at its default.
                    if (fieldIndex == -1) {
                        continue;
                    }

                    if (fieldClass.equals(boolean.class) || fieldClass.equals(Boolean.class)) {

                        //when parsing a boolean, we check the int value of it. onl if it's 1, we'll set the boolean to true.
                        value = cursor.getInt(fieldIndex) == 1;

                    } else if (fieldClass.equals(String.class)) {

                        value = cursor.getString(fieldIndex);

                    } else if (fieldClass.equals(int.class) || fieldClass.equals(Integer.class)) {

                        value = cursor.getInt(fieldIndex);

                    } else if (fieldClass.equals(float.class) || fieldClass.equals(Float.class)) {

                        value = cursor.getFloat(fieldIndex);

                    } else if (fieldClass.equals(long.class) || fieldClass.equals(Long.class)) {

                        value = cursor.getLong(fieldIndex);

                    } else if (EntityFieldEnumInterface.class.isAssignableFrom(fieldClass)) {

                        // The enum field type needs a public no-argument constructor. Its instance
                        // converts the stored int.
                        value = ((EntityFieldEnumInterface) (fieldClass.newInstance())).toEnum(cursor.getInt(fieldIndex));

                    } else {
                        continue;
                    }
                }
                reflectionField.set(o, value);
            }
            ((BaseEntity) o).OnInitiatingFromCursor();


        } catch (Exception e) {
            // Any reflection or parse failure is printed, and the object built so far, or null, is
            // returned.
            e.printStackTrace();
        }
        return o;
    }

    public static class COLUMNS {
        public static final String LAST_UPDATE = "last_update";
    }

    /**
     * Holds one bound field plus the column index last found for a cursor hash. It is shared
     * through the static cache.
     */
    public static class FieldToHandle {
        public Field field;
        public String dbName;
        public int lastCursorHashId;
        public int lastCursorIndexLocation;

        private FieldToHandle(Field field, String dbName) {
            this.field = field;
            this.dbName = dbName;
        }
    }


    public static class UpdateEntityHandler extends AsyncQueryHandler {

        public UpdateEntityHandler(ContentResolver cr) {
            super(cr);
        }

    }

    /**
     * creates a content uri for the given path under the given authority
     *
     * @param uriFileNameExtension the path to append
     * @param authority            the content authority
     * @return Content Uri
     */
    public static Uri formUri(String uriFileNameExtension, String authority) {
        String str = String.format("content://" + authority + "/%s", uriFileNameExtension);
        return Uri.parse(str);
    }


    public ContentValues toContentValues() {
        ContentValues returnValue = new ContentValues();
        try {
            // The inherited last_update field is also DbBinder-bound, so the loop below replaces
            // this value with the field's own.
            returnValue.put(COLUMNS.LAST_UPDATE, System.currentTimeMillis());
            for (Field field : this.getClass().getFields()) {
                DbBinder annotation = field.getAnnotation(DbBinder.class);
                if (annotation != null) {

                    String fieldName = annotation.dbName();
                    if (TextUtils.isEmpty(fieldName)) {
                        fieldName = field.getName();
                    }
                    if (field.getType().equals(boolean.class) || field.getType().equals(Boolean.class)) {
                        // Null counts as false. Booleans are stored as 1 or 0, matching
                        // createFromCursor, which reads only 1 as true.
                        returnValue.put(fieldName, field.get(this) != null && (Boolean) field.get(this) ? 1 : 0);
                    } else if (field.getType().equals(String.class)) {
                        returnValue.put(fieldName, (String) field.get(this));

                    } else if (field.getType().equals(int.class) || field.getType().equals(Integer.class)) {
                        returnValue.put(fieldName, (Integer) field.get(this));
                    } else if (field.getType().equals(float.class) || field.getType().equals(Float.class)) {
                        returnValue.put(fieldName, (Float) field.get(this));
                    } else if (field.getType().equals(long.class) || field.getType().equals(Long.class)) {
                        returnValue.put(fieldName, (Long) field.get(this));
                    } else if (EntityFieldEnumInterface.class.isAssignableFrom(field.getType())) {
                        // A null enum value is stored as null, like other null field values.
                        Object enumValue = field.get(this);
                        if (enumValue == null) {
                            returnValue.putNull(fieldName);
                        } else {
                            returnValue.put(fieldName, (Integer) ((EntityFieldEnumInterface) enumValue).getValue(enumValue));
                        }
                    } else {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public ContentValues toContentValues(long lastUpdate) {
        ContentValues returnValue = toContentValues();
        // Written after the field pass, so this value always wins over the field's last_update.
        returnValue.put(COLUMNS.LAST_UPDATE, lastUpdate);
        return returnValue;
    }

    /**
     * query a certain contentUri to retrieve a specfic item by its id.
     *
     * @return the entity, or null if no row was found
     */
    public static <T> T queryEntityById(Class<T> classType, Uri uri, ContentResolver cr, String id) {
        Cursor cursor = null;
        T returnValue = null;
        try {
            // Matches on the _ID column. Only the first row is used.
            cursor = cr.query(uri, null, BaseEntity.ID + " =? ", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {

               returnValue = createFromCursor(classType, cursor);
            }
        } finally {
            // Runs even when the query or the build throws.
            AppUtils.closeCursor(cursor);
        }
        return returnValue;
    }
}
