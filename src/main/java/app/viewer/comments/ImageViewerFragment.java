/*
 * Displays one image, given by URL in the fragment arguments, with a progress bar while it loads,
 * pinch zoom once it arrives, and a share action. On a successful load the bitmap is written to a
 * file, and the file's path enables sharing. updateShareIntent turns that path into a content URI
 * inside an ACTION_SEND intent. It is called from both menu creation and the load callback,
 * because either may come first. A missing or empty URL, or a failed load, ends in a dialog whose
 * only button leaves through the activity's back handling.
 */
package app.viewer.comments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.account.AppHelper;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.evrinex.a360.contentproviders.FileProvider;
import com.evrinex.bim360team.R;

import java.io.File;

public class ImageViewerFragment extends Fragment {

    /**
     * Bundle key under which onCreateView expects the image URL; without it the error dialog shows
     * at once.
     */
    private static final String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";

    public final String TAG = ImageViewerFragment.class.getSimpleName();

    /**
     * Created only after a successful load, so pinch zoom and tap handling exist only for a
     * displayed bitmap.
     */
    public PhotoViewAttacher zoomHelper;
    public ImageView imageView;
    public ProgressBar progressBar;
    public Toolbar toolbar;

    /**
     * Both stay null until onCreateOptionsMenu runs, and the provider also stays null when the
     * item is not a support menu item.
     */
    public ShareActionProvider shareActionProvider;
    public MenuItem shareMenuItem;

    public String imageUrl;
    /**
     * Path of the saved copy of the loaded bitmap; null until saving succeeds, and it gates both
     * the share item's enabled state and updateShareIntent.
     */
    public String imagePath;

    /**
     * The null check skips the call when progressBar was never looked up, as in a view created
     * without the image URL argument.
     */
    public static void setProgressVisible(final ImageViewerFragment fragment, final boolean isVisible) {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs an attached activity both to build the dialog and for its button, which calls
     * onBackPressed to leave the viewer.
     */
    public final void showLoadError() {
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.viewer_image_viewer_failed_to_load_image);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getActivity().onBackPressed();
            }
        });
        // the dialog can only be left through its button
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_image_viewer, menu);
        shareMenuItem = menu.findItem(R.id.menu_action_image_viewer_share_image);
        // Enabled here only when the image was already saved; otherwise the load callback enables
        // it later.
        shareMenuItem.setEnabled(imagePath != null);
        // The provider is only read from a SupportMenuItem. Otherwise it stays null
        // and updateShareIntent does nothing.
        shareActionProvider = (ShareActionProvider) (shareMenuItem instanceof android.support.v4.internal.view.SupportMenuItem
                ? ((android.support.v4.internal.view.SupportMenuItem) shareMenuItem).getSupportActionProvider() : null);
        // Covers the case where the image finished loading before the menu existed.
        updateShareIntent();
    }

    public final void updateShareIntent() {
        if (shareActionProvider != null && imagePath != null) {
            final Uri uriForFile = FileProvider.getUriForFile(getActivity(), new File(imagePath));
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            shareIntent.setType("image/*");
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so no share item or provider
        // would exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_viewer_image_viewer, container, false);

        // The whole view setup depends on the URL argument; without it the inflated layout is
        // returned with only the error dialog shown.
        if (getArguments() != null && getArguments().containsKey(ARGS_IMAGE_URL)) {
            imageUrl = getArguments().getString(ARGS_IMAGE_URL);

            imageView = (ImageView) view.findViewById(R.id.image_viewer_image);
            progressBar = (ProgressBar) view.findViewById(R.id.image_viewer_progressbar);
            toolbar = (Toolbar) view.findViewById(R.id.image_viewer_toolbar);

            // The toolbar becomes the action bar only under an AppCompatActivity; its up arrow
            // then arrives as android.R.id.home in onOptionsItemSelected.
            if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
                final android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // A null or empty URL, or a layout without the image view, goes straight to the error
            // dialog instead of loading.
            if (imageView != null && imageUrl != null && !imageUrl.isEmpty()) {
                // Loading runs through the image loader's shared instance; the listener below
                // drives the progress bar, sharing, zoom and error handling.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgressVisible(ImageViewerFragment.this, false);
                        // Progress is hidden first, then the rest is skipped once the fragment is
                        // detached, because saving the bitmap and loading animations need the
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // A null result leaves imagePath null, so the updateShareIntent call below
                        // stays a no-op.
                        final File imageFile = AppHelper.saveBitmapToFile(getActivity(), loadedImage);
                        imagePath = imageFile != null ? imageFile.getPath() : null;

                        if (shareMenuItem != null) {
                            shareMenuItem.setEnabled(true);
                        }
                        updateShareIntent();

                        // Tapping the zoomable image slides the toolbar out when it is shown and
                        // back in when it is hidden; isShown also counts hidden ancestors.
                        zoomHelper = new PhotoViewAttacher(imageView);
                        zoomHelper.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float x, float y) {
                                if (getActivity() != null) {
                                    if (toolbar.isShown()) {
                                        toolbar.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                R.anim.viewer_dock_slide_out_to_top));
                                        toolbar.setVisibility(View.GONE);
                                    } else {
                                        toolbar.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                                R.anim.viewer_dock_slide_in_from_top));
                                        toolbar.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        final String tag = TAG;
                        final String message = "Failed to load image " + failReason;
                        setProgressVisible(ImageViewerFragment.this, false);
                        // The dialog needs an activity, so a detached fragment only hides the
                        // progress bar.
                        if (getActivity() != null) {
                            showLoadError();
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressVisible(ImageViewerFragment.this, true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressVisible(ImageViewerFragment.this, false);
                    }
                });
            } else {
                showLoadError();
            }

            // Only acts if the menu provider and the saved file already exist at this point;
            // otherwise the later calls in onCreateOptionsMenu and onLoadingComplete set the
            // intent.
            updateShareIntent();

        } else {
            showLoadError();
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
            // Consumed without further work, as the ShareActionProvider handles the share itself
            // through the intent set in updateShareIntent.
            case R.id.menu_action_image_viewer_share_image:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
