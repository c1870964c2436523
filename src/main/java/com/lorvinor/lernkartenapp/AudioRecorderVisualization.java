/*
 * Draws the float array lines with a one-pixel paint in the brand primary colour. onSizeChanged
 * reallocates the array with four floats per pixel of width, which is the x0, y0, x1, y1 layout
 * that Canvas.drawLines expects, so there is one segment per horizontal pixel. A fresh array holds
 * only zeros, so until it is written every segment is a point at the origin.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;


public final class AudioRecorderVisualization extends View {
    public Paint paint;
    public float[] lines;
    public int strokeColor;

    public AudioRecorderVisualization(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This makes sure onDraw is called for this view.
        setWillNotDraw(false);
        this.paint = new Paint();
        Paint paint = this.paint;
        Context viewContext = getContext();
        paint.setColor(ContextCompat.getColor(viewContext, R.color.branding_primary));
        Paint paint2 = this.paint;
        Intrinsics.checkNotNull(paint2);
        paint2.setStrokeWidth(1.0f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float[] lines = this.lines;
        // lines stays null until the first size change, so nothing is drawn before layout.
        if (lines != null) {
            Intrinsics.checkNotNull(lines);
            Paint paint = this.paint;
            Intrinsics.checkNotNull(paint);
            canvas.drawLines(lines, paint);
        }
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        // A width of 300 gives 1200 floats, which is 300 segments; each resize discards the
        // previous contents.
        this.lines = new float[i * 4];
    }
}
