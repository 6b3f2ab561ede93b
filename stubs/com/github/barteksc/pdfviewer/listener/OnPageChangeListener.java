// Stand-in for barteksc android-pdf-viewer's OnPageChangeListener, for running the app under Robolectric.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
