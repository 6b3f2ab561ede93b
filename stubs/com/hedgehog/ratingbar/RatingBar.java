// Stand-in for the hedgehog RatingBar (com.hedgehog.ratingbar), for running the app under
// Robolectric. Five star images in a row; a tap on star n (while clickable) sets the note to n and
// tells the listener.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private static final int STARS = 5;

    private boolean mClickable = true;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            final int note = i + 1;
            ImageView image = new ImageView(context);
            image.setContentDescription(String.valueOf(note));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        setStar(note);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(note);
                        }
                    }
                }
            });
            addView(image);
        }
        setStar(0);
    }

    public void setmClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    /** Shows the note: a star is lit when the note reaches at least half of it. */
    public void setStar(float starCount) {
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i + 0.5f <= starCount
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {

        void onRatingChange(float ratingCount);
    }
}
