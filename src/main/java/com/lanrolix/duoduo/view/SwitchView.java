/*
 * Draws a two-state switch as a rounded track with a white knob, keeping the state in one flag.
 * performClick flips the flag and redraws before calling the base method, so a click listener
 * reading isOpened already sees the new state. setOpened changes the flag and redraws without
 * firing any listener.
 */
package com.lanrolix.duoduo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off switch. A tap flips it before the click listener runs.
 */
public class SwitchView extends View {
    private boolean opened;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchView(Context context) {
        super(context);
        setClickable(true);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean performClick() {
        opened = !opened;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With no size imposed, the view asks for 48×28 dp, which is 96×56 px at density 2;
        // resolveSize lets an exact or smaller limit from the parent win.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(opened ? Color.parseColor("#FA6629") : Color.parseColor("#CCCCCC"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob sits one radius in from the left when off and from the right when on, and its
        // radius is r minus a tenth of the height: on a 56 px tall view r is 28 and the knob
        // radius is 22.4.
        float cx = opened ? w - r : r;
        canvas.drawCircle(cx, r, r - h / 10f, paint);
    }
}
