/*
 * An Html.TagHandler that turns custom tags into spans while HTML text is parsed. "strike" or "s"
 * becomes a strikethrough, and a tag of the form color_ plus six hex digits becomes a foreground
 * colour. Each opening tag drops a zero-length marker span with flag 17 at the current end of the
 * output. The closing tag finds the newest such marker, removes it, and lays a real span with flag
 * 33 from the marker's start to the new end.
 */
package app.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import org.xml.sax.XMLReader;
import app.util.StringUtils;

public final class ColorStrikeTagHandler implements Html.TagHandler {
    /**
     * Scans from the last span backwards, so with nested tags of one kind the innermost marker
     * still open is matched first. Spans of that class with other flags, such as finished spans,
     * are passed over, and the method returns null when none qualifies.
     */
    public static Object findSpan(Editable editable, Class cls) {
        Object[] spans = editable.getSpans(0, editable.length(), cls);
        Intrinsics.checkNotNull(spans);
        if (!(spans.length == 0)) {
            for (int length = spans.length; length > 0; length--) {
                Object span = spans[length - 1];
                if (editable.getSpanFlags(span) == 17) {
                    return span;
                }
            }
        }
        return null;
    }

    @Override // android.text.Html.TagHandler
    public final void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        Intrinsics.checkNotNullParameter(tag, "_tag");
        Intrinsics.checkNotNullParameter(editable, "output");
        Intrinsics.checkNotNullParameter(xmlReader, "xmlReader");
        boolean isStrike = StringUtils.equalsIgnoreCase(tag, "strike");
        if (!isStrike && !Intrinsics.areEqual(tag, "s")) {
            Pattern compile = Pattern.compile("color_[a-fA-F0-9]{6}");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(pattern)");
            // The tag must be color_ followed by exactly six hex digits; tags such as color_fff or
            // color_12345g are ignored.
            if (compile.matcher(tag).matches()) {
                // color_ is six characters long, so color_ff8800 yields ff8800, which parses as
                // #ff8800.
                String substring = tag.substring(6);
                Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                int length = editable.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#".concat(substring)));
                if (!opening) {
                    // Only the marker's position is used; the colour applied is the one parsed
                    // from the closing tag.
                    Object openSpan = findSpan(editable, foregroundColorSpan.getClass());
                    int spanStart = editable.getSpanStart(openSpan);
                    editable.removeSpan(openSpan);
                    // -1 means no start was found, and a start equal to the end means no text lies
                    // between the tags; in either case no span is added.
                    if (spanStart == -1 || spanStart == length) {
                        return;
                    }
                    editable.setSpan(foregroundColorSpan, spanStart, length, 33);
                    return;
                }
                editable.setSpan(foregroundColorSpan, length, length, 17);
            }
        } else if (!opening) {
            Object openSpan2 = findSpan(editable, StrikethroughSpan.class);
            int spanStart2 = editable.getSpanStart(openSpan2);
            editable.removeSpan(openSpan2);
            if (spanStart2 == -1 || spanStart2 == editable.length()) {
                return;
            }
            editable.setSpan(new StrikethroughSpan(), spanStart2, editable.length(), 33);
        } else {
            editable.setSpan(new StrikethroughSpan(), editable.length(), editable.length(), 17);
        }
    }
}
