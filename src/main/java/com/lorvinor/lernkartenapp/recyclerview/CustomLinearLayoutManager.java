package com.lorvinor.lernkartenapp.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Passes orientation 1, vertical in LinearLayoutManager; F0 always returns true.
 */
public final class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager() {
        super(1);
    }

    @Override
    public final boolean F0() {
        return true;
    }
}
