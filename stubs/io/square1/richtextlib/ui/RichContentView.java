// Stand-in for richtextlib's ui.RichContentView, for running the app under Robolectric.
// A FrameLayout holding a TextView that shows the document; a tap on a link goes to the observer.
package io.square1.richtextlib.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.square1.richtextlib.spans.ClickableSpan;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;

/**
 * Shows the document in an inner TextView; a tap on a link goes to the observer first, and the
 * link's URL opens only when no observer is set or it returns false.
 */
public class RichContentView extends FrameLayout implements RichContentViewDisplay {

    private final TextView textView;
    private OnSpanClickedObserver observer;

    public RichContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSpanClickedObserver(OnSpanClickedObserver observer) {
        this.observer = observer;
    }

    public void setText(RichTextDocumentElement element) {
        SpannableString text = new SpannableString(element);
        for (final ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            text.setSpan(new android.text.style.ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (observer == null || !observer.onSpanClicked(link)) {
                        link.onClick(widget);
                    }
                }
            }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
