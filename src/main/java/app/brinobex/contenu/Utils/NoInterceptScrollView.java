/*
 * A ScrollView that never intercepts touch events, so every gesture reaches its children first. It
 * scrolls only from events they pass back up.
 */
package app.brinobex.contenu.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoInterceptScrollView extends ScrollView {

    public NoInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
