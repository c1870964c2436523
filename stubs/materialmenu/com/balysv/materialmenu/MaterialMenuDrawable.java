package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the material-menu library's MaterialMenuDrawable, which no registry serves: the
 * toolbar's menu icon, three bars (burger) that turn into a left arrow as the transformation runs
 * from 0 to 1 and back to a burger from 1 to 2. Only the members the app calls.
 */
public class MaterialMenuDrawable extends Drawable {
    public enum IconState { BURGER, ARROW }

    public enum AnimationState { BURGER_ARROW }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float offset;

    public MaterialMenuDrawable(Context context, int color) {
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(2f, size / 12f));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIconState(IconState state) {
        offset = state == IconState.ARROW ? 1f : 0f;
        invalidateSelf();
    }

    public void setTransformationOffset(AnimationState state, float value) {
        if (value < 0f || value > 2f) {
            throw new IllegalArgumentException("Value must be between 0 and 2");
        }
        offset = value;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float t = offset <= 1f ? offset : 2f - offset;
        float left = b.left + size / 6f, right = b.left + size * 5 / 6f, mid = b.top + size / 2f;
        float gap = size / 4f, head = (right - left) / 2f;
        canvas.drawLine(left, mid, right, mid, paint);
        // The outer bars fold from their place onto the arrow's head at the left end.
        for (int side = -1; side <= 1; side += 2) {
            float startY = mid + side * gap * (1 - t);
            float endX = right - t * (right - left - head);
            float endY = mid + side * (gap + t * (head - gap));
            canvas.drawLine(left, startY, endX, endY, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
