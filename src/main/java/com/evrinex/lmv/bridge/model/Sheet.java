/*
 * Plain data holder for one sheet: guid and title are set at construction, while extensionsSet and
 * type stay null until a caller assigns them.
 */
package com.evrinex.lmv.bridge.model;

import java.util.Set;

public class Sheet {

    /*
    * Sheet extension type
    * */
    public enum Extensions {
        ANIMATION
    }

    /*
    * Sheet type
    * */
    public enum Types {
        MODEL_2D, MODEL_3D
    }

    public String guid;
    public String title;
    public Set<Extensions> extensionsSet;
    public Types type;

    public Sheet(String guid, String title) {
        this.guid = guid;
        this.title = title;

    }

}
