package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * The selected rows of a list (key to flag) that can be kept in a saved instance state: the entry
 * count goes first, then every key with its flag.
 */
public final class SelectedItemsState extends SparseBooleanArray implements Parcelable {
    public static final Parcelable.Creator<SelectedItemsState> CREATOR = new Parcelable.Creator<SelectedItemsState>() {
        @Override
        public SelectedItemsState createFromParcel(Parcel in) {
            SelectedItemsState state = new SelectedItemsState();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                state.put(in.readInt(), in.readInt() != 0);
            }
            return state;
        }

        @Override
        public SelectedItemsState[] newArray(int size) {
            return new SelectedItemsState[size];
        }
    };

    public SelectedItemsState() {
    }

    public SelectedItemsState(SparseBooleanArray source) {
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                put(source.keyAt(i), source.valueAt(i));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            dest.writeInt(keyAt(i));
            dest.writeInt(valueAt(i) ? 1 : 0);
        }
    }
}
