/*
 * Rebuilds parcelable objects when a Parcel is read, with kind choosing the type. Kind 11 hands
 * the parcel to PlayableMedia's constructor, and any other kind reads a sparse int array; newArray
 * makes the same choice.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import app.flashcard.PlayableMedia;
import app.ui.ParcelableIntArray;

/**
 * The Parcelable.Creator of the app's parcelable types: kind 10 reads a ParcelableIntArray (count,
 * keys, values), kind 11 a PlayableMedia.
 */
@SuppressWarnings("rawtypes")
public final class ParcelCreator implements Parcelable.Creator {
    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        if (kind == 11) {
            return new PlayableMedia(in);
        }
        // The size read first sets both array lengths, and readIntArray throws when a stored
        // array's length differs; e.g. size 3 expects two stored arrays of three.
        int size = in.readInt();
        int[] keys = new int[size];
        int[] values = new int[size];
        in.readIntArray(keys);
        in.readIntArray(values);
        SparseIntArray array = new SparseIntArray(size);
        for (int i = 0; i < size; i++) {
            // SparseIntArray.put keeps the last value when a key repeats.
            array.put(keys[i], values[i]);
        }
        return new ParcelableIntArray(array);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 11 ? new PlayableMedia[size] : new ParcelableIntArray[size];
    }
}
