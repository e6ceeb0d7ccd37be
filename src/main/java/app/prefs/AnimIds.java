/*
 * Constant copy of one generated animation resource id, for shared code.
 */
package app.prefs;

import com.evrinex.bim360team.R;

/**
 * Animation resource ids used by the base fragments.
 */
public final class AnimIds {
    public static final int view_slide_in = R.anim.view_slide_in;
}
