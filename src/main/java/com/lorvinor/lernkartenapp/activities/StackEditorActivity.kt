/*
 * Edits one flashcard stack: onCreate loads the stack's cards from the database into a reorderable
 * list, with a second, initially empty list for search results, and registers result launchers for
 * the card editor and the stack rename screen. Two adapter callbacks either open the editor or
 * toggle a card's selection inside a contextual action mode, which can delete the selected cards
 * in one database transaction or record them in the "cut_copy_paste_flashcards" preferences for
 * cut or copy. Paste state, the source stack and the hint setting are read from preferences and
 * decide which notice, paste button and footer views updatePasteViews shows. The list in view is
 * picked by inSearchMode everywhere selection is read or changed.
 */
package com.lorvinor.lernkartenapp.activities

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.editor.adapter.FlashcardAdapter
import app.editor.adapter.ItemEventListener
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import app.handlers.BackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.TextProgressBar
import com.lorvinor.lernkartenapp.recyclerview.CustomLinearLayoutManager
import dialogs.DialogFactory
import app.flashcard.QuestionSet
import app.handlers.BaseToolbarActivity
import app.handlers.SearchQueryListener
import app.handlers.StackEditorClickListener
import app.handlers.StackEditorResultHandler
import app.ui2.LaunchOptions
import app.handlers.FlashcardOrderObserver
import androidx.recyclerview.widget.ItemTouchHelper
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Timer
import touch.ItemTouchCallback as ItemMoveCallback
import androidx.appcompat.view.ActionMode
import touch.OnStartDragListener
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import app.ui.SelectedItemsState

/**
 * The activity is its own drag starter, adapter event listener, action mode callback and dialog
 * listener, so most adapter and dialog events come back into the overrides below.
 */
class StackEditorActivity : BaseToolbarActivity(), OnStartDragListener, ItemEventListener, ActionMode.Callback, NoticeDialogListener {
    // Intent retrieved vars
    @JvmField
    var stackUid = 0
    /**
     * Read from the intent extras in onCreate and only passed on to the rename screen launched
     * from the edit menu item.
     */
    private var folderUid = 0

    // Instance vars
    lateinit var mRecyclerView: RecyclerView
    lateinit var mRecyclerViewSearch: RecyclerView
    private var linearLayoutPasteNotice: LinearLayout? = null //also mode flashcard
    private var textViewPasteNotice: TextView? = null //also mode stacks
    lateinit var adapter: FlashcardAdapter
    lateinit var adapterSearch: FlashcardAdapter
    /**
     * Raised only by the delete action in this class; it is never reset here.
     */
    var flashcardsChanged = false
    lateinit var buttonCloseHint: ImageButton
    private lateinit var search: SearchView
    lateinit var textViewStatusbar: TextView
    lateinit var linearLayoutFooter: LinearLayout
    private var linearLayoutPasteButton: LinearLayout? = null
    /**
     * Flashcard clipboard mode, MODE_NONE when nothing is pending; copy writes 1 and cut writes 2,
     * both here and into preferences.
     */
    private var flashcardPasteMode = MODE_NONE
    private var folderPasteMode = MODE_NONE
    /**
     * Uid of the stack the pending cut or copy came from; compared with stackUid to choose between
     * a plain notice and a paste button.
     */
    private var sourceStackUid = 0
    var linearLayoutNoFlashcards: LinearLayout? = null
    private lateinit var progressBar: TextProgressBar

    // Shared state
    @JvmField
    var timer = Timer()
    /**
     * Public JVM fields so code outside this class can read or change them directly.
     */
    @JvmField
    var orderAlphabetically = false
    /**
     * Cached copy of the hint preference; updatePasteViews reads it again before every use.
     */
    private var hideHint = false
    @JvmField
    var inSearchMode = false
    /**
     * Non-null exactly while the contextual action mode is open; onDestroyActionMode sets it back
     * to null.
     */
    private var actionMode: ActionMode? = null
    var mainApplication: MainApplication? = null
    lateinit var fab: FloatingActionButton
    /**
     * Holds only the main list's touch helper; the search list's helper is a local in onCreate.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    lateinit var resultFlashcardEditorActivity: ActivityResultLauncher<Intent>
    /**
     * Shared by the close-hint, paste and cancel-paste buttons; the floating action button gets
     * its own listener created with 1 instead of 0.
     */
    private val clickListener: StackEditorClickListener = StackEditorClickListener(this, 0)
    private lateinit var resultStackFolderNewRenameActivity: ActivityResultLauncher<Intent>

