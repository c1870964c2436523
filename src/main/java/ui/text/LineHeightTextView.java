/*
 * Text view that copies a line height from its text appearance style onto itself, unless the theme
 * sets textAppearanceLineHeightEnabled to false. The constructor reads the view's own attributes
 * first and falls back to the referenced text appearance only when no line height is set directly.
 * setTextAppearance repeats the appearance step for later style changes. resolveDimensionPixelSize
 * serves both paths by trying attribute indexes in order and following theme references.
 */
package ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.lernkartenapp.R;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Text view that applies the line height given by its text appearance.
 */
public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        // The context is wrapped with the Material theme overlay before super runs, and getContext
        // then returns that themed context for all the lookups below.
        super(MaterialThemeOverlay.wrap(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        int[] textViewAttrs = com.google.android.material.R.styleable.MaterialTextView;
        Context themedContext = getContext();
        if (MaterialAttributes.resolveBoolean(themedContext, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themedContext.getTheme();

            TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, textViewAttrs, android.R.attr.textViewStyle, 0);
            // Indexes 1 and 2 of the styleable array are tried in order, and the first
            // non-negative pixel size wins; -1 means neither is set.
            int lineHeight = resolveDimensionPixelSize(themedContext, typedArray, 1, 2);
            typedArray.recycle();
            // A line height set on the view itself takes precedence over the text appearance.
            if (lineHeight == -1 ? false : true) return;

            TypedArray styleArray = theme.obtainStyledAttributes(attributeSet, textViewAttrs, android.R.attr.textViewStyle, 0);
            // The resource id at index 0 is the style passed to applyLineHeightFromStyle; -1 means
            // there is no id and that step is skipped.
            int textAppearanceResId = styleArray.getResourceId(0, -1);
            styleArray.recycle();
            if (textAppearanceResId != -1) {
                applyLineHeightFromStyle(textAppearanceResId, theme);
            }
        }
    }


    /**
     * Returns the first non-negative pixel size among the given indexes, or -1. For example, with
     * indexes (1, 2) where 1 is unset and 2 is 24px, the result is 24; once index 1 yields a
     * value, index 2 is not read.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... attrIds) {
        int result = -1;
        int index = 0;
        while (true) {
            if (result >= 0 || index >= attrIds.length) {
                return result;
            }
            int attrId = attrIds[index];
            TypedValue typedValue = new TypedValue();
            // Attribute references are resolved against the current theme.
            if (typedArray.getValue(attrId, typedValue) && typedValue.type == 2) {
                // typedValue.data holds the referenced attribute id, looked up as a one-element
                // array; a reference that gives no dimension returns -1 and the loop moves on to
                // the next index.
                TypedArray resolvedArray = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                result = resolvedArray.getDimensionPixelSize(0, -1);
                resolvedArray.recycle();
            } else {
                result = typedArray.getDimensionPixelSize(attrId, -1);
            }
            index++;
        }
    }

    public final void applyLineHeightFromStyle(int resId, Resources.Theme theme) {
        TypedArray styleArray = theme.obtainStyledAttributes(resId, com.google.android.material.R.styleable.MaterialTextAppearance);
        int lineHeightPixelSize = resolveDimensionPixelSize(getContext(), styleArray, 1, 2);
        styleArray.recycle();
        // A negative result means the style defines no line height, so the view keeps its current
        // one.
        if (lineHeightPixelSize >= 0) {
            setLineHeight(lineHeightPixelSize);
        }
    }

    @Override
    public final void setTextAppearance(Context context, int resid) {
        // super runs first, so the new appearance is in place before the line height is
        // overridden.
        super.setTextAppearance(context, resid);
        // The flag is read from the context passed in, not from the view's own wrapped context.
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightFromStyle(resid, context.getTheme());
        }
    }
}
