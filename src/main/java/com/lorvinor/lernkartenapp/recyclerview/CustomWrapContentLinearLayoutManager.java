/*
 * A vertical linear layout manager whose scrolling can be switched off through scrollEnabled. When
 * it is off, vertical scrolling is refused, and after the normal measure the size is overwritten
 * with the manager's own width and height. It watches whichever adapter is attached and requests a
 * layout when that adapter reports a full data change. Item updates post a DispatchRunnable to run
 * on the next animation frame.
 */
package com.lorvinor.lernkartenapp.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backnav.DispatchRunnable;

import androidx.core.view.ViewCompat;

public final class CustomWrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * Public and read on every call to canScrollVertically and onMeasure; the constructor sets it
     * to true.
     */
    public boolean scrollEnabled;
    private RecyclerView.Adapter observedAdapter;
    /**
     * Only onChanged is overridden, so only notifyDataSetChanged triggers a layout request;
     * item-range notifications fall through to the empty default methods.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };
    public CustomWrapContentLinearLayoutManager() {
        super(null, 1, false);
        scrollEnabled = true;
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return true;
    }

    @Override
    public final boolean canScrollVertically() {
        return scrollEnabled;
    }

    @Override
    public final void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter listAdapter) {
        // The observer is unregistered from the old adapter first, so it never stays attached to
        // two adapters and a detached adapter can no longer request layouts here.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        observedAdapter = listAdapter;
        if (listAdapter != null) {
            listAdapter.registerAdapterDataObserver(dataObserver);
        }
        // remove every child view
        removeAllViews();
    }

    @Override
    public final void onItemsUpdated(RecyclerView recyclerView, int i, int i3) {
        // Tag 17, with the RecyclerView and this manager as arguments.
        DispatchRunnable runnable = new DispatchRunnable(recyclerView, 17, this);
        RecyclerView recyclerView2 = recyclerView;
        // The runnable is posted only while the RecyclerView is there; otherwise it is dropped.
        if (recyclerView2 != null) {
            // Runs on the next animation frame rather than during the update callback.
            ViewCompat.postOnAnimation(recyclerView2, runnable);
        }
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int i, int i3) {
        super.onMeasure(recycler, state, i, i3);
        // with scrolling off, pass the stored width and height on to the RecyclerView
        if (!scrollEnabled) {
            // This has to come after super.onMeasure, because it replaces the size that call has
            // just set.
            int n = getWidth();
            int o = getHeight();
            setMeasuredDimension(n, o);
        }
    }
}
