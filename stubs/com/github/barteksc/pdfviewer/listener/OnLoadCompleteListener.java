// Stand-in for barteksc android-pdf-viewer's OnLoadCompleteListener, for running the app under Robolectric.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
