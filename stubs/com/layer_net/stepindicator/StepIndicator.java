// Stand-in for the layer_net StepIndicator (com.layer_net.stepindicator), for running the app under
// Robolectric. Draws a row of step circles (3 steps, numbered from 0), the current one filled.
package com.layer_net.stepindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three circles across the width, filling every step up to the current position and
 * outlining later ones in gray.
 */
public class StepIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int STEPS_COUNT = 3;
    private int currentStepPosition;

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (24 * getResources().getDisplayMetrics().density));
    }

    public void setCurrentStepPosition(int currentStepPosition) {
        this.currentStepPosition = currentStepPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 3f;
        float gap = getWidth() / (float) STEPS_COUNT;
        for (int i = 0; i < STEPS_COUNT; i++) {
            paint.setStyle(i <= currentStepPosition ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i <= currentStepPosition ? Color.parseColor("#F7705B") : Color.GRAY);
            canvas.drawCircle(gap * i + gap / 2, getHeight() / 2f, radius, paint);
        }
    }
}
