/*
 * Draws grid lines on a canvas: vertical lines at each supplied x from bounds.bottom to
 * bounds.top, horizontal lines at each y from bounds.left to bounds.right, selected by lineMode.
 * The Paint is built lazily on first draw.
 */
package app.grid;

import android.graphics.Canvas;
import android.graphics.Paint;

import layers.CanvasLayer;

import lazyinit.LazyValue;

import java.util.ArrayList;
import java.util.Iterator;

import checks.NullChecks;

import app.tasks.Initializer;

import geometry.Bounds;

public final class GridLines implements CanvasLayer {
    public final LazyValue paint;

    // 1 draws vertical and horizontal lines, 2 only vertical ones, 3 only horizontal ones
    public int lineMode = 1;

    public int lineStyle = 1;

    /**
     * Opaque black as an ARGB int, 0xFF000000.
     */
    public int color = -16777216;

    public float strokeWidth = 5.0f;

    public GridLines() {
        Initializer initializer = new Initializer(6, this);
        this.paint = new LazyValue(initializer);
    }

    @Override
    public final void draw(Canvas canvas, Bounds bounds, ArrayList xPositions, ArrayList yPositions) {
        NullChecks.checkNotNullParameter(canvas, "canvas");
        int mode = this.lineMode;
        LazyValue linePaint = this.paint;
        // Modes 1 and 2 draw the vertical pass; any other value, including 3, skips it.
        if (mode == 1 || mode == 2) {
            Iterator it = xPositions.iterator();
            while (it.hasNext()) {
                float floatValue = ((Number) it.next()).floatValue();
                canvas.drawLine(floatValue, bounds.bottom, floatValue, bounds.top, (Paint) linePaint.getValue());
            }
        }
        int currentMode = this.lineMode;
        // Mode 1 reaches both passes, so a value outside 1 to 3 draws nothing.
        if (currentMode == 1 || currentMode == 3) {
            Iterator it2 = yPositions.iterator();
            while (it2.hasNext()) {
                float floatValue2 = ((Number) it2.next()).floatValue();
                canvas.drawLine(bounds.left, floatValue2, bounds.right, floatValue2, (Paint) linePaint.getValue());
            }
        }
    }
}
