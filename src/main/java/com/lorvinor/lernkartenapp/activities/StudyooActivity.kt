/*
 * Hosts the Studyoo account screens in one fragment container, choosing login, signup or account
 * content from an action code that survives recreation. onCreate reads the code, swaps in the
 * matching fragment, and falls back to login when no stored session token exists;
 * onSaveInstanceState writes the code back so the same screen returns. The login and signup
 * fragments hold the API service, session and pending request for their click listeners, and
 * cancel that request when their view goes away. The content fragment shows the signed-in name and
 * offers logout and close-account, whose confirmation returns through onDialogPositiveClick.
 */
package com.lorvinor.lernkartenapp.activities

import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.handlers.BackPressedCallback
import androidx.fragment.app.Fragment
import app.handlers.AccountClickListener
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.api.ApiService
import app.handlers.BaseToolbarActivity
import app.handlers.CloseAccountTask
import app.handlers.LoginClickListener
import app.handlers.SignupClickListener
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import dialogs.DialogFactory
import androidx.preference.PreferenceManager
import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.ApiClient
import com.lorvinor.lernkartenapp.databinding.FragmentStudyooContentBinding
import com.lorvinor.lernkartenapp.databinding.FragmentStudyooLoginBinding
import com.lorvinor.lernkartenapp.databinding.FragmentStudyooSignupBinding
import retrofit2.Call

class StudyooActivity : BaseToolbarActivity(), NoticeDialogListener {
    /**
     * Screen selector: 300 shows login, 301 shows signup, and any other value shows content if a
     * session token is stored, otherwise login, and then becomes 300.
     */
    @JvmField
    var action = 0
    /**
     * Set once a close-account task has been launched, so confirming again does not start a second
     * one.
     */
    @JvmField
    var deleteInProgress = false

