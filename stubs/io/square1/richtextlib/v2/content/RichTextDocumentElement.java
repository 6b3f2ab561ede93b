// Stand-in for richtextlib's v2.content.RichTextDocumentElement, for running the app under
// Robolectric. The styled text of an HTML document, its links being ClickableSpans.
package io.square1.richtextlib.v2.content;

import android.text.SpannableStringBuilder;

public class RichTextDocumentElement extends SpannableStringBuilder {

    public RichTextDocumentElement(CharSequence text) {
        super(text);
    }
}
