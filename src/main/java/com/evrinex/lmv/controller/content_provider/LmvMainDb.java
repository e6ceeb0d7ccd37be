/*
 * Opens the SQLite database that holds the three entity tables and migrates its schema on upgrade.
 * getContracts returns the entity instances for the part, part-JSON and layer tables, building the
 * list once and caching it. onUpgrade first runs createTablesIfNotExists, then applies
 * version-gated steps in order: add a column, drop and recreate the part table, drop and recreate
 * the part-JSON table.
 */
package com.evrinex.lmv.controller.content_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.model.LmvLayerEntity;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.model.PartJson;

import app.account.AppHelper;
import app.util.Log;
import app.core.data.storage.provider.base.EntityDbHelper;

import java.util.ArrayList;

public class LmvMainDb extends EntityDbHelper {
    public final static int Next_Version = 99999999;

    public final static int VERSION_1_2 = 1203016;

    public final static int VERSION_2_3 = 2309999;

    public final static int VERSION_2_4 = 2409999;

    public final static int VERSION_2_5 = 2509999;

    public final static int VERSION_2_9 = 2900003;

    /**
     * Cache for getContracts, null until its first call; it is public, so code elsewhere can
     * replace the list.
     */
    public ArrayList<BaseEntity> mContracts;

    public LmvMainDb(Context context, String databaseName, int version) {
        super(context, databaseName, version);
    }

    @Override
    public ArrayList<BaseEntity> getContracts() {
        if (mContracts == null) {
            mContracts = new ArrayList<>();
            mContracts.add(new LmvPartEntity());
            mContracts.add(new PartJson());
            mContracts.add(new LmvLayerEntity());
        }
        return mContracts;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.log("onUpgrade with getDbVersionCode ", oldVersion, " to ", newVersion);

        // Downgrades and same-version opens skip every step below.
        if (newVersion > oldVersion) {
            createTablesIfNotExists(db);
            // Checks are cumulative, not exclusive: an old version of 1203016 passes this test and
            // the next, so the added column is dropped with the table right after.
            if (oldVersion <= VERSION_1_2) {
                AppHelper.addColumnIfMissing(db, "LmvPartEntity", "properties", "TEXT");
            }
            if (oldVersion <= VERSION_2_3) {
                // Discards every stored part row; createTablesIfNotExists then rebuilds the table,
                // so the table ends up empty.
                db.execSQL("DROP TABLE IF EXISTS LmvPartEntity");
                createTablesIfNotExists(db);
            }

            // Strict less-than, so a database already at 2900003 keeps its PartJson rows, while
            // one at 2509999 loses them.
            if (oldVersion < VERSION_2_9) {
                Log.log("Updating Database from version ", oldVersion, " to version ", VERSION_2_9);
                db.execSQL("DROP TABLE IF EXISTS " + PartJson.TABLE_NAME);
                createTablesIfNotExists(db);
            }
        }
    }
}
