// Stand-in for richtextlib's v2.RichTextV2, for running the app under Robolectric.
// The HTML is parsed by android.text.Html; its links become richtextlib ClickableSpans.
package io.square1.richtextlib.v2;

import android.content.Context;
import android.text.Html;
import android.text.style.URLSpan;

import io.square1.richtextlib.spans.ClickableSpan;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;

public class RichTextV2 {

    public static RichTextDocumentElement textFromHtml(Context context, String html) {
        RichTextDocumentElement element = new RichTextDocumentElement(Html.fromHtml(html));
        for (URLSpan link : element.getSpans(0, element.length(), URLSpan.class)) {
            int start = element.getSpanStart(link);
            int end = element.getSpanEnd(link);
            element.removeSpan(link);
            element.setSpan(new ClickableSpan(link.getURL()), start, end, RichTextDocumentElement.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return element;
    }
}
