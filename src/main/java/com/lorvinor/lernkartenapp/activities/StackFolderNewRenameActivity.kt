/*
 * Lets the user name a new stack or folder, or rename an existing one, on a ViewPager2 that holds
 * a stack page and a folder page. onCreate reads the uids and mode from the intent extras, sets
 * the toolbar and the prefill text, and links the pager to its tabs. A page's button calls back
 * into submitName. That method fixes resolvedMode, reads the name from the matching page, and
 * rejects an empty or duplicate name with a dialog; otherwise it writes through
 * MainApplication.instance. onDialogPositiveClick reads the resolvedMode left by submitName to
 * refocus the right field, so it relies on submitName having run first.
 */
package com.lorvinor.lernkartenapp.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.handlers.BaseToolbarActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import androidx.core.app.ActivityOptionsCompat

/**
 * Activity responsible for creating or renaming flashcard stacks and folders.
 *
 * Modes (intent extra "MODE"):
 * 0 - Create a new stack or folder (chosen via tabs)
 * 3 - Rename stack
 * 4 - Rename folder
 *
 * When creating, the resolved mode is 1 for a new stack and 2 for a new folder.
 */
class StackFolderNewRenameActivity : BaseToolbarActivity(), NoticeDialogListener {

    /**
     * Uid of the stack to rename; read only in mode 3.
     */
    private var stackUid = DEFAULT_VALUE
    /**
     * In create modes this is the parent folder, and the stack duplicate check always looks here.
     * In mode 4 it is the folder being renamed.
     */
    private var folderUid = DEFAULT_VALUE
    /**
     * Public because both fragments read it in onViewCreated to choose their create or rename
     * labels.
     */
    var mode = DEFAULT_VALUE
    /**
     * Set by submitName and read by onDialogPositiveClick. It stays 0 until the first submit, and
     * 0 matches no branch in either method.
     */
    private var resolvedMode = DEFAULT_VALUE
    private lateinit var pagerAdapter: ModePagerAdapter
    private lateinit var viewPager: ViewPager2

