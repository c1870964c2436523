/*
 * Keeps an IndexedStore of bindings for the ViewModel and empties it in onCleared; a store that
 * still holds entries at that point hands the first one to h_2.z and then throws, never reaching
 * the reset.
 */
package app.viewmodel;

import androidx.activity.h_2;
import androidx.lifecycle.ViewModel;

import collection.IndexedStore;

import factory.ViewModelFactory;

public final class ClearableViewModel extends ViewModel {
    public static final ViewModelFactory sentinel = new ViewModelFactory(1);

    public final IndexedStore bindings = new IndexedStore();

    @Override
    public final void onCleared() {
        IndexedStore bindings = this.bindings;

        int size = bindings.size;

        if(size > 0) {
            Object[] entries = bindings.values;

            h_2.z(entries[0]);
            throw null;
        }

        Object[] entries = bindings.values;

        // clear references
        for(int i = 0; i < size; i++) {
            entries[i] = null;
        }

        // Resetting size after nulling the slots makes the store read as empty while dropping
        // every reference it held.
        bindings.size = 0;
    };
}
