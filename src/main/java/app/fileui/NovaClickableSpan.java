/*
 * A ClickableSpan that carries a span tag and a Style, and draws its link in the style's color
 * without an underline.
 */
package app.fileui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrinex.sdk.view.components.TextViewNovaSpan;

public class NovaClickableSpan extends ClickableSpan {
    public final TextViewNovaSpan.SpanTag spanData;
    public final HtmlSpanBuilder.Style style;
    @Override
    public void onClick(View widget) {
        throw null;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor must be set before super, which copies it into the paint color and turns
        // underline on; underline is then switched off.
        ds.linkColor = Color.parseColor(style.color);
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public NovaClickableSpan(HtmlSpanBuilder builder, TextViewNovaSpan.SpanTag spanTag, HtmlSpanBuilder.Style spanStyle) {
        super();
        this.spanData = spanTag;
        this.style = spanStyle;
    }
}
