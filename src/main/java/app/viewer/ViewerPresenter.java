/*
 * Owns one LmvDelegate and tracks which delegate is active. It loads a sheet through that delegate
 * and places the resulting viewer fragment in the viewer_content container. The constructor reads
 * two viewer preferences once. When given a saved bundle, it also reattaches a fragment found
 * under the viewer tag, so the delegate receives that fragment's events. Until loadSheet runs or a
 * fragment is restored, activeDelegate is null: getViewerModel returns null, and removeViewer and
 * applySettings do nothing. Every use casts the delegates to LmvDelegate.
 */
package app.viewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import app.core.client.ui.screens.viewer.AccuratePinMediator;
import app.sheet.selection.BaseSelection;
import app.viewer.focal.LmvViewerFragment;
import app.viewer.settings.ViewerSettings;
import app.res.SessionManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public class ViewerPresenter implements PartsEventMarker, AccuratePinMediator {

    public ViewerDelegate delegate;
    /**
     * Null until a restored fragment is found or loadSheet succeeds.
     */
    public ViewerDelegate activeDelegate;

    public final boolean viewerEnabled = true;

    public final boolean clearCacheEnabled;
    public final boolean localServerEnabled;

    public ViewerPresenter(ViewerListener viewerListener, FragmentManager supportFragmentManager, Bundle bundle) {
        delegate = new LmvDelegate(viewerListener);

        SessionManager manager = SessionManager.getInstance();
        // Both flags default to false and are read only once, here; every later initViewer call
        // receives them unchanged.
        clearCacheEnabled = manager.prefs.getBoolean(R.string.enable_web_gl_viewer_clear_cache, false);
        localServerEnabled = manager.prefs.getBoolean(R.string.enable_local_server_for_web_gl, false);

        // With a saved bundle, the fragment manager may already hold a viewer fragment under the
        // same tag that loadSheet uses.
        if (bundle != null) {
            Fragment viewerFragment = supportFragmentManager.findFragmentByTag("TAG_VIEWER_FRAGMENT");
            if (viewerFragment instanceof LmvViewerFragment) activeDelegate = delegate;
            // Reattaching makes the new delegate the restored fragment's listener.
            if (activeDelegate != null) ((LmvDelegate) activeDelegate).attachFragment(viewerFragment);
        }
    }

    public void loadSheet(SheetEntity sheet, StorageEntity.EntitySource storageSource, Context context, FragmentManager supportFragmentManager,
                          boolean createViewer, HashMap<String, String> analyticsParams) {
        // Without a sheet or a context nothing happens, and activeDelegate keeps its previous
        // value.
        if (sheet == null) return;
        if (context == null) return;
        A360Application application = (A360Application) context.getApplicationContext();
        Boolean is3D = sheet.is3D();
        LmvDelegate lmvDelegate = (LmvDelegate) delegate;
        // A fresh selection replaces the previous one, so the sheet and source are never carried
        // over from an earlier load.
        lmvDelegate.createDefaultModel();
        String environmentName = sheet.vieweingServiceUrn;
        String lmvURL = sheet.getFileUrl();
        BaseSelection lmvViewerModel = lmvDelegate.getViewerModel();
        lmvViewerModel.sheet = sheet;
        lmvViewerModel.source = storageSource;
        // These limits are stored as strings; the defaults are -1 for max parts and
        // Integer.MAX_VALUE for properties per part. A stored string that is not a number throws
        // NumberFormatException.
        int maxParts = Integer.valueOf(application.getPrefs().getString(R.string.max_parts_to_process, String.valueOf(-1)));
        int maxPropertiesPerPart = Integer.valueOf(application.getPrefs().getString(R.string.max_properties_per_part_to_process, String.valueOf(Integer.MAX_VALUE)));
        // Group tabs and group names are always off for sheets loaded here.
        boolean showPlugins = false;
        boolean tabGroup = false;
        lmvDelegate.initViewer(context, is3D, lmvURL, environmentName, sheet.guid, sheet.sheetGuid, sheet.resourceUrlString, maxParts, maxPropertiesPerPart,
                showPlugins, tabGroup, createViewer, analyticsParams, localServerEnabled, clearCacheEnabled);
        activeDelegate = lmvDelegate;

        //Attach fragment
        try {
            FragmentTransaction tr = supportFragmentManager.beginTransaction();
            // replace drops any fragment already in viewer_content, and the tag lets the
            // constructor find this one after recreation.
            tr.replace(R.id.viewer_content, ((LmvDelegate) activeDelegate).viewerFragment, "TAG_VIEWER_FRAGMENT");
            tr.commit();
        } catch (IllegalStateException e) {
            String s = new StringBuilder().append("Failed to begin transaction: ")
                    .append(e.toString()).toString();
        }

    }

    public void removeViewer(FragmentManager supportFragmentManager) {
        // Only the fragment is removed; activeDelegate and its selection stay, so getViewerModel
        // still returns the last sheet's selection.
        if (activeDelegate != null && ((LmvDelegate) activeDelegate).viewerFragment != null) {
            FragmentTransaction tr = supportFragmentManager.beginTransaction();
            tr.remove(((LmvDelegate) activeDelegate).viewerFragment);
            tr.commit();
        }
    }

    public BaseSelection getViewerModel() {
        return activeDelegate != null ? ((LmvDelegate) activeDelegate).getViewerModel() : null;
    }

    public void applySettings(SheetEntity.SheetType sheetType, boolean enable, ViewerSettings viewerSettings) {
        // Settings applied before any sheet is loaded or restored are dropped, not queued.
        if (activeDelegate != null) {
            ((LmvDelegate) activeDelegate).applySettings(sheetType, enable, viewerSettings);
        }
    }
}
