// Stand-in for CrystalRangeSeekbar (not served by any registry here): only what this app calls.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * A bar with two thumbs that select a range between the minimum and the maximum, in steps.
 * Dragging a thumb reports valueChanged, lifting it reports finalValue.
 */
public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = 100f;
    private float steps = 1f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private float cornerRadius = 0f;
    private int barHighlightColor = Color.DKGRAY;
    private int leftThumbColor = Color.GRAY;
    private int rightThumbColor = Color.GRAY;
    private boolean draggingLeft;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This setter returns nothing in this stub, whereas the library's setters return the bar
     * itself so they can be chained before apply().
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBarHighlightColor(int barHighlightColor) {
        this.barHighlightColor = barHighlightColor;
    }

    public void setLeftThumbColor(int leftThumbColor) {
        this.leftThumbColor = leftThumbColor;
        invalidate();
    }

    public void setRightThumbColor(int rightThumbColor) {
        this.rightThumbColor = rightThumbColor;
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    /** Takes the start values as the selected range. */
    public void apply() {
        selectedMin = snap(minStartValue);
        selectedMax = Math.max(selectedMin, snap(maxStartValue));
        invalidate();
    }

    private float snap(float value) {
        float clamped = Math.max(minValue, Math.min(maxValue, value));
        float snapped = steps > 0 ? minValue + Math.round((clamped - minValue) / steps) * steps : clamped;
        return Math.min(maxValue, snapped);
    }

    private float valueAt(float x) {
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return minValue + (x - getPaddingLeft()) / width * (maxValue - minValue);
    }

    private float xOf(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (maxValue > minValue ? (value - minValue) / (maxValue - minValue) * width : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = snap(valueAt(event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
                // fall through: the press already moves the thumb
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                if (changeListener != null) {
                    changeListener.valueChanged(selectedMin, selectedMax);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (finalValueListener != null) {
                    finalValueListener.finalValue(selectedMin, selectedMax);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float radius = Math.min(getHeight() / 3f, 24f);
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(new RectF(xOf(minValue), centerY - 4, xOf(maxValue), centerY + 4), cornerRadius, cornerRadius, paint);
        paint.setColor(barHighlightColor);
        canvas.drawRect(xOf(selectedMin), centerY - 4, xOf(selectedMax), centerY + 4, paint);
        paint.setColor(leftThumbColor);
        canvas.drawCircle(xOf(selectedMin), centerY, radius, paint);
        paint.setColor(rightThumbColor);
        canvas.drawCircle(xOf(selectedMax), centerY, radius, paint);
    }
}
