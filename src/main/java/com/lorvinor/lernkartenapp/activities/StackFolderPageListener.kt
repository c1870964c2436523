/*
 * Moves keyboard focus to the input page that was just selected in a ViewPager2 of
 * StackFolderNewRenameActivity. It looks the page fragment up by the tags "f0" and "f1" and calls
 * focusAndShowKeyboard on it, taking the "f0" fragment when it has the wanted type and otherwise
 * the "f1" one.
 */
package com.lorvinor.lernkartenapp.activities

import androidx.viewpager2.widget.ViewPager2

class StackFolderPageListener(
    private val activity: StackFolderNewRenameActivity,
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(i: Int) {
        // In mode 4 the selected index is ignored and the folder page always gets focus.
        if (activity.mode == 4) {
            ((activity.supportFragmentManager.findFragmentByTag("f0") as? StackFolderNewRenameActivity.FolderFragment) ?: (activity.supportFragmentManager.findFragmentByTag(
                "f1") as StackFolderNewRenameActivity.FolderFragment)).focusAndShowKeyboard()
            return
        }
        // Otherwise page 0 focuses the stack page, page 1 the folder page, and any other index
        // does nothing.
        when (i) {
            0 -> {
                ((activity.supportFragmentManager.findFragmentByTag("f0") as? StackFolderNewRenameActivity.StackFragment) ?: (activity.supportFragmentManager.findFragmentByTag(
                    "f1") as StackFolderNewRenameActivity.StackFragment)).focusAndShowKeyboard()
            }
            1 -> {
                ((activity.supportFragmentManager.findFragmentByTag("f0") as? StackFolderNewRenameActivity.FolderFragment) ?: (activity.supportFragmentManager.findFragmentByTag(
                    "f1") as StackFolderNewRenameActivity.FolderFragment)).focusAndShowKeyboard()
            }
        }
    }
}
