/*
 * Turns entity contracts into SQLite schema. createTablesIfNotExists runs createTableIfNotExists
 * for each contract from getContracts, which reads the contract class's public fields by
 * reflection and builds one CREATE TABLE statement plus one CREATE INDEX per index group.
 * getContract and getPrimaryKeyColumns read the same annotations back to report a table's key
 * columns. onCreate builds the schema of a new database, and onUpgrade is left to subclasses,
 * which can rebuild from the current contracts with dropAllTableAndRecreate or
 * dropTablesAndRecreate at the cost of the stored rows.
 */
package app.core.data.storage.provider.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbForeignKey;
import com.evrinex.helpers.model.db.DbIndex;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.db.DbUniquekey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.interfaces.EntityFieldEnumInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.text.TextUtils;

/**
 * Opens a database whose tables are described by entity classes (the "contracts"): each public
 * field annotated with DbBinder is a column, DbPrimaryKey fields form the primary key (a row with
 * the same key replaces the stored one), DbUniquekey fields of one key name form a unique
 * constraint and DbIndex fields an index.
 */
public abstract class EntityDbHelper extends SQLiteOpenHelper {

    /**
     * Kept for subclasses; the superclass receives it too.
     */
    public final Context context;

    public EntityDbHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
        this.context = context;
    }

    /**
     * One instance of each entity whose table this database holds.
     */
    public abstract ArrayList<BaseEntity> getContracts();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created, so later
        // schema changes have to go through onUpgrade.
        createTablesIfNotExists(db);
    }

    @Override
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void createTablesIfNotExists(SQLiteDatabase db) {
        for (BaseEntity contract : getContracts()) {
            createTableIfNotExists(db, contract);
        }
    }

    public void dropTablesAndRecreate(SQLiteDatabase db, List<BaseEntity> contracts) {
        for (BaseEntity contract : contracts) {
            // CREATE TABLE IF NOT EXISTS would keep an existing table's old columns, so every
            // table is dropped first, and all drops happen before any create.
            db.execSQL("DROP TABLE IF EXISTS " + contract.tableName());
        }
        for (BaseEntity contract : contracts) {
            createTableIfNotExists(db, contract);
        }
    }

    public void dropAllTableAndRecreate(SQLiteDatabase db) {
        dropTablesAndRecreate(db, getContracts());
    }

    /**
     * The contract whose table has the given name, or null.
     */
    public BaseEntity getContract(String tableName) {
        // getContracts is called anew for every lookup.
        for (BaseEntity contract : getContracts()) {
            if (contract.tableName().equals(tableName)) {
                return contract;
            }
        }
        return null;
    }

    /**
     * The primary key columns of the table, in field order; empty when it has none.
     */
    public List<String> getPrimaryKeyColumns(String tableName) {
        List<String> keys = new ArrayList<>();
        BaseEntity contract = getContract(tableName);
        if (contract != null) {
            // getFields sees public fields only, inherited ones included; a field without DbBinder
            // is ignored even when it carries DbPrimaryKey.
            for (Field field : contract.getClass().getFields()) {
                DbBinder binder = field.getAnnotation(DbBinder.class);
                if (binder != null && field.isAnnotationPresent(DbPrimaryKey.class)) {
                    String column = columnName(field, binder);
                    if (!keys.contains(column)) {
                        keys.add(column);
                    }
                }
            }
        }
        return keys;
    }

    public void createTableIfNotExists(SQLiteDatabase db, BaseEntity contract) {
        String table = contract.tableName();
        Map<String, String> columns = new LinkedHashMap<>();
        List<String> primaryKeys = new ArrayList<>();
        Map<String, List<String>> uniqueKeys = new LinkedHashMap<>();
        Map<String, List<String>> indexes = new LinkedHashMap<>();

        // Example: contract table "items" with String id (DbPrimaryKey, not nullable), nullable
        // String name and nullable int count (DbIndex with no name) gives "CREATE TABLE IF NOT
        // EXISTS items (id TEXT NOT NULL, name TEXT, count INTEGER, PRIMARY KEY (id) ON CONFLICT
        // REPLACE)" and then "CREATE INDEX IF NOT EXISTS items_count_index ON items (count)".
        for (Field field : contract.getClass().getFields()) {
            DbBinder binder = field.getAnnotation(DbBinder.class);
            if (binder == null) {
                continue;
            }
            String column = columnName(field, binder);
            // SQLite column names ignore case, so a name bound twice is created once.
            String key = column.toLowerCase(Locale.US);
            if (columns.containsKey(key)) {
                // The later field is skipped entirely, so its key, unique and index annotations
                // are ignored as well.
                continue;
            }
            StringBuilder definition = new StringBuilder(column).append(' ').append(sqlType(field.getType()));
            if (!binder.isNullable()) {
                definition.append(" NOT NULL");
            }
            DbForeignKey foreignKey = field.getAnnotation(DbForeignKey.class);
            // A reference is added only when both the referenced table and column are named.
            if (foreignKey != null && !TextUtils.isEmpty(foreignKey.dbTableName()) && !TextUtils.isEmpty(foreignKey.dbColumnName())) {
                definition.append(" REFERENCES ").append(foreignKey.dbTableName()).append('(').append(foreignKey.dbColumnName()).append(')');
            }
            columns.put(key, definition.toString());

            if (field.isAnnotationPresent(DbPrimaryKey.class)) {
                primaryKeys.add(column);
            }
            DbUniquekey unique = field.getAnnotation(DbUniquekey.class);
            if (unique != null) {
                // Fields sharing one uniqueKey name form a single composite unique constraint.
                addToGroup(uniqueKeys, unique.uniqueKey(), column);
            }
            DbIndex index = field.getAnnotation(DbIndex.class);
            if (index != null) {
                // Without a name, each indexed column gets its own index "<table>_<column>_index";
                // fields that give the same name share one composite index.
                String indexName = TextUtils.isEmpty(index.dbIndexName()) ? table + "_" + column + "_index" : index.dbIndexName();
                addToGroup(indexes, indexName, column);
            }
        }

        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        sql.append(TextUtils.join(", ", columns.values()));
        if (!primaryKeys.isEmpty()) {
            // ON CONFLICT REPLACE makes a plain insert of a row with an existing key replace the
            // stored row instead of failing.
            sql.append(", PRIMARY KEY (").append(TextUtils.join(", ", primaryKeys)).append(") ON CONFLICT REPLACE");
        }
        for (List<String> uniqueColumns : uniqueKeys.values()) {
            sql.append(", UNIQUE (").append(TextUtils.join(", ", uniqueColumns)).append(") ON CONFLICT REPLACE");
        }
        sql.append(")");
        db.execSQL(sql.toString());

        for (Map.Entry<String, List<String>> index : indexes.entrySet()) {
            // Indexes are created after the table, which has to exist first.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + index.getKey() + " ON " + table + " (" + TextUtils.join(", ", index.getValue()) + ")");
        }
    }

    public static String columnName(Field field, DbBinder binder) {
        // An empty dbName makes the Java field name the column name.
        return TextUtils.isEmpty(binder.dbName()) ? field.getName() : binder.dbName();
    }

    public static String sqlType(Class<?> type) {
        if (type.equals(String.class)) {
            return "TEXT";
        }
        if (type.equals(boolean.class) || type.equals(Boolean.class)
                || type.equals(int.class) || type.equals(Integer.class)
                || type.equals(long.class) || type.equals(Long.class)
                || EntityFieldEnumInterface.class.isAssignableFrom(type)) {
            // Booleans and enum fields implementing EntityFieldEnumInterface are stored as
            // integers too.
            return "INTEGER";
        }
        if (type.equals(float.class) || type.equals(Float.class)
                || type.equals(double.class) || type.equals(Double.class)) {
            return "REAL";
        }
        // Any other type, for example a Date or an array, is declared TEXT.
        return "TEXT";
    }

    /**
     * Groups keep insertion order through the LinkedHashMap, and the columns in a group keep the
     * order their fields were read in.
     */
    private static void addToGroup(Map<String, List<String>> groups, String name, String column) {
        List<String> group = groups.get(name);
        if (group == null) {
            group = new ArrayList<>();
            groups.put(name, group);
        }
        group.add(column);
    }
}
