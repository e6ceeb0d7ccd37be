/*
 * Adds a non-null string primary key, stored in the "_id" column, to the hub entity base that the
 * model subclasses share.
 */
package com.evrinex.sdk.model.entities;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

import java.io.Serializable;

public abstract class BaseNovaModel extends BaseHubEntity implements Serializable {

    public static final long serialVersionUID = 6877507131561330907L;

    public static class COLUMNS extends BaseHubEntity.COLUMNS {
        public static final String ID = "_id";
    }

    @DbBinder(dbName = COLUMNS.ID, isNullable = false)
    @DbPrimaryKey
    public String id;

}
