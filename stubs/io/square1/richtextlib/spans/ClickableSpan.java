// Stand-in for richtextlib's spans.ClickableSpan, for running the app under Robolectric.
// A link of the HTML: getURL() is its target. RichContentView hands it to its observer on a tap.
package io.square1.richtextlib.spans;

import android.text.style.URLSpan;

public class ClickableSpan extends URLSpan {

    public ClickableSpan(String url) {
        super(url);
    }
}
