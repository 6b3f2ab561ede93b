// Stand-in for barteksc android-pdf-viewer's OnPageErrorListener, for running the app under Robolectric.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
