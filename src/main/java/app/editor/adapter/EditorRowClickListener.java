/*
 * Handles taps in the flashcard editor's lists by picking a branch from kind and casting owner to
 * the type that branch needs. An answer-row tap either changes the selection while an action mode
 * is open, or loads the answer into the editor's input field. When it loads an answer, it keeps a
 * copy of that answer's media and their positions in the activity, then swaps the answer media
 * list to those items. An image tap shows the full-screen container and queues a Coil load of the
 * file path held in the view's tag.
 */
package app.editor.adapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

import app.flashcard.Answer;
import app.flashcard.PlayableMedia;
import app.handlers.ImageLoadTarget;

import java.io.File;
import java.util.ArrayList;

/**
 * Taps in the flashcard editor's lists, by kind: 15 an answer row (opens the answer for editing,
 * or toggles it while answers are being selected), 16 a media image (shows it full screen).
 */
public final class EditorRowClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * A McAnswerViewHolder for kind 15 and a MediaAdapter for every other kind; a mismatched pair
     * fails with a ClassCastException on the first tap.
     */
    public final Object owner;

    public EditorRowClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (kind == 15) {
            McAnswerViewHolder holder = (McAnswerViewHolder) owner;
            FlashcardEditorActivity activity = (FlashcardEditorActivity) holder.itemView.getContext();
            int position = holder.getAdapterPosition();
            McAnswerAdapter adapter = activity.adapter;
            // The null check below ends the tap when getAnswer finds no answer at this adapter
            // position.
            Answer answer = adapter.getAnswer(position);
            if (answer == null) {
                return;
            }
            if (activity.actionMode != null) {
                adapter.toggleSelection(position);
                // When the last checked row is toggled off, the action mode ends; otherwise the
                // title shows the count, e.g. two checked rows give "2 " followed by the selected
                // string.
                if (adapter.checkedPositions.size() == 0) {
                    activity.actionMode.finish();
                } else {
                    activity.actionMode.setTitle(adapter.checkedPositions.size() + " " + activity.getString(R.string.selected));
                }
                return;
            }
            // A running edit is left first, which puts its media back as it was.
            activity.isEditMode();
            // The answer's position value serves as its uid here and in answerUid, so media are
            // looked up by the card's uid and that value.
            ArrayList<PlayableMedia> media = MainApplication.instance.getTempMcAnswerMedia(activity.flashcardUid, answer.position);
            activity.isEditAnswer = true;
            activity.answerPos = position;
            activity.answerUid = answer.position;
            // A new list holds the media as they are now, and originalAnswerSort maps each media
            // id to its position, e.g. id 7 at position 2 gives 7→2; a repeated id keeps its last
            // position.
            activity.originalAnswerMedia = new ArrayList<>(media);
            activity.originalAnswerSort = new SparseIntArray();
            for (PlayableMedia item : media) {
                activity.originalAnswerSort.put(item.id, item.position);
            }
            activity.editTextAnswer.setText(answer.toHtmlText());
            activity.editTextAnswer.setHint(activity.getString(R.string.flashcard_editor_edit_answer));
            activity.getAddAnswerButton().setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.check));
            adapter.setEditPosition(position);
            MediaAdapter mediaAdapter = activity.getAdapterMediaAnswer();
            // The old items are released and cleared before the new ones are added, so no earlier
            // answer's media stay in the list; the recycler is hidden when this answer has none.
            mediaAdapter.releaseAndClear();
            mediaAdapter.items.addAll(media);
            mediaAdapter.notifyDataSetChanged();
            activity.getAnswerMediaRecycler().setVisibility(media.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            MediaAdapter adapter = (MediaAdapter) owner;
            FlashcardEditorActivity activity = (FlashcardEditorActivity) adapter.listener;
            Object path = view.getTag();
            // The tap ends when the adapter has no listener or the view carries no path tag.
            if (activity == null || path == null) {
                return;
            }
            // The image fades in once loaded (ImageLoadTarget); a tap on it fades it out again.
            activity.fullscreenImage.setAlpha(0f);
            activity.fullscreenImageContainer.setVisibility(View.VISIBLE);
            coil.Coil.imageLoader(activity).enqueue(new coil.request.ImageRequest.Builder(activity)
                    .data(new File(path.toString())).target(new ImageLoadTarget(activity)).build());
        }
    }
}
