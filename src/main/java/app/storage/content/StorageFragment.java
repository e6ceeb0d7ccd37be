/*
 * Hosts one storage screen as a child fragment inside R.id.storage_fragment_container and owns the
 * options menu around it. newInstance packs a StorageFragmentType code and folder data into the
 * arguments. onCreateView reads them back and passes them to createFragment, which builds the
 * matching child with its own argument bundle. showNavigator later swaps the child for a folder
 * navigator, optionally on the back stack. The menu switches between grid and list style through
 * HomeBus and opens SearchStorageActivity with a source chosen from the stored source type.
 */
package app.storage.content;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.main.SearchStorageActivity;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.io.Serializable;

import app.home.ui.HomeBus;
import app.res.SessionManager;
import app.ui.fragment.BaseFragment;
import app.ui.recent.RecentFilesFragment;

public class StorageFragment extends BaseFragment implements StorageNavigatorFragment.NavigatorMarker {

    /**
     * The type code is what travels in the arguments bundle. createFragment compares codes with
     * ==, so each constant needs a distinct one; no constant uses 1.
     */
    public enum StorageFragmentType {
        NavigatorFragment(0),
        OfflineNavigatorFragment(2),
        RecentNavigatorFragment(3),
        UploadedFilesNavigatorFragment(4),
        ViewPagerStorageFragment(5),
        ;

        public final int code;

        StorageFragmentType(int code) {
            this.code = code;
        }
    }

    /**
     * Keys for this container's own argument bundle. The child fragments receive different keys,
     * built in createFragment.
     */
    private static final String FRAGMENT_TYPE_CODE_KEY = "FRAGMENT_TYPE_CODE";
    private static final String ROOT_ID_KEY = "ROOT_ID";
    private static final String ROOT_FOLDER_ID = "ROOT_FOLDER_ID";
    private static final String ACTION_BAR_TITLE_KEY = "ACTION_BAR_TITLE";
    private static final String FOLDER_EXTERNAL_SITE = "FOLDER_EXTERNAL_SITE";

    private static final String STORAGE_SOURCE_TYPE = "STORAGE_SOURCE_TYPE";


    @Override
    public int getLayoutId() {
        return R.layout.fragment_storage_manager;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_navigation_storage;
    }

    /**
     * Maps a type code to a new child fragment and returns null when no branch matches, for
     * example for code 1. Only two variants get arguments. The navigator receives parent id, root
     * folder id, title, source type and external site. FolderListFragment receives just parent id,
     * title and a force-refresh flag set to true. The offline, recent and uploads fragments get no
     * arguments here.
     */
    public static Fragment createFragment(int fragmentTypeCode, String rootId, String rootFolderId, String actionBarTitle,
                                          StorageEntity.EntitySource storageEntitySource, String externalSite) {
        Fragment fragment = null;
        if (fragmentTypeCode == StorageFragmentType.NavigatorFragment.code) {
            fragment = new StorageNavigatorFragment();
            Bundle args = new Bundle();
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_PARENT_ID", rootId);
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_ROOT_FOLDER_ID", rootFolderId);
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_NAME", actionBarTitle);
            args.putSerializable("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_SOURCE_TYPE", storageEntitySource);
            args.putSerializable("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_EXTERNAL_SITE", externalSite);
            fragment.setArguments(args);
        } else if (fragmentTypeCode == StorageFragmentType.OfflineNavigatorFragment.code) {
            fragment = OfflineStorageFragment.newInstance();
        } else if (fragmentTypeCode == StorageFragmentType.RecentNavigatorFragment.code) {
            fragment = new RecentFilesFragment();
        } else if (fragmentTypeCode == StorageFragmentType.UploadedFilesNavigatorFragment.code) {
            fragment = new UploadsStorageFragment();
        } else if (fragmentTypeCode == StorageFragmentType.ViewPagerStorageFragment.code) {
            fragment = new FolderListFragment();
            Bundle args = new Bundle();
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_PARENT_ID", rootId);
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_NAME", actionBarTitle);
            args.putBoolean("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_FORCE_REFRESH_AFTER_FOLDER_CREATION", true);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Builds the child only on first creation. After recreation the child fragment manager
        // restores the existing child, and replacing it again would discard that child's state.
        if (savedInstanceState == null) {
            Fragment storageFragment = null;
            int fragmentTypeCode = getArguments().getInt(FRAGMENT_TYPE_CODE_KEY);
            String rootId = getArguments().getString(ROOT_ID_KEY);
            String rootFolderId = getArguments().getString(ROOT_FOLDER_ID);
            String actionBarTitle = getArguments().getString(ACTION_BAR_TITLE_KEY);
            String externalSite = getArguments().getString(FOLDER_EXTERNAL_SITE);
            StorageEntity.EntitySource source = (StorageEntity.EntitySource) getArguments().getSerializable(STORAGE_SOURCE_TYPE);
            storageFragment = createFragment(fragmentTypeCode, rootId, rootFolderId, actionBarTitle, source, externalSite);
            android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.storage_fragment_container, storageFragment, null);
            ft.commit();
        }

        return view;
    }


