/*
 * TextView that renders text containing inline tags such as "<user:42>name</user>" by replacing
 * each tag with its inner text. With a listener, that text is also wrapped in the tag_blue style
 * template and registered with a NovaClickableSpan. toSpannableString first swaps newlines for
 * "<br />", then walks the TAG_PATTERN matches, copying untagged text and tag text into an
 * HtmlSpanBuilder, and finally lets the builder produce the spannable. setSpannedText puts that
 * result on screen.
 */
package com.evrinex.sdk.view.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import app.fileui.HtmlSpanBuilder;
import app.fileui.NovaClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewNovaSpan extends TextView {

    /**
     * Groups: opening '<', tag body, '>', non-empty inner text, closing tag. Lazy quantifiers stop
     * each match at the nearest closing tag, e.g. "<user:42>name</user>". A "<br />" never starts a
     * match.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(<)(?!br />)(.*?)(>)(.+?)(</.+?>)");

    /**
     * Maps tag prefixes to kinds; typeName is the text between the opening '<' and the colon in a
     * tag.
     */
    public enum SpanType {
        USER("user"),
        PROJECT("project");

        public String typeName;

        SpanType(String typeName) {
            this.typeName = typeName;
        }
    }

    /**
     * Result of parsing one tag; only the visible text between its opening and closing parts is
     * kept.
     */
    public static class SpanTag {
        public String text;
    }

    /**
     * LinkMovementMethod routes touches to clickable spans in the text, so the spans registered
     * for tags can react to taps.
     */
    public TextViewNovaSpan(Context context) {
        super(context);
        MovementMethod m = LinkMovementMethod.getInstance();
        setMovementMethod(m);
    }

    public TextViewNovaSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNovaSpan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Empty marker interface; passing any non-null instance switches tags from plain text to
     * styled clickable spans.
     */
    public interface SpanListener {
    }


    public void setSpannedText(CharSequence htmlText, SpanListener listener) {
        SpannableString htmlSpan = toSpannableString(htmlText, listener);
        setText(htmlSpan);
    }

    public SpannableString toSpannableString(CharSequence htmlText, SpanListener listener) {
        HtmlSpanBuilder htmlSpanBuilder = new HtmlSpanBuilder();

        CharSequence prevText;

        final String lineBraker = "\n";
        final String htmlBr = "<br />";
        // Newlines become "<br />" before matching, so every offset below refers to the replaced
        // text; the pattern's lookahead keeps a "<br />" from being taken as a tag.
        prevText = htmlText.toString().replace(lineBraker, htmlBr);
        CharSequence finalText = prevText;

        Matcher matcher = TAG_PATTERN.matcher(prevText);

        // prevOffset marks where the last match ended, and text between it and the next match
        // start is copied unchanged. For "Hi <user:7>Ann</user>!", the match starts at 3, so "Hi "
        // is copied, prevOffset becomes 21, and "!" is appended after the loop.
        int prevOffset = 0;
        while (matcher.find()) {
            CharSequence plainTest;
            //non-tag part of string
            if (matcher.start(0) > prevOffset) {
                plainTest = finalText.subSequence(prevOffset, matcher.start(0));
                htmlSpanBuilder.htmlBuilder.append(plainTest);
            }

            // tag part of string
            prevOffset = matcher.end(0);
            SpanTag tag = parseTag(matcher.group(0));
            // Without a listener, the tag is flattened to its inner text with no span.
            if (listener == null) {
                String text = tag.text;
                htmlSpanBuilder.htmlBuilder.append(text);
            } else {
                // clickable span
                String text = tag.text;
                HtmlSpanBuilder.Style style = HtmlSpanBuilder.Style.tag_blue;
                // The text is inserted through the style template, and a SpanEntry pairs the same
                // text with a click span that carries the parsed tag and style.
                htmlSpanBuilder.htmlBuilder.append(String.format(style.template, text));
                HtmlSpanBuilder.SpanEntry spanData = htmlSpanBuilder.new SpanEntry(text, new NovaClickableSpan(htmlSpanBuilder, tag, style));
                htmlSpanBuilder.spans.add(spanData);
            }
        }

        // append leftover string, if any
        if (finalText.length() > prevOffset) {
            CharSequence postline = finalText.subSequence(prevOffset, finalText.length());
            htmlSpanBuilder.htmlBuilder.append(postline);
        }

        return htmlSpanBuilder.build();
    }

    /**
     * Cuts the tag by character position: the text runs from after the first '>' to the last '<',
     * so "<user:7>Ann</user>" yields "Ann". If the expected characters are missing, substring
     * throws; the exception is caught and printed, and the tag text stays null when the first cut
     * fails.
     */
    public TextViewNovaSpan.SpanTag parseTag(String spannedTag) {
        SpanTag tagSpan = new SpanTag();

        try {
            tagSpan.text = spannedTag.substring(spannedTag.indexOf('>') + 1, spannedTag.lastIndexOf('<'));
            String data = spannedTag.substring(spannedTag.indexOf(':') + 1, spannedTag.indexOf('>'));
            String type = spannedTag.substring(1, spannedTag.indexOf(':'));
            for (SpanType t : SpanType.values()) {
                if (t.typeName.equals(type)) {
                    break;
                }

            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return tagSpan;
    }
}
