package app.flashcard;

/**
 * A row of the folders table: its uid, the uid of its parent folder (0 = root), its counts, its
 * favourite mark and its name.
 */
public final class Folder {
	public int uid;
	public int parentId;
	public int stackCount;
	public int flashcardCount;
	public int mark;
	public String name;

	public Folder(int uid, int idFolder, int stackCount, int flashcardCount, int mark, String name) {
		this.uid = uid;
		this.parentId = idFolder;
		this.stackCount = stackCount;
		this.flashcardCount = flashcardCount;
		this.mark = mark;
		this.name = name;
	}

	public int getParentUid() {
		return parentId;
	}

	/** Moves the folder to the top level, as a transfer's selected folders arrive. */
	public void resetProgress() {
		parentId = 0;
	}
}
