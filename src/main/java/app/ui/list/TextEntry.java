package app.ui.list;

/**
 * Immutable name and extension; the no-argument form leaves both null.
 */
public final class TextEntry {

     public final String first;
     public final String second;

    public TextEntry() {
        this.first = null;
        this.second = null;
    }

    public TextEntry(String name, String extension) {
        this.first = name;
        this.second = extension;
    }

    public TextEntry(String name, String extension, long item_id) {
        this.first = name;
        this.second = extension;
    }
}
