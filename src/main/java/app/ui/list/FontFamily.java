/*
 * Lists font styles, each holding the font family name string passed to its constructor and
 * exposed as fontName.
 */
package app.ui.list;

/**
     * Font family names
     */
    public enum FontFamily {
        Regular("sans-serif"),
        Light("sans-serif-light"),
        Condensed("sans-serif-condensed"),
        Thin("sans-serif-thin"),
        Medium("sans-serif-medium");

        public final String fontName;

        FontFamily(String fontName) {
            this.fontName = fontName;
        }
        
    }
