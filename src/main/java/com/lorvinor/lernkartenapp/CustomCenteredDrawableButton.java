/*
 * A button that draws a bitmap icon to the left of its centred text and shifts everything right so
 * that icon and text are centred together. The constructor reads the icon margin, icon size and
 * icon drawable from styled attributes. onDraw translates the canvas by half of size plus margin
 * and lets the superclass draw the text. It then places the icon so that it ends iconMargin pixels
 * before the text's left edge.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableKt;

import kotlin.jvm.internal.Intrinsics;


public final class CustomCenteredDrawableButton extends AppCompatButton {
    public Bitmap icon;
    public Rect iconSrcRect;
    public Paint iconPaint;
    public int iconSize;
    public int iconMargin;

    public CustomCenteredDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        // Index 0 is read as the margin, 1 as the size and 2 as the drawable, so these must match
        // the attribute order of the styleable. Missing attributes leave 0 or null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCenteredDrawableButton);
        Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index != 0) {
                if (index != 1) {
                    if (index == 2) {
                        // The drawable is rendered into a bitmap at its intrinsic width and
                        // height.
                        this.icon = DrawableKt.toBitmap(typedArray.getDrawable(index), typedArray.getDrawable(index).getIntrinsicWidth(), typedArray.getDrawable(index).getIntrinsicHeight(), null);
                    }
                } else {
                    this.iconSize = typedArray.getDimensionPixelSize(index, 0);
                }
            } else {
                this.iconMargin = typedArray.getDimensionPixelSize(index, 0);
            }
        }
        // The TypedArray is recycled after the loop and must not be read afterwards.
        typedArray.recycle();
        // The paint and source rect are built here only when XML supplied an icon; the source rect
        // covers the whole bitmap.
        if (this.icon != null) {
            this.iconPaint = new Paint();
            Bitmap iconBitmap = this.icon;
            Intrinsics.checkNotNull(iconBitmap);
            int width = iconBitmap.getWidth();
            Bitmap bitmap = this.icon;
            Intrinsics.checkNotNull(bitmap);
            this.iconSrcRect = new Rect(0, 0, width, bitmap.getHeight());
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // For example, with size 48 and margin 16 the shift is 32 px, so the text centred at
        // width/2 moves 32 px right.
        int i = (this.iconSize + this.iconMargin) / 2;
        canvas.save();
        canvas.translate(i, 0.0f);
        super.onDraw(canvas);
        if (this.icon != null) {
            float width = getWidth() / 2.0f;
            CharSequence text = getText();
            // The icon's left edge is the centre, minus half the measured text width, minus the
            // size, minus the margin. For example, width 400 and text 100 give 200-50-48-16=86, so
            // the icon spans 86 to 134 with a 16 px gap before the text at 150. After the 32 px
            // shift, the pair spans 118 to 282, centred at 200.
            int left = (int) ((width - (getPaint().measureText((String) text) / 2.0f)) - this.iconSize - this.iconMargin);
            // The icon is centred vertically in the button.
            int top = (getHeight() / 2) - (this.iconSize / 2);
            int size = this.iconSize;
            Rect rect = new Rect(left, top, left + size, top + size);
            Bitmap bitmap = this.icon;
            Intrinsics.checkNotNull(bitmap);
            canvas.drawBitmap(bitmap, this.iconSrcRect, rect, this.iconPaint);
        }
        // Restoring the canvas undoes the translation, so nothing drawn later is shifted.
        canvas.restore();
    }

    /**
     * Renders the given drawable into a bitmap at its intrinsic size and replaces the current
     * icon.
     */
    public final void setIcon(Drawable drawable) {
        this.icon = DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null);
    }
}
