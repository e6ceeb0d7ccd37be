/*
 * Shows a sheet's animation in a child LmvWebFragment and refreshes the sheet once in the
 * background. onCreate takes the sheet from saved state or arguments and, on first creation only,
 * sends a DownloadFileService refresh. onCreateView installs the toolbar, adds or reuses the
 * viewer, and registers this fragment for its progress and errors; onDestroyView removes those
 * registrations. The sheet and refreshEnded survive recreation through onSaveInstanceState, and
 * the viewer is found again by its tag in the child fragment manager.
 */
package app.animation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.bridge.LmvWebFragment;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.model.entities.SheetEntity;

import app.account.AppHelper;
import app.download.AppUtils;
import app.prefs.util.config.NetworkExecutor;
import app.service.ResultCallback;
import app.ui.fragment.BaseFragment;
import app.util.Log;

/**
 * Hosts an LmvWebFragment for the sheet's animation and relays its progress and errors to this
 * screen.
 */
public class FusionAnimationFragment extends BaseFragment implements ProgressController.ProgressListener, ErrorHandler.ErrorListener {

    /**
     * Argument key for the SheetEntity. It is read in onCreate only when the saved state holds no
     * sheet.
     */
    public static final String ARGS_SHEET_ENTITY = "ARGS_SHEET_ENTITY";
    private static final String SAVED_INSTANCE_STATE_SHEET_ENTITY = "SAVED_INSTANCE_STATE_SHEET_ENTITY";
    private static final String SAVED_INSTANCE_STATE_REFRESH_ENDED = "SAVED_INSTANCE_STATE_REFRESH_ENDED";

    /**
     * Progress indicator. It is shown while the viewer reports under 100 percent and collapsed at
     * 100 or more.
     */
    public View progressView;
    /**
     * Starts as the argument's sheet and is replaced by the refreshed sheet when the refresh
     * succeeds.
     */
    public SheetEntity sheet;
    /**
     * Becomes true once the refresh returns a sheet, and is kept across recreation.
     */
    public boolean refreshEnded;

    @Override
    public int getLayoutId() {
        // The layout must hold the toolbar, the progress view and web_fragment_container, all
        // looked up in onCreateView.
        return R.layout.fragment_fusion_animation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected, which handle the up button,
        // would not be called.
        setHasOptionsMenu(true);
        refreshEnded = false;

        if (savedInstanceState != null) {
            // If the key is missing, false is used.
            refreshEnded = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_REFRESH_ENDED, false);
        }

