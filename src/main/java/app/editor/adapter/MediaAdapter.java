/*
 * RecyclerView adapter for question or answer media in the editor, where each PlayableMedia is
 * shown either as an image or as an audio player. Files are read from the app's
 * flashcard_images/images_temp directory. When an audio row binds, its AudioPlayer view is stored
 * in the item's player field. pauseAllAudio, releaseAll, releaseAndClear, removeAt and
 * onItemDismiss reach players through that field. A MediaEditorHost set through setHost is how row
 * callbacks reach the editor.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import coil.target.ImageViewTarget;

import com.lorvinor.lernkartenapp.AudioPlayer;
import com.lorvinor.lernkartenapp.R;

import app.flashcard.PlayableMedia;
import touch.OnStartDragListener;
import touch.ItemTouchAdapter;
import recycler.BaseViewHolder;
import recycler.ListAdapter;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class MediaAdapter extends ListAdapter implements ItemTouchAdapter {
    public final ArrayList items;
    public final OnStartDragListener dragStartListener;
    /**
     * Written as the tag of each row view this adapter creates.
     */
    public final int viewType;
    public MediaEditorHost listener;

    public MediaAdapter(ArrayList arrayList, OnStartDragListener dragStartListener, int i) {
        Intrinsics.checkNotNullParameter(dragStartListener, "mDragStartListener");
        this.items = arrayList;
        this.dragStartListener = dragStartListener;
        this.viewType = i;
    }

    @Override // app.touch.ItemTouchAdapter
    public final void onItemDismiss(int i) {
        // The item's player is released before the item is removed, since the player is reached
        // only through the item.
        AudioPlayer audioPlayer = ((PlayableMedia) this.items.get(i)).player;
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        this.items.remove(i);
        notifyItemRemoved(i);
    }

    @Override // app.touch.ItemTouchAdapter
    public final void onItemMove(int i, int i2) {
        Collections.swap(this.items, i, i2);
        notifyItemMoved(i, i2);
    }

    @Override // i1.k0_2
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // i1.k0_2
    public final long getItemId(int i) {
        // Row ids are the media id rather than the position.
        return ((PlayableMedia) this.items.get(i)).id;
    }

    @Override // i1.k0_2
    public final void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        MediaViewHolder mediaViewHolder = (MediaViewHolder) baseViewHolder;
        Object obj = this.items.get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        PlayableMedia data = (PlayableMedia) obj;
        // The remove button's tag carries the item's id and duration under the keys "id" and
        // "mode". It is rebuilt on every bind, so a recycled button describes its current item.
        HashMap hashMap = new HashMap();
        hashMap.put("id", data.id);
        hashMap.put("mode", data.duration);
        mediaViewHolder.removeImageButton.setTag(hashMap);
        Context context2 = mediaViewHolder.context;
        String imagesTempPath = context2.getFilesDir().getAbsolutePath() + "/flashcard_images/images_temp";
        File file = new File(imagesTempPath);
        // If the temp directory does not exist no media is loaded; only the background is set.
        if (file.exists()) {
            ImageView imageView = mediaViewHolder.imageView;
            // Clearing first stops a pending load for a recycled image view from landing on this
            // row.
            coil.util.CoilUtils.clear(imageView);
            int i2 = data.volume;
            AudioPlayer audioPlayer = mediaViewHolder.audioPlayer;
            // types 0, 1 and 3 are shown as images, type 2 is played as audio
            if (i2 != 3 && i2 != 1 && i2 != 0) {
                // Values other than 0 to 3 leave both views as they were.
                if (i2 == 2) {
                    imageView.setVisibility(8);
                    audioPlayer.setVisibility(0);
                    // The player prepares the file itself. The holder becomes its callback so
                    // onStartPlaying runs on playback, and the item keeps the player for later
                    // pause and release.
                    audioPlayer.prepare(new File(file, data.filename), true);
                    audioPlayer.setCallback(mediaViewHolder);
                    data.player = audioPlayer;
                }
            } else {
                // The image view's tag holds the full file path of the image it shows.
                imageView.setTag(context2.getFilesDir().getAbsolutePath() + "/flashcard_images/images_temp/" + data.filename);
                audioPlayer.setVisibility(8);
                imageView.setVisibility(0);
                // A circular progress drawable is started and used as the placeholder while Coil
                // loads the file.
                androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(context2);
                progressDrawable.setStyle(androidx.swiperefreshlayout.widget.CircularProgressDrawable.DEFAULT);
                progressDrawable.setStrokeWidth(5.0f);
                progressDrawable.invalidateSelf();
                progressDrawable.start();
                File file3 = new File(file, data.filename);
                coil.ImageLoader imageLoader = coil.Coil.imageLoader(imageView.getContext());
                coil.request.ImageRequest.Builder imageRequestBuilder = new coil.request.ImageRequest.Builder(imageView.getContext());
                imageRequestBuilder.data(file3);
                imageRequestBuilder.target(new ImageViewTarget(imageView));
                imageRequestBuilder.placeholder(progressDrawable);
                // This later target call replaces the ImageViewTarget set above, so the result
                // goes to LoadingImageTarget, which stops the spinner and sets the drawable.
                imageRequestBuilder.target(new LoadingImageTarget(progressDrawable, mediaViewHolder));
                imageLoader.enqueue(imageRequestBuilder.build());
            }
        }
        // Even positions get list_flashcard and odd ones list_flashcard_alternate, even when
        // nothing was loaded.
        mediaViewHolder.itemView.setBackgroundResource((i % 2 == 0 ? R.drawable.list_flashcard : R.drawable.list_flashcard_alternate));
    }

    @Override // i1.k0_2
    public final BaseViewHolder onCreateViewHolder(RecyclerView recyclerView, int i) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_media, recyclerView, false);
        Intrinsics.checkNotNull(inflate);
        // Listeners are created once per holder, not per bind; each reaches its item through the
        // holder or this adapter when fired.
        final MediaViewHolder mediaViewHolder = new MediaViewHolder(inflate, this);
        mediaViewHolder.itemView.setTag(this.viewType);
        EditorRowClickListener clickListener = new EditorRowClickListener(16, this);
        mediaViewHolder.imageView.setOnClickListener(clickListener);
        mediaViewHolder.moveButton.setOnTouchListener(new ItemTouchListener(2, this, mediaViewHolder));
        mediaViewHolder.removeImageButton.setOnClickListener(new DispatchClickListener(this, 3, mediaViewHolder));
        return mediaViewHolder;
    }

    /**
     * Releases every item's player, then empties the list without notifying observers, so a caller
     * showing the list must refresh it, for example with reload().
     */
    public final void releaseAndClear() {
        ArrayList arrayList = this.items;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            AudioPlayer audioPlayer = ((PlayableMedia) next).player;
            if (audioPlayer != null) {
                Intrinsics.checkNotNull(audioPlayer);
                audioPlayer.release();
            }
        }
        arrayList.clear();
    }

    /**
     * Returns null for any index outside the list, such as -1.
     */
    public final PlayableMedia getMedia(int i) {
        if (i >= 0) {
            ArrayList arrayList = this.items;
            if (i < arrayList.size()) {
                return (PlayableMedia) arrayList.get(i);
            }
        }
        return null;
    }

    /**
     * Called from MediaViewHolder.onStartPlaying on both the question and answer adapters. Items
     * that never bound as audio have no player and are skipped.
     */
    public final void pauseAllAudio() {
        for (Object next : this.items) {
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            AudioPlayer audioPlayer = ((PlayableMedia) next).player;
            if (audioPlayer != null) {
                Intrinsics.checkNotNull(audioPlayer);
                audioPlayer.pause();
            }
        }
    }

    /**
     * Unlike releaseAndClear, the items stay in the list and their player fields stay set.
     */
    public final void releaseAll() {
        for (Object next : this.items) {
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            AudioPlayer audioPlayer = ((PlayableMedia) next).player;
            if (audioPlayer != null) {
                Intrinsics.checkNotNull(audioPlayer);
                audioPlayer.release();
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. For a valid index the item's player is released before the
     * item is removed, and no change notification is sent.
     */
    public final void removeAt(int i) {
        if (i >= 0) {
            ArrayList arrayList = this.items;
            if (i < arrayList.size()) {
                if (((PlayableMedia) arrayList.get(i)).player != null) {
                    AudioPlayer audioPlayer = ((PlayableMedia) arrayList.get(i)).player;
                    if (audioPlayer != null) {
                        audioPlayer.release();
                    }
                }
                arrayList.remove(i);
            }
        }
    }

    // Names the editor uses for the members above.
    public MediaEditorHost getCallbacks() { return listener; }
    /**
     * getCallbacks and getHost both return the listener field that setHost writes.
     */
    public void setHost(MediaEditorHost host) { listener = host; }
    public MediaEditorHost getHost() { return listener; }
    public int getCount() { return getItemCount(); }
    public PlayableMedia getItem(int i) { return getMedia(i); }
    public void removeItem(int i) { removeAt(i); }
    public void reload() { notifyDataSetChanged(); }
    public void releasePlayers() { releaseAll(); }
    public void stopPlayback() { pauseAllAudio(); }
    public void addObserver(RecyclerView.AdapterDataObserver observer) { registerAdapterDataObserver(observer); }
}