    /**
     * Whatever the stack editor returns, this activity reports RESULT_OK and closes. The caller
     * therefore sees success once the stack has been inserted.
     */
    private lateinit var resultStackEditorActivity: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back closes the screen without calling setResult, so the caller receives Android's
        // default RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(this) {
            finish()
        }

        resultStackEditorActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            setResult(RESULT_OK)
            finish()
        }

        val extras = intent.extras
        // Bundle.getInt returns 0 for an absent key, which equals DEFAULT_VALUE. So a missing MODE
        // extra means create mode, and missing uids mean 0.
        stackUid = if (extras != null) intent.extras!!.getInt("STACK_UID") else DEFAULT_VALUE
        folderUid = if (extras != null) intent.extras!!.getInt("FOLDER_UID") else DEFAULT_VALUE
        mode = if (extras != null) intent.extras!!.getInt("MODE") else DEFAULT_VALUE

        setContentView(R.layout.fragment_folder_stack_create_rename)

        // Toolbar setup based on selected mode
        val initialText = when (mode) {
            // Create mode shows no chip and passes null as the initial text.
            0 -> {
                setupToolbar(getString(R.string.stack_editor_header), null)
                null
            }
            3 -> {
                val stackName = MainApplication.instance.getSetName(stackUid)
                val toolbarTitle = getString(R.string.stack_editor_rename_header)
                // The chip text is capped at 100 characters: a 150-character name shows its first
                // 100, and a 99-character name shows in full. The full name is still returned as
                // the initial text.
                val chipText = if (stackName.length < 100) stackName else stackName.substring(0, 100)
                setupToolbar(toolbarTitle, chipText)
                stackName
            }
            else -> {
                // Reached by mode 4 and by any other mode besides 0 and 3. The folder must exist,
                // because the !! throws on null.
                val folder = MainApplication.instance.getFolder(folderUid)!!
                val folderName = folder.name
                val toolbarTitle = getString(R.string.stack_editor_rename_folder_header)
                val chipText = if (folderName.length < 100) folderName else folderName.substring(0, 100)
                setupToolbar(toolbarTitle, chipText)
                folderName
            }
        }

        // ViewPager and TabLayout initialization
        val tabTitles = resources.getStringArray(R.array.folder_stack_create_rename_tabs)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        pagerAdapter = ModePagerAdapter(this, mode, initialText)

        val pager = findViewById<ViewPager2>(R.id.pager)
        viewPager = pager
        pager.adapter = pagerAdapter
        // Two pages fit within this limit, so both fragments can be alive at the same time for the
        // tag lookups in submitName.
        pager.offscreenPageLimit = 2
        // The listener gets this activity as its argument.
        pager.registerOnPageChangeCallback(StackFolderPageListener(this))

        // TabLayout synchronization
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        // Hide tabs in rename modes
        if (mode == 4 || mode == 3) {
            tabLayout.visibility = View.GONE
        }
    }

    /**
     * Validates the entered name and creates or renames the stack or folder.
     * In create mode, [isStack] decides whether a stack or a folder is created.
     */
    fun submitName(isStack: Boolean) {
        // Example: mode 0 with isStack true gives 1, and with isStack false gives 2. Mode 4 gives
        // 4 whatever isStack is.
        resolvedMode = if (mode == 0) {
            if (isStack) 1 else 2
        } else {
            mode
        }

        val name = when (resolvedMode) {
            // The trim drops leading and trailing chars with codes up to 0x20, so "  Verbs\t"
            // becomes "Verbs". Any other mode yields "", which leads to the empty-name dialog.
            1, 3 -> findStackFragment().editTextStackName.text.toString().trim { it <= ' ' }
            2, 4 -> findFolderFragment().getFolderName()
            else -> ""
        }

        // Input made only of spaces or control characters ends up empty after trimming and is
        // rejected here.
        if (name.isEmpty()) {
            NoticeDialogFragment.newInfoDialog(
                R.string.stack_editor_please_insert_name,
                if (resolvedMode != 1 && resolvedMode != 3) R.string.stack_editor_please_insert_name_folder_body
                else R.string.stack_editor_please_insert_name_body
            ).show(supportFragmentManager, "DialogMissingOrDuplicateFolderOrStackName")
            return
        }

        // Both checks look in the folder the new item goes into or the renamed item is in: a
        // renamed folder's parent.
        val isDuplicate = if (resolvedMode != 1 && resolvedMode != 3) {
            // findFolderUid returning anything other than -1 counts as a match. Mode 2 searches
            // folderUid, while mode 4 searches the renamed folder's parentId, and getFolder must
            // find that folder.
            MainApplication.instance.findFolderUid(if (resolvedMode == 4) MainApplication.instance.getFolder(folderUid)!!.parentId else folderUid, name) != -1
        } else {
            // Modes 1 and 3 both search stacks inside folderUid.
            MainApplication.instance.findSetUid(folderUid, name) != -1
        }

        if (isDuplicate) {
            NoticeDialogFragment.newInfoDialog(
                R.string.stack_editor_duplicate,
                if (resolvedMode != 1 && resolvedMode != 3) R.string.stack_editor_duplicate_folder_body
                else R.string.stack_editor_duplicate_body
            ).show(supportFragmentManager, "DialogMissingOrDuplicateFolderOrStackName")
            return
        }

        when (resolvedMode) {
            1 -> {
                // The new uid is passed to the stack editor. This activity finishes only in the
                // launcher callback, after the editor returns.
                val newStackUid = MainApplication.instance.insertSet(0, folderUid, name)
                (application as MainApplication).analytics.logEvent("create_stack", Bundle())
                resultStackEditorActivity.launch(
                    Intent(this, StackEditorActivity::class.java).putExtra("STACK_UID", newStackUid).putExtra("FOLDER_UID", folderUid),
                    ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave)
                )
            }
            2 -> {
                val newFolderUid = MainApplication.instance.insertFolder(0, folderUid, name, 0, 0)
                (application as MainApplication).analytics.logEvent("create_folder", Bundle())
                // The new uid is added to this activity's own starting intent, and that intent is
                // returned as result data, so the caller can read "NEW_FOLDER_UID".
                setResult(RESULT_OK, intent.putExtra("NEW_FOLDER_UID", newFolderUid))
                finish()
            }
            3 -> {
                // renameSet takes the name first and the uid second, and renameFolder below uses
                // the same order.
                MainApplication.instance.renameSet(name, stackUid)
                setResult(RESULT_OK)
                finish()
            }
            4 -> {
                MainApplication.instance.renameFolder(name, folderUid)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    // The pager's fragments are tagged "f0" and "f1"; the one of the requested type is used.
    private fun findFolderFragment(): FolderFragment {
        // findFragmentByTag returns null for a missing tag. If "f0" is not a FolderFragment, the
        // cast of "f1" throws unless "f1" is one.
        val first = supportFragmentManager.findFragmentByTag("f0")
        val second = supportFragmentManager.findFragmentByTag("f1")
        return if (first is FolderFragment) first else second as FolderFragment
    }

    /**
     * Works like findFolderFragment but looks for a StackFragment. The matching page must be
     * attached, or the cast throws.
     */
    private fun findStackFragment(): StackFragment {
        val first = supportFragmentManager.findFragmentByTag("f0")
        val second = supportFragmentManager.findFragmentByTag("f1")
        return if (first is StackFragment) first else second as StackFragment
    }

    /**
     * After the "missing or duplicate folder/stack name" dialog, focuses the
     * name field of the fragment matching the resolved mode again.
     */
    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        // Ignore any other dialog.
        if (dialog.tag != "DialogMissingOrDuplicateFolderOrStackName") return

        // If submitName has not run yet, resolvedMode is 0 and nothing is refocused.
        when (resolvedMode) {
            1, 3 -> { // Stack is being created or renamed
                val stackFragment = findStackFragment()
                // postDelayed on the pager runs the focus 200 ms later, after this click callback
                // has returned.
                viewPager.postDelayed({ stackFragment.focusAndShowKeyboard() }, 200)
            }
            2, 4 -> { // Folder is being created or renamed
                val folderFragment = findFolderFragment()
                viewPager.postDelayed({ folderFragment.focusAndShowKeyboard() }, 200)
            }
        }
    }

    /**
     * Cancelling, dismissing or other buttons on a dialog leave the screen unchanged.
     */
    override fun onDialogCancelled(dialog: NoticeDialogFragment) {
    }

    override fun onDialogDismissed(dialog: NoticeDialogFragment) {
    }

    override fun onDialogNegativeClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) {
    }

    /**
     * Fragment for folder creation/rename.
     */
    class FolderFragment : Fragment() {

        /**
         * Null until onViewCreated runs, so a button click before then does nothing.
         */
        private var activity: StackFolderNewRenameActivity? = null
        private lateinit var editTextFolderName: EditText
        private lateinit var button: Button
        private lateinit var linearLayoutNotice: LinearLayout

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The nullable cast throws ClassCastException if the host is a different activity. If
            // the fragment is detached, the method returns before changing any label.
            activity = getActivity() as StackFolderNewRenameActivity?
            val host = activity ?: return

            if (host.mode == 0) {
                button.text = getString(R.string.button_create_folder)
                editTextFolderName.setHint(R.string.stack_editor_hint_folder_name_new)
            } else {
                button.text = getString(R.string.button_rename_folder)
                editTextFolderName.setHint(R.string.stack_editor_hint_folder_name)
                // In rename mode the notice section is removed from the layout.
                linearLayoutNotice.visibility = View.GONE
            }
        }

        /**
         * Returns the folder name, trimmed of leading/trailing whitespace and control characters.
         */
        fun getFolderName(): String {
            // Uses the same trim rule as the stack name read in submitName.
            return editTextFolderName.text.toString().trim { it <= ' ' }
        }

        fun focusAndShowKeyboard() {
            editTextFolderName.requestFocus()
            // Forces the keyboard visible for the window and also asks InputMethodManager to show
            // it for the field.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(editTextFolderName, InputMethodManager.SHOW_IMPLICIT)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = inflater.inflate(R.layout.fragment_folder_create_rename, container, false)
            editTextFolderName = view.findViewById(R.id.edit_text_folder_name)
            button = view.findViewById(R.id.button_folder_create_rename)
            linearLayoutNotice = view.findViewById(R.id.linear_layout_notice)
            // The lambda reads activity at click time, so clicks take effect once onViewCreated
            // has set it.
            button.setOnClickListener { activity?.submitName(false) }

            // Prefill the folder name passed via arguments
            val args = arguments
            // A "name" argument prefills the field with the cursor at the end; for example, "Math"
            // puts the selection at 4.
            if (args != null) {
                editTextFolderName.setText(args.getString("name"))
                editTextFolderName.setSelection(editTextFolderName.text.length)
            }
            return view
        }

        companion object {
            const val DEFAULT_VALUE = 0
        }
    }

    /**
     * Fragment for stack creation/rename.
     */
    class StackFragment : Fragment() {

        private var activity: StackFolderNewRenameActivity? = null
        private lateinit var button: Button
        /**
         * Public because submitName reads this field directly instead of calling a getter.
         */
        lateinit var editTextStackName: EditText
        private lateinit var linearLayoutNotice: LinearLayout

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Same host check as FolderFragment: this activity's mode picks between the create and
            // rename labels.
            activity = getActivity() as StackFolderNewRenameActivity?
            val host = activity ?: return

            if (host.mode == 0) {
                button.text = getString(R.string.button_create_stack)
                editTextStackName.setHint(R.string.stack_editor_hint_name_new)
            } else {
                button.text = getString(R.string.button_rename_stack)
                editTextStackName.setHint(R.string.stack_editor_hint_name)
                linearLayoutNotice.visibility = View.GONE
            }
        }

        fun focusAndShowKeyboard() {
            editTextStackName.requestFocus()
            // Same keyboard steps as FolderFragment, applied to the stack name field.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(editTextStackName, InputMethodManager.SHOW_IMPLICIT)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = inflater.inflate(R.layout.fragment_stack_create_rename, container, false)
            editTextStackName = view.findViewById(R.id.edit_text_stack_name)
            button = view.findViewById(R.id.button_stack_create_rename)
            linearLayoutNotice = view.findViewById(R.id.linear_layout_notice)
            // Passes true so that create mode resolves to a new stack.
            button.setOnClickListener { activity?.submitName(true) }

            // Prefill the stack name passed via arguments
            val args = arguments
            // Prefill works the same way as in FolderFragment: the text from "name" is set and the
            // cursor is placed at its end.
            if (args != null) {
                editTextStackName.setText(args.getString("name"))
                editTextStackName.setSelection(editTextStackName.text.length)
            }
            return view
        }

        companion object {
            const val DEFAULT_VALUE = 0
        }
    }

    companion object {
        /**
         * Also serves as the create mode value and as the "not set" value for uids and
         * resolvedMode.
         */
        const val DEFAULT_VALUE = 0
    }
}
