package com.lorvinor.lernkartenapp.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backnav.DispatchRunnable;

import g0.g0_2;
import g0.x0_2;

import i1.c1_2;
import i1.d_2;
import i1.e1_2;
import i1.h1_2;
import i1.j0_2;
import i1.k0_2;

import java.util.WeakHashMap;

public final class CustomWrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * When false, O() returns false and i0 passes the stored n and o to the RecyclerView.
     */
    public boolean scrollEnabled;
    public CustomWrapContentLinearLayoutManager() {
        super(1);
        scrollEnabled = true;
    }

    @Override
    public final boolean F0() {
        return true;
    }

    @Override
    public final boolean O() {
        return scrollEnabled;
    }

    @Override
    public final void T(k0_2 listAdapter) {
        listAdapter.r(new e1_2(4, this));
        // walk the children from last to first and remove each one
        int i = x();
        while (true) {
            // Decrementing first starts at x() - 1 and stops after index 0. Removing from the end
            // keeps the lower indices valid.
            i--;
            if (i < 0) {
                return;
            }
            d_2 childHelper = this.a;
            int viewIndex = childHelper.f(i);
            j0_2 bridge = childHelper.a;
            View v = bridge.a.getChildAt(viewIndex);
            // A missing view is skipped rather than ending the loop, so the remaining children are
            // still removed.
            if (v == null) continue;
            if (childHelper.b.f(viewIndex)) childHelper.k(v);
            bridge.i(viewIndex);
        }
    }

    @Override
    public final void e0(RecyclerView recyclerView, int i, int i3) {
        DispatchRunnable runnable = new DispatchRunnable(recyclerView, 17, this);
        RecyclerView recyclerView2 = this.b;
        // The runnable is posted only while b is non-null; otherwise it is dropped.
        if (recyclerView2 != null) {
            WeakHashMap weakHashMap = x0_2.a;
            g0_2.m(recyclerView2, runnable);
        }
    }

    @Override
    public final void i0(c1_2 recycler, h1_2 state, int i, int i3) {
        // The parent pass runs first, so the size set below replaces what it produced.
        super.i0(recycler, state, i, i3);
        // with scrolling off, pass the stored width and height on to the RecyclerView
        if (!scrollEnabled) {
            f = true;
            int n = this.n;
            int o = this.o;
            RecyclerView.e(b, n, o);
        }
    }
}
