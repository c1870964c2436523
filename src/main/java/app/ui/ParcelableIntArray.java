/*
 * A SparseIntArray that can be written into a Parcel, so that an int-to-int map can be stored in a
 * Bundle or sent through a Parcel. The constructor copies another array's pairs. writeToParcel
 * flattens the pairs into a size, a keys array and a values array, and the CREATOR must read them
 * back in that same order.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import kotlin.jvm.internal.Intrinsics;
import app.parcel.ParcelCreator;

public final class ParcelableIntArray extends SparseIntArray implements Parcelable {
    public static final Parcelable.Creator<ParcelableIntArray> CREATOR = new ParcelCreator(10);

    public ParcelableIntArray(SparseIntArray sparseIntArray) {
        // A null source gives an empty array.
        if (sparseIntArray != null) {
            int size = sparseIntArray.size();
            for (int index = 0; index < size; index++) {
                put(sparseIntArray.keyAt(index), sparseIntArray.valueAt(index));
            }
        }
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        int[] keys = new int[size()];
        int[] values = new int[size()];
        int size = size();
        for (int index = 0; index < size; index++) {
            keys[index] = keyAt(index);
            values[index] = valueAt(index);
        }
        // For example, {3 to 7, 9 to 2} is written as 2, then [3, 9], then [7, 2], with keyAt
        // walking the keys in ascending order.
        parcel.writeInt(size());
        parcel.writeIntArray(keys);
        parcel.writeIntArray(values);
    }
}
