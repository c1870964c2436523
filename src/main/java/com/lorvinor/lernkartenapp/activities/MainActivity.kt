/*
 * Drives the main screen: a list of the current folder's sub-folders and stacks, a flashcard
 * search list, a navigation drawer, and a footer that holds the paste notice and a status hint.
 * onCreate restores or resets the navigation and clipboard state, then wires views, adapters,
 * result launchers and listeners. It also starts background jobs keyed on one-off preference
 * flags, counts launches for the rate prompt, connects billing and asks for data-protection
 * consent. The navigation fields and paste fields are public so handler classes can change them;
 * after either changes, refreshFolderStackList and then updatePasteNotice must run so the list and
 * footer match. Dialog buttons are routed by fragment tag through the NoticeDialogListener
 * callbacks, and the contextual action mode handles copy, cut, delete and transfer of the selected
 * rows.
 */
package com.lorvinor.lernkartenapp.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import app.handlers.BackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.TextProgressBar
import app.handlers.UnlockProLambda
import com.balysv.materialmenu.MaterialMenuDrawable
import app.editor.adapter.FlashcardAdapter
import app.editor.adapter.ItemEventListener
import app.editor.adapter.ListHost
import app.editor.adapter.MixedListAdapter
import app.handlers.BaseToolbarActivity
import app.handlers.UpgradeProductQuery
import app.handlers.InvokeActionJob
import app.handlers.MainActivityClickListener
import app.handlers.MainDrawerListener
import app.handlers.MainResultHandler
import app.handlers.MediaTypeMigration
import app.handlers.PurchaseHandler
import app.handlers.RebuildQuestionIndex
import app.handlers.SearchTextListener
import app.handlers.MediaCleanupJob
import touch.ItemTouchCallback
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import app.ui.ProgressDialogFragment
import tasks.FolderReloadTask
import app.ui.SelectedItemsState
import androidx.core.app.ActivityOptionsCompat
import app.flashcard.Folder
import app.flashcard.Deck as Stack
import com.lorvinor.lernkartenapp.recyclerview.CustomLinearLayoutManager
import android.util.Log
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as ListHost and ItemEventListener so both adapters can call back into it, as
 * ActionMode.Callback for the multi-select bar, and as NoticeDialogListener for every
 * NoticeDialogFragment it shows.
 */
class MainActivity : BaseToolbarActivity(), ListHost, ItemEventListener, ActionMode.Callback, NoticeDialogListener {

    //region vars

    lateinit var app: MainApplication
    /**
     * Built in onCreate with purchaseUpdateListener as its purchase listener; onDestroy ends the
     * connection only when the client reports ready.
     */
    lateinit var billingClient: BillingClient

    var rateDialogPending = false

    /**
     * Uid of the folder being shown, where 0 means the root. It decides the toolbar title, FAB
     * visibility, the notice texts and whether the rename menu item is shown.
     */
    @JvmField
    var currentFolderUid : Int = 0
    /**
     * Saved and restored together with currentFolderUid; onItemRangeMoved sets it from the target
     * folder's parentId.
     */
    @JvmField
    var currentParentFolderUid : Int = 0
    lateinit var mRecyclerView: RecyclerView
    lateinit var adapter: MixedListAdapter
    lateinit var search: SearchView
    lateinit var mRecyclerViewSearch: RecyclerView
    lateinit var adapterSearch: FlashcardAdapter
    /**
     * Only persisted across recreation here; it is read back in onCreate and written in
     * onSaveInstanceState.
     */
    @JvmField
    var inSearchMode: Boolean = false
    lateinit var linearLayoutNotice : LinearLayout
    lateinit var textViewNoticeHeader: TextView
    lateinit var textViewNoticeBody: TextView

    /**
     * Read from HIDE_HINT_MAIN_ACTIVITY; while true, updatePasteNotice never shows the status text
     * or the close button.
     */
    @JvmField
    var hideHint = false
    /**
     * Passed to the search adapter's constructor in onCreate, so a change takes effect only when
     * the activity is recreated.
     */
    @JvmField
    var editorOrderAlpha = false

    lateinit var linearLayoutFooter: LinearLayout
    lateinit var textViewStatusbar: TextView
    lateinit var buttonCloseHint: ImageButton

    @JvmField
    var drawerLayout: DrawerLayout? = null
    /**
     * -1 means no drawer item is selected; onCreate resets it, then takes the saved value once
     * views exist.
     */
    @JvmField
    var currentDrawerSelection = -1
    @JvmField var pendingNavigation = false
    lateinit var mNavigationView: NavigationView

    // views of the cut/copy/paste notice
    var pasteNoticeLayout : LinearLayout? = null
    var pasteButtonLayout: LinearLayout? = null
    var pasteNoticeText : TextView? = null

    /**
     * Holds the cardCount values of stacks picked by copy or cut, in selection order;
     * clearPasteClipboard sets it to an empty list rather than null.
     */
    var copiedStackIds : ArrayList<Int>? = null
    var copiedFolderIds : ArrayList<Int>? = null
    /**
     * 0 means no folder or stack paste is pending, 1 means copy and 2 means cut, as set in
     * onActionItemClicked.
     */
    @JvmField
    var pasteModeFoldersStacks : Int = 0
    /**
     * Folder uid the copy or cut started from; updatePasteNotice compares it with currentFolderUid
     * to decide whether the paste button appears.
     */
    @JvmField
    var pasteSourceFolder : Int = 0

    /**
     * Any nonzero value makes updatePasteNotice show the generic paste notice; only
     * clearPasteClipboard(true) resets it here.
     */
    @JvmField
    var pasteModeFlashcards : Int = 0

    /**
     * All five launchers are registered in onCreate, before the activity is started, which
     * registerForActivityResult requires; each gets its own MainResultHandler.
     */
    lateinit var resultStackEditorActivity : ActivityResultLauncher<Intent>
    lateinit var resultSettingsActivity : ActivityResultLauncher<Intent>
    lateinit var resultBackupActivity : ActivityResultLauncher<Intent>
    lateinit var resultQuizActivity : ActivityResultLauncher<Intent>
    lateinit var resultTransferActivity : ActivityResultLauncher<Intent>

