/*
 * A vertical, non-reversed LinearLayoutManager (orientation 1) that reports predictive item
 * animations as supported, so RecyclerView runs its pre-layout pass.
 */
package com.lorvinor.lernkartenapp.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager() {
        super(null, 1, false);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
