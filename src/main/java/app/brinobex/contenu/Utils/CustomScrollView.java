/*
 * A ScrollView that never takes touch events away from its children. It still feeds down and
 * cancel events into its own scroll handling, and it always consumes events that reach it
 * directly.
 */
package app.brinobex.contenu.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Down and cancel are passed to super.onTouchEvent so the scroll state sees a gesture begin or
     * abort. Every branch returns false, so moves and ups keep going to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(e);
                break;
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(e);
                break;
            case MotionEvent.ACTION_UP:
                return false;
            default:
                break;
        }

        return false;
    }

    /**
     * Returns true whatever super returns, so this view keeps receiving the rest of any gesture
     * that reaches it.
     */
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);
        return true;
    }
}
