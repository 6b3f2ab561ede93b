// Stand-in for barteksc android-pdf-viewer's DefaultScrollHandle, for running the app under
// Robolectric. A plain view; the stand-in PDFView does not scroll.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

public class DefaultScrollHandle extends RelativeLayout {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
