/*
 * Holds the viewer options passed into the settings dialog and sent back through its listener. It
 * is Serializable so it can be stored in fragment arguments.
 */
package app.viewer.settings;

import java.io.Serializable;

public class ViewerSettings implements Serializable {

    public Theme theme;

    public OrbitMode orbitMode;

    public WalkthroughMode walkthroughMode;

    /**
     * Defaults to a light theme and leaves both modes null.
     */
    public ViewerSettings(){
        theme = Theme.LIGHT;
    }

    /**
     * Leaves theme null, and the dialog treats a null theme as light.
     */
    public ViewerSettings(OrbitMode orbitMode, WalkthroughMode walkthroughMode) {
        this.orbitMode = orbitMode;
        this.walkthroughMode = walkthroughMode;
    }

    public enum WalkthroughMode {
        WALKTHROUGH_OFF,
        WALKTHROUGH_WITH_GRAVITY,
        WALKTHROUGH_WITHOUT_GRAVITY;


    }

    public enum OrbitMode {
        FREE,
        CONSTRAINT;

    }

    public enum Theme{
        LIGHT,
        DARK;
    }

}
