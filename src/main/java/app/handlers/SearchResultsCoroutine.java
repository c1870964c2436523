/*
 * Shows search results in the stack editor. It hides the main list and shows the search list,
 * fills the search adapter with the given results, or empties it when there are none, and then
 * asks the adapter to redraw. It only touches views and the adapter and never suspends, so it runs
 * to completion on whatever dispatcher launches it, and Android requires that to be the thread
 * that owns these views.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.view.View;

import app.editor.adapter.FlashcardAdapter;
import com.lorvinor.lernkartenapp.activities.StackEditorActivity;

import java.util.ArrayList;

public final class SearchResultsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final /* synthetic */ StackEditorActivity activity;
    /**
     * Results to show, in display order; create hands the same list to every instance it makes.
     */
    public final /* synthetic */ ArrayList ids;

    public SearchResultsCoroutine(ArrayList arrayList, StackEditorActivity stackEditorActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.ids = arrayList;
        this.activity = stackEditorActivity;
    }

    /**
     * Creates a fresh instance and runs its body at once, passing back the body's return value.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SearchResultsCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SearchResultsCoroutine(this.ids, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Both branches hide the main list and show the search list, so an empty result gives an
        // empty search list rather than the main list back.
        if (!this.ids.isEmpty()) {
            View view = this.activity.mRecyclerView;
            if (view != null) {
                // 8 is View.GONE and 0 below is View.VISIBLE, so only one of the two lists takes
                // space.
                view.setVisibility(8);
                View view2 = this.activity.mRecyclerViewSearch;
                if (view2 != null) {
                    view2.setVisibility(0);
                    FlashcardAdapter flashcardAdapter = this.activity.adapterSearch;
                    if (flashcardAdapter != null) {
                        // Clearing and then adding replaces the contents: old items [a, b] and
                        // results [c] leave [c].
                        flashcardAdapter.items.clear();
                        FlashcardAdapter flashcardAdapter2 = this.activity.adapterSearch;
                        if (flashcardAdapter2 != null) {
                            flashcardAdapter2.items.addAll(this.ids);
                            FlashcardAdapter flashcardAdapter3 = this.activity.adapterSearch;
                            if (flashcardAdapter3 != null) {
                                // notifyDataSetChanged rebinds every visible row, since no
                                // item-level change is reported.
                                flashcardAdapter3.notifyDataSetChanged();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mRecyclerViewSearch");
                    throw null;
                }
            } else {
                // Any unset view or adapter throws UninitializedPropertyAccessException naming the
                // property; views changed before that point stay changed.
                Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                throw null;
            }
        } else {
            View view3 = this.activity.mRecyclerView;
            if (view3 != null) {
                view3.setVisibility(8);
                View view4 = this.activity.mRecyclerViewSearch;
                if (view4 != null) {
                    view4.setVisibility(0);
                    FlashcardAdapter flashcardAdapter4 = this.activity.adapterSearch;
                    if (flashcardAdapter4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    }
                    // Clearing without adding leaves the adapter with zero items.
                    flashcardAdapter4.items.clear();
                    FlashcardAdapter flashcardAdapter5 = this.activity.adapterSearch;
                    if (flashcardAdapter5 != null) {
                        flashcardAdapter5.notifyDataSetChanged();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mRecyclerViewSearch");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
                throw null;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
