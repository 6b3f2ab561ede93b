// Stand-in for barteksc android-pdf-viewer's PDFView, for running the app under Robolectric.
// No page is drawn: load() counts the pages of the PDF ("/Type /Page" objects) and reports the
// count and the page shown to the listeners, on the main looper.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(null, uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    private InputStream open(File file, Uri uri) throws IOException {
        return file != null ? new FileInputStream(file) : getContext().getContentResolver().openInputStream(uri);
    }

    public class Configurator {

        private final File file;
        private final Uri uri;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file, Uri uri) {
            this.file = file;
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * The listener is dropped, so it is never called here; the library calls it when a page
         * fails to render.
         */
        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            return this;
        }

        /**
         * Annotation rendering, antialiasing, the scroll handle and spacing are accepted and
         * ignored by this stub.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * Unlike the library, which opens and renders the document, this stub only counts PAGE
         * matches in the bytes read as Latin-1; a read failure or zero matches is just logged,
         * with no listener called.
         */
        public void load() {
            int pages = 0;
            try (InputStream in = open(file, uri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                Matcher m = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    pages++;
                }
            } catch (IOException | RuntimeException e) {
                Log.e("PDFView", "load failed", e);
            }
            if (pages == 0) {
                Log.e("PDFView", "no PDF page in " + (file != null ? file : uri));
                return;
            }
            final int count = pages;
            final int page = Math.max(0, Math.min(defaultPage, count - 1));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = count;
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(count);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(page, count);
                    }
                }
            });
        }
    }
}
