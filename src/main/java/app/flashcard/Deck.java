/*
 * Holds a flashcard deck's name, card count, progress and level. Two decks are equal when their
 * names match, compared null-safely.
 */
package app.flashcard;

import app.util.StringUtils;

public final class Deck {
	public final int id;
	public String name;
	public int cardCount;
	public int progress;
	public int level;

	public Deck(int id, int cardCount, int progress, String name, int key, int level) {
		// Forwards key as the stored id, with empty strings for the three text parameters.
		this(cardCount, progress, name, key, "", "", "", level);
	}
	public Deck(int cardCount, int progress, String name, int id, String lang_1, String lang_2, String visibility, int level) {
		this.cardCount = cardCount;
		this.progress = progress;
		this.name = name;
		this.id = id;
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCardCount() {
		return cardCount;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Only progress changes; every other field keeps its value.
	 */
	public void resetProgress() {
		progress = 0;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (!Deck.class.equals(o.getClass())) return false;
		Deck other = (Deck) o;
		return (StringUtils.nullSafeEquals(name, other.name));
	}

	@Override
	public int hashCode() {
		// Hashes only the name to match equals, and the direct call needs a non-null name.
		return 31 + name.hashCode();
	}

	/** The stack's uid, which this class keeps in cardCount. */
	public int getUid() {
		return cardCount;
	}
}
