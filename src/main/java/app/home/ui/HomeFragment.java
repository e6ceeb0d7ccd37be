/*
 * Hosts the home area as a container that swaps child screens in one layout slot: it starts with
 * the hub home pager, and on HomeBus navigation events replaces it with a project pager, a storage
 * navigator or a wiki screen, each pushed onto the child back stack. It keeps a field per child
 * screen, rebinds those fields from fragment tags after recreation, and uses them in
 * handleBackPressed to pop one screen at a time. It listens on the bus only while resumed and
 * exposes the project pager as the folder presenter.
 */
package app.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FolderEntity;

import app.ui.fragment.BaseFragment;
import app.client.main.ui.fragments.activity.WikiFragment;
import app.storage.content.FolderPresenterHost;
import app.storage.content.StorageFragment;

public class HomeFragment extends BaseFragment implements FolderPresenterHost {

    public HubHomeFragment homeFragment;
    /**
     * projectHomeFragment, storageFragment and wikiFragment are set when their screen is pushed
     * and cleared by handleBackPressed when it is popped, so whether each is null drives back
     * navigation.
     */
    public ProjectHomeFragment projectHomeFragment;
    public StorageFragment storageFragment;
    public WikiFragment wikiFragment;


    /**
     * Used to switch between fragments inside this one
     */
    @com.squareup.otto.Subscribe
    public void onNavigation(HomeBus.BusEvent.NavigationEvent event) {
        // Dispatches by action; each branch replaces the current child with the target screen for
        // event.folder.
        switch (event.type) {
            case NavigateToProjectScreen:
                navigateToProjectScreen(event.folder);
                break;
            case NavigateToStorageScreen:
                navigateToStorageScreen(event.folder);
                break;
            case NavigateToWikiScreen:
                navigateToWikiScreen(event.folder);
                break;
        }
    }

    /**
     * Tags are prefixed with the canonical class name so they are distinct within the child
     * fragment manager and stay the same across recreation, which onCreateView relies on to find
     * the children again.
     */
    public static final String className = HomeFragment.class.getCanonicalName();

    public static final String homeRootTag = className + ".TAG_HOME_ROOT_FRAGMENT";
    public static final String projectHomeTag = className + ".TAG_PROJECT_HOME_FRAGMENT";
    public static final String storageTag = className + ".TAG_STORAGE_FRAGMENT";
    public static final String wikiTag = className + ".TAG_WIKI_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the view using the base's onCreateView
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null bundle means a fresh start, so the hub pager is added as the first child. After
        // recreation the fragment manager has already restored the children, and adding again
        // would put a second hub pager in the container.
        if (savedInstanceState == null) {
            homeFragment = new HubHomeFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.addToBackStack((String) null);
            transaction.add(R.id.frament_home_fragment_container, homeFragment, homeRootTag);
            transaction.commit();
        } else {
            // Only the fields are rebuilt here: each is set from the child found under its tag and
            // stays null when that screen was not on the stack.
            FragmentManager fm = this.getChildFragmentManager();
            Fragment homeRoot = fm.findFragmentByTag(homeRootTag);
            Fragment homeChild = fm.findFragmentByTag(projectHomeTag);
            Fragment storageChild = fm.findFragmentByTag(storageTag);
            Fragment wikiChild = fm.findFragmentByTag(wikiTag);

            if (homeRoot != null) {
                homeFragment = (HubHomeFragment) homeRoot;
            }
            if (homeChild != null) {
                projectHomeFragment = (ProjectHomeFragment) homeChild;
            }
            if (storageChild != null) {
                storageFragment = (StorageFragment) storageChild;
            }
            if (wikiChild != null) {
                wikiFragment = (WikiFragment) wikiChild;
            }
        }

        return view;
    }

    @com.squareup.otto.Subscribe
    public void onNavigation(HomeBus.BusEvent.EmptyEvent busEvent) {
        // Empty events carry no type and are rejected
        throw null;
    }

    /**
     * Switch to the projects
     * @param folder
     */
    private void navigateToProjectScreen(final FolderEntity folder) {
        // A new project pager is built for every event and gets the folder as a serializable
        // argument, which ProjectHomeFragment.onCreate reads back.
        projectHomeFragment = new ProjectHomeFragment();
        Bundle b = new Bundle();
        b.putSerializable(ProjectHomeFragment.ARG_FOLDER_ENTITY, folder);
        projectHomeFragment.setArguments(b);
        // The transaction is committed only while this fragment is attached to an activity.
        if (this.getChildFragmentManager() != null && this.getActivity() != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.addToBackStack((String) null);
            transaction.replace(R.id.frament_home_fragment_container, projectHomeFragment, projectHomeTag);
            transaction.commit();
        }
    }

    /**
     * Switch to the storage screen
     * @param folder
     */
    private void navigateToStorageScreen(final FolderEntity folder) {
        // Further storage navigations are ignored until handleBackPressed clears storageFragment,
        // so repeated events don't push a second navigator.
        if (storageFragment != null) {
            // A storage screen is already shown
            return;
        }
        storageFragment = StorageFragment.newInstance(StorageFragment.StorageFragmentType.NavigatorFragment, folder);
        if (this.getChildFragmentManager() != null && this.getActivity() != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.addToBackStack((String) null);
            transaction.replace(R.id.frament_home_fragment_container, storageFragment, storageTag);
            transaction.commit();
        }
    }

    /**
     * Switch to the wiki
     * @param folder
     */
    private void navigateToWikiScreen(final FolderEntity folder) {

        // The wiki is keyed by project, taken as the folder's parent id rather than the folder's
        // own id.
        final String projectId = folder.parent;
        wikiFragment = new WikiFragment();
        Bundle b = new Bundle();
        b.putString("ARGS_PROJECT_ID", projectId);
        wikiFragment.setArguments(b);
        if (this.getChildFragmentManager() != null && this.getActivity() != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.addToBackStack((String) null);
            transaction.replace(R.id.frament_home_fragment_container, wikiFragment, wikiTag);
            transaction.commit();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause pairs with registering on resume, so navigation events are
        // handled only while this screen is in front.
        HomeBus.bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeBus.bus.register(this);
    }

    /**
     * Delegate back press support to the fragment under this one.
     */
    public boolean handleBackPressed() {
        // Checked in a fixed order: wiki, then storage, then project. Storage first gets to pop
        // its own inner folder, and the storage screen itself is popped only when it has none
        // left. Returns false when only the hub pager is shown, leaving the back press to the
        // caller.
        if (wikiFragment != null) {
            getChildFragmentManager().popBackStack();
            wikiFragment = null;
            return true;
        }

        if (storageFragment != null) {
            if (!storageFragment.popChildFragment(storageFragment)) {
                getChildFragmentManager().popBackStack();
                storageFragment = null;
            }
            return true;
        }
        if (projectHomeFragment != null) {
            getChildFragmentManager().popBackStack();
            projectHomeFragment = null;
            return true;
        }
        return false;
    }

    @Override
    public ProjectHomeFragment getFolderPresenter() {
        // Null until a project screen has been opened or restored, and again after it is popped.
        return projectHomeFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    public StorageFragment getStorageFragment() {
        return storageFragment;
    }
}
