/*
 * Runnable that either does nothing or applies a stack editor search, depending on kind. For a
 * search, non-empty text turns on search mode and hands the work to CardLoader on an IO coroutine.
 * Empty text leaves search mode, switches back to the main recycler view and reloads the stack's
 * full card list into the adapter.
 */
package app.work;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.activities.StackEditorActivity;

import app.editor.adapter.FlashcardAdapter;



import app.handlers.DelayedUiTask;

import app.handlers.CardLoaderKt;

import database.QuizDatabase;

import java.util.ArrayList;

// Runs one of two deferred actions, selected by kind.
public final class SearchRunnable implements Runnable {
    public final int kind;

    /**
     * Read only by the search branch, which casts it to String.
     */
    public final Object target;
    /**
     * Read only by the search branch, which casts it to StackEditorActivity.
     */
    public final Object arg;
    /**
     * Read only by the search branch, which forwards it unchanged to CardLoader.
     */
    public final boolean flag;

    public SearchRunnable(int kind, Object target, Object arg, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch(kind) {
            // Kind 0 (a finished work item, WorkManager code merged here) does nothing. Any other kind
            // treats target as search text for the stack editor.
            case 0:
                return;

            default:
                // These casts throw ClassCastException if a non-zero kind was built with other
                // argument types.
                String str = (String) target;
                StackEditorActivity stackEditorActivity = (StackEditorActivity) arg;
                Intrinsics.checkNotNullParameter(str, "$text");
                Intrinsics.checkNotNullParameter(stackEditorActivity, "this$0");

                // Any non-empty text counts as a search, so a single space still enters search
                // mode.
                if (str.length() > 0) {
                    stackEditorActivity.inSearchMode = true;

                    // The coroutine gets a fresh scope on the IO dispatcher that is not tied to
                    // the activity's lifecycle; what happens to the results is left to CardLoader.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> CardLoaderKt.CardLoader(stackEditorActivity, flag, str, continuation));
                } else {
                    stackEditorActivity.inSearchMode = false;

                    // Each lateinit view is checked before use, so an unset property fails with an
                    // uninitialized-property error rather than a NullPointerException.
                    View view = stackEditorActivity.mRecyclerViewSearch;
                    if(view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mRecyclerViewSearch");
                        throw null;
                    }

                    // 8 and 0 are View.GONE and View.VISIBLE, hiding the search results and
                    // showing the full list.
                    view.setVisibility(8);

                    view = stackEditorActivity.mRecyclerView;
                    if(view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                        throw null;
                    }
                    view.setVisibility(0);

                    FlashcardAdapter adapter = stackEditorActivity.adapter;
                    if(adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }

                    QuizDatabase instance = MainApplication.instance;

                    // With orderAlphabetically the query sorts by question_raw ignoring case;
                    // otherwise null leaves the ordering to getQuestions.
                    ArrayList loadFlashcardsFromDatabase = MainApplication.instance.getQuestions(stackEditorActivity.stackUid, stackEditorActivity.orderAlphabetically ? "question_raw COLLATE NOCASE ASC" : null, false);

                    ArrayList items = adapter.items;

                    // The adapter's own list is cleared and refilled in place, so the adapter
                    // keeps the same list object.
                    items.clear();
                    Intrinsics.checkNotNull(loadFlashcardsFromDatabase);
                    items.addAll(loadFlashcardsFromDatabase);

                    adapter = stackEditorActivity.adapter;
                    if(adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }

                    // The whole list is redrawn because every item was replaced.
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
