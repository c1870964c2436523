package app.handlers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.view.View;

import com.lorvinor.lernkartenapp.activities.MainActivity;

import app.editor.adapter.FlashcardAdapter;


import java.util.ArrayList;

/**
 * Shows search results in place of the normal list. An empty result still switches lists and
 * leaves the search list empty.
 */
public final class SearchResultsUpdate extends n8.f_2 implements u8.p_2 {
    public final ArrayList list;
    public final MainActivity activity;

    public SearchResultsUpdate(ArrayList arrayList, MainActivity context, l8.d_2 continuation) {
        super(2, continuation);
        this.list = arrayList;
        this.activity = context;
    }

    @Override
    public final Object j(Object scope, Object continuation) {
        // Runs the copy made by o at once; the value from q is dropped and Unit is returned.
        SearchResultsUpdate task = (SearchResultsUpdate)o((e9.v_2) scope, (l8.d_2) continuation);
        h8.k_2 unit = h8.k_2.a;
        task.q(unit);
        return unit;
    }

    @Override
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new SearchResultsUpdate(list, activity, continuation);
    }

    @Override
    public final Object q(Object obj) {
        m8.a_2 suspended = m8.a_2.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Both branches switch the same views; they differ only in whether new items are added
        // after clearing.
        if (!list.isEmpty()) {
            View recyclerView = activity.recyclerView;
            if (recyclerView != null) {
                // 8 is View.GONE and 0 is View.VISIBLE. A null view or adapter ends in a
                // NullPointerException before later steps run.
                recyclerView.setVisibility(8);
                View searchRecyclerView = activity.searchRecyclerView;
                if (searchRecyclerView != null) {
                    searchRecyclerView.setVisibility(0);
                    FlashcardAdapter searchAdapter = activity.searchAdapter;
                    if (searchAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    } else {
                        ArrayList items = searchAdapter.items;
                        // The adapter's list is cleared and refilled in place, so the passed
                        // list's elements are copied and the list itself is not shared.
                        items.clear();
                        items.addAll(list);
                        i1.k0_2 adapter = activity.searchAdapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                            throw null;
                        }
                        adapter.g();
                        return h8.k_2.a;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mRecyclerViewSearch");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                throw null;
            }
        } else {
            View recyclerView = activity.recyclerView;
            if (recyclerView != null) {
                recyclerView.setVisibility(8);
                View searchRecyclerView = activity.searchRecyclerView;
                if (searchRecyclerView != null) {
                    searchRecyclerView.setVisibility(0);
                    FlashcardAdapter searchAdapter = activity.searchAdapter;
                    if (searchAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    } else {
                        searchAdapter.items.clear();
                        i1.k0_2 adapter = activity.searchAdapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                            throw null;
                        }
                        adapter.g();
                        return h8.k_2.a;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mRecyclerViewSearch");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                throw null;
            }
        }
    }
}
