/*
 * Collects HTML in htmlBuilder and clickable spans in spans. build parses the HTML into styled
 * text and attaches each span to the first occurrence of its text at or after the previous match.
 * Spans must therefore be added in the order their texts appear in the rendered output. toString
 * runs a full build each time.
 */
package app.fileui;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import java.util.ArrayList;

public class HtmlSpanBuilder {


    public StringBuilder htmlBuilder;
    public ArrayList<SpanEntry> spans;
    public enum Style {

        /**
         * Each template has a %s slot for the text and repeats its font color in color, which
         * NovaClickableSpan uses as the link color.
         */
        boldText("<font size=\"14sp\" color=\"#5b5b5b\"><b>%s</b></font>", "#5b5b5b"),
        plainText("<font size=\"14sp\" color=\"#C0BCB3\">%s</font>", "#C0BCB3"),
        darkText("<font size=\"14sp\" color=\"#5b5b5b\">%s</font>", "#5b5b5b"),
        orangeText("<font size=\"14sp\" color=\"#FF7400\">%s</font>", "#FF7400"),
        // 44accd
        tag_blue("<font size=\"14sp\" color=\"#44accd\">%s</font>", "#44accd"),

        //20aeda
        feed_bold_blue("<font size=\"14sp\" color=\"#20aeda\"><b>%s</b></font>", "#20aeda"),
        // 9ddbef
        tag_light_blue("<font size=\"14sp\" color=\"#9ddbef\">%s</font>", "#9ddbef");
        public String template;
        public String color;

        Style(String template, String color) {
            this.color = color;
            this.template = template;}

    }

    /**
     * A non-static inner class, so creating one needs an HtmlSpanBuilder instance.
     */
    public class SpanEntry {
        public ClickableSpan span;
        public String text;


        public SpanEntry(String text,  ClickableSpan span) {
            this.text = text;
            this.span = span;;
        }
    }


    public HtmlSpanBuilder() {
        this.htmlBuilder = new StringBuilder("");
       this.spans = new ArrayList<>();
    }

    public SpannableString build() {
        SpannableString lSpannableString = new SpannableString(Html.fromHtml(this.htmlBuilder.toString()));
        int lastIndex = 0;
        for (SpanEntry entry : this.spans) {
            // The trimmed text is searched, so leading or trailing spaces in an entry do not block
            // a match.
            String value = entry.text.trim();
            // Searching from just after the previous match maps repeated texts to successive
            // occurrences: in "Al and Al", two "Al" entries land at 0 and 7. A miss sets lastIndex
            // to -1, which indexOf treats as 0, so the next entry searches from the start again.
            lastIndex = lSpannableString.toString().indexOf(value, lastIndex);
            if (lastIndex != -1) {
                ClickableSpan span = entry.span;
                int index = lSpannableString.toString().indexOf(value, lastIndex);
                int indeyEnd = lSpannableString.toString().indexOf(value, lastIndex);
                lSpannableString.setSpan(span, index, indeyEnd + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastIndex += 1;
            } else {
                String msg = "value : " + entry.text + " not found";
            }

        }
        return lSpannableString;
    }

    @Override
    public String toString() {
        return this.build().toString();
    }

}
