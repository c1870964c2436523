/*
 * Supplies the ViewPager2 pages for the stack and folder name screen. Mode 0 gives two pages, a
 * stack page then a folder page; mode 3 gives one stack page; every other mode gives one folder
 * page. When key is non-null, each page receives it as the "name" argument.
 */
package com.lorvinor.lernkartenapp.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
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

    /**
     * The stack page comes first when creating; a rename shows only the page of its kind, with the
     * current name.
     */
    @Override
    public final Fragment createFragment(int position) {
        // Example: mode 0 with position 1, or mode 5 with any position, gives a folder page.
        boolean stack = mode == 3 || (mode == 0 && position == 0);
        Fragment fragment = stack ? new StackFolderNewRenameActivity.StackFragment() : new StackFolderNewRenameActivity.FolderFragment();
        if (key != null) {
            Bundle arguments = new Bundle();
            arguments.putString("name", key);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public final int getItemCount() {
        // Must agree with createFragment: only mode 0 has a second position.
        return mode == 0 ? 2 : 1;
    }
}
