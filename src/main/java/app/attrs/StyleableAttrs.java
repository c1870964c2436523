/*
 * Holds fixed attribute-id arrays, one per widget style group, each kept in ascending order as
 * Android's obtainStyledAttributes expects. An attribute's position in its array is the index it
 * takes in the returned TypedArray, so reordering or inserting entries shifts every later index.
 */
package app.attrs;

// Styleable attribute id arrays
public abstract class StyleableAttrs {
    public static final int[] ThemeAttrs = new int[]{
            16843247, 16843248, 16843249, 2130969012, 2130969695, 2130969696
    };
    public static final int[] ViewAttrs = new int[]{
            16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130969005, 2130969006,
            2130969007, 2130969011, 2130969493, 2130969546
    };
    public static final int[] ToolbarAttrs = new int[]{
            2130969872
    };
    /**
     * The CheckableAttrs entries followed by the single ToolbarAttrs entry, so indices 0 to 3 mean
     * the same in both arrays.
     */
    public static final int[] CompoundButtonAttrs = new int[]{
            16842930, 16843256, 2130969077, 2130969078, 2130969872
    };
    public static final int[] CheckableAttrs = new int[]{
            16842930, 16843256, 2130969077, 2130969078
    };
    /**
     * Ascending order runs across both ranges of ids, 36 entries in all.
     */
    public static final int[] ViewGroupAttrs = new int[]{
            16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
            16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968623, 2130968625,
            2130968999, 2130969002, 2130969063, 2130969065, 2130969176, 2130969203, 2130969208, 2130969230, 2130969261,
            2130969272, 2130969506, 2130969535, 2130969597, 2130969619, 2130969639, 2130969694, 2130969819, 2130969885
    };
    public static final int[] SwitchAttrs = new int[]{
            16843239, 2130969224, 2130969507
    };
    public static final int[] ProgressAttrs = new int[]{
            16843039, 16843040, 2130969419, 2130969424
    };
    public static final int[] ImageViewAttrs = new int[]{
            16842994, 16843062, 2130968618, 2130969429, 2130969594, 2130969627, 2130969868
    };
    /**
     * ButtonAttrs holds the same ten ids in the same order, so an index is valid for both; entries
     * 0 to 2 and 5 to 7 are the ThemeAttrs ids.
     */
    public static final int[] TextAppearanceAttrs = new int[]{
            16843247, 16843248, 16843249, 16843627, 16843628, 2130969012, 2130969695, 2130969696,
            2130969704, 2130969705
    };
    public static final int[] ButtonAttrs = new int[]{
            16843247, 16843248, 16843249, 16843627, 16843628, 2130969012, 2130969695, 2130969696,
            2130969704, 2130969705
    };
}
