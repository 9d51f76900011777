/*
 * Draws a 3x3 dot grid and turns one touch gesture into a pattern. Each down or move event appends
 * the index char of every dot within reach not yet joined, calling onDotJoined for each, and the
 * lift hands the chars to onPatternDetected; onDraw reads the same builder to link joined dots in
 * order and colour them.
 */
package com.solladex.applock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots. Touching down and moving joins each dot passed over, once, in order;
 * lifting hands on the pattern, the joined dots' indexes as chars. Disabled, it takes no touches
 * and its dots are red.
 */
public class LockPatternView extends View {
    public interface OnPatternListener {
        void onDotJoined();

        void onPatternDetected(char[] pattern);
    }

    /**
     * Dot indexes '0' to '8' in joining order, shared by touch handling and drawing; emptied on
     * each down and up.
     */
    private final StringBuilder pattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(12);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // After clearing, the down event still falls through to the dot loop, so the dot first
            // touched is joined.
            pattern.setLength(0);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (pattern.length() > 0) {
                // The listener is called with no null check, so it must be set before the first
                // touch; a lift with no dot joined reports nothing.
                listener.onPatternDetected(pattern.toString().toCharArray());
            }
            pattern.setLength(0);
        } else {
            for (char dot = '0'; dot <= '8'; dot++) {
                // A dot is hit within a ninth of the width, a third of a cell: with width 300 the
                // cell is 100 and the radius 33.3.
                if (Math.hypot(event.getX() - x(dot), event.getY() - y(dot)) < getWidth() / 9f
                        && pattern.indexOf(String.valueOf(dot)) < 0) {
                    pattern.append(dot);
                    listener.onDotJoined();
                }
            }
        }
        invalidate();
        return true;
    }

    private float x(char dot) {
        // Column is the index mod 3 and, in y, row is the index div 3, each at its cell centre:
        // dot '5' on a 300x300 view sits at x 2.5*100=250, y 1.5*100=150.
        return ((dot - '0') % 3 + 0.5f) * getWidth() / 3;
    }

    private float y(char dot) {
        return ((dot - '0') / 3 + 0.5f) * getHeight() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int joined = getResources().getColor(R.color.primary);
        int idle = isEnabled() ? getResources().getColor(R.color.dot) : Color.RED;
        paint.setColor(joined);
        for (int i = 1; i < pattern.length(); i++) {
            char from = pattern.charAt(i - 1), to = pattern.charAt(i);
            canvas.drawLine(x(from), y(from), x(to), y(to), paint);
        }
        for (char dot = '0'; dot <= '8'; dot++) {
            paint.setColor(isEnabled() && pattern.indexOf(String.valueOf(dot)) >= 0 ? joined : idle);
            canvas.drawCircle(x(dot), y(dot), getWidth() / 18f, paint);
        }
    }
}