    /**
     * Stays null until product details are stored into it; startBillingFlow shows an info dialog
     * instead of a purchase while it is null.
     */
    @JvmField
    var selectedProductDetails : ProductDetails? = null

    lateinit var progressBar : TextProgressBar
    lateinit var fab: FloatingActionButton

    lateinit var mProgressDialog: ProgressDialogFragment

    @JvmField
    var coordinatorLayout: CoordinatorLayout? = null
    @JvmField
    var toolbar: Toolbar? = null
    @JvmField
    var actionMode: ActionMode? = null
    /**
     * Cancelled in onDestroy; a cancelled Timer cannot schedule again, so each activity instance
     * gets its own.
     */
    @JvmField
    var timer = Timer()

    //endregion

    //region listeners

    @JvmField
    val purchaseUpdateListener = MainResultHandler(this, 0)
    /**
     * One instance serves the paste button, the cancel-paste button and the close-hint button; the
     * FAB gets a separate MainActivityClickListener with another argument.
     */
    val pasteClickListener = MainActivityClickListener(this, 0)

    //endregion

    companion object {
        // rate app action
        @JvmField
        var rateLaunchTimes = 0
        // The rate fields live in the companion so other classes can read them without the
        // activity; onCreate reloads them from the RateThisApp preferences on every launch.
        @JvmField
        var rateOptOut = false
        @JvmField
        var rateInstallDate = Date()
        @JvmField
        var rateAskLaterDate = Date()

        // collects the folder, its stacks and all nested sub-folders (first = folders, second = stacks)
        @Suppress("UNCHECKED_CAST")
        @JvmStatic fun collectFolderTree(folderUid: Int, holder: Pair<ArrayList<Int>, ArrayList<Int>>) {
            // Walks the tree depth-first, adding the folder uid first, then each stack's
            // cardCount, then recursing into sub-folders. Example: folder 5 holds stacks with
            // cardCount 20 and 21 and sub-folder 7, and folder 7 holds stack 30; the result is
            // first=[5,7] and second=[20,21,30].
            holder.first.add(folderUid)
            for (stack in MainApplication.instance.getSetsInFolder(folderUid))
                holder.second.add(stack.cardCount)

            for (subfolder in MainApplication.instance.getSubFolders(folderUid))
                collectFolderTree(subfolder.uid, holder)
        }

        // Returns false when there is no active network or no capabilities for it; otherwise it is
        // true only for a Wi-Fi, cellular or Ethernet transport.
        @JvmStatic fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = connectivityManager.activeNetwork ?: return false
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
            return activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        }

