/*
 * Binds a FolderEntity to a folder cell holder. It sets the name, the owner and date text, the
 * sync-state text, the thumbnail size and default icon, the card and info click handlers, and
 * finally the owner's visibility. A local flag, hideOwnerExtInfo, is set along the way and decides
 * at the end whether the owner text is hidden. Subclasses supply the layout id and may override
 * isThumbnailAllowed. They set showInfo after this constructor has set it to true.
 */
package app.storage.browser;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import app.analytics.FileTypeUtils;
import app.account.AppHelper;
import app.download.AppUtils;
import app.download.analytics.Analytics;
import app.home.ui.HomeBus;
import app.ui.list.binding.ItemDefinition;

import java.util.Map;

public abstract class FolderCell extends FileTypeUtils
    implements ItemDefinition<FolderEntity, app.cells.FolderCell>
{

    /**
     * Receives the entity that was bound when the card was tapped.
     */
    public interface OnFolderClickListener
    {
        void onFolderClick( final FolderEntity folderEntity );
    }

    /**
     * Read at the end of every bind, so a change takes effect on the next bind.
     */
    public boolean showInfo;
    /**
     * Read when a click happens, not at bind time, so a null listener makes card taps do nothing.
     */
    public OnFolderClickListener clickListener;
    @Override
    public void bind(final View view, final Context context, Cursor cursor,
                         final FolderEntity entity,
                         final app.cells.FolderCell holder )
    {
        // Wiki folders show a fixed localized label instead of the entity's name.
        if ( StorageEntity.STORAGE_TYPE_WIKI == entity.type )
        {
            holder.name.setText( context.getString( R.string.activity_type_wiki ));
        }
        else
        {
            holder.name.setText(entity.name);
        }

        boolean hideOwnerExtInfo;
        // For the Buzzsaw main site, the date view is filled later by an async lookup of the
        // external storage's user name. The owner text is marked to be hidden.
        if (entity.isBuzzsawMainSite())
        {
            ExternalStorageHelper.OnStorageDetailsFound listener =
                new ExternalStorageHelper.OnStorageDetailsFound() {
                    // Runs whenever the lookup finishes, writing into the holder captured at bind
                    // time. It shows the user name if one exists; otherwise it hides the date
                    // view.
                    @Override
                    public void userStorageDetailsFound(ExternalStorageEntity externalStorageEntity) {
                        if (externalStorageEntity != null
                            && !TextUtils.isEmpty(externalStorageEntity.userName ))
                        {
                            holder.date.setText(externalStorageEntity.userName);
                            AppUtils.showView( holder.date );
                        }
                        else
                        {
                            AppUtils.hideView( holder.date );
                        }
                    }
                };

            ExternalStorageHelper.getExternalStorageDetailsAsync(context.getContentResolver(),
                entity.externalSite, listener );

            hideOwnerExtInfo = true;
        }
        else
        {
            // Outside the main site, the date view is always hidden. The owner view shows a
            // relative time when lastModified is positive, or an empty string when it is zero or
            // negative.
            if (entity.getLastModified() > 0)
            {
                AppUtils.hideView( holder.date );
                holder.owner.setText( AppHelper.formatRelativeDate(
                    context, entity.getLastModified(), true ));
            }
            else
            {
                AppUtils.hideView( holder.date );
                holder.owner.setText("");
            }
            hideOwnerExtInfo = false;
        }

        //Sync status
        if ( entity.isSyncing )
        {
            // Only a delete in progress shows the processing text and hides the owner. A sync of
            // any other type leaves extInfo as it was.
            if ( entity.syncingType == StorageEntity.SyncType.delete.code )
            {
                holder.extInfo.setText( R.string.delete_content_storage_processing );
                holder.extInfo.setVisibility( View.VISIBLE );
                hideOwnerExtInfo = true;
            }
        }
        else
        {
            // The main site keeps the hidden-owner setting from above. Any other folder shows the
            // owner again once it is not syncing.
            if (!entity.isBuzzsawMainSite())
            {
                hideOwnerExtInfo = false;
            }
            holder.extInfo.setVisibility( View.GONE );
        }

        // When allowed, the thumbnail is made a fixed square of mydata_list_folder_size pixels,
        // with no padding and CENTER_INSIDE scaling. Otherwise it is only made visible.
        if (isThumbnailAllowed(context))
        {
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            int thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.mydata_list_folder_size);

            holder.thumbnail.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            layoutParams.height = thumbnailSize;
            layoutParams.width = thumbnailSize;
            holder.thumbnail.setPadding(0, 0, 0, 0);
            holder.thumbnail.setLayoutParams(layoutParams);
        }
        else
        {
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        final int defaultDrawable;
        // Chooses the icon. A wiki folder gets the wiki icon. A Buzzsaw folder directly under the
        // root id gets the Buzzsaw folder icon. A Buzzsaw project elsewhere gets the shared folder
        // icon. A Nitrogen folder under the root id gets the driver icon. Everything else gets the
        // generic folder icon.
        if ( StorageEntity.STORAGE_TYPE_WIKI == entity.type )
        {
            defaultDrawable = R.drawable.filebrowser_folder_thumb_wiki;
        }
        else
        {
            if ( StorageEntity.EntitySource.Buzzsaw.equals( entity.entitySource ) )
            {
                if ( "A360_Android_root_storage_ID".equals( entity.parent ))
                {
                    defaultDrawable = R.drawable.data_main_thumbnail_bazzsaw_folder;
                }
                else
                {
                    if ( entity.type == StorageEntity.STORAGE_TYPE_PROJECT )
                    {
                        defaultDrawable = R.drawable.data_main_thumbnail_shared_folder;
                    }
                    else
                    {
                        defaultDrawable = ( StorageEntity.EntitySource.Nitrogen.equals( entity.entitySource )
                                && "A360_Android_root_storage_ID".equals( entity.parent ) ) ?
                                R.drawable.filebrowser_folder_thumb_driver :
                                R.drawable.data_grid_thumbnail_folder;
                    }
                }
            }
            else
                defaultDrawable = ( StorageEntity.EntitySource.Nitrogen.equals( entity.entitySource ) &&
                                        "A360_Android_root_storage_ID".equals( entity.parent ) ) ?
                                      R.drawable.filebrowser_folder_thumb_driver :
                                      R.drawable.data_grid_thumbnail_folder;
        }

        holder.thumbnail.setImageResource( defaultDrawable );

        // A syncing folder shows the overlay, and a delete in progress also clears the card's
        // click listener. A non-delete sync leaves the listener as it is.
        if (entity.isSyncing)
        {
            holder.overlay.setVisibility( View.VISIBLE );
            if (entity.syncingType == StorageEntity.SyncType.delete.code)
            {
                holder.cardContainer.setOnClickListener( null );
            }
        }
        else
        {
            holder.overlay.setVisibility( View.GONE );
            holder.cardContainer.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                    {
                        clickListener.onFolderClick(entity);
                    }
                }
            } );
        }

        // The info button appears only for a folder that is not syncing, whose id is not the
        // sample_designs string and that is not a wiki.
        if ( !entity.isSyncing &&
            !entity.id.equals( context.getString(R.string.sample_designs) ) &&
            StorageEntity.STORAGE_TYPE_WIKI != entity.type )
        {
            holder.cardInfo.setVisibility( View.VISIBLE );
            holder.cardInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Logs a data-info analytics event tagged as a folder. Its view mode is tiles
                    // or list, taken from the grid preference. It then asks the home screen,
                    // through HomeBus, to open the folder's info panel.
                    Map<String, String> bag = new android.support.v4.util.ArrayMap<String, String>();
                    bag.put(context.getString(R.string.analytics_key_type),
                            context.getString(R.string.analytics_value_type_folder));

                    if (((A360Application) context.getApplicationContext()).getPrefs()
                        .getBoolean(R.string.pref_storage_view_style_is_grid))
                    {
                        bag.put(context.getString(R.string.analytics_key_view_mode),
                                context.getString(R.string.analytics_value_view_mode_tiles));
                    }
                    else
                    {
                        bag.put(context.getString(R.string.analytics_key_view_mode),
                                context.getString(R.string.analytics_value_view_mode_list));
                    }

                    Analytics.dispatchEvent(context, Analytics.Severity.DEBUG,
                            context.getString(R.string.analytics_event_name_data_info), false, bag);
                    HomeBus.bus.post(new HomeBus.BusEvent.InfoPanelEvent(
                            HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction.OpenFolderInfo, entity));
                }
            } );
        }
        else
        {
            holder.cardInfo.setVisibility( View.GONE );
        }
        // The owner is hidden if the subclass turned showInfo off or any step above marked it
        // hidden. Example: showInfo true with a delete in progress gives GONE.
        holder.owner.setVisibility(!showInfo ? View.GONE :
            hideOwnerExtInfo ? View.GONE : View.VISIBLE);
    }

    /**
     * By default, the fixed-size thumbnail applies only when the app is not in grid view style.
     */
    public boolean isThumbnailAllowed(Context context)
    {
        return !((A360Application) context.getApplicationContext()).isGridViewStyle();
    }

    /**
     * showInfo starts as true; subclasses with a showInfo argument overwrite it after this runs.
     */
    public FolderCell(OnFolderClickListener clickListener)
    {
        super();
        getClass().getSimpleName();
        this.clickListener = clickListener;
        this.showInfo = true;
    }

    /**
     * Tells the ItemDefinition machinery which holder type and entity type this cell binds.
     */
    @Override
    public Class getHolderClass() {
        return app.cells.FolderCell.class;
    }

    @Override
    public Class getEntityClass() {
        return FolderEntity.class;
    }

}
