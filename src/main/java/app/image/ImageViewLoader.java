/*
 * Keeps an ImageView behind a soft reference, together with a Handler, a pending list and state
 * flags; reset clears the active flag.
 */
package app.image;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ImageViewLoader implements ImageTarget  {

    public static ImageViewLoader instance;

    public ArrayList<Object> pending = new ArrayList<>();
    public SoftReference<ImageView> imageRef;
    public Handler handler;
    public boolean active;
    public int pendingIndex;
    public boolean loading = false;
    public boolean resetRequested;

    public ImageViewLoader(ImageView imageView) {
        // The soft reference lets the view be reclaimed under memory pressure, so imageRef.get()
        // may later return null.
        this.imageRef = new SoftReference<>(imageView);
        // The no-argument Handler binds to the current thread's Looper, so this must be
        // constructed on a thread that has one.
        this.handler = new Handler();

        if (resetRequested) {
            reset();
        }

        active = false;
        resetRequested = false;
        pendingIndex = -1;

    }

    public synchronized void reset() {
        active = false;
    }


}