        // Saved state takes priority over arguments because a completed refresh may have replaced
        // the sheet.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_STATE_SHEET_ENTITY)) {
            sheet = (SheetEntity) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_SHEET_ENTITY);
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey(ARGS_SHEET_ENTITY)) {
                sheet = (SheetEntity) arguments.getSerializable(ARGS_SHEET_ENTITY);
            }
        }

        // An invalid sheet is reported with a log entry and, when attached, a toast.
        boolean isSheetInvalid = sheet == null || sheet.downloadAnimationFileData == null || TextUtils.isEmpty(sheet.downloadAnimationFileData.url);
        // The fragment carries on after an invalid sheet. The refresh below still runs, and
        // onCreateView adds no viewer while the sheet is null.
        if (isSheetInvalid) {
            Log.startMessage("Invalid sheet, couldn't find url or sheet is null: ")
                    .append(sheet).toString();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_LONG)
                        .show();
            }
        }

        // The refresh runs only on first creation; after recreation the saved sheet is used.
        if (savedInstanceState == null) {
            // The refresh is sent even when the sheet is null or has no animation url.
            final Intent refreshSheetIntent =
                    DownloadFileService.createRefreshSheetIntent(getActivity(), sheet);
            AppHelper.sendWithCallback(getActivity(), refreshSheetIntent, new ResultCallback() {
                @Override
                public void onSuccess(final Bundle resultData) {
                    // The refreshed sheet replaces the current one, so it is the sheet saved in
                    // onSaveInstanceState.
                    sheet = (SheetEntity) resultData.getSerializable("EXTRA_SHEET_ENTITY");
                    refreshEnded = true;
                    // If the viewer already exists, it reloads with the refreshed sheet. Otherwise
                    // onCreateView will build it from the new sheet.
                    if (lmvFragment != null) {
                        // changeModel loads the refreshed urn and guid into the existing viewer.
                        // It takes its token and environment from the same argument keys that
                        // newInstance uses.
                        lmvFragment.changeModel(sheet.vieweingServiceUrn, sheet.sheetGuid,
                                getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.token-auth1"),
                                getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.environment"));
                    }
                }

                @Override
                public void onFailure(final int errorCode, final String errorDescription) {
                    // On failure only a log entry is written, and the current sheet stays in use.
                    Log.startMessageWithCode("refresh sheet failed. errorCode: ", errorCode, " online? ")
                            .append(NetworkExecutor.isNetworkAvailable(getActivity())).toString();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();

        if (view != null) {
            // The toolbar comes from this fragment's layout rather than from the host.
            final Toolbar toolbar = (Toolbar) view.findViewById(R.id.fusion_animation_toolbar);
            // Only an AppCompatActivity takes this toolbar as its action bar. Other hosts keep
            // their own.
            if (getActivity() instanceof AppCompatActivity) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                final ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    // A null indicator falls back to the theme's default up icon.
                    actionBar.setHomeAsUpIndicator((Drawable) null);
                    if (sheet != null) {
                        // Uses the sheet known at this point. A refresh that finishes later does
                        // not update the title.
                        actionBar.setTitle(sheet.title);
                    }
                }
            }
        }

        // A viewer kept by the child manager is reused; otherwise a new one is created, which
        // needs a non-null sheet. Token, environment and flags come from the arguments.
        lmvFragment = (LmvWebFragment) getChildFragmentManager().findFragmentByTag(LmvWebFragment.class.getSimpleName());
        // With no viewer found and no sheet, nothing is added and the container stays empty.
        final boolean addViewer = lmvFragment == null && sheet != null;
        if (addViewer) {
            // The null argument is passed through as it is. A clear-cache or use-local-server flag
            // missing from the arguments reads as false.
            lmvFragment = LmvWebFragment.newInstance(sheet.vieweingServiceUrn, sheet.sheetGuid,
                    getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.token-auth1"),
                    args.getString("com.evrinex.lmv.bridge.LmvFragment.environment"),
                    null, args.getBoolean("com.evrinex.lmv.bridge.LmvFragment.clear-cache"),
                    args.getBoolean("com.evrinex.lmv.bridge.LmvFragment.use-local-server"));
        }
        // These registrations must be matched by the unregister calls in onDestroyView.
        if (lmvFragment != null) {
            // Registration happens for a new viewer and for a reused one alike, because
            // onDestroyView removed the registration made by the previous view.
            lmvFragment.progressController.register(this);
            lmvFragment.mErrorHandler.register(this);
        }


        if (addViewer) {
            // commit runs asynchronously, so the viewer is attached after this method returns. The
            // listeners are already registered by then.
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The tag is the class's simple name, which is how findFragmentByTag above finds the
            // viewer again after recreation.
            transaction.add(R.id.web_fragment_container, lmvFragment, LmvWebFragment.class.getSimpleName());
            transaction.commit();
        }

        progressView = view.findViewById(R.id.fusion_animation_progress);

        return view;
    }

    /**
     * Null outside the view's lifetime, which is why the refresh callback checks it.
     */
    public LmvWebFragment lmvFragment;

    @Override
    public void onDestroyView() {
        // The child viewer may outlive this view, which is why the listeners are removed here.
        super.onDestroyView();

        // The listeners are removed before the reference is cleared, so the viewer no longer calls
        // back into this fragment.
        if (lmvFragment != null) {
            lmvFragment.progressController.unregister(this);
            lmvFragment.mErrorHandler.unregister(this);
        }
        lmvFragment = null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // clear runs after super, so nothing that super or the host added remains.
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host or other fragments, leaving only the up button.
        menu.clear();
    }

    @Override
    public void onError(String name, final ErrorHandler.ErrorCodes errorCodes) {
        // Errors are forwarded only when attached to a ViewerActivity and are dropped otherwise.
        if (isAdded() && getActivity() instanceof ViewerActivity) {
            ((ViewerActivity) getActivity()).showViewerError(errorCodes);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // This is the up button enabled in onCreateView. It behaves like the back key.
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
            default:
                // Any other item goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressChanged(final ProgressController.ProgressState state, final int percent) {
        // Progress that arrives before the view exists, or after it is gone, is ignored.
        if (progressView != null) {
            // A value of 100 or more hides the progress view; any lower value shows it. The state
            // is ignored.
            if (percent >= 100) {
                // For example, 100 collapses the view and 99 shows it.
                AppUtils.collapseView(progressView);
            } else {
                AppUtils.showView(progressView);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sheet is saved even when it is null. Since the key is then present, onCreate
        // restores null instead of falling back to the arguments.
        outState.putSerializable(SAVED_INSTANCE_STATE_SHEET_ENTITY, sheet);
        // Stored as a boxed Boolean, which getBoolean in onCreate reads back.
        outState.putSerializable(SAVED_INSTANCE_STATE_REFRESH_ENDED, refreshEnded);
    }
}
