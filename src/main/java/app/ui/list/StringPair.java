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

    /**
     * Pair is not Serializable and its fields are not written, so the pair is written as its two
     * strings and rebuilt from them.
     */
    private Object writeReplace() {
        return new SerializedForm(first, second);
    }

    private static final class SerializedForm implements Serializable {
        private final String first;
        private final String second;

        SerializedForm(String first, String second) {
            this.first = first;
            this.second = second;
        }

        private Object readResolve() {
            return new StringPair(first, second);
        }
    }
}
