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
import app.touch.DragStartListener;
import app.touch.ItemTouchAdapter;
import i1.k0_2;
import i1.k1_2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lists the media of one card side. viewType is stored as the tag of every row this adapter
 * creates.
 */
public final class MediaAdapter extends k0_2 implements ItemTouchAdapter {
    public final ArrayList items;
    public final DragStartListener dragStartListener;
    public final int viewType;
    public MediaEditorHost listener;

    public MediaAdapter(ArrayList arrayList, DragStartListener dragStartListener, int i) {
        Intrinsics.checkNotNullParameter(dragStartListener, "mDragStartListener");
        this.items = arrayList;
        this.dragStartListener = dragStartListener;
        this.viewType = i;
    }

    @Override // app.touch.ItemTouchAdapter
    public final void onItemDismiss(int i) {
        this.items.remove(i);
        j(i);
    }

    @Override // app.touch.ItemTouchAdapter
    public final void onItemMove(int i, int i2) {
        Collections.swap(this.items, i, i2);
        a.c(i, i2);
    }

    @Override // i1.k0_2
    public final int d() {
        return this.items.size();
    }

    @Override // i1.k0_2
    public final long e(int i) {
        return ((PlayableMedia) this.items.get(i)).id;
    }

    @Override // i1.k0_2
    public final void l(k1_2 baseViewHolder, int i) {
        MediaViewHolder mediaViewHolder = (MediaViewHolder) baseViewHolder;
        Object obj = this.items.get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        PlayableMedia data = (PlayableMedia) obj;
        HashMap hashMap = new HashMap();
        // The remove button carries the item's id under "id" and its duration under "mode".
        hashMap.put("id", data.id);
        hashMap.put("mode", data.duration);
        mediaViewHolder.removeImageButton.setTag(hashMap);
        Context context2 = mediaViewHolder.context;
        String imagesTempPath = androidx.activity.h_2.r(context2.getFilesDir().getAbsolutePath(), "/flashcard_images/images_temp");
        File file = new File(imagesTempPath);
        // When images_temp does not exist, nothing is loaded, and a reused row keeps its earlier
        // image or player.
        if (file.exists()) {
            ImageView imageView = mediaViewHolder.imageView;
            b3.d_2.c(imageView).a();
            int i2 = data.volume;
            AudioPlayer audioPlayer = mediaViewHolder.audioPlayer;
            // types 0, 1 and 3 are shown as images, type 2 is played as audio
            if (i2 != 3 && i2 != 1 && i2 != 0) {
                // Any other volume value leaves the row's views as they were.
                if (i2 == 2) {
                    imageView.setVisibility(8);
                    audioPlayer.setVisibility(0);
                    audioPlayer.load(new File(file, data.filename), true);
                    audioPlayer.setCallback(mediaViewHolder);
                    // The player is stored on the item so that pauseAllAudio, releaseAll,
                    // releaseAndClear and removeAt can reach it.
                    data.player = audioPlayer;
                }
            } else {
                // The tag holds the absolute file path, for example <files
                // dir>/flashcard_images/images_temp/pic.jpg.
                imageView.setTag(context2.getFilesDir().getAbsolutePath() + "/flashcard_images/images_temp/" + data.filename);
                audioPlayer.setVisibility(8);
                imageView.setVisibility(0);
                // The spinner ring gets a stroke width of 5. The same drawable goes to the request
                // builder and to LoadingImageTarget, which stops it once a drawable arrives.
                r1.d_2 progressDrawable = new r1.d_2(context2);
                progressDrawable.c();
                r1.c_2 ring = progressDrawable.s;
                ring.h = 5.0f;
                ring.b.setStrokeWidth(5.0f);
                progressDrawable.invalidateSelf();
                progressDrawable.start();
                File file3 = new File(file, data.filename);
                o2.n imageLoader = m5.e_2.q(imageView.getContext());
                x2.h_2 imageRequestBuilder = new x2.h_2(imageView.getContext());
                imageRequestBuilder.c = file3;
                imageRequestBuilder.b(new ImageViewTarget(imageView));
                imageRequestBuilder.E = progressDrawable;
                imageRequestBuilder.D = 0;
                imageRequestBuilder.b(new LoadingImageTarget(progressDrawable, mediaViewHolder));
                imageLoader.b(imageRequestBuilder.a());
            }
        }
        // The background alternates by row parity, as in the answer list.
        mediaViewHolder.itemView.setBackgroundResource((i % 2 == 0 ? R.drawable.list_flashcard : R.drawable.list_flashcard_alternate));
    }

    @Override // i1.k0_2
    public final k1_2 m(RecyclerView recyclerView, int i) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_media, recyclerView, false);
        Intrinsics.checkNotNull(inflate);
        final MediaViewHolder mediaViewHolder = new MediaViewHolder(inflate, this);
        mediaViewHolder.itemView.setTag(this.viewType);
        com.google.android.material.datepicker.m_2 clickListener = new com.google.android.material.datepicker.m_2(16, this);
        mediaViewHolder.imageView.setOnClickListener(clickListener);
        mediaViewHolder.moveButton.setOnTouchListener(new ItemTouchListener(2, this, mediaViewHolder));
        mediaViewHolder.removeImageButton.setOnClickListener(new DispatchClickListener(this, 3, mediaViewHolder));
        return mediaViewHolder;
    }

    /**
     * Every player is released before the list is emptied. releaseAll releases the players too but
     * keeps the items.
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
     * Returns null for an index outside the list.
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
     * Releases the item's player before dropping the item, and ignores an index outside the list.
     * Unlike onItemDismiss, this sends no change notification.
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
}
