/*
 * Provides one process-wide Otto event bus that the home screens use to talk to each other, plus
 * the event types they exchange and static helpers that build and post them. Each event carries an
 * action enum in its type field, and a subscriber such as HomeFragment branches on it, while Otto
 * picks handlers by the posted event's class. The view-mode helpers first persist and log the grid
 * or list choice, then post the matching event.
 */
package app.home.ui;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import app.download.analytics.Analytics;
import app.res.SessionManager;

import java.io.Serializable;

/**
 * Event based communication between the home screens
 *
 */
public class HomeBus extends com.squareup.otto.Bus {
    /**
     * Shared singleton, so posting from any class reaches every object registered on this one
     * instance; screens must register and unregister around their visible lifecycle to receive
     * events.
     */
    public static HomeBus bus = new HomeBus();
    public HomeBus() {
        // The string only identifies this bus; Otto's Bus(String) constructor keeps the default
        // main-thread enforcer, so register, unregister and post must run on the main thread.
        super("HomeBus");
    }

    /**
     * Base of all home events: A is the action enum of the concrete event, stored in type so a
     * single handler per event class can branch on the action. Being Serializable, an instance
     * only serializes if its payload fields do too.
     */
    public static abstract class BusEvent<A> implements Serializable {

        public final A type;
        public BusEvent(A type) {
            this.type = type;
        }

        public static class ViewModeEvent extends BusEvent<ViewModeEvent.ViewModeAction> {
            public enum ViewModeAction {ChangeToGridView, ChangeToListView};

            public ViewModeEvent(HomeBus.BusEvent.ViewModeEvent.ViewModeAction type) {
                super(type);
            }
        }

        /**
         * Asks a subscriber to create a folder called name under parentId; createFolder fills
         * parentId with the current hub id, createFolderInParent with an id the caller gives.
         */
        public static class CreateFolderEvent extends BusEvent<CreateFolderEvent.CreateFolderAction> {
            public enum CreateFolderAction { CreateNewFolder};

            public String name;
            public String parentId;
            public StorageEntity.EntitySource source;

            public CreateFolderEvent(HomeBus.BusEvent.CreateFolderEvent.CreateFolderAction type,
                                     String parentId,
                                     String name,
                                     StorageEntity.EntitySource source) {
                super(type);
                this.parentId = parentId;
                this.name = name;
                this.source = source;
            }
        }

        public static class NavigationEvent extends BusEvent<NavigationEvent.NavigationAction> {
            public enum NavigationAction {NavigateToProjectScreen, NavigateToStorageScreen, NavigateToWikiScreen};

            /**
             * Folder to open; HomeFragment hands it to the target screen, and for the wiki screen
             * reads its parent as the project id.
             */
            public final FolderEntity folder;

            public NavigationEvent(HomeBus.BusEvent.NavigationEvent.NavigationAction type,
                                   FolderEntity folder) {
                super(type);
                this.folder = folder;
            }
        }

        public static class StorageDisplayedEvent extends BusEvent<StorageDisplayedEvent.StorageDisplayedAction> {
            public enum StorageDisplayedAction {NotifyStorageScreenDisplayed};

            public final String storageId;
            public final StorageEntity.EntitySource source;

            public StorageDisplayedEvent(HomeBus.BusEvent.StorageDisplayedEvent.StorageDisplayedAction type,
                                         String storageId,
                                         StorageEntity.EntitySource source) {
                super(type);
                this.storageId = storageId;
                this.source = source;
            }
        }

        /**
         * Carries a null type and has a protected constructor, so only subclasses or classes in
         * this package can create one.
         */
        public static class EmptyEvent extends BusEvent<Object> {
            protected EmptyEvent() {
                super(null);
            }
        }

        public static class InfoPanelEvent extends BusEvent<InfoPanelEvent.InfoPanelAction> {
            public enum InfoPanelAction {OpenFolderInfo, OpenFileInfo, CloseInfoPanel};

            public StorageEntity entity;

            public InfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction type, StorageEntity entity) {
                super(type);
                this.entity = entity;
            }

            /**
             * For actions without a target, such as CloseInfoPanel; entity stays null.
             */
            public InfoPanelEvent(HomeBus.BusEvent.InfoPanelEvent.InfoPanelAction type) {
                super(type);
            }
        }

    }

    /**
     * Utility method to post a create folder event in the current hub
     * @param name
     * @param source
     */
    public static void createFolder(final String name, final StorageEntity.EntitySource source) {
        // The parent id is the current hub's id, so the new folder's parent is the hub itself.
        final String hubId = SessionManager.getInstance().getHub().id;
        bus.post(new BusEvent.CreateFolderEvent(BusEvent.CreateFolderEvent.CreateFolderAction.CreateNewFolder, hubId, name, source));
    }

    /**
     * Utility method to post a create folder event
     * @param parentId
     * @param name
     * @param source
     */
    public static void createFolderInParent(final String parentId, final String name, final StorageEntity.EntitySource source) {
        bus.post(new BusEvent.CreateFolderEvent(BusEvent.CreateFolderEvent.CreateFolderAction.CreateNewFolder, parentId, name, source));
    }

    /**
     * Utility method to post a navigation event
     * @param folder
     */
    public static void navigateToStorage(final FolderEntity folder) {
        bus.post(new BusEvent.NavigationEvent(BusEvent.NavigationEvent.NavigationAction.NavigateToStorageScreen, folder));
    }

    /**
     * Logs the view mode change and stores whether storage is shown as a grid
     * @param ctx
     * @param isGridView
     */
    public static void setGridViewEnabled(final A360Application ctx, final boolean isGridView) {
        // With a null context nothing is logged or stored, but showListView and showGridView still
        // post their event, so the screen changes mode without the choice being kept.
        if (ctx != null) {
            Analytics.logEventNamed(ctx, Analytics.Severity.DEBUG, ctx.getString(R.string.analytics_event_name_data_view_mode));
            // Saved under the grid-style preference key: true means grid, false means list.
            ctx.getPrefs().putBoolean(R.string.pref_storage_view_style_is_grid, isGridView);
        }
    }

    /**
     * Show list view for storage
     */
    public static void showListView(final A360Application ctx) {
        // Persisting before posting matters because Otto dispatches synchronously, so a subscriber
        // that reads the preference while handling the event already sees the new value.
        setGridViewEnabled(ctx, false);
        bus.post(new BusEvent.ViewModeEvent(BusEvent.ViewModeEvent.ViewModeAction.ChangeToListView));

    }

    /**
     * Show grid view for storage
     */
    public static void showGridView(final A360Application ctx) {
        setGridViewEnabled(ctx, true);
        bus.post(new BusEvent.ViewModeEvent(BusEvent.ViewModeEvent.ViewModeAction.ChangeToGridView));
    }
}
