/*
 * Runs once, just before the image view's next draw, and sizes the fragment's main markup layout
 * to the image view's measured width and height, so the layout matches the bitmap the load task
 * has just set.
 */
package app.markup;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evrinex.a360.ui.activities.markup.DrawableImageView;
import com.evrinex.bim360team.R;

public class FitLayoutOnPreDraw implements ViewTreeObserver.OnPreDrawListener
{
	public final DrawableImageView imageView;

	public final MarkupImageFragment.LoadImageTask loadTask;

	public FitLayoutOnPreDraw(MarkupImageFragment.LoadImageTask task, DrawableImageView view)
    {
        imageView = view;

        loadTask = task;
    }

    @Override
    public boolean onPreDraw()
    {
        // Unregistering first makes this one-shot; left registered, it would reset the layout
        // params before every frame.
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

        ViewGroup.LayoutParams imageViewParams = loadTask.fragment.getView().findViewById(R.id.markup_fragment_main_layout).getLayoutParams();
        // The params object belongs to the layout itself, so after changing it, setting it back
        // below makes the layout re-measure with the new size.
        imageViewParams.height = imageView.getMeasuredHeight();
        imageViewParams.width = imageView.getMeasuredWidth();
                                        
        loadTask.fragment.getView().findViewById(R.id.markup_fragment_main_layout).setLayoutParams(imageViewParams);

        // Returning true lets the current draw pass go ahead.
        return true;
    }
}
