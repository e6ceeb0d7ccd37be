/*
 * Edits one image file. onViewCreated reads the path argument, inflates the image stub and starts
 * LoadImageTask, which decodes a bitmap scaled toward the display size off the main thread, shows
 * it and registers FitLayoutOnPreDraw to size the main layout to it. Tool, colour, size, undo and
 * redo requests from the base fragment are forwarded to the DrawableImageView. After each undo,
 * each redo and each finger lift, refreshActions pushes the view's canUndo and canRedo into the
 * base action buttons. saveMarkup starts SaveMarkupTask, which exports the drawing to a file and,
 * if the file exists, hands its path back to the activity and finishes it.
 */
package app.markup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.download.AppUtils;
import app.download.analytics.Analytics;
import app.markup.shapes.MarkupItem;
import app.ui.dialog.ProgressDialog;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;
import com.evrinex.bim360team.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Implements the markup of an image by extending MarkupFragment.
 *
 */
public class MarkupImageFragment extends MarkupFragment implements MarkupItem
{
    /**
     * Read from the fragment arguments in onViewCreated and passed straight to
     * BitmapFactory.decodeFile, so it must hold a filesystem path.
     */
    public String imageUri;
    /**
     * Built in SaveMarkupTask's constructor, rebuilt in its onPreExecute and dismissed in its
     * onPostExecute if showing; it lives on the fragment, not on the task.
     */
    public ProgressDialog progressDialog;
    /**
     * Drawing view inflated from the stub; every tool, brush and history call is delegated to it,
     * so none of them work before onViewCreated sets it.
     */
    public DrawableImageView imageView;

