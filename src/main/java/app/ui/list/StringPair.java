package app.ui.list;

import android.util.Pair;

import java.io.Serializable;

/**
 * A pair of two strings that can be passed where a Serializable is required.
 */
public class StringPair extends Pair<String, String> implements Serializable {

    public StringPair(String string, String string2) {
        super(string, string2);
    }
}
