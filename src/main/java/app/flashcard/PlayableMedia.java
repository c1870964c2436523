/*
 * Describes one media attachment: size, kind, duration, playback position, volume and file name.
 * It travels between Android components as a Parcelable.
 */
package app.flashcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.lernkartenapp.AudioPlayer;

import app.parcel.ParcelCreator;

import java.util.Objects;

public final class PlayableMedia implements Parcelable {
	public final int id, kind;
	public final int width, height, duration;
	public int position, volume;
	/**
	 * Not written to the parcel, so an instance read back from one has a null player.
	 */
	public AudioPlayer player;
	public String filename;


	public PlayableMedia(int id, int width, int height, int kind, int duration, int position, int volume, String filename) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.duration = duration;
		this.position = position;
		this.volume = volume;
		this.filename = filename;
		this.kind = kind;
	}

	public PlayableMedia(int width, int height, int kind, int duration, int position, int volume, String filename) {
		this(0, width, height, kind, duration, position, volume, filename);
	}

	/**
	 * Sets id, width, height and kind to 0; volume comes before position in this parameter list,
	 * yet both reach their matching fields.
	 */
	public PlayableMedia(int duration, int volume, int position, String filename) {
		this(0, 0, 0, 0, duration, position, volume, filename);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side without
	 * the other shifts every later value. A null filename in the parcel throws
	 * NullPointerException.
	 */
	public PlayableMedia(Parcel in) {
		id = in.readInt();
		width = in.readInt();
		height = in.readInt();
		kind = in.readInt();
		duration = in.readInt();
		position = in.readInt();
		volume = in.readInt();
		filename = Objects.requireNonNull(in.readString());
	}

	public static final Creator<PlayableMedia> CREATOR = new ParcelCreator(11);

	public String getFilename() {
		return this.filename;
	}

	public int getPosition() {
		return this.position;
	}

	public int getVolume() {
		return this.volume;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(kind);
		dest.writeInt(duration);
		dest.writeInt(position);
		dest.writeInt(volume);
		dest.writeString(filename);
	}
}