        // runs the given action in a coroutine on the main dispatcher
        @JvmStatic fun runOnUiScope(action: () -> Unit) {
            // Each call builds a new scope on the main dispatcher, so the launched work is not
            // cancelled when the activity is destroyed.
            CoroutineScope(Dispatchers.Main).launch {
                action()
            }
        }
    }

    /**
     * Empties the persisted folder/stack clipboard and its in-memory copy. The flashcard clipboard
     * and pasteModeFlashcards are cleared only when clearStacks is true. The id lists become empty
     * lists, not null, so later non-null assertions on them hold.
     */
    fun clearPasteClipboard(clearStacks: Boolean) {
        val prefs = getSharedPreferences("cut_copy_paste_folders_stacks", MODE_PRIVATE)
        prefs.edit().clear().apply()

        pasteModeFoldersStacks = 0
        pasteSourceFolder = 0
        copiedStackIds = ArrayList()
        copiedFolderIds = ArrayList()

        if(clearStacks) {
            getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE)
                .edit()
                .clear()
                .apply()

            pasteModeFlashcards = 0
        }
    }

    /**
     * The order matters: launchers are registered first, state is restored or reset, views are set
     * up, then adapters, background jobs, the rate bookkeeping, billing and the consent prompt
     * follow.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        app = application as MainApplication

        // Back presses go to a BackPressedCallback bound to this activity, so that callback owns
        // the back behaviour.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 6))

        // register result launchers
        resultSettingsActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainResultHandler(this, 1))
        resultBackupActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainResultHandler(this, 2))
        resultStackEditorActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainResultHandler(this, 3))
        resultQuizActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainResultHandler(this, 4))
        resultTransferActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainResultHandler(this, 5))

        // Restores navigation and paste state. The paste ints fall back to 0, and the copied-id
        // lists come back null if their keys are absent.
        if(savedInstanceState != null) {
            currentFolderUid = savedInstanceState.getInt("currentFolderUid")
            currentParentFolderUid = savedInstanceState.getInt("currentParentFolderUid")
            pasteModeFoldersStacks = savedInstanceState.getInt("pasteModeFoldersStacks", 0)
            pasteSourceFolder = savedInstanceState.getInt("pasteSourceFolder", 0)
            pasteModeFlashcards = savedInstanceState.getInt("pasteModeFlashcards", 0)
            copiedStackIds = savedInstanceState.getIntegerArrayList("pasteStacks")
            copiedFolderIds = savedInstanceState.getIntegerArrayList("pasteFolders")
            inSearchMode = savedInstanceState.getBoolean("inSearchMode")

        } else {

            // On a fresh start the list opens at the root and every clipboard is wiped, so a paste
            // left in preferences from an earlier run is dropped.
            currentFolderUid = 0
            currentParentFolderUid = 0

            // 'true' clears copied flashcards as well as copied folders and stacks
            clearPasteClipboard(true)

        }

        // The drawer layout hosts content_frame, into which activity_main is inflated below; this
        // call must come before any findViewById.
        setContentView(R.layout.activity_base_drawer)
        currentDrawerSelection = -1

        // init drawer
        drawerLayout = findViewById(R.id.drawer_layout)
        mNavigationView = findViewById(R.id.left_drawer)
        mNavigationView.setNavigationItemSelectedListener(MainResultHandler(this, 6))

        // The unlock entry in the drawer is visible only when the app is not pro.
        mNavigationView.menu.findItem(R.id.drawer_unlock).isVisible = !app.isPro()

        // The typed getParcelable overload exists only from API 33 (TIRAMISU); older devices use
        // the deprecated untyped call. The result is null on a fresh start.
        val selectedItemsState: SelectedItemsState?
        selectedItemsState = if(savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable("selectedItems", SelectedItemsState::class.java)
            } else {
                @Suppress("DEPRECATION") savedInstanceState.getParcelable<SelectedItemsState>("selectedItems")
            }
        } else null

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Keeps the screen on only while the setting is enabled, and clears the flag otherwise so
        // a changed setting takes effect on recreation.
        if (preferences.getBoolean("settings_no_screen_turnoff", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        hideHint = preferences.getBoolean("HIDE_HINT_MAIN_ACTIVITY", false)
        editorOrderAlpha = preferences.getBoolean("settings_editor_order_alpha", false)

        // Because a root is passed, the layout is attached to content_frame and that root is
        // returned, so the findViewById calls below search the inflated children.
        val view: View = getLayoutInflater().inflate(R.layout.activity_main, findViewById<ViewGroup>(R.id.content_frame))

        linearLayoutNotice = view.findViewById(R.id.linear_layout_notice)
        textViewNoticeHeader = view.findViewById(R.id.text_view_notice_header)
        textViewNoticeBody = view.findViewById(R.id.text_view_notice_body)
        textViewStatusbar = view.findViewById(R.id.text_view_statusbar)

        pasteNoticeText = view.findViewById(R.id.text_view_paste_notice)
        pasteNoticeLayout = view.findViewById(R.id.linear_layout_paste_notice)
        pasteButtonLayout = view.findViewById(R.id.linear_layout_paste_button)

        buttonCloseHint = view.findViewById(R.id.button_close_hint)
        linearLayoutFooter = view.findViewById(R.id.linear_layout_footer)


        // Non-pro users see a bar counting flashcards against a limit of 50; pro users never see
        // it.
        progressBar = view.findViewById(R.id.progressbar)
        coordinatorLayout = view.findViewById(R.id.coordinator_layout_main)

        // hide progress bar in the pro version
        progressBar.setVisibility(if (app.isPro()) View.GONE else View.VISIBLE)


        search = view.findViewById(R.id.search)
        search.setOnQueryTextListener(SearchTextListener(this))

        // A dismissed hint hides the whole footer at startup; updatePasteNotice may show the
        // footer again for the paste button.
        if(hideHint){
            linearLayoutFooter.setVisibility(View.GONE)
            textViewStatusbar.setVisibility(View.GONE)
            buttonCloseHint.setVisibility(View.GONE)
        }

        // observe paste, cancel paste and close hint clicks
        view.findViewById<View>(R.id.button_paste).setOnClickListener(pasteClickListener)
        view.findViewById<View>(R.id.button_cancel_paste).setOnClickListener(pasteClickListener)
        buttonCloseHint.setOnClickListener(pasteClickListener)

        progressBar.setTextSize(14)

        // update flashcard progress bar if not pro
        if(!app.isPro()) {
            // The count is shown only for non-pro users, and updateFlashcardProgress's text
            // assumes the same limit of 50 that the max is set to here.
            updateFlashcardProgress(MainApplication.instance.countQuestions())
            progressBar.max = 50
        }

        val subFolders: ArrayList<Folder> = MainApplication.instance.getSubFolders(currentFolderUid)
        val stacks: ArrayList<Stack> = MainApplication.instance.getSetsInFolder(currentFolderUid)

        // The adapter receives sub-folders first and then stacks, the same order
        // refreshFolderStackList rebuilds; a restored selection is reapplied here.
        adapter = MixedListAdapter(this, subFolders, stacks, selectedItemsState)
        adapter.callbacks = this

        val layoutManager = LinearLayoutManager(this)

        // The search adapter starts with an empty list and uses stable ids, so the RecyclerView
        // can match rows across result changes.
        adapterSearch = FlashcardAdapter(ArrayList(), null, null, false, editorOrderAlpha, true)
        adapterSearch.setHasStableIds(true)
        adapterSearch.callbacks = this
        mRecyclerViewSearch = view.findViewById(R.id.recycler_view_flashcards)
        mRecyclerViewSearch.setHasFixedSize(true)
        mRecyclerViewSearch.setLayoutManager(CustomLinearLayoutManager())
        mRecyclerViewSearch.setAdapter(adapterSearch)

        mRecyclerView = view.findViewById(R.id.recycler_view_folders_stacks)

        // With no item animator, the full remove-and-insert done by refreshFolderStackList redraws
        // without animations.
        mRecyclerView.setItemAnimator(null)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setLayoutManager(layoutManager)
        mRecyclerView.setAdapter(adapter)

        // TouchHelper for mainActivity
        val itemTouchHelper = ItemTouchHelper(ItemTouchCallback(adapter))
        // Each list gets its own ItemTouchHelper bound to its own adapter, so gestures in the
        // search list never reach the folder list.
        itemTouchHelper.attachToRecyclerView(mRecyclerView)

        // TouchHelper for search results
        val searchTouchHelper = ItemTouchHelper(ItemTouchCallback(adapterSearch))
        searchTouchHelper.attachToRecyclerView(mRecyclerViewSearch)

        // display info message if no sets have been created yet
        linearLayoutNotice.setVisibility(if (adapter.itemCount > 0)  View.GONE else View.VISIBLE)
        // The root shows a welcome text; an empty sub-folder shows the no-stacks text instead.
        if(currentFolderUid == 0) {
            textViewNoticeHeader.setText(R.string.notice_welcome_header)
            textViewNoticeBody.setText(R.string.notice_welcome_body)
        } else {
            textViewNoticeHeader.setText(R.string.notice_nostacks_header)
            textViewNoticeBody.setText(R.string.notice_nostacks_body)
        }

        // init progress bar
        progressBar.setMax(50)

        if(savedInstanceState != null) {
            // The drawer selection is restored here, after the reset to -1 that follows
            // setContentView.
            currentDrawerSelection = savedInstanceState.getInt("currentDrawerSelection")
        }

        // Media cleanup runs on the IO dispatcher at every onCreate, including recreation after
        // rotation; the handler object is cast to a suspend block.
        CoroutineScope(Dispatchers.IO).launch(block = MediaCleanupJob(null) as suspend CoroutineScope.() -> Unit)

        // Each one-off update flag is removed before its job is launched, so the job is not
        // started again on a later launch even if it fails. Removing the flag uses apply, which
        // updates memory at once and writes to disk in the background.
        if (preferences.getBoolean("UPDATE_V_2_4_5", false)) {
            getSharedPreferences("MainActivity", MODE_PRIVATE)
                .edit()
                .remove("keycode")
                .apply()

            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("UPDATE_V_2_4_5").apply()

            // Runs InvokeActionJob with an empty action on the IO dispatcher after the stored
            // keycode entry is removed.
            CoroutineScope(Dispatchers.IO).launch(block = InvokeActionJob({}, null) as suspend CoroutineScope.() -> Unit)
        }

        if (preferences.getBoolean("UPDATE_V_2_4_9", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("UPDATE_V_2_4_9").apply()

            CoroutineScope(Dispatchers.IO).launch(block = RebuildQuestionIndex(null) as suspend CoroutineScope.() -> Unit)
        }

        if (preferences.getBoolean("UPDATE_V_3_1", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("UPDATE_V_3_1").apply()

            CoroutineScope(Dispatchers.IO).launch(block = MediaTypeMigration(null) as suspend CoroutineScope.() -> Unit)
        }

        if (preferences.getBoolean("UPDATE_V_3_3", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("UPDATE_V_3_3").apply()

            // The changelog appears once, because its flag is removed just before the dialog is
            // shown.
            NoticeDialogFragment.newInfoDialog(R.string.changelog_title, R.string.changelog_text_3_3)
                .show(supportFragmentManager, "DialogChangeLog")
        }

        // update copied texts
        updatePasteNotice()

        // config fab
        fab = view.findViewById(R.id.fab)
        // At the root the FAB is hidden and the toolbar shows the app name. Inside a folder the
        // toolbar shows the folder name and its flashcard count. The non-null assertion throws if
        // a restored folder uid no longer exists.
        if (currentFolderUid == 0) {
            fab.hide()
            setupToolbar()
        } else {
            val folder: Folder = MainApplication.instance.getFolder(currentFolderUid)!!

            val cnt = folder.flashcardCount
            if (cnt == 0) {
                fab.hide()
            } else {
                fab.show()
            }

            val txtLeft = folder.name
            val txtRight: String
            // The subtitle depends on the count: 12 gives "12 " plus the plural postfix, 1 gives
            // the singular postfix alone, and 0 gives the none postfix.
            if(cnt > 1) {
                txtRight = "" + cnt + " " + getString(R.string.listview_flashcard_count_postfix)
            } else if(cnt == 1) {
                txtRight = getString(R.string.listview_flashcard_count_one_postfix)
            } else {
                txtRight = getString(R.string.listview_flashcard_count_none_postfix)
            }
            setupToolbar(txtLeft, txtRight)
        }

        // The FAB uses its own MainActivityClickListener instance, separate from the one serving
        // the paste buttons.
        fab.setOnClickListener(MainActivityClickListener(this, 1))

        // rate this app
        val prefs: SharedPreferences = getSharedPreferences("RateThisApp", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // On first run the install date is taken from the package's firstInstallTime; if the
        // package lookup fails, the current time is stored instead.
        if (prefs.getLong("rta_install_date", 0) == 0L) {
            var date = Date()
            val packageManager = packageManager

            try {
                val installTime = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).firstInstallTime
                } else {
                    packageManager.getPackageInfo(packageName, 0).firstInstallTime
                }
                date = Date(installTime)
            } catch (e: PackageManager.NameNotFoundException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            editor.putLong("rta_install_date", date.time)
            Log.d("MainActivity", "First install: $date")
        }

        // The counter goes up on every onCreate, so recreation after a configuration change also
        // counts as a launch.
        val launchTimes: Int = prefs.getInt("rta_launch_times", 0) + 1
        editor.putInt("rta_launch_times", launchTimes)
        editor.apply()

        Log.d("MainActivity", "Launch times; $launchTimes")

        // apply updates the in-memory preferences at once, so these reads already see the new
        // launch count and install date.
        rateInstallDate = Date(prefs.getLong("rta_install_date", 0))
        rateLaunchTimes = prefs.getInt("rta_launch_times", 0)
        rateOptOut = prefs.getBoolean("rta_opt_out", false)
        rateAskLaterDate = Date(prefs.getLong("rta_ask_later_date", 0))

        Log.d("MainActivity", "rate app - install date: " + Date(prefs.getLong("rta_install_date", 0)))

        Log.d("MainActivity", "rate app - ask later date: " + Date(prefs.getLong("rta_ask_later_date", 0)))

        Log.d("MainActivity", "rate app - launch times: " + prefs.getInt("rta_launch_times", 0))

        Log.d("MainActivity", "rate app - opt out: " + prefs.getBoolean("rta_opt_out", false))

        // restore cab/action mode
        if(savedInstanceState != null && savedInstanceState.getBoolean("actionMode")) {
            // Restores the multi-select bar after recreation; the title is set only when the
            // restored selection is not empty.
            actionMode = startSupportActionMode(this)

            if(adapter.getSelectedCount() > 0)
                actionMode!!.setTitle(adapter.getSelectedCount().toString() + " " + getString(R.string.selected))
        }

        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(application.applicationContext)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
        // UpgradeProductQuery receives the connection callbacks; startBillingConnection can be
        // called again later to reconnect.
        startBillingConnection()

        // asks user for data-protection consent
        if(!preferences.getBoolean("data_protection_consent", false)) {
            // The prompt repeats on every launch until one of its buttons is pressed; both buttons
            // store data_protection_consent as true.
            NoticeDialogFragment.newConfirmDialog(
                R.string.data_protection_title,
                R.string.data_protection_message,
                R.string.data_protection_yes,
                R.string.data_protection_no
            ).show(supportFragmentManager, "DialogDataProtection")
        }

    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main, menu)
        return true
    }

    /**
     * Can be called again after a disconnect, since it only starts a new connection with a fresh
     * UpgradeProductQuery.
     */
    fun startBillingConnection() { // connect to the billing client
        billingClient.startConnection(UpgradeProductQuery(this))
    }

    /**
     * Ignores the whole batch unless the response code is OK. An unacknowledged purchase is
     * acknowledged only while connected, and PurchaseHandler receives the outcome. An acknowledged
     * one sets the stored pro flag and runs UnlockProLambda on the main dispatcher. Pending
     * purchases are skipped silently, and any other state is only logged.
     */
    fun handlePurchase(billingResult: BillingResult, purchases: List<Purchase>, notifyUser: Boolean) {
        if(billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        for(purchase in purchases) {
            if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if(!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    if(billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, PurchaseHandler(purchase, this, notifyUser))
                    }

                } else { // purchase already acknowledged
                    app.getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("42P2Uw081eG7QlPsZn69", true).apply()
                    runOnUiScope(UnlockProLambda(this, false))
                }

            } else if(purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                Log.d("MainActivity", "BILLING: handlePurchase: misc purchase state = ${purchase.purchaseState}")
            }
        }
    }

    /**
     * Queries owned one-time (INAPP) products; MainResultHandler receives the asynchronous result.
     */
    fun querySubscriptionPurchases() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            MainResultHandler(this, 8))
    }

    /**
     * Clears the shared selection and rebinds every row so no highlight is left.
     * onActionItemClicked depends on this clearing, which is why it finishes the mode only after
     * it has read the selection.
     */
    override fun onDestroyActionMode(mode: ActionMode) {

        actionMode = null
        adapter.selectedPositions.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Both items open StackFolderNewRenameActivity for the current folder: MODE 0 from menu_add
     * and MODE 4 from menu_edit. Results come back through resultStackEditorActivity.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.getItemId()) {

            R.id.menu_add -> {
                resultStackEditorActivity.launch(Intent(this, StackFolderNewRenameActivity::class.java)
                    .putExtra("MODE", 0)
                    .putExtra("FOLDER_UID", currentFolderUid),
                    ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave))
                true
            }

            R.id.menu_edit -> {
                resultStackEditorActivity.launch(Intent(this, StackFolderNewRenameActivity::class.java)
                    .putExtra("MODE", 4)
                    .putExtra("FOLDER_UID", currentFolderUid),
                    ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave))
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean { // hide rename if currentFolder is main, i.e. must not be renamed
        menu.findItem(R.id.menu_edit).setVisible(currentFolderUid != 0)
        return true
    }

    /**
     * The keys must match the ones onCreate reads. The selection is wrapped in a
     * SelectedItemsState parcelable, and the id lists may be stored as null.
     */
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {

        savedInstanceState.putBoolean("actionMode", actionMode != null)
        savedInstanceState.putBoolean("inSearchMode", inSearchMode)
        savedInstanceState.putParcelable("selectedItems", SelectedItemsState(adapter.selectedPositions))
        savedInstanceState.putInt("currentDrawerSelection", currentDrawerSelection)
        savedInstanceState.putInt("currentFolderUid", currentFolderUid)
        savedInstanceState.putInt("currentParentFolderUid", currentParentFolderUid)
        savedInstanceState.putInt("pasteModeFoldersStacks", pasteModeFoldersStacks)
        savedInstanceState.putInt("pasteSourceFolder", pasteSourceFolder)
        savedInstanceState.putInt("pasteModeFlashcards", pasteModeFlashcards)
        savedInstanceState.putIntegerArrayList("pasteStacks", copiedStackIds)
        savedInstanceState.putIntegerArrayList("pasteFolders", copiedFolderIds)

        super.onSaveInstanceState(savedInstanceState)

    }

    // refresh list after creating/editing stack/folder
    fun refreshFolderStackList() {
        // Rebuilds the list in the same order as onCreate. Example: with 3 old rows, 2 sub-folders
        // and 4 stacks, rows 0 to 2 are reported removed, then rows 0 to 5 are reported inserted.
        if(!app.isPro()) {
            updateFlashcardProgress(MainApplication.instance.countQuestions())
        }

        val currentCount = adapter.items.size
        adapter.items.clear()

        adapter.notifyItemRangeRemoved(0, currentCount)

        val subFolders = MainApplication.instance
            .getSubFolders(currentFolderUid)
        val stacks = MainApplication.instance
            .getSetsInFolder(currentFolderUid)

        adapter.items.addAll(subFolders)
        adapter.items.addAll(stacks)

        adapter.notifyItemRangeInserted(0, adapter.items.size)
        // Visibility and texts of the notice follow the rebuilt list, just as onCreate sets them.
        linearLayoutNotice.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE

        if (currentFolderUid == 0) {
            textViewNoticeHeader.setText(R.string.notice_welcome_header)
            textViewNoticeBody.setText(R.string.notice_welcome_body)
        } else {
            textViewNoticeHeader.setText(R.string.notice_nostacks_header)
            textViewNoticeBody.setText(R.string.notice_nostacks_body)
        }
    }

    /**
     * Sets the root title with no subtitle and a hamburger drawable that MainDrawerListener
     * animates. Each call registers a further drawer listener on the same layout.
     */
    fun setupToolbar() {

        if(toolbar == null) {
            toolbar = findViewById(R.id.toolbar)
        }

        // The pro and regular builds of the app show different name strings.
        toolbar!!.setTitle(if(app.isPro()) { getString(R.string.app_name_pro) } else { getString(R.string.app_name) })
        toolbar!!.setSubtitle(null)

        // show always hamburger icon
        @ColorInt val iconColor = getResources().getColor(R.color.icon, getTheme())
        val toggle = MaterialMenuDrawable(this, iconColor)
        toolbar!!.setNavigationIcon(toggle)

        // Zero insets keep the title tight against the navigation icon and the actions.
        toolbar!!.setContentInsetEndWithActions(0)
        toolbar!!.setContentInsetStartWithNavigation(0)
        setSupportActionBar(toolbar)

        if(getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
            getSupportActionBar()!!.setHomeButtonEnabled(true)
        }

        drawerLayout!!.addDrawerListener(MainDrawerListener(this, toggle, drawerLayout, toolbar))
    }

    // updating cut/copy/paste info in Notice View
    fun updatePasteNotice() {

        // paste mode for flashcards
        if(pasteModeFlashcards != 0) {
                pasteNoticeText!!.setText(R.string.paste_notice)
                pasteNoticeLayout!!.visibility = View.VISIBLE
        }

        // With a folder or stack paste pending in the current folder, the paste button is hidden
        // and the notice is shown. In any other folder, the footer shows only the paste button,
        // and the notice and hint are hidden, including a flashcard notice set above.
        if (pasteModeFoldersStacks != 0) {
            // copied from same folder
            if(pasteSourceFolder == currentFolderUid) {
                pasteButtonLayout!!.visibility = View.GONE
                pasteNoticeText!!.setText(R.string.paste_notice_folder)
                pasteNoticeLayout!!.setVisibility(View.VISIBLE)

                // hide the status bar hint when the list is empty
                if(adapter.itemCount > 0) {
                    if(!hideHint) {
                        linearLayoutFooter.visibility = View.VISIBLE
                        textViewStatusbar.visibility = View.VISIBLE
                        buttonCloseHint.visibility = View.VISIBLE
                    }

                } else {
                    linearLayoutFooter.visibility = View.GONE
                }

            } else {
                pasteButtonLayout!!.visibility = View.VISIBLE
                pasteNoticeLayout!!.visibility = View.GONE

                linearLayoutFooter.visibility = View.VISIBLE
                textViewStatusbar.visibility = View.GONE
                buttonCloseHint.visibility = View.GONE

            }

        } else {
            // With no folder or stack paste pending, the paste button is hidden, and the notice
            // stays only while a flashcard paste is pending.
            pasteButtonLayout!!.visibility = View.GONE

            if(pasteModeFlashcards == 0) {
                pasteNoticeLayout!!.visibility = View.GONE
            }

            // hide the status bar hint when the list is empty
            if(adapter.itemCount > 0) {
                if(!hideHint) {
                    linearLayoutFooter.visibility = View.VISIBLE
                    textViewStatusbar.visibility = View.VISIBLE
                    buttonCloseHint.visibility = View.VISIBLE
                }

            } else {
                linearLayoutFooter.visibility = View.GONE
            }

        }

    }

    /**
     * Pads the count to two digits. Example: 7 gives "07 / 50" plus the used-flashcards label, and
     * 23 gives "23 / 50". The limit in the text is fixed at 50.
     */
    fun updateFlashcardProgress(progress: Int) {

        progressBar.progress = progress
        progressBar.setText(
            (if(progress < 10) { "0" + progress } else { "" + progress }) +
                    " / " +
                    "50" +
                    " " +
                    getString(R.string.progressbar_flashcards_used)
        )
    }

    /**
     * Requires product details to be present; the purchase outcome arrives later through
     * purchaseUpdateListener, not through this call's return value.
     */
    fun startBillingFlow() {
        val productDetails = selectedProductDetails
        if (productDetails == null) {
            NoticeDialogFragment.newInfoDialog(R.string.cannot_start_purchase_header, R.string.cannot_start_purchase_body)
                .show(supportFragmentManager, "DialogCannotStartPurchase")
            return
        }

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val responseCode = billingClient.launchBillingFlow(this, billingFlowParams).responseCode
    }

    //region interface methods

    // opens the stack editor for a flashcard chosen in the search results
    public override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {

        // pass if in action mode
        if(actionMode != null) {
            // While the selection bar is open, taps in the search results do nothing.
            return
        }

        // reset search view
        search.setQuery("", false)

        // itemCount is taken as a flashcard uid. The flashcard's totalCount is used as the stack
        // uid, and that stack's progress is used as its folder uid, where 0 means the root. The
        // list then moves to that folder before the editor opens.
        val c = MainApplication.instance.getFlashcardByUid(itemCount)

        if(c != null) {

            val f: Stack? = MainApplication.instance.getSetByUid(c.totalCount)

            if(f != null) {

                // If the folder lookup returns null, the list stays where it is, but the editor is
                // still launched below.
                if(f.progress != 0) {

                    // update currentFolderUid and currentParentFolderUid
                    val parent: Folder? = MainApplication.instance.getFolder(f.progress)

                    if (parent != null) {

                        currentFolderUid = parent.uid
                        currentParentFolderUid = parent.parentId

                        // update activity header
                        val txtLeft = parent.name
                        var txtRight: String? = null
                        val cnt = parent.flashcardCount

                        // Uses the same count text as onCreate: more than one gives the plural
                        // postfix with the number, one gives the singular postfix, and zero gives
                        // the none postfix.
                        if(cnt > 1) {
                            txtRight = "" + cnt + " " + getString(R.string.listview_flashcard_count_postfix)
                        } else if(cnt == 1) {
                            txtRight = getString(R.string.listview_flashcard_count_one_postfix)
                        } else {
                            txtRight = getString(R.string.listview_flashcard_count_none_postfix)
                        }

                        setupToolbar(txtLeft, txtRight)

                        if (cnt == 0) {
                            fab.hide()
                        } else {
                            fab.show()
                        }

                        // Refresh must come before updatePasteNotice, because the footer logic
                        // reads adapter.itemCount.
                        refreshFolderStackList()
                        updatePasteNotice()
                    }

                } else { // stack lies in the root folder
                    currentFolderUid = 0
                    currentParentFolderUid = 0

                    setupToolbar()
                    fab.hide()
                    refreshFolderStackList()
                    updatePasteNotice()
                }
            }

            // The launch happens even when the stack lookup failed; the stack and folder extras
            // are then null. The FLASHCARD_UID extra comes from the flashcard's correctCount.
            resultStackEditorActivity.launch(Intent(this, StackEditorActivity::class.java)
                .putExtra("STACK_UID", f?.cardCount)
                .putExtra("FOLDER_UID", f?.progress)
                .putExtra("FLASHCARD_UID", c.correctCount),
                ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave))

        }

    }

    /**
     * The position is not used. The keyboard is closed first so the snackbar is not hidden behind
     * it, and the message says these actions are unavailable from the folder search.
     */
    public override fun onItemRemoved(position: Int) {

        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0)

        Snackbar.make(coordinatorLayout!!, getString(R.string.cannot_delete_cut_copy_paste_from_folder_search), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Every branch is picked by the dialog's fragment tag; a dialog without a tag is ignored.
     */
    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        val tag = dialog.tag ?: return

        if(tag == "DialogUpgradeFromCopyPaste") {
            startBillingFlow()

        } else if (tag == "DialogRateApp") {
            // Logs the choice, opens the app's store page, and falls back to a second URI if no
            // activity handles the first. The user is then opted out so the prompt does not
            // return.
            val firebaseAnalytics = (application as MainApplication).getFirebaseAnalytics()
            firebaseAnalytics.logEvent("rate_app") {
                param("rate_action", "yes")
            }

            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorvinor.lernkartenapp"))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
                startActivity(intent)
            }

           optOutOfRateApp()

        } else if(tag == "DialogDataProtection") {
            (application as MainApplication).getFirebaseAnalytics().setAnalyticsCollectionEnabled(true)
            // Accepting enables analytics and crash reporting, and stores both the setting and the
            // fact that the question was answered.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

            PreferenceManager.getDefaultSharedPreferences(this).edit()
              .putBoolean("settings_data_protection", true)
              .putBoolean("data_protection_consent", true)
              .apply()

        } else if(tag == "DialogUpgradeFromMain") {
            startBillingFlow()

        } else if(tag == "DialogCabConfirmFlashcardDelete") {
            // Runs after the delete confirmation shown from the selection bar; the selection is
            // still intact because that branch does not finish the action mode.
            FolderReloadTask(this@MainActivity, adapter.selectedPositions).execute()

        } else if (tag == "DialogLikeApp") {
            val firebaseAnalytics = (application as MainApplication).getFirebaseAnalytics()
            firebaseAnalytics.logEvent("like_app") {
                param("like_action", "yes")
            }

            // The tag lookup stops a second rate dialog from stacking on one already shown. This
            // dialog is the only one here given a neutral "later" button.
            if (supportFragmentManager.findFragmentByTag("DialogRateApp") == null) {
                val rateDialog = NoticeDialogFragment()
                val args = Bundle()
                args.putInt("title", R.string.rate_title)
                args.putInt("messageInt", R.string.rate_message)
                args.putInt("positiveButton", R.string.rate_yes)
                args.putInt("negativeButton", R.string.rate_no)
                args.putInt("neutralButton", R.string.rate_later)
                rateDialog.arguments = args
                rateDialog.show(supportFragmentManager, "DialogRateApp")
            }
        }

    }

    override fun onDialogDismissed(dialog: NoticeDialogFragment) {
        // nothing to do
    }

    /**
     * "Later" removes the install date and the launch count and records when it was pressed. The
     * next onCreate reseeds the install date from the package's first install time and counts
     * launches again from 1.
     */
    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) {
        val tag = dialog.tag ?: return

        if("DialogRateApp".equals(tag)) {
            val prefs = getSharedPreferences("RateThisApp", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.remove("rta_install_date")
            editor.remove("rta_launch_times")
            editor.putLong("rta_ask_later_date", System.currentTimeMillis())
            editor.apply()
        }

    }

    /**
     * Declining the like or rate prompt opts out of rating. Declining data protection turns both
     * collections off but still marks the question as answered, so it is not asked again.
     */
    override fun onDialogNegativeClick(dialog: NoticeDialogFragment) {
        val tag = dialog.tag ?: return

        if ("DialogLikeApp" == tag) {
            val firebaseAnalytics = (application as MainApplication).getFirebaseAnalytics()
            firebaseAnalytics.logEvent("like_app") {
                param("like_action", "no")
            }

           optOutOfRateApp()
        }
        else if ("DialogRateApp" == tag) {
            val firebaseAnalytics = (application as MainApplication).getFirebaseAnalytics()
            firebaseAnalytics.logEvent("rate_app") {
                param("rate_action", "no")
            }

           optOutOfRateApp()

        } else if ("DialogDataProtection" == tag) {
          (application as MainApplication).getFirebaseAnalytics().setAnalyticsCollectionEnabled(false)
          FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)

          PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean("settings_data_protection", false)
            .putBoolean("data_protection_consent", true)
            .apply()
        }
    }

    /**
     * Persists the opt-out and updates the static copy so the current process sees it at once.
     */
    fun optOutOfRateApp() {
        val editor = getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
        editor.putBoolean("rta_opt_out", true)
        editor.apply()
        rateOptOut = true
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.getMenuInflater().inflate(R.menu.activity_main_cab, menu)
        return true
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false // Return false if nothing is done
    }

    /**
     * Collects the selected items from the sparse array by walking its keys in ascending order and
     * keeping only entries whose value is true. getItem must return non-null for every selected
     * position.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean { // ActionMode.Callback

        // parse selected items
        val selected = ArrayList<Any>()
        val positions = adapter.selectedPositions // (sparse) bool array
        val count = positions.size()

        for(i in 0 until count) {
            if (positions.valueAt(i)) {
                selected.add(adapter.getItem(positions.keyAt(i))!!)
            }
        }

        val itemId = item.getItemId()
        when (itemId) {

            R.id.menu_cab_copy, R.id.menu_cab_cut -> {

                // only one operation at a time, so clear copied flashcards
                getSharedPreferences("cut_copy_paste_flashcards", MODE_PRIVATE).edit().clear().apply()

                // folder and stacks preferences
                val editor = getSharedPreferences("cut_copy_paste_folders_stacks", MODE_PRIVATE).edit()

                // save cut (2) or copy (1) mode
                val mode = if(itemId == R.id.menu_cab_copy) {
                    1
                } else {
                    2
                }
                // The mode (1 copy, 2 cut) and the source folder are kept both in fields and in
                // preferences, so the paste survives even a fresh start of the process.
                pasteModeFoldersStacks = mode

                pasteSourceFolder = currentFolderUid

                // The key source_stack holds the current folder uid.
                editor.putInt("mode", mode)
                    .putInt("source_stack", pasteSourceFolder)

                copiedStackIds = ArrayList()
                copiedFolderIds = ArrayList()

                // The key suffix is the shared loop index, so folders and stacks can skip numbers.
                // Example: folder 12 then stack 40 are stored as selected_folders_0=12 and
                // selected_stacks_1=40.
                for(i in 0 until positions.size()) {

                    // Only the exact Folder class counts as a folder; any other object is cast to
                    // Stack and its cardCount is stored.
                    if(selected[i].javaClass == Folder::class.java) {

                        copiedFolderIds!!.add((selected[i] as Folder).uid)
                        editor.putInt("selected_folders_" + i, (selected[i] as Folder).uid)

                    } else { // selected[i] must be of type stack

                        copiedStackIds!!.add((selected[i] as Stack).cardCount)
                        editor.putInt("selected_stacks_" + i, (selected[i] as Stack).cardCount)

                    }
                }

                // Finishing the mode triggers onDestroyActionMode, which clears
                // adapter.selectedPositions, so it must run after the selection has been read.
                editor.apply()

                // exit cab mode
                actionMode?.finish()

                // update notice content and visibility
                pasteNoticeText!!.setText(R.string.paste_notice_folder)
                // The notice is set directly here instead of through updatePasteNotice, so the
                // paste button and footer keep their state until that method next runs.
                pasteNoticeLayout!!.setVisibility(View.VISIBLE)

            }

            // Only shows the confirmation; the work runs in onDialogPositiveClick under this
            // dialog's tag.
            R.id.menu_cab_remove -> {

                val dialog = NoticeDialogFragment.newConfirmDialog(
                    R.string.delete_flashcards_head,
                    R.string.delete_flashcards_body,
                    R.string.delete_flashcards_yes,
                    R.string.delete_flashcards_no
                )

                dialog.show(supportFragmentManager, "DialogCabConfirmFlashcardDelete")

            }

            R.id.menu_cab_transfer -> {

                // Transfer is offered only when isNetworkAvailable returns true; otherwise an info
                // dialog explains why.
                if(!isNetworkAvailable(this)) {
                    val dialog = NoticeDialogFragment.newInfoDialog(R.string.transfer_flashcard_export, R.string.transfer_error_no_internet_3)
                    dialog.show(supportFragmentManager, "DialogCabTransferNoInternet")

                } else {
                    // get selected positions
                    val folders = ArrayList<Int>()
                    val stacks = ArrayList<Int>()

                    val selectedPositions = adapter.selectedPositions // (sparse) bool array

                    for(i in 0 until selectedPositions.size()) {

                        if(selectedPositions.valueAt(i)) {
                            val key = selectedPositions.keyAt(i)
                            val element: Any?  = adapter.items[key]
                            // A null row yields uid 0. Folders contribute their uid and stacks
                            // their cardCount, matching what collectFolderTree collects.
                            val uid = if(element == null) {
                                0
                            } else if(element is Folder) {
                                element.uid
                            } else {
                                (element as Stack).cardCount
                            }

                            if(adapter.getItem(selectedPositions.keyAt(i)) is Folder) {
                                folders.add(uid)
                            } else {
                                stacks.add(uid)
                            }
                        }
                    }

                    // check subfolders of selected folders for additional files to transfer
                    val _folders = ArrayList<Int>(folders)
                    // The loop walks a copy, because folders grows inside it. drop(1) removes the
                    // selected folder itself, which is already in the list. Example: selected
                    // folder 5 with sub-folder 7 adds 7 to folders and the stacks of both to
                    // stacks.
                    for(folderId in _folders) {
                        val holder = Pair(ArrayList<Int>(), ArrayList<Int>())

                        collectFolderTree(folderId, holder)

                        @Suppress("UNCHECKED_CAST")
                        folders.addAll(holder.first.drop(1))
                        @Suppress("UNCHECKED_CAST")
                        stacks.addAll(holder.second)
                    }

                    // The lists, plus the folder the selection was made in, go to
                    // TransferUploadActivity; its result returns through resultTransferActivity.
                    resultTransferActivity.launch(Intent(applicationContext, TransferUploadActivity::class.java)
                        .putExtra("FOLDERS", folders)
                        .putExtra("STACKS", stacks)
                        .putExtra("ROOT_FOLDER", currentFolderUid),
                        ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave))

                }
            }

        }

        // Returns true for every item, including ids no branch handles.
        return true

    }

    /**
     * The billing connection is ended only when the client reports ready, and the timer is
     * cancelled so no scheduled task outlives the activity.
     */
    public override fun onDestroy() {
        super.onDestroy()

        // clean up
        if (billingClient.isReady()) {
            billingClient.endConnection()
        }

        timer.cancel()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets later getIntent calls see the newest one instead of the
        // launch intent.
        setIntent(intent)
    }

    /**
     * Cancelling either rating dialog opts out just as declining does. Cancelling the
     * data-protection dialog changes nothing, so it appears again on the next launch.
     */
    override fun onDialogCancelled(dialog: NoticeDialogFragment) {
        val tag = dialog.tag ?: return

        if (tag == "DialogLikeApp") {
            val firebaseAnalytics = (application as MainApplication).getFirebaseAnalytics()
            firebaseAnalytics.logEvent("like_app") {
                param("like_action", "cancelled")
            }

           optOutOfRateApp()

        } else if (tag == "DialogRateApp") {
            val firebaseAnalytics = (application as MainApplication).getFirebaseAnalytics()
            firebaseAnalytics.logEvent("rate_app") {
                param("rate_action", "cancelled")
            }

           optOutOfRateApp()

        }
    }

    //endregion

}