    public static void refreshOnTouch(MarkupImageFragment candidateToRefresh)
    {
        candidateToRefresh.refreshActions();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Activity)
        {
            Resources res = getResources();
            Configuration config = res.getConfiguration();

            // Locks the activity to the orientation it has at attach time, while still letting the
            // sensor flip it: landscape gives SENSOR_LANDSCAPE, and portrait or any other value
            // gives SENSOR_PORTRAIT.
            int orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

            ((Activity)context).setRequestedOrientation(orientation);
        }
    }

    @Override
    public void goBack()
    {
        getActivity().onBackPressed();
    }

    @Override
    public void saveMarkup()
    {
        // The analytics event is logged before the export starts, so it is recorded even when
        // saving fails.
        Analytics.logEventNamed(getActivity(), Analytics.Severity.INFO, getString(R.string.analytics_event_name_activity_markup_photo));
        new SaveMarkupTask(this, getActivity()).execute(imageView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must not be null here; a missing key leaves imageUri null and takes the
        // error branch below.
        this.imageUri = getArguments().getString("ImageMarkupFragmentARGS_IMAGE_URI");

        ViewStub markupImageStub = (ViewStub)view.findViewById(R.id.fragment_markup_image_stub);
        View inflatedView = markupImageStub.inflate();

        imageView = (DrawableImageView)inflatedView.findViewById(R.id.markup_image);
        // Gives the image view the RelativeLayout that FitLayoutOnPreDraw later resizes by the
        // same id.
        imageView.setLayout((RelativeLayout)inflatedView.findViewById(R.id.markup_fragment_main_layout));

        // check if we have a valid file to load
        if (this.imageUri != null)
        {
            new LoadImageTask(imageView).execute(this.imageUri);
        }
        else
        {
            new StringBuilder("Error opening file, image uri is ").append(this.imageUri).append(" did you use the correct argument (ARGS_EXISTING_FILE_URL) while passing the url?").toString();

            // Without a path there is nothing to edit: the user sees a toast, and the activity
            // finishes with RESULT_CANCELED.
            Toast.makeText(getActivity(), R.string.markup_open_file_error, Toast.LENGTH_LONG).show();

            // false on 'result' means it did not work as expected
            getActivity().setResult(Activity.RESULT_CANCELED);

            getActivity().finish();
        }

        // Returning false leaves the event unconsumed, so the image view's own touch handling
        // still runs; on ACTION_UP the buttons are refreshed after each finished stroke.
        imageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    refreshOnTouch(MarkupImageFragment.this);
                }

                return false;
            }
        });
    }

	/**
	 * Overrides the base flag: any undo history counts as a change, so confirmDiscard asks
	 * whenever there is something to undo.
	 */
	@Override
	public boolean isModified()
	{
		return imageView.canUndo();
	}

    //***** DO TASK

    @Override
    public void applyTool(DrawTool tool)
	{
        // A tool is set only when the switch matched, so a DrawTool value without a case is never
        // passed to setDrawTool.
        DrawableImageView.DrawTool markupTool = null;

        switch (tool)
        {
            case Freehand:
                markupTool = DrawableImageView.DrawTool.Freehand;
                break;
            case Rectangle:
                markupTool = DrawableImageView.DrawTool.Rectangle;
                break;
            case Arrow:
                markupTool = DrawableImageView.DrawTool.Arrow;
                break;
            case Text:
                markupTool = DrawableImageView.DrawTool.Text;
                break;
        }

        if (markupTool != null)
            imageView.setDrawTool(markupTool);
    }

    @Override
	public void setBrushColor(int colorValue, int colorLabel)
	{
	    // Only the colour value is used; the label is ignored in this subclass.
	    imageView.setBrushColor(colorValue);
	}

    @Override
	public void setBrushSize(int buttonId, int sizeName, int sizeValue)
	{
	    // The pixel size comes from the size label through AppUtils.getBrushSizePx; buttonId and
	    // sizeValue are not used here.
	    imageView.setBrushSize(AppUtils.getBrushSizePx(getActivity(), sizeName));
	}

    @Override
	public void applyHistory(HistoryAction action)
	{
        switch (action)
        {
            case UNDO:
                imageView.undo();
                break;
            case REDO:
                imageView.redo();
                break;
        }

        // Refreshing after every undo or redo keeps the buttons in step: undoing the only stroke
        // makes canUndo false, which disables undo and save and enables redo.
        refreshActions();
	}

    public final void refreshActions()
	{
	    // canUndo is passed as hasChanges, so save is enabled exactly when there is something to
	    // undo.
	    updateActions(imageView.canUndo(), imageView.canRedo());
	}

    //***** TASKS

    // loads the existing image into the drawable image view.
    public class LoadImageTask extends AsyncTask<String, String, Bitmap>
    {
        // use weak reference so the image view can be garbage collected
        public final WeakReference<DrawableImageView> imageViewRef;

        // owning fragment, used by FitLayoutOnPreDraw
        public final MarkupImageFragment fragment = MarkupImageFragment.this;

        public LoadImageTask(DrawableImageView imageView)
        {
            // Only a weak reference is held, so a discarded view can be collected while decoding
            // runs; onPostExecute checks it before use.
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (getView() != null)
            {
                // spinning circle for loading potentially big images
                getView().findViewById(R.id.markup_fragment_progress_bar).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Bitmap doInBackground(String... arg)
        {
            Bitmap bitmap = null;

            // With no path or no attached activity the task yields null, and onPostExecute then
            // sets no image.
            if (arg == null || arg.length <= 0 || getActivity() == null)
            {
                return bitmap;

            }

            String imageurl = arg[0];

            // use the display size as the target size
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Display.getSize fills the current display size in pixels, which becomes the target
            // for downsampling.
            Point size = new Point();
            display.getSize(size);

            int reqWidth = size.x;
            int reqHeight = size.y;

            bitmap = decodeSampledBitmapFromPath(imageurl, reqWidth, reqHeight);

            return bitmap;
        }

        /**
         * Decodes in two passes: bounds only, to read the size, then the real decode with a
         * power-of-two inSampleSize.
         */
        private Bitmap decodeSampledBitmapFromPath(String pathurl, int reqWidth, int reqHeight)
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathurl, options);

            // Calculate inSampleSize
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth)
            {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Doubles inSampleSize until both half dimensions fit the target. Example: a
                // 4000x3000 file on a 1080x1920 display; 3000 > 1920, halves are 2000 and 1500,
                // 2000/1 > 1080 so the sample becomes 2, then 1000 and 750 both fit, giving about
                // 2000x1500.
                while (halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth)
                {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(pathurl, options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // get a reference to the image view if it is still there
            DrawableImageView imageView = imageViewRef != null ? imageViewRef.get() : null;

            // Nothing is set unless there is both a bitmap and a live image view.
            if (bitmap != null && imageView != null)
            {
                imageView.setImageBitmap(bitmap);
                
                if (getView() != null)
                {
                    getView().findViewById(R.id.markup_fragment_progress_bar).setVisibility(View.GONE);

                    ViewTreeObserver vto = imageView.getViewTreeObserver();
                    // The listener is added after setImageBitmap, so at the next draw the measured
                    // size already reflects the new bitmap.
                    vto.addOnPreDrawListener(new FitLayoutOnPreDraw(this, imageView));
                }
            }
        }
    }

    public class SaveMarkupTask extends AsyncTask<DrawableImageView, Integer, String>
    {
        /**
         * Cast to MarkupImageFragment in onPostExecute, so it must be one; saveMarkup passes the
         * fragment itself.
         */
        public MarkupItem callback;

        /**
         * A non-null parentActivity only decides whether a dialog is built here; the builder
         * itself uses the fragment's activity.
         */
        public SaveMarkupTask(MarkupItem callback, Activity parentActivity)
        {
            this.callback = callback;

            //create a progress dialog
            if (parentActivity != null)
            {
                ProgressDialog.Builder progressBuilder = new ProgressDialog.Builder(getActivity());
                progressBuilder.setMessage(R.string.saving_markup);
                progressBuilder.cancelable = false;
                progressBuilder.canceledOnTouchOutside = false;
                progressBuilder.setIndeterminate(true, 0);

                progressDialog = progressBuilder.build();
            }
        }

        @Override
        protected String doInBackground(DrawableImageView... params)
        {
            DrawableImageView markupImageView = null;

            // get reference to imageview param.
            if (params != null && params.length > 0)
            {
                // Only the first parameter is exported; without one the task returns null.
                markupImageView = params[0];
            }

            String modifiedFileUri = null;

            // first save the bitmap and get the new file path
            if (markupImageView != null)
            {
                modifiedFileUri = markupImageView.exportToFile();
            }

            return modifiedFileUri;
        }

        @Override
        protected void onPostExecute(String modifiedFileUri)
        {
            // dismiss dialog if visible
            try
            {
                // Dismissing can throw IllegalArgumentException once the dialog's window is no
                // longer attached; it is caught and ignored so the result handling below still
                // runs.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (IllegalArgumentException ex)
            {

            }

            // return the saved file url to the activity if the callback is set and the file exists
            if (callback != null && ((MarkupImageFragment)callback).getActivity() != null)
            {
                // Success needs both a returned path and an existing file at that path.
                boolean fileExists = false;
                if (modifiedFileUri != null)
                {
                    File savedFile = new File(modifiedFileUri);
                    fileExists = savedFile.exists();
                }

                // On success the path goes into the activity's own intent under
                // ARGS_EXISTING_FILE_URL, that intent is returned with result code 182, and the
                // activity finishes. On failure a toast appears and the user stays in the editor.
                if (fileExists)
                {
                    ((MarkupImageFragment) callback).getActivity().getIntent().putExtra("ARGS_EXISTING_FILE_URL", modifiedFileUri);

                    // pass back the intent as the activity result
                    ((MarkupImageFragment)callback).getActivity().setResult(182, ((MarkupImageFragment)callback).getActivity().getIntent());

                    ((MarkupImageFragment)callback).getActivity().finish();
                }
                else
                {
                    Toast.makeText(((MarkupImageFragment) callback).getActivity(), ((MarkupImageFragment) callback).getString(R.string.create_content_file_saved_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground and replaces the constructor's dialog
            // with a fresh one built the same way; it is skipped when the constructor built none.
            super.onPreExecute();

            //recreate the dialog if one was created, meaning a valid parent activity exists
            if (progressDialog != null)
            {
                ProgressDialog.Builder progressBuilder = new ProgressDialog.Builder(getActivity());
                progressBuilder.setMessage(R.string.saving_markup);
                progressBuilder.cancelable = false;
                progressBuilder.canceledOnTouchOutside = false;
                progressBuilder.setIndeterminate(true, 0);

                progressDialog = progressBuilder.build();
            }
        }
    }
}
