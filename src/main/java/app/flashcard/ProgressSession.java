package app.flashcard;

/**
 * The totals of one learning session, as stored in the progress_sessions table.
 */
public final class ProgressSession {
	public int totalFlashcards;
	public int openFlashcards;
	public int correctAnswers;
	public int wrongAnswers;
	public int lastFlashcard;
	public long elapsedTime;
}
