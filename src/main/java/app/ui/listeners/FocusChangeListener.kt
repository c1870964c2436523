/*
 * Handles focus changes for two kinds of owner; ownerType 2 means capture is a
 * FlashcardEditorActivity, and any other value means it is a QuizActivity. For the editor it
 * records which text field has focus and shows the keyboard when a view gains focus. For the quiz
 * it reacts only to the answer field: the keyboard is forced visible when the field gains focus
 * and hidden when it loses focus.
 */
package app.ui.listeners

import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity
import com.lorvinor.lernkartenapp.activities.QuizActivity

/**
 * Focus listener shared by several owners; ownerType selects which owner
 * the captured object belongs to.
 */
class FocusChangeListener(
    val ownerType: Int,
    val capture: Any?
) : View.OnFocusChangeListener {

    @Suppress("UNCHECKED_CAST")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Any value other than 2 goes to the QuizActivity branch; if capture is null or of another
        // type, the cast throws.
        when (ownerType) {
            2 -> {
                with (capture as FlashcardEditorActivity) {
                    when (v.id) {
                        // Only these two fields update a flag; any other view changes no flag but
                        // still brings up the keyboard when it gains focus.
                        R.id.edit_text_question -> questionFocused = hasFocus
                        R.id.edit_text_mc_answer -> answerFocused = hasFocus
                    }

                    if (hasFocus) {
                        // On API 33 and above the call uses flag 0; below that it uses
                        // SHOW_FORCED, which is deprecated, hence the suppression.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            (
                                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    ).showSoftInput(
                                        v,
                                        0
                                )
                        } else {
                            @Suppress("DEPRECATION")
                            (
                                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    ).showSoftInput(
                                        v,
                                        InputMethodManager.SHOW_FORCED
                                )
                        }
                    }
                }
            }
            else -> {
                with (capture as QuizActivity) {
                    // Focus changes on any view other than etAnswer are ignored.
                    if (v == etAnswer) {
                        if (hasFocus) {
                            // Setting the window's soft-input state as well as calling
                            // showSoftInput asks for the keyboard in two ways.
                            window.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            )
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                (
                                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                ).showSoftInput(
                                        etAnswer,
                                        0
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                (
                                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                ).showSoftInput(
                                        etAnswer,
                                        InputMethodManager.SHOW_FORCED
                                )
                            }
                        } else {
                            // On losing focus the window state is set to always hidden, and the
                            // keyboard is dismissed through the answer field's window token.
                            window.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            )
                            (
                                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            ).hideSoftInputFromWindow(etAnswer.windowToken, 0)
                        }
                    }
                }
            }
        }
    }

}
