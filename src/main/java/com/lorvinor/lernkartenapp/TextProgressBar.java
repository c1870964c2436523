/*
 * A ProgressBar that draws a text string centred over the bar. The text and its size change only
 * through synchronized setters, which post an invalidate so they can be called from a worker
 * thread. onDraw measures the current text and centres it on both axes.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

public final class TextProgressBar extends ProgressBar {
    public String text;
    /**
     * The size is in sp and defaults to 12.
     */
    public int textSize;
    public final Paint textPaint;
    public final Rect textBounds;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textSize = 12;
        // The colour falls back to -1, which is opaque white, when no context is given.
        int color = context != null ? getResources().getColor(R.color.progressbar_text, context.getTheme()) : -1;
        String string = "";
        this.text = string;
        this.textPaint = new Paint();
        this.textPaint.setColor(color);
        // Flag 1 is ANTI_ALIAS_FLAG.
        this.textPaint.setFlags(1);
        // Unit 2 is COMPLEX_UNIT_SP, so the size scales with screen density and the user's font
        // scale.
        this.textPaint.setTextSize(TypedValue.applyDimension(2, (float) this.textSize, getResources().getDisplayMetrics()));
        this.textPaint.setTypeface(Typeface.DEFAULT);
        this.textBounds = new Rect();
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        Paint paint = this.textPaint;
        String str = this.text;
        // getTextBounds returns tight bounds measured from the baseline origin, so the top value
        // is negative.
        paint.getTextBounds(str, 0, str.length(), this.textBounds);
        // Subtracting the bounds' centre puts the text's visual centre on the view's centre. For
        // example, height 40 with bounds top -20 and bottom 4 gives centerY -8 and a baseline of
        // 28; the +2 moves the text 2 px lower.
        int width = (getWidth() / 2) - this.textBounds.centerX();
        int height = (getHeight() / 2) - this.textBounds.centerY();
        canvas.drawText(this.text, (float) width, (float) (height + 2), this.textPaint);
    }

    public final synchronized void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        // postInvalidate schedules a redraw on the UI thread, so callers do not need to be on it.
        postInvalidate();
    }

    public final synchronized void setTextSize(int textSize) {
        this.textSize = textSize;
        // The new size is converted from sp again so the paint matches it before the redraw.
        this.textPaint.setTextSize(TypedValue.applyDimension(2, (float) this.textSize, getResources().getDisplayMetrics()));
        postInvalidate();
    }
}
