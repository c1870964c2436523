/*
 * Holds the views of one media row and serves as the callback of its AudioPlayer. When a row
 * starts playing, onStartPlaying goes through the owning adapter's listener to the editor
 * activity. It then pauses every player in the activity's question media adapter and then in its
 * answer media adapter. The adapter reference is required at construction, and the row's context
 * is kept for the file paths and image requests built in MediaAdapter.onBindViewHolder.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorvinor.lernkartenapp.AudioPlayer;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

import touch.ItemTouchViewHolder;
import app.ui.AudioPlayerCallback;
import recycler.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

public final class MediaViewHolder extends BaseViewHolder implements ItemTouchViewHolder, AudioPlayerCallback {
    public final MediaAdapter adapter;
    public final AudioPlayer audioPlayer;
    public final Context context;
    public final View itemView;
    public final ImageView moveButton;
    public final ImageButton removeImageButton;
    public final ImageView imageView;

    /**
     * Each child view is looked up once and null-checked, so a layout without one of these ids
     * fails when the holder is built.
     */
    public MediaViewHolder(View view, MediaAdapter mediaAdapter) {
        super(view);
        Intrinsics.checkNotNullParameter(mediaAdapter, "adapter");
        this.itemView = view;
        this.adapter = mediaAdapter;
        View findViewById = view.findViewById(R.id.image_button_flashcard_move);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.moveButton = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.image_view);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.imageView = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.audio_player);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.audioPlayer = (AudioPlayer) findViewById3;
        View findViewById4 = view.findViewById(R.id.button_remove_image);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.removeImageButton = (ImageButton) findViewById4;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        this.context = context;
    }

    @Override // app.ui.AudioCallback
    public final void onStartPlaying() {
        // With no listener set on the adapter nothing is paused.
        MediaEditorHost editorHost = this.adapter.listener;
        if (editorHost != null) {
            Intrinsics.checkNotNull(editorHost);
            FlashcardEditorActivity flashcardEditorActivity = (FlashcardEditorActivity) editorHost;
            MediaAdapter mcMediaAdapter = flashcardEditorActivity.getAdapterMediaQuestion();
            // A missing question or answer adapter on the activity throws an
            // uninitialized-property exception; an empty adapter is skipped without pausing.
            if (mcMediaAdapter != null) {
                if (mcMediaAdapter.getItemCount() > 0) {
                    // The adapter is fetched again before pausing. A null result here throws the
                    // same way as the first check.
                    MediaAdapter mcMediaAdapter2 = flashcardEditorActivity.getAdapterMediaQuestion();
                    if (mcMediaAdapter2 != null) {
                        mcMediaAdapter2.pauseAllAudio();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("adapterMediaQuestion");
                        throw null;
                    }
                }
                // The answer adapter is checked only after the question adapter, so a missing
                // question adapter throws before the answer side is looked at.
                MediaAdapter mcAnswerMediaAdapter = flashcardEditorActivity.getAdapterMediaAnswer();
                if (mcAnswerMediaAdapter != null) {
                    if (mcAnswerMediaAdapter.getItemCount() > 0) {
                        MediaAdapter mcAnswerMediaAdapter2 = flashcardEditorActivity.getAdapterMediaAnswer();
                        if (mcAnswerMediaAdapter2 != null) {
                            mcAnswerMediaAdapter2.pauseAllAudio();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapterMediaAnswer");
                            throw null;
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("adapterMediaAnswer");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapterMediaQuestion");
                throw null;
            }
        }
    }

    @Override // app.touch.ItemTouchViewHolder
    public final void onItemClear() {
    }

    @Override // app.touch.ItemTouchViewHolder
    public final void onItemSelected() {
    }
}
