/*
 * Keeps the current deck and a growing history of question sets; getDeck throws
 * UninitializedPropertyAccessException instead of returning null while no deck is set.
 */
package app.flashcard;

import java.util.ArrayList;

import kotlin.UninitializedPropertyAccessException;

public final class DeckHolder {
	public Deck stack;
	public final ArrayList<QuestionSet> history;

	public DeckHolder() {
		history = new ArrayList<>();
	}

	public Deck getDeck() {
		if (stack == null) {
			throw new UninitializedPropertyAccessException("stack");
		}
		return stack;
	}
}