    /**
     * Acts on the positive button by dialog tag; untagged dialogs and any other tags are ignored.
     */
    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        val tag = dialog.tag ?: return
        if (tag == "DialogReallyRemove") {
            if (!deleteInProgress) {
                // Deletion is attempted only if the active network has capabilities with one of
                // three transport types; with no active network the capabilities are null and the
                // no-internet dialog is shown instead.
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (networkCapabilities != null && (networkCapabilities.hasTransport(0) || networkCapabilities.hasTransport(
                        1) || networkCapabilities.hasTransport(3))) {
                    // Set before launching, so a later confirmation reaches the final return and
                    // does nothing.
                    deleteInProgress = true

                    // The account deletion runs on the IO dispatcher, off the main thread;
                    // CloseAccountTask gets the activity and the coroutine scope.
                    CoroutineScope(Dispatchers.IO).launch {
                        CloseAccountTask(this@StudyooActivity).invoke(this)
                    }
                    return
                }
                NoticeDialogFragment.DEFAULT_VALUE
                val dialogFactory: DialogFactory = DialogFactory
                dialogFactory.create(
                    R.string.studyoo_dialog_no_internet_header,
                    R.string.studyoo_dialog_no_internet_close_account_body
                ).show(supportFragmentManager, "DialogErrorNoInternet")
                return
            }
            return
        }
        // Confirming the success dialog closes the screen.
        if (tag == "DialogSuccessRemove") {
            finish()
        }
    }

    override fun onDialogNegativeClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogCancelled(dialog: NoticeDialogFragment) {
    }

    override fun onDialogDismissed(dialog: NoticeDialogFragment) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this activity as lifecycle owner, so the back-press callback is removed
        // together with the activity.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 13))
        setContentView(R.layout.fragment_studyoo_container)
        action = 302
        // Saved state takes precedence over the launch intent, so after recreation the screen
        // shown last comes back; both sources default to 302.
        action = if (savedInstanceState != null) {
            savedInstanceState.getInt("action", 302)
        } else {
            val extras = intent.extras
            extras?.getInt("ACTION", 302) ?: 302
        }
        if (action == 300) {
            // A fragment the fragment manager already restored under this tag is reused instead of
            // a new instance.
            var findFragmentByTag = supportFragmentManager.findFragmentByTag("tag_fragment_login") as LoginFragment?
            if (findFragmentByTag == null) {
                findFragmentByTag = LoginFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container_studyoo, findFragmentByTag, "tag_fragment_login").commit()
            return
        } else if (action == 301) {
            var findFragmentByTag2 = supportFragmentManager.findFragmentByTag("tag_fragment_signup") as SignupFragment?
            if (findFragmentByTag2 == null) {
                findFragmentByTag2 = SignupFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container_studyoo, findFragmentByTag2, "tag_fragment_signup").commit()
            return
        } else {
            // For any other action the stored session decides: a non-null token opens the account
            // content, otherwise login is shown.
            val session = AccountSession.provider.loadSession(getSharedPreferences("prefs", 0))
            val token = session?.account()?.token
            if (token != null) {
                var findFragmentByTag3 = supportFragmentManager.findFragmentByTag("tag_fragment_content") as ContentFragment?
                if (findFragmentByTag3 == null) {
                    findFragmentByTag3 = ContentFragment()
                }
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container_studyoo, findFragmentByTag3, "tag_fragment_content").commit()
                return
            }
            // Recorded as 300 so onSaveInstanceState stores login: launching with 302 and no token
            // saves 300, and recreation then goes straight to the login branch.
            action = 300
            var findFragmentByTag4 = supportFragmentManager.findFragmentByTag("tag_fragment_login") as LoginFragment?
            if (findFragmentByTag4 == null) {
                findFragmentByTag4 = LoginFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container_studyoo, findFragmentByTag4, "tag_fragment_login").commit()
        }
    }

    /**
     * Writes the key onCreate reads back, "action", which differs from the intent extra key
     * "ACTION".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("action", action)
        super.onSaveInstanceState(outState)
    }

    /**
     * Login form whose state is exposed as plain fields for the click listeners created in
     * onCreateView.
     */
    class LoginFragment : Fragment() {
        @JvmField var activity: StudyooActivity? = null
        // The same activity, under the name the request callbacks read it by.
        @JvmField var hostActivity: StudyooActivity? = null
        @JvmField
        var apiService: ApiService? = null
        @JvmField
        var binding: FragmentStudyooLoginBinding? = null
        /**
         * The outstanding request, held so onDestroyView can cancel it.
         */
        @JvmField
        var pendingRequest: Call<*>? = null
        @JvmField
        var session: AccountSession? = null
        /**
         * Reset to false whenever a new view is created.
         */
        @JvmField
        var loginInProgress: Boolean = false

        override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
            FragmentStudyooLoginBinding.inflate(layoutInflater, viewGroup, false)
            val fragmentStudyooLoginBinding = FragmentStudyooLoginBinding.inflate(layoutInflater, viewGroup, false)
            binding = fragmentStudyooLoginBinding
            // The three controls share one listener class, told apart by the codes 0, 1 and 2; the
            // register button gets a listener but starts hidden.
            fragmentStudyooLoginBinding.buttonLogin.setOnClickListener(LoginClickListener(this, 0))
            binding!!.buttonRegister.visibility = View.GONE
            binding!!.buttonRegister.setOnClickListener(LoginClickListener(this, 1))
            binding!!.textViewSwitch.setOnClickListener(LoginClickListener(this, 2))
            return binding!!.root
        }

        /**
         * Cancels and forgets any outstanding call when the view is torn down, since the binding
         * its result would update belongs to that view.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            val call = pendingRequest
            if (call != null) {
                call.cancel()
                pendingRequest = null
            }
        }

        override fun onViewCreated(view: View, bundle: Bundle?) {
            // Both activity fields are set before the null check, so they are null together when
            // the fragment has no activity.
            activity = getActivity() as StudyooActivity?
            hostActivity = activity
            if (activity == null) {
                return
            }
            (activity as BaseToolbarActivity).setupToolbar(getString(R.string.header_login),
                null)
            // The session is loaded from the activity's "prefs" preferences, so it is read only
            // once the activity is known.
            apiService = ApiClient.apiService
            session =
                AccountSession.provider.loadSession(activity!!.getSharedPreferences("prefs", 0))
            // Focuses the username field and requests the soft keyboard so typing can start at
            // once.
            binding!!.editTextUsername.requestFocus()
            requireActivity().window.setSoftInputMode(5)
            (requireActivity().getSystemService("input_method") as InputMethodManager).showSoftInput(
                binding!!.editTextUsername,
                InputMethodManager.SHOW_IMPLICIT)
            loginInProgress = false
        }

        companion object {
            const val defaultCode = 0
        }
    }

    /**
     * Signed-in view with a logout menu item and a close-account button.
     */
    class ContentFragment : Fragment() {
        private var activity: StudyooActivity? = null
        var binding: FragmentStudyooContentBinding? = null
        var session: AccountSession? = null

        override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.activity_studyoo_content, menu)
        }

        /**
         * Returns false for any other item so normal menu handling continues.
         */
        override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId != R.id.menu_logout) {
                return false
            }
            // Clears the stored session and also nulls its account token; with no session loaded
            // only the username removal and finish run.
            if (session != null) {
                session!!.clear()
                session!!.account().token = null
            }
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit()
                .remove("studyoo_username").apply()
            // Reports result code 1 to the starting activity before closing.
            requireActivity().setResult(1)
            requireActivity().finish()
            return true
        }

        override fun onCreateView(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup?,
            bundle: Bundle?,
        ): View? {
            binding = FragmentStudyooContentBinding.inflate(layoutInflater, viewGroup, false)
            // Without this, onCreateOptionsMenu is not called and the logout item never appears.
            setHasOptionsMenu(true)
            return binding!!.root
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onViewCreated(view: View, bundle: Bundle?) {
            // The host may be gone, so the session is loaded only when its preferences are
            // reachable.
            val sharedPreferences = getActivity()?.getSharedPreferences("prefs", 0)
            if (sharedPreferences != null) {
                session = AccountSession.provider.loadSession(sharedPreferences)
            }
            activity = getActivity() as StudyooActivity?
            activity?.setupToolbar(getString(R.string.header_studyoo),
                null)
            val string = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("studyoo_username", null)
            // The close-account button uses listener code 10 with this fragment.
            binding!!.buttonCloseAccount.setOnClickListener(AccountClickListener(10, this))
            // A stored username is shown bold after the prefix: a 12-character prefix, a space and
            // "abc" make 16 characters, so the bold span covers 13 to 16; without a username a
            // fixed text is shown.
            when {
                string != null -> {
                    val at = getString(R.string.studyoo_logged_in_as_prefix) + " " + string

                    binding!!.textViewLoggedIn.text = SpannableString(at).apply {
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            at.length - string.length,
                            at.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                else -> {
                    binding!!.textViewLoggedIn.setText(R.string.studyoo_logged_in)
                }
            }
        }

        companion object {
            const val defaultCode = 0
        }
    }

    /**
     * Sign-up form set up like LoginFragment but without a progress flag; its two buttons use
     * listener codes 0 and 1.
     */
    class SignupFragment : Fragment() {
        @JvmField var activity: StudyooActivity? = null
        // The same activity, under the name the request callbacks read it by.
        @JvmField var hostActivity: StudyooActivity? = null
        @JvmField
        var apiService: ApiService? = null
        @JvmField
        var binding: FragmentStudyooSignupBinding? = null
        @JvmField
        var pendingRequest: Call<*>? = null
        @JvmField
        var session: AccountSession? = null

        override fun onCreateView(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup?,
            bundle: Bundle?,
        ): View? {
            binding = FragmentStudyooSignupBinding.inflate(layoutInflater, viewGroup, false)
            binding!!.buttonSignup.setOnClickListener(SignupClickListener(this, 0))
            binding!!.buttonSwitchToLogin.setOnClickListener(SignupClickListener(this, 1))
            return binding!!.root
        }

        /**
         * Same cleanup as in LoginFragment: an in-flight request is cancelled and dropped with the
         * view.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            val call = pendingRequest
            if (call != null) {
                call.cancel()
                pendingRequest = null
            }
        }

        /**
         * The toolbar call is skipped for a null activity, but the session load uses
         * requireActivity, which throws when the fragment is detached.
         */
        override fun onViewCreated(view: View, bundle: Bundle?) {
            activity = getActivity() as StudyooActivity?
            hostActivity = activity
            activity?.setupToolbar(getString(R.string.header_signup),
                null)
            apiService = ApiClient.apiService
            session = AccountSession.provider.loadSession(requireActivity().getSharedPreferences("prefs", 0))
            binding!!.editTextUsername.requestFocus()
            requireActivity().window.setSoftInputMode(5)
            (requireActivity().getSystemService("input_method") as InputMethodManager).showSoftInput(
                binding!!.editTextUsername,
                InputMethodManager.SHOW_IMPLICIT)
        }

        companion object {
            const val defaultCode = 0
        }
    }
}
