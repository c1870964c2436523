/*
 * Handles selection in the stack settings language spinners. Index 0 writes the chosen language to
 * the activity's questionLanguage, and any other index writes answerLanguage. Both look the
 * selected position up as a key in the activity's shared sparseArray, so spinner positions must
 * match its keys.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.lorvinor.lernkartenapp.activities.StackSettingsActivity;


public final class SpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
    /**
     * 0 sets questionLanguage; any other value sets answerLanguage.
     */
    public final int index;
    public final StackSettingsActivity activity;

    public SpinnerSelectionListener(StackSettingsActivity stackSettingsActivity, int i) {
        this.index = i;
        this.activity = stackSettingsActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int i = this.index;
        StackSettingsActivity activity = this.activity;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(parent, "parent");
                SparseArray<String> sparseArray = activity.sparseArray;
                // With a null array the selection is ignored and the language field keeps its
                // earlier value.
                if (sparseArray != null) {
                    // indexOfKey is negative when the position is not a key; for example, position
                    // 5 in an array keyed 0 to 3 leaves the field unchanged.
                    int indexOfKey = sparseArray.indexOfKey(position);
                    boolean hasKey = true;
                    if (indexOfKey < 0) {
                        hasKey = false;
                    }
                    if (hasKey) {
                        SparseArray<String> sparseArray2 = activity.sparseArray;
                        Intrinsics.checkNotNull(sparseArray2);
                        activity.questionLanguage = sparseArray2.get(position);
                        return;
                    }
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(parent, "parent");
                SparseArray<String> sparseArray3 = activity.sparseArray;
                if (sparseArray3 != null) {
                    int indexOfKey2 = sparseArray3.indexOfKey(position);
                    boolean hasKey2 = true;
                    if (indexOfKey2 < 0) {
                        hasKey2 = false;
                    }
                    if (hasKey2) {
                        SparseArray<String> sparseArray4 = activity.sparseArray;
                        Intrinsics.checkNotNull(sparseArray4);
                        activity.answerLanguage = sparseArray4.get(position);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Clearing the selection keeps the last chosen language.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
