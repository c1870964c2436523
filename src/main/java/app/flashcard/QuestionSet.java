/*
 * Holds one flashcard question with its prompt, hint, answers, image and audio attachments and
 * score counters, and renders its text for display. formatHtml turns color markup into styled
 * HTML, and buildAnswerText joins the answers into one colored line. Equality and hashCode use
 * only correctCount.
 */
package app.flashcard;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.util.StringUtils;

import app.ui.ColorStrikeTagHandler;

import com.lorvinor.lernkartenapp.R;

import java.util.ArrayList;

public final class QuestionSet {
	public final int id;
	public String question;
	public String prompt;
	public String hint;
	public ArrayList<Answer> answers;
	public final ArrayList<PlayableMedia> images;
	public final ArrayList<PlayableMedia> audio;
	public int score;
	public int correctCount;
	public int totalCount;
	public int lastScore;
	public int index;

	public QuestionSet(int id, int correctCount, int totalCount, String question, String prompt, ArrayList<Answer> answers, int score, int lastScore, int index, ArrayList<PlayableMedia> images, ArrayList<PlayableMedia> audio, int id2) {
		// Passes index into the main constructor's id slot and id2 into its index slot, with an
		// empty hint; the leading id is not passed on.
		this(correctCount, totalCount, question, prompt, "", answers, score, lastScore, index, images, audio, id2);
	}
	public QuestionSet(int correctCount, int totalCount, String question, String prompt, String hint, ArrayList<Answer> answerTexts, int score, int lastScore, int id, ArrayList<PlayableMedia> images, ArrayList<PlayableMedia> audio, int index) {
		this.correctCount = correctCount;
		this.totalCount = totalCount;
		this.question = question;
		this.prompt = prompt;
		this.hint = hint;
		this.answers = answerTexts;
		this.score = score;
		this.lastScore = lastScore;
		this.index = index;
		this.images = images;
		this.audio = audio;
		this.id = id;
	}
	public QuestionSet(int id, int correctCount, int totalCount, String question, String prompt, String hint, int score, int lastScore, int index, ArrayList<PlayableMedia> images, ArrayList<PlayableMedia> audio, int id2) {
		// Uses the same argument mapping as the first constructor, but keeps the given hint and
		// starts with a new empty answer list.
		this(correctCount, totalCount, question, prompt, hint, new ArrayList<>(), score, lastScore, index, images, audio, id2);
	}

	/**
	 * Uses the same pipeline as Answer.toHtmlText: newlines become <br />, and color markup
	 * becomes <color_RRGGBB> tags for ColorStrikeTagHandler. A single prepended joiner is then cut
	 * off again with subSequence(1).
	 */
	public static CharSequence formatHtml(String s) {
		s = String.valueOf(s);
		s = s.replaceAll("^\u200D+", "");
		s = StringUtils.replace(s, "\n", "<br />");
		s = s.replaceAll("\\{color:([A-Fa-f0-9]{6})\\}(.*?)\\{/color\\}", "<color_$1>$2</color_$1>");
		s = s.replaceAll("\\<color:([A-Fa-f0-9]{6})\\>(.*?)\\</color\\>", "<color_$1>$2</color_$1>");
		s = "\u200D" + s;
		CharSequence stringHtml = Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY, null, new ColorStrikeTagHandler());
		return stringHtml.subSequence(1, stringHtml.length());
	}

	public String getHint() {
		return this.hint;
	}

	public int getLastScore() {
		return lastScore;
	}

	public String getQuestion() {
		return question;
	}

	public String getPrompt() {
		return prompt;
	}
	/**
	 * Builds text like "Hund / Katze", with the separator's space and slash in the normal color
	 * and each correct answer in the correct color.
	 */
	public SpannableStringBuilder buildAnswerText(Context context) {
		SpannableStringBuilder s = new SpannableStringBuilder("");
		SpannableStringBuilder s2 = new SpannableStringBuilder(" / ");
		int normal, correct, media;

		normal = context.getResources().getColor(R.color.list_text_mc_answer_normal, context.getTheme());
		correct = context.getResources().getColor(R.color.list_text_mc_answer_correct, context.getTheme());
		media = context.getResources().getColor(R.color.list_text_flashcard_media, context.getTheme());
		int i = 0;
		for (Answer answer: answers) {
			ForegroundColorSpan fcsRed = new ForegroundColorSpan(normal);
			// The separator builder is reused on every pass; append copies its characters and
			// spans into s each time.
			s2.setSpan(fcsRed, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s2.setSpan(fcsRed, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Since i counts answers already appended, the separator goes only before the second
			// and later answers.
			s.append((i > 0 ? s2 : ""));
			CharSequence charsequence = answer.cleanText();
			// An answer whose cleaned text is empty but that has media shows the localized image
			// label in the media color; its media list must be non-null here.
			if (charsequence.equals("") && answer.media.size() > 0) {
				SpannableStringBuilder ss1 = new SpannableStringBuilder(context.getString(R.string.image));
				charsequence = ss1;
				ForegroundColorSpan fcs1 = new ForegroundColorSpan(media);
				ss1.setSpan(fcs1, 0, context.getString(R.string.image).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Correct answers get a span over their whole text in the correct color, while others
			// are appended as they are.
			if (answer.correct) {
				SpannableStringBuilder ss1 = new SpannableStringBuilder(charsequence);
				ForegroundColorSpan fcs1 = new ForegroundColorSpan(correct);
				ss1.setSpan(fcs1, 0, charsequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				charsequence = ss1;
				s.append(charsequence);
			} else {
				s.append(charsequence);
			}
			i++;
		}
		return s;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (!QuestionSet.class.equals(o.getClass())) return false;
		QuestionSet other = (QuestionSet) o;
		// Only correctCount decides equality, matching hashCode.
		return (correctCount == other.correctCount);
	}

	public int getScore() {
		return score;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	@Override
	public int hashCode() {
		return 31 + correctCount;
	}
}