    /**
     * Order matters here: launchers and preferences come first, then setContentView, then the
     * views, because the paste and hint handling near the end look up views and inflate stubs from
     * the inflated layout.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainApplication = application as MainApplication

        /* Handle the back button */
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 10))

        /* Prepare rename and newFlashcard activity results */
        resultStackFolderNewRenameActivity = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            StackEditorResultHandler(this, 0)
        )
        // Both launchers are registered inside onCreate because the Activity Result API requires
        // registration before the activity reaches the STARTED state; launching later through
        // either one goes through its StackEditorResultHandler.
        resultFlashcardEditorActivity = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            StackEditorResultHandler(this, 1)
        )

        /* Read preferences */
        flashcardPasteMode = getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE).getInt("mode", MODE_NONE)
        // Folder and stack clipboard state lives in its own preference file; only its mode is read
        // here, to show a notice.
        folderPasteMode = getSharedPreferences("cut_copy_paste_folders_stacks", MODE_PRIVATE).getInt("mode", MODE_NONE)
        // Defaults to 0 when no flashcard cut or copy is pending.
        sourceStackUid = getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE).getInt("source_stack", 0)
        // Hint visibility comes from the default shared preferences, separate from the two
        // clipboard files.
        hideHint = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HIDE_HINT_STACKEDITOR_ACTIVITY", false)
        orderAlphabetically =
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_editor_order_alpha", false)

        /* Init adapter list */
        var listSelectedPositions = SelectedItemsState()

        /* Restore state from bundle */
        if (savedInstanceState != null) {
            // On API 33 and later the typed getParcelable overload is used; older versions fall
            // back to the deprecated untyped call and a cast, and both end with an empty state
            // when the key is absent.
            listSelectedPositions = if (Build.VERSION.SDK_INT >= 33) {
                savedInstanceState.getParcelable(
                    "selectedItems",
                    SelectedItemsState::class.java
                ) ?: SelectedItemsState()
            } else {
                @Suppress("DEPRECATION") (
                    savedInstanceState.getParcelable<Parcelable>("selectedItems") as SelectedItemsState?
                    ) ?: SelectedItemsState()
            }
            // Only the flag is restored; the search list itself starts empty, as the search
            // adapter is created with an empty list below.
            inSearchMode = savedInstanceState.getBoolean("inSearchMode", false)
        }

        /* Inflate content and setup widgets */
        setContentView(R.layout.activity_stack_editor)

        /* Get data from intent */
        var findFlashcard: QuestionSet? = null
        // Missing extras leave stackUid and folderUid at 0, and getInt also yields 0 when a key is
        // absent.
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                stackUid = extras.getInt("STACK_UID")
                folderUid = extras.getInt("FOLDER_UID")
                // FLASHCARD_UID is optional; when present, the card it names is highlighted and
                // scrolled to at the end of onCreate.
                if (extras.containsKey("FLASHCARD_UID")) {
                    findFlashcard =
                        MainApplication.instance.getFlashcardByUid(extras.getInt("FLASHCARD_UID"))
                }
            }
        }

        /* Get references to widgets */
        progressBar = findViewById(R.id.progressbar)

        // The progress bar is shown only when isFlagSet returns false; its text and value come
        // from updateProgressBar with the count across all questions.
        if (!mainApplication!!.isFlagSet()) {
            progressBar.visibility = View.VISIBLE
            progressBar.max = MAX_PROGRESS
            progressBar.setTextSize(14)
            updateProgressBar(MainApplication.instance.countQuestions())
        } else {
            progressBar.visibility = View.GONE
        }

        // Build toolbar title and subtitle from database
        val flashcardsCount = MainApplication.instance.countQuestionsInSet(stackUid)
        // Subtitle rule: 3 cards gives "3 " plus the plural postfix, 1 gives the singular text
        // alone, and 0 or fewer gives the none text.
        val stackName: String? = MainApplication.instance.getSetName(stackUid)
        var subtitle: String
        if (flashcardsCount > 1) {
            subtitle = flashcardsCount.toString() + " " + this.getString(R.string.listview_flashcard_count_postfix)
        } else if (flashcardsCount == 1) {
            subtitle = this.getString(R.string.listview_flashcard_count_one_postfix)
        } else {
            subtitle = this.getString(R.string.listview_flashcard_count_none_postfix)
        }
        setupToolbar(stackName, subtitle)
        mRecyclerView = findViewById(R.id.recycler_view_flashcards)
        // setHasFixedSize(true) is set on both lists.
        mRecyclerView.setHasFixedSize(true)
        val layoutManager = CustomLinearLayoutManager()
        mRecyclerView.setLayoutManager(layoutManager)
        mRecyclerViewSearch = findViewById(R.id.recycler_view_flashcards_search)
        mRecyclerViewSearch.setHasFixedSize(true)
        val layoutManagerSearch = CustomLinearLayoutManager()
        mRecyclerViewSearch.setLayoutManager(layoutManagerSearch)
        orderAlphabetically =
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_editor_order_alpha", false)
        // Alphabetical order sorts by question_raw without regard to case; otherwise getQuestions
        // is passed null for the order.
        val data: ArrayList<QuestionSet?>? = if (orderAlphabetically) {
            MainApplication.instance.getQuestions(
                stackUid, "question_raw COLLATE NOCASE ASC", false
            )
        } else {
            MainApplication.instance.getQuestions(stackUid, null, false)
        }
        // A null or empty result still yields an adapter, backed by a new empty list, so the
        // lateinit adapter is always set.
        if (data == null || data.isEmpty()) {
            adapter = FlashcardAdapter(ArrayList(), this, listSelectedPositions, false, orderAlphabetically,false)
        } else {
            adapter = FlashcardAdapter(data, this, listSelectedPositions, false, orderAlphabetically,false)
        }
        // setHasStableIds must be called before any observer is registered, which RecyclerView
        // enforces by throwing, so it comes before registerAdapterDataObserver and setAdapter.
        adapter.setHasStableIds(true)
        adapter.callbacks = this

        /* Create search adapter */
        adapterSearch = FlashcardAdapter(
            ArrayList(),
            this,
            null,
            false,
            orderAlphabetically,
            true
        )
        // The search adapter starts with no restored selection (null) and its last argument is
        // true where the main adapter passes false.
        adapterSearch.setHasStableIds(true)
        adapterSearch.callbacks = this

        /* Attach adapters and drag helpers */
        adapter.registerAdapterDataObserver(FlashcardOrderObserver(this))
        // The order observer is attached before the adapter is set on the list, so it sees every
        // later change.
        mRecyclerView.setAdapter(adapter)
        // Each list gets its own ItemTouchHelper wrapping its own adapter.
        itemTouchHelper = ItemTouchHelper(
            ItemMoveCallback(adapter)
        )
        itemTouchHelper!!.attachToRecyclerView(mRecyclerView)
        mRecyclerViewSearch.setAdapter(adapterSearch)
        // Kept only as a local; onStartDrag always works through the main list's helper.
        val itemTouchHelperSearch = ItemTouchHelper(
            ItemMoveCallback(adapterSearch)
        )
        itemTouchHelperSearch.attachToRecyclerView(mRecyclerViewSearch)
        textViewStatusbar = findViewById(R.id.text_view_statusbar)

        /* Handle emptiness */
        linearLayoutNoFlashcards = findViewById(R.id.linear_layout_notice_no_flashcards)
        // The empty notice follows the database count read above, not the adapter size.
        linearLayoutNoFlashcards?.setVisibility(if (flashcardsCount > 0) View.GONE else View.VISIBLE)
        linearLayoutFooter = findViewById(R.id.linear_layout_footer)
        buttonCloseHint = findViewById(R.id.button_close_hint)
        search = findViewById(R.id.search)
        // The query listener is given the order flag read at this point; later changes to the
        // preference are not passed to it.
        search.setOnQueryTextListener(
            SearchQueryListener(
                this,
                orderAlphabetically
            )
        )

        /* Handle hint */
        if (hideHint) {
            // With the hint hidden, the whole footer with its status text and close button is
            // hidden from the start.
            linearLayoutFooter.visibility = View.GONE
            textViewStatusbar.visibility = View.GONE
            buttonCloseHint.visibility = View.GONE
        } else {
            // The close-hint button only gets a listener when the hint is still shown.
            buttonCloseHint.setOnClickListener(clickListener)
        }

        /* Handle pasting */
        if (flashcardPasteMode != MODE_NONE) {
            // When the cut or copy came from this same stack, only the notice stub is inflated and
            // no paste button is offered; for another stack the paste stub with its paste and
            // cancel buttons is inflated instead.
            if (sourceStackUid == stackUid) {
                val stubPaste: View =
                    (findViewById<View?>(R.id.stub_paste_flashcards_notice) as ViewStub).inflate()
                linearLayoutPasteNotice = stubPaste.findViewById(R.id.linear_layout_paste_notice)
                textViewPasteNotice = stubPaste.findViewById(R.id.text_view_paste_notice)
            } else {
                val stubPaste: View =
                    (findViewById<View?>(R.id.stub_paste_flashcards) as ViewStub).inflate()
                linearLayoutPasteButton = stubPaste.findViewById(R.id.linear_layout_paste_button)
                stubPaste.findViewById<View>(R.id.button_paste).setOnClickListener(clickListener)
                stubPaste.findViewById<View?>(R.id.button_cancel_paste)
                    .setOnClickListener(clickListener)
            }
        }
        // A pending folder or stack cut or copy also uses the notice stub, with the folder text.
        if (folderPasteMode != MODE_NONE) {
            val stubPaste: View =
                (findViewById<View?>(R.id.stub_paste_flashcards_notice) as ViewStub).inflate()
            linearLayoutPasteNotice = stubPaste.findViewById(R.id.linear_layout_paste_notice)
            textViewPasteNotice = stubPaste.findViewById(R.id.text_view_paste_notice)
            textViewPasteNotice?.setText(R.string.paste_notice_folder)
        }

        /* Restore action mode if needed */
        if (savedInstanceState != null && savedInstanceState.getBoolean("actionMode")) {
            // Restarting the mode calls onCreateActionMode again; the title is set only when the
            // active adapter already has a selection.
            actionMode = startSupportActionMode(this)
            if (inSearchMode) {
                if (adapterSearch.getSelectedCount() > 0) {
                    actionMode!!.setTitle(adapterSearch.getSelectedCount().toString() + " " + getString(R.string.selected))
                }
            } else {
                if (adapter.getSelectedCount() > 0) {
                    actionMode!!.setTitle(adapter.getSelectedCount().toString() + " " + getString(R.string.selected))
                }
            }
        }

        /* Show paste buttons if needed */
        updatePasteViews()

        /* Setup FAB */
        fab = findViewById(R.id.fab)
        // The button starts hidden when the stack had no cards at load time.
        if (flashcardsCount > 0) {
            fab.show()
        } else {
            fab.hide()
        }
        fab.setOnClickListener(StackEditorClickListener(this, 1))

        /* Highlight and scroll to the flashcard passed in the intent */
        if (findFlashcard != null) {
            // indexOf gives -1 when the card from the intent is not in the loaded list.
            var position = adapter.items.indexOf(findFlashcard)
            // The key put into selectedPositions is the card's correctCount, the same kind of key
            // that onActionItemClicked later passes to getFlashcardByUid.
            adapter.selectedPositions.put(findFlashcard.correctCount, true)
            adapter.notifyItemChanged(position)
            val mainHandler = Handler(Looper.getMainLooper())
            // The scroll is posted to the main looper 50 ms later rather than run inside onCreate,
            // so it runs after onCreate has returned.
            mainHandler.postDelayed(
                Runnable { layoutManager.scrollToPositionWithOffset(position, 0) },
                50
            )
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_stack_editor, menu)
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Cancelling the shared Timer discards any tasks still scheduled on it, so none run after
        // the activity is gone.
        timer.cancel()
    }

    /**
     * Only the edit and add items are handled here; any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled: Boolean
        when (item.itemId) {
            R.id.menu_edit -> {
                // Mode 3 together with both uids is passed to the rename screen, and its result is
                // handled by the launcher registered with 0.
                resultStackFolderNewRenameActivity.launch(
                    Intent(this, StackFolderNewRenameActivity::class.java)
                        .putExtra("MODE", 3)
                        .putExtra("STACK_UID", stackUid)
                        .putExtra("FOLDER_UID", folderUid),
                    LaunchOptions.forActivity(this)
                )
                handled = true
            }
            R.id.menu_add -> {
                // When isEligibleFor returns true for the current total plus one, an analytics
                // event is logged and the upgrade dialog is shown instead of opening the editor.
                if (mainApplication!!.isEligibleFor(MainApplication.instance.countQuestions() + 1)) {
                    val analytics: FirebaseAnalytics = (application as MainApplication).firebaseAnalytics
                    val parameters = Bundle()
                    parameters.putString("action", "create_flashcard")
                    analytics.logEvent("flashcard_limit_reached", parameters)
                    var message: String =
                        this.getString(R.string.upgrade_fc_limit_reached_body)
                    // If pendingKey is set, the body text with "(price)" replaced by that value is
                    // used; otherwise the plain limit text.
                    val price: String? = mainApplication!!.pendingKey
                    if (price != null) {
                        message = this.getString(R.string.upgrade_fc_limit_reached_price_body)
                            .replace("(price)", price)
                    }
                    // The dialog tag is what onDialogPositiveClick switches on to choose the
                    // result code.
                    NoticeDialogFragment.createUpgradeDialog(
                        R.string.upgrade_title, R.string.upgrade_get_pro, R.string.upgrade_cancel,
                        message
                    ).show(
                        supportFragmentManager, DialogLimitReachedFromNewFlashcard
                    )
                    // Reported as not handled because no editor was opened.
                    handled = false
                } else {
                    // Adding first leaves search mode and shows the main list again, so the new
                    // card lands in the list in view.
                    search.setQuery("", false)
                    inSearchMode = false
                    mRecyclerViewSearch.setVisibility(View.GONE)
                    mRecyclerView.setVisibility(View.VISIBLE)
                    val returnList: ArrayList<QuestionSet?>?
                    if (orderAlphabetically) {
                        returnList = MainApplication.instance.getQuestions(
                            stackUid, "question_raw COLLATE NOCASE ASC", false
                        )
                    } else {
                        returnList = MainApplication.instance.getQuestions(stackUid, null, false)
                    }
                    // The adapter's own list is refilled in place rather than replaced, so the
                    // adapter keeps the same backing list.
                    val mArrayList = adapter.items
                    mArrayList.clear()
                    mArrayList.addAll(returnList!!)

                    // Notify changes to the adapter
                    adapter.notifyDataSetChanged()
                    // FLASHCARD_UID 0 opens the editor for a new card; the result comes back
                    // through the launcher registered with 1.
                    resultFlashcardEditorActivity.launch(
                        Intent(
                            this,
                            FlashcardEditorActivity::class.java
                        )
                            .putExtra("STACK_UID", stackUid)
                            .putExtra(
                                "FLASHCARD_UID", 0
                            ),
                        LaunchOptions.forActivity(this)
                    )
                    // handled is true only on the branches that launch another screen.
                    handled = true
                }
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    /**
     * Only the main adapter's selection is saved, even in search mode, and onCreate restores it
     * into the main adapter only.
     */
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        /* Persist action mode */
        savedInstanceState.putBoolean("actionMode", actionMode != null)

        /* Persist search mode */
        savedInstanceState.putBoolean("inSearchMode", inSearchMode)

        /* Push adapter list */
        val selectedPositionsState = adapter.selectedPositions
        // The selection is wrapped in a new SelectedItemsState so it can be stored as a
        // Parcelable.
        savedInstanceState.putParcelable(
            "selectedItems",
            SelectedItemsState(selectedPositionsState)
        )

        /* Persist folder paste mode */
        savedInstanceState.putInt("pasteModeFoldersStacks", folderPasteMode)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Despite its name this callback either opens the editor for the card with the given uid,
     * passing both its list and search positions, or toggles that card while the action mode is
     * open.
     */
    override fun onItemRangeMoved(fromPosition: Int, fromPositionSearch: Int, uid: Int) {
        // With no action mode open the card is opened for editing; during the mode the same event
        // changes the selection instead.
        if (actionMode == null) { //Open FlashcardEditorActivity with said flashcard
            resultFlashcardEditorActivity.launch(
                Intent(this, FlashcardEditorActivity::class.java)
                    .putExtra("STACK_UID", stackUid)
                    .putExtra("FLASHCARD_POS", fromPosition)
                    .putExtra("FLASHCARD_POS_SEARCH", fromPositionSearch)
                    .putExtra("FLASHCARD_UID", uid),
                LaunchOptions.forActivity(this)
            )
        } else {
            // Selection changes go to the adapter in view; when the last selected card is cleared
            // the action mode is closed, otherwise its title shows the new count, for example "2 "
            // plus the selected text.
            if (inSearchMode) {
                adapterSearch.toggleSelection(
                    MainApplication.instance.getFlashcardByUid(uid)!!
                )
                if (adapterSearch.getSelectedCount() == 0) {
                    actionMode!!.finish()
                } else {
                    actionMode!!.setTitle(
                        adapterSearch.getSelectedCount().toString() + " " + this.getString(
                            R.string.selected
                        )
                    )
                }
            } else {
                adapter.toggleSelection(
                    MainApplication.instance.getFlashcardByUid(uid)!!
                )
                if (adapter.getSelectedCount() == 0) {
                    actionMode!!.finish()
                } else {
                    actionMode!!.setTitle(
                        adapter.getSelectedCount().toString() + " " + this.getString(
                            R.string.selected
                        )
                    )
                }
            }
        }
    }

    /**
     * Starts the action mode with the given card selected when no mode is open; during an open
     * mode it toggles the card like onItemRangeMoved.
     */
    override fun onItemRemoved(uid: Int) {
        if (actionMode == null) {
            // Starting a new selection drops any pending cut or copy in both clipboard files, then
            // refreshes the paste views to match.
            clearClipboardPrefs()
            updatePasteViews()
            // startSupportActionMode calls onCreateActionMode on this activity before the toggle
            // below.
            actionMode = startSupportActionMode(this)
            if (inSearchMode) {
                adapterSearch.toggleSelection(
                    MainApplication.instance.getFlashcardByUid(uid)!!
                )
                actionMode!!.setTitle(adapterSearch.getSelectedCount().toString() + " " + this@StackEditorActivity.getString(R.string.selected))
            } else {
                adapter.toggleSelection(
                    MainApplication.instance.getFlashcardByUid(uid)!!
                )
                actionMode!!.setTitle(adapter.getSelectedCount().toString() + " " + this@StackEditorActivity.getString(R.string.selected))
            }
        } else {
            if (inSearchMode) {
                adapterSearch.toggleSelection(
                    MainApplication.instance.getFlashcardByUid(uid)!!
                )
                if (adapterSearch.getSelectedCount() == 0) {
                    actionMode!!.finish()
                } else {
                    actionMode!!.setTitle(adapterSearch.getSelectedCount().toString() + " " + this@StackEditorActivity.getString(R.string.selected))
                }
            } else {
                adapter.toggleSelection(
                    MainApplication.instance.getFlashcardByUid(uid)!!
                )
                if (adapter.getSelectedCount() == 0) {
                    actionMode!!.finish()
                } else {
                    actionMode!!.setTitle(adapter.getSelectedCount().toString() + " " + this@StackEditorActivity.getString(R.string.selected))
                }
            }
        }
    }

    /**
     * Drag requests from the adapters are always passed to the main list's helper.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper!!.startDrag(viewHolder)
    }

    /**
     * The contextual menu offers remove, cut and copy.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.activity_stack_editor_cab, menu)
        return true
    }

    /**
     * Returning false means nothing in the menu changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    /**
     * Every action first collects the card objects for the selection entries set to true in the
     * adapter in view; remove works on the selection keys directly, while cut and copy store the
     * collected cards.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val listAdapter = if (inSearchMode) {
            adapterSearch
        } else {
            adapter
        }
        // Holds only entries whose value is true, so its size can be smaller than the selection
        // array's.
        val arrayList = ArrayList<QuestionSet?>()
        val sparseBooleanArray = listAdapter.selectedPositions
        for (i in 0 until sparseBooleanArray.size()) {
            if (sparseBooleanArray.valueAt(i)) {
                arrayList.add(MainApplication.instance.getFlashcardByUid(sparseBooleanArray.keyAt(i)))
            }
        }
        // Item ids other than the three handled here do nothing, but true is still returned.
        when (item.itemId) {
            R.id.menu_cab_remove -> {
                /* Begin transaction to delete all at once */
                MainApplication.instance.disableSynchronous()
                // disableSynchronous and beginTransaction are paired with commitTransaction and
                // restoreSynchronous after the loop, so every delete below is committed together.
                MainApplication.instance.beginTransaction()

                /* Remove items selected */
                for (i in 0 until sparseBooleanArray.size()) {
                    // Each key of the selection array is treated as a card uid.
                    val uid = sparseBooleanArray.keyAt(i)
                    val item = MainApplication.instance.getFlashcardByUid(uid)
                    // In search mode the card also leaves the search list; it is removed from the
                    // main list in every mode.
                    if (inSearchMode) {
                        adapterSearch.items.remove(item)
                    }
                    adapter.items.remove(item)
                    val dbHelper = MainApplication.instance

                    // Remove flashcard
                    val statementQuestion =
                        dbHelper.database!!.compileStatement("DELETE FROM questions WHERE uid = ?")
                    // Uids are bound as strings to the "?" placeholders of each statement, and
                    // each statement is closed right after it runs.
                    statementQuestion.bindString(1, uid.toString())
                    statementQuestion.executeUpdateDelete()
                    statementQuestion.close()

                    // Detach progress entries
                    val statementProgress =
                        dbHelper.database!!.compileStatement("UPDATE progress_flashcards SET uid_flashcard = 0 WHERE uid_flashcard = ?")
                    statementProgress.bindString(1, uid.toString())
                    statementProgress.executeUpdateDelete()
                    statementProgress.close()
                    // Sessions pointing at the deleted card are reset only while they still have
                    // open cards (open_flashcards > 0).
                    val statementSessions =
                        dbHelper.database!!.compileStatement("UPDATE progress_sessions SET last_flashcard = 0 WHERE last_flashcard = ? AND open_flashcards > 0")
                    statementSessions.bindString(1, uid.toString())
                    statementSessions.executeUpdateDelete()
                    statementSessions.close()

                    // Remove multiple choice answers
                    val statementAnswers =
                        dbHelper.database!!.compileStatement("DELETE FROM mc_answers WHERE uid_flashcard = ?")
                    statementAnswers.bindString(1, uid.toString())
                    statementAnswers.executeUpdateDelete()
                    statementAnswers.close()

                    // Remove media entries
                    val statementMedia =
                        dbHelper.database!!.compileStatement("DELETE FROM media WHERE id_set = ? AND uid_flashcard = ? AND is_temp = 0")
                    // Media rows are deleted only for this stack and only where is_temp is 0.
                    statementMedia.bindString(1, stackUid.toString())
                    statementMedia.bindString(2, uid.toString())
                    statementMedia.executeUpdateDelete()
                    statementMedia.close()

                    // Remove media
                    val separator: String? = File.separator
                    // The image folder is named from the stack and card uids, for example stack 4
                    // and card 17 give flashcard_images/images_4_17 under the app's files
                    // directory.
                    val f: File = File(
                        dbHelper.context.filesDir.toString() + separator + "flashcard_images" + separator + "images_" + stackUid + "_" + uid
                    )
                    // A missing folder is skipped; a failed delete is recorded to Crashlytics and
                    // the loop goes on with the next card.
                    if (f.exists()) {
                        try {
                            FileUtils.deleteDirectory(f)
                        } catch (e: IOException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }

                /* Renumber the remaining flashcards */
                MainApplication.instance.updateSetCount(stackUid)
                // After removal the remaining cards are numbered again from 0 in their current
                // list order, inside the same transaction.
                val itemCount = adapter.itemCount
                // For each index the card's lastScore is set to that index, and its correctCount
                // with the index is passed to updateQuestionPos.
                for (i in 0 until itemCount) {
                    val item = adapter.getItem(i)
                    val itempos = adapter.getItem(i)
                    itempos!!.lastScore = i
                    MainApplication.instance.updateQuestionPos(
                        item!!.correctCount, i
                    )
                }

                /* Commit and end transaction */
                MainApplication.instance.commitTransaction()
                // restoreSynchronous runs only after the commit, closing the pairing opened before
                // the loop.
                MainApplication.instance.restoreSynchronous()

                /* Update toolbar title and progressbar */
                val subtitle: String
                // The subtitle uses the same plural, singular and none rule as onCreate, now with
                // the main list's size after deletion.
                val newFlashcardsCount = adapter.itemCount
                val stackName = MainApplication.instance.getSetName(stackUid)
                if (newFlashcardsCount > 1) {
                    subtitle =
                        newFlashcardsCount.toString() + " " + this@StackEditorActivity.getString(R.string.listview_flashcard_count_postfix)
                } else if (newFlashcardsCount == 1) {
                    subtitle =
                        this@StackEditorActivity.getString(R.string.listview_flashcard_count_one_postfix)
                } else {
                    subtitle =
                        this@StackEditorActivity.getString(R.string.listview_flashcard_count_none_postfix)
                }
                setupToolbar(stackName, subtitle)
                // The floating action button follows the new card count.
                if (newFlashcardsCount == 0) {
                    fab.hide()
                } else {
                    fab.show()
                }
                // The progress bar is refreshed only when it is in use, with the new total across
                // all stacks.
                if (!mainApplication!!.isFlagSet()) {
                    updateProgressBar(MainApplication.instance.countQuestions())
                }

                // The whole list is redrawn once after all removals and renumbering.
                adapter.notifyDataSetChanged()
                flashcardsChanged = true
                // Empty notice follows the list after deletion; the footer follows the paste state
                // and the hint setting.
                linearLayoutNoFlashcards!!.setVisibility(if (adapter.itemCount > 0) View.GONE else View.VISIBLE)
                // With the list possibly empty now, updatePasteViews hides or shows the footer
                // again.
                updatePasteViews()

                /* No need to keep the menu any longer */
                actionMode?.finish()
            }
            // Cut stores mode 2, copy stores mode 1; both write the selected cards, the mode and
            // this stack as source into the flashcard clipboard preferences.
            R.id.menu_cab_cut -> {
                flashcardPasteMode = 2
                val flashcardsPreferences =
                    this@StackEditorActivity.getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE)
                        .edit()
                // Each card is stored under selected_flashcard_ followed by its index, with its
                // correctCount as the value.
                for (i in 0 until sparseBooleanArray.size()) {
                    flashcardsPreferences.putInt("selected_flashcard_$i", arrayList.get(i)!!.correctCount)
                }
                // apply writes the preferences in the background; the mode field was already set
                // above.
                flashcardsPreferences.putInt("mode", flashcardPasteMode)
                    .putInt("source_stack", stackUid)
                    .apply()
                // Finishing the mode clears the adapter selection through onDestroyActionMode; the
                // card list was already built above.
                actionMode?.finish()
                // The notice stub is inflated at most once; after that the existing notice views
                // are reused and shown again.
                if (linearLayoutPasteNotice == null) {
                    val stubPaste: View =
                        (findViewById<View?>(R.id.stub_paste_flashcards_notice) as ViewStub).inflate()
                    linearLayoutPasteNotice = stubPaste.findViewById(R.id.linear_layout_paste_notice)
                    textViewPasteNotice = stubPaste.findViewById(R.id.text_view_paste_notice)
                    textViewPasteNotice?.setText(R.string.paste_notice)
                    linearLayoutPasteNotice?.setVisibility(View.VISIBLE)
                } else {
                    linearLayoutPasteNotice?.setVisibility(View.VISIBLE)
                    textViewPasteNotice?.setText(R.string.paste_notice)
                }
            }
            // Same steps as cut, with mode 1.
            R.id.menu_cab_copy -> {
                flashcardPasteMode = 1
                val flashcardsPreferences =
                    this@StackEditorActivity.getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE)
                        .edit()
                for (i in 0 until sparseBooleanArray.size()) {
                    flashcardsPreferences.putInt("selected_flashcard_$i", arrayList.get(i)!!.correctCount)
                }
                flashcardsPreferences.putInt("mode", flashcardPasteMode)
                    .putInt("source_stack", stackUid)
                    .apply()
                actionMode?.finish()
                if (linearLayoutPasteNotice == null) {
                    val stubPaste: View =
                        (findViewById<View?>(R.id.stub_paste_flashcards_notice) as ViewStub).inflate()
                    linearLayoutPasteNotice = stubPaste.findViewById(R.id.linear_layout_paste_notice)
                    textViewPasteNotice = stubPaste.findViewById(R.id.text_view_paste_notice)
                    textViewPasteNotice?.setText(R.string.paste_notice)
                    linearLayoutPasteNotice?.setVisibility(View.VISIBLE)
                } else {
                    linearLayoutPasteNotice?.setVisibility(View.VISIBLE)
                    textViewPasteNotice?.setText(R.string.paste_notice)
                }
            }
        }
        return true
    }

    /**
     * Called when the mode ends for any reason; it clears only the selection of the adapter in
     * view.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        if (inSearchMode) {
            adapterSearch.clearSelection()
        } else {
            adapter.clearSelection()
        }
    }

    /**
     * Dialogs are matched by the tag they were shown with; each known tag sets its own result code
     * (2007 or 2006) and closes the activity, other tags are ignored.
     */
    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        when (dialog.tag) {
            DialogLimitReachedFromCopyPaste -> {
                setResult(2007)
                finish()
            }

            DialogLimitReachedFromNewFlashcard -> {
                setResult(2006)
                finish()
            }
            else -> {}
        }
    }

    /**
     * Neutral, negative, dismiss and cancel events are received but do nothing.
     */
    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogNegativeClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogDismissed(dialog: NoticeDialogFragment) {
    }

    override fun onDialogCancelled(dialog: NoticeDialogFragment) {
    }

    /**
     * Clears both clipboard preference files in full and resets the matching fields to MODE_NONE
     * and 0; the views are not changed here, so callers run updatePasteViews afterwards.
     */
    fun clearClipboardPrefs() {
        getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("cut_copy_paste_folders_stacks", MODE_PRIVATE).edit().clear().apply()
        folderPasteMode = MODE_NONE
        flashcardPasteMode = MODE_NONE
        sourceStackUid = 0
    }

    /**
     * Sets the paste notice, paste button and footer from the current paste modes, source stack,
     * list size and hint setting; it relies on the notice views having been inflated whenever
     * folder mode is set or flashcard mode comes from this stack.
     */
    fun updatePasteViews() {
        // Read here, so a hint closed since onCreate stays hidden.
        hideHint = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HIDE_HINT_STACKEDITOR_ACTIVITY", false)
        // Folder paste mode shows the folder notice; a later flashcard branch can still change its
        // text.
        if (folderPasteMode != MODE_NONE) {
            textViewPasteNotice!!.setText(R.string.paste_notice_folder)
            linearLayoutPasteNotice!!.setVisibility(View.VISIBLE)
        }
        if (flashcardPasteMode != MODE_NONE) {
            // A cut or copy from this stack shows the notice instead of a paste button, and the
            // footer is shown only for a non-empty list with the hint not hidden.
            if (sourceStackUid == stackUid) {
                linearLayoutPasteButton?.setVisibility(View.GONE)
                textViewPasteNotice!!.setText(R.string.paste_notice)
                linearLayoutPasteNotice!!.setVisibility(View.VISIBLE)
                if (adapter.itemCount > 0) {
                    if (!hideHint) {
                        linearLayoutFooter.setVisibility(View.VISIBLE)
                        textViewStatusbar.setVisibility(View.VISIBLE)
                        buttonCloseHint.setVisibility(View.VISIBLE)
                    }
                } else {
                    linearLayoutFooter.setVisibility(View.GONE)
                }
            } else {
                // From another stack the footer holds the paste button, so the status text and
                // close-hint button are hidden inside it.
                linearLayoutPasteButton?.setVisibility(View.VISIBLE)
                linearLayoutPasteNotice?.setVisibility(View.GONE)
                linearLayoutFooter.setVisibility(View.VISIBLE)
                textViewStatusbar.setVisibility(View.GONE)
                buttonCloseHint.setVisibility(View.GONE)
            }
        } else {
            // With no flashcard paste pending, the notice stays only if folder paste mode still
            // needs it.
            linearLayoutPasteButton?.setVisibility(View.GONE)
            if (linearLayoutPasteNotice != null && folderPasteMode == MODE_NONE) {
                linearLayoutPasteNotice?.setVisibility(View.GONE)
            }
            // For a non-empty list the footer is shown only when the hint is not hidden; with the
            // hint hidden its visibility is left unchanged, and an empty list always hides it.
            if (adapter.itemCount > 0) {
                if (!hideHint) {
                    linearLayoutFooter.setVisibility(View.VISIBLE)
                    textViewStatusbar.setVisibility(View.VISIBLE)
                    buttonCloseHint.setVisibility(View.VISIBLE)
                }
            } else {
                linearLayoutFooter.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Sets the bar value and a text of the used count over MAX_PROGRESS, for example 7 gives "07 /
     * 50 " followed by the used text, and 12 gives "12 / 50".
     */
    fun updateProgressBar(flashcardsUsed: Int) {
        progressBar.progress = flashcardsUsed
        var string: String? = flashcardsUsed.toString()
        // Counts below 10, including 0, get a leading zero.
        if (flashcardsUsed < 10) string = "0$flashcardsUsed"
        progressBar.text = string + " / " + MAX_PROGRESS + " " + getString(R.string.progressbar_flashcards_used)
    }

    /**
     * Constants shared by the paste handling, the progress bar and the dialog tags.
     */
    companion object {
        /**
         * Default for both paste modes when the preferences hold no mode; copy uses 1 and cut uses
         * 2.
         */
        const val MODE_NONE: Int = 0
        /**
         * Used both as the progress bar maximum and as the denominator in its text.
         */
        private const val MAX_PROGRESS: Int = 50
        /**
         * Tag strings identify which upgrade dialog reported a positive click.
         */
        private const val DialogLimitReachedFromNewFlashcard: String =
            "DialogLimitReachedFromNewFlashcard"
        private const val DialogLimitReachedFromCopyPaste: String =
            "DialogLimitReachedFromCopyPaste"
    }
}
