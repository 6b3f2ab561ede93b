// Stand-in for richtextlib's ui.RichContentViewDisplay, for running the app under Robolectric.
package io.square1.richtextlib.ui;

public interface RichContentViewDisplay {

    interface OnSpanClickedObserver {

        /** Returns true when the click was handled; otherwise the link is opened. */
        boolean onSpanClicked(io.square1.richtextlib.spans.ClickableSpan span);
    }
}
