package com.lorvinor.lernkartenapp.activities;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class ModePagerAdapter extends FragmentStateAdapter {
    public final int mode;
    public final String key;

    public ModePagerAdapter(FragmentActivity fragmentActivity, int mode, String key) {
        super(fragmentActivity);
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final int getItemCount() {
        // Mode 0 gives two pages and every other mode gives one. The key plays no part in the
        // count.
        return mode == 0 ? 2 : 1;
    }
}
