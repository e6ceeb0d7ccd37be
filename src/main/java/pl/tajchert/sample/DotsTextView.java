/*
 * Animates trailing dots by posting a Runnable that advances a frame index and reposts itself
 * every 400 ms while playing is set. The shown flag decides whether the frame is drawn or blanked,
 * so hiding the dots does not stop the timer.
 */
package pl.tajchert.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view of waiting dots: while started it steps through "", ".", "..", "..." over and
 * over; hide() blanks it and show() brings the dots back.
 */
public class DotsTextView extends TextView {

    private static final long STEP_MS = 400;
    private static final String[] FRAMES = {"", ".", "..", "..."};

    private boolean playing;
    private boolean shown = true;
    private int frame;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The frame advances before it is drawn, so a fresh start shows "." first, and after
            // "..." (index 3) it wraps to "" (index 0).
            frame = (frame + 1) % FRAMES.length;
            setText(shown ? FRAMES[frame] : "");
            if (playing) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public DotsTextView(Context context) {
        super(context);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        // Clearing any pending step first keeps only one chain of posts running.
        removeCallbacks(step);
        post(step);
    }

    public void stop() {
        playing = false;
        removeCallbacks(step);
    }

    public void show() {
        shown = true;
        setText(FRAMES[frame]);
    }

    public void hide() {
        shown = false;
        setText("");
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removed the pending step, so a view that is still playing when
        // reattached restarts its chain here.
        if (playing) {
            removeCallbacks(step);
            post(step);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
