/*
 * Maps a storage source to the text sent to analytics: the enum constant's name, or a string
 * resource when there is no source.
 */
package shared.storage;

import android.content.Context;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.StorageEntity;

/**
 * Names of the storage sources as analytics reports them.
 */
public class EntitySourceNames {

    /**
     * The source's name, or the N/A value when the file has no source.
     */
    public static String getName(Context context, StorageEntity.EntitySource source) {
        if (source == null) {
            return context.getString(R.string.analytics_value_extension_na);
        }
        return source.name();
    }
}
