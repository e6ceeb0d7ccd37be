/*
 * View click listener that holds two float arrays, a long array and a string from construction,
 * and passes them unchanged to performAction on the callbacks on each click.
 */
package contextmenu;

import android.view.View;

public class ArrayActionClickListener implements View.OnClickListener {
    public final ContextualMenu.ContextualMenuCallbacks callback;
    public final float[] floats;
    public final long[] longs;
    public final float[] floats2;
    public final String text;

    public ArrayActionClickListener(ContextualMenuView contextualMenuView, ContextualMenu.ContextualMenuCallbacks callback, float[] floats, String text, long[] longs, float[] floats2) {
        this.callback = callback;
        this.floats = floats;
        this.text = text;
        this.longs = longs;
        this.floats2 = floats2;
    }

    @Override
    public void onClick(View view) {
        // The fields go in as floats, text, longs, floats2, matching performAction's r, source,
        // partIds and centratePoint parameters.
        callback.performAction(floats, text, longs, floats2);
    }
}