    /**
     * Copies id, root folder id, external site, name and source from the folder entity, so
     * folderEntity must not be null.
     */
    public static StorageFragment newInstance(StorageFragmentType fragmentType, FolderEntity folderEntity) {
        return newInstance(fragmentType, folderEntity.id, folderEntity.rootFolderId, folderEntity.externalSite, folderEntity.name, folderEntity.entitySource);
    }

    /**
     * The parameter order here (externalSite before actionBarTitle) differs from createFragment's
     * (actionBarTitle, source, externalSite); the bundle keys keep the values apart. A null
     * fragmentType throws IllegalArgumentException, while every other value may be null and is
     * stored as given.
     */
    public static StorageFragment newInstance(StorageFragmentType fragmentType, String rootId, String rootFolderId,
                                              String externalSite, String actionBarTitle, StorageEntity.EntitySource type) {
        if (fragmentType == null) {
            throw new IllegalArgumentException("You must specify the type of storage fragment to be shown. StorageFragmentType can not be null");
        }

        StorageFragment storageFragment = new StorageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(FRAGMENT_TYPE_CODE_KEY, fragmentType.code);
        arguments.putString(ROOT_ID_KEY, rootId);
        arguments.putString(ROOT_FOLDER_ID, rootFolderId);
        arguments.putString(FOLDER_EXTERNAL_SITE, externalSite);
        arguments.putString(ACTION_BAR_TITLE_KEY, actionBarTitle);
        arguments.putSerializable(STORAGE_SOURCE_TYPE, type);
        storageFragment.setArguments(arguments);
        return storageFragment;
    }


    /**
     * Replaces the current child with a new folder navigator. With addToBackStack true, Back pops
     * this transaction and brings back the previous child; with false, the previous child is
     * dropped. commitAllowingStateLoss lets this run even after the host state has been saved, at
     * the cost that the change may not survive recreation. Returns early when detached.
     */
    public void showNavigator(String rootId, String rootFolder, String actionBarTitle, boolean addToBackStack,
                              StorageEntity.EntitySource storageEntitySource, String externalSite) {
        Context activity = getActivity();
        if (activity == null) return;
        Fragment storageFragment = createFragment(StorageFragmentType.NavigatorFragment.code, rootId, rootFolder, actionBarTitle, storageEntitySource, externalSite);
        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.storage_fragment_container, storageFragment, null);
        if (addToBackStack) {
            ft.addToBackStack((String) null);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the onCreateOptionsMenu and onOptionsItemSelected overrides below are
        // not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Defaults to grid style when the application object cannot be reached.
        boolean isGridSelected = true;
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            isGridSelected = ((A360Application) getActivity().getApplicationContext()).isGridViewStyle();
        }

        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.menu_action_switch_style_to_grid);
            if (menuItem != null) {
                // Only the switch to the style not in use is visible: in grid style the list
                // option shows, and in list style the grid option shows.
                menuItem.setVisible(!isGridSelected);
            }

            menuItem = menu.findItem(R.id.menu_action_switch_style_to_list);
            if (menuItem != null) {
                menuItem.setVisible(isGridSelected);
            }
        }

        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.menu_action_search_button);

            // Search needs a hub, so when the session has none the item is hidden and the method
            // stops here.
            if (SessionManager.getInstance().getHub() == null) {
                menuItem.setVisible(false);
                return;
            }

            if (menuItem != null) {
                Serializable sourceType = getArguments().getSerializable(STORAGE_SOURCE_TYPE);
                // A Buzzsaw source hides search; any other source, including a missing one, shows
                // it.
                if (sourceType != null && sourceType instanceof StorageEntity.EntitySource && sourceType == StorageEntity.EntitySource.Buzzsaw) {
                    // bs search menu is not available
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        // When detached, the item goes to the default handling, since every case below needs the
        // activity.
        if (activity == null) return super.onOptionsItemSelected(item);

        A360Application app = (A360Application) activity.getApplicationContext();
        switch (item.getItemId()) {
            case R.id.menu_action_switch_style_to_grid:
                HomeBus.showGridView(app);
                // The menu is rebuilt so that it offers the other style next.
                activity.invalidateOptionsMenu();
                return true;
            case R.id.menu_action_switch_style_to_list:
                HomeBus.showListView(app);
                activity.invalidateOptionsMenu();
                return true;
            case R.id.menu_action_search_button:
                // Drive folders search the drive; every other folder searches the hub's data.
                StorageEntity.EntitySource source = (StorageEntity.EntitySource) getArguments().getSerializable(STORAGE_SOURCE_TYPE);
                // A null source also maps to Qontext, because Nitrogen.equals(null) is false. The
                // root id from the arguments is passed along with the chosen source.
                startActivity(SearchStorageActivity.createIntent(activity,
                        StorageEntity.EntitySource.Nitrogen.equals(source) ? source : StorageEntity.EntitySource.Qontext,
                        getArguments().getString(ROOT_ID_KEY)));
                return true;
        }

        // Items that this fragment does not handle go to the default implementation.
        return super.onOptionsItemSelected(item);
    }
}
