/*
 * Coroutine body that shows search results in MainActivity. It hides the main recycler view, shows
 * the search recycler view, replaces the search adapter's items with the given list and redraws
 * the adapter. create copies the list and activity references into a new instance, and invoke runs
 * that instance's body right away and returns Unit.
 */
package app.handlers;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.view.View;

import com.lorvinor.lernkartenapp.activities.MainActivity;

import app.editor.adapter.FlashcardAdapter;


import java.util.ArrayList;

public final class SearchResultsUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The results to show, kept by reference and copied into the adapter only when invokeSuspend
     * runs.
     */
    public final ArrayList list;
    public final MainActivity activity;

    public SearchResultsUpdate(ArrayList arrayList, MainActivity context, Continuation continuation) {
        super(2, continuation);
        this.list = arrayList;
        this.activity = context;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // A new instance is made for each call so that each run has its own continuation; the
        // value invokeSuspend returns is discarded.
        SearchResultsUpdate task = (SearchResultsUpdate)create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SearchResultsUpdate(list, activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Both branches switch the same views. They differ only in whether the adapter is
        // refilled, so an empty result still shows the empty search list instead of the main list.
        if (!list.isEmpty()) {
            View recyclerView = activity.mRecyclerView;
            if (recyclerView != null) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                recyclerView.setVisibility(8);
                View searchRecyclerView = activity.mRecyclerViewSearch;
                if (searchRecyclerView != null) {
                    searchRecyclerView.setVisibility(0);
                    FlashcardAdapter searchAdapter = activity.adapterSearch;
                    if (searchAdapter == null) {
                        // The views and the adapter are late-initialised on the activity, so
                        // running this before they are set up throws an uninitialized-property
                        // exception.
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    } else {
                        ArrayList items = searchAdapter.items;
                        // Clearing before addAll replaces the items instead of appending to them:
                        // 3 new results after 5 earlier ones leave exactly 3 items.
                        items.clear();
                        items.addAll(list);
                        FlashcardAdapter adapter = activity.adapterSearch;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                            throw null;
                        }
                        // notifyDataSetChanged redraws the whole list, because the change is not
                        // reported item by item.
                        adapter.notifyDataSetChanged();
                        return Unit.INSTANCE;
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
            View recyclerView = activity.mRecyclerView;
            if (recyclerView != null) {
                recyclerView.setVisibility(8);
                View searchRecyclerView = activity.mRecyclerViewSearch;
                if (searchRecyclerView != null) {
                    searchRecyclerView.setVisibility(0);
                    FlashcardAdapter searchAdapter = activity.adapterSearch;
                    if (searchAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    } else {
                        searchAdapter.items.clear();
                        FlashcardAdapter adapter = activity.adapterSearch;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                            throw null;
                        }
                        adapter.notifyDataSetChanged();
                        return Unit.INSTANCE;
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
