/*
 * Keeps the stored order of a flashcard editor's lists in step with what its adapters show. The
 * mode picks one of three adapters on the activity: 0 the multiple-choice answers, 1 the question
 * media, any other value the answer media. On a change or a move it walks that adapter from first
 * to last item, writes each item's display index back onto the item, and launches a coroutine on
 * the IO dispatcher to save the collected list. Only changes and moves trigger this; the base
 * class's insert and remove callbacks are left as they are.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import app.editor.adapter.McAnswerAdapter;
import app.editor.adapter.MediaAdapter;
import app.flashcard.Answer;
import app.flashcard.PlayableMedia;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

import java.util.ArrayList;

public final class FlashcardEditorRefresher extends androidx.recyclerview.widget.RecyclerView.AdapterDataObserver {
    /**
     * Set at construction and never changed; every value other than 0 and 1 selects the
     * answer-media adapter.
     */
    public final /* synthetic */ int mode;
    /**
     * Owner of the adapters; each adapter is read from it again on every use rather than kept
     * here.
     */
    public final /* synthetic */ FlashcardEditorActivity activity;

    public /* synthetic */ FlashcardEditorRefresher(FlashcardEditorActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    /** A drag reports moves; the order is saved as after any other change. */
    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    /**
     * The in-memory items are updated before this returns, and the coroutine gets its own list,
     * built here, of the values read in display order.
     */
    @Override
    public final void onChanged() {
        int i = this.mode;
        FlashcardEditorActivity activity = this.activity;
        switch (i) {
            case 0:
                // An unset adapter ends the call with Kotlin's
                // UninitializedPropertyAccessException naming the property, before any coroutine
                // is launched.
                McAnswerAdapter mcAnswerAdapter = activity.adapter;
                if (mcAnswerAdapter != null) {
                    int itemCount = mcAnswerAdapter.getItemCount();
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    // For answers the list holds each answer's stored position in display order,
                    // while the display index goes into score; with three answers shown, their
                    // scores become 0, 1 and 2.
                    for (int i2 = 0; i2 < itemCount; i2++) {
                        McAnswerAdapter mcAnswerAdapter2 = activity.adapter;
                        if (mcAnswerAdapter2 != null) {
                            Answer answer = mcAnswerAdapter2.getAnswer(i2);
                            // checkNotNull throws a NullPointerException if the adapter returns no
                            // answer for this index.
                            Intrinsics.checkNotNull(answer);
                            arrayList.add(Integer.valueOf(answer.position));
                            McAnswerAdapter mcAnswerAdapter3 = activity.adapter;
                            if (mcAnswerAdapter3 != null) {
                                Answer answer2 = mcAnswerAdapter3.getAnswer(i2);
                                Intrinsics.checkNotNull(answer2);
                                answer2.score = i2;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                    }
                    // A fresh scope on Dispatchers.IO is made for each save, so the write is not
                    // tied to the activity's lifetime; an empty adapter still launches with an
                    // empty list.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new CardPositionCoroutine(arrayList, null));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            case 1:
                // Read through the getter on each use; a null result throws
                // UninitializedPropertyAccessException naming adapterMediaQuestion.
                MediaAdapter mediaAdapter = activity.getAdapterMediaQuestion();
                if (mediaAdapter != null) {
                    int itemCount2 = mediaAdapter.getItemCount();
                    ArrayList<Integer> arrayList2 = new ArrayList<>();
                    // Ids are collected in adapter order, so each id's list index equals the
                    // position stored on the item and, by FlashcardIdsCoroutine, in the database. For
                    // example, items with ids 7 and 3 give [7, 3], so 7 gets position 0 and 3 gets
                    // position 1.
                    for (int i3 = 0; i3 < itemCount2; i3++) {
                        MediaAdapter mediaAdapter2 = activity.getAdapterMediaQuestion();
                        if (mediaAdapter2 != null) {
                            PlayableMedia item = mediaAdapter2.getItem(i3);
                            Intrinsics.checkNotNull(item);
                            arrayList2.add(Integer.valueOf(item.id));
                            MediaAdapter mediaAdapter3 = activity.getAdapterMediaQuestion();
                            if (mediaAdapter3 != null) {
                                PlayableMedia item2 = mediaAdapter3.getItem(i3);
                                Intrinsics.checkNotNull(item2);
                                // Keeps the in-memory item's position equal to what
                                // FlashcardIdsCoroutine writes for the same id.
                                item2.position = i3;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("adapterMediaQuestion");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterMediaQuestion");
                            throw null;
                        }
                    }
                    // Same coroutine as the answer-media branch; the two lists differ only in
                    // which adapter supplied the ids.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FlashcardIdsCoroutine(arrayList2, null));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapterMediaQuestion");
                throw null;
            default:
                // Reached for every mode other than 0 and 1.
                MediaAdapter mediaAdapter4 = activity.getAdapterMediaAnswer();
                if (mediaAdapter4 != null) {
                    int itemCount3 = mediaAdapter4.getItemCount();
                    ArrayList<Integer> arrayList3 = new ArrayList<>();
                    for (int i4 = 0; i4 < itemCount3; i4++) {
                        MediaAdapter mediaAdapter5 = activity.getAdapterMediaAnswer();
                        if (mediaAdapter5 != null) {
                            PlayableMedia item3 = mediaAdapter5.getItem(i4);
                            Intrinsics.checkNotNull(item3);
                            arrayList3.add(Integer.valueOf(item3.id));
                            MediaAdapter mediaAdapter6 = activity.getAdapterMediaAnswer();
                            if (mediaAdapter6 != null) {
                                PlayableMedia item4 = mediaAdapter6.getItem(i4);
                                Intrinsics.checkNotNull(item4);
                                item4.position = i4;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("adapterMediaAnswer");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterMediaAnswer");
                            throw null;
                        }
                    }
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FlashcardIdsCoroutine(arrayList3, null));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapterMediaAnswer");
                throw null;
        }
    }
}
