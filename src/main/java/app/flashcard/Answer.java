/*
 * Holds one answer to a flashcard question: its text, which may carry color markup, plus
 * correctness, score, ordering fields and media. cleanText reduces the text to plain characters,
 * and toHtmlText renders it as styled HTML through ColorStrikeTagHandler.
 */
package app.flashcard;

import android.text.Html;

import app.util.StringUtils;

import app.ui.ColorStrikeTagHandler;

import java.util.ArrayList;

public final class Answer {
	public final int id;
	public int position;
	public int order;
	public String text;
	public boolean correct;
	public int score;
	public ArrayList<PlayableMedia> media;

	public Answer(int id, int position, int order, String answer, boolean correct, int score, ArrayList<PlayableMedia> media) {
		this.id = id;
		this.position = position;
		this.order = order;
		this.text = answer;
		this.correct = correct;
		this.score = score;
		this.media = media;
	}

	public Answer(int position, int order, String answer, boolean correct, int score, ArrayList<PlayableMedia> media) {
		this(0, position, order, answer, correct, score, media);
	}

	public String getText() {
		return text;
	}

	public boolean isCorrect() {
		return correct;
	}

	public int getOrder() {
		return order;
	}
	public int getScore() {
		return score;
	}

	public String cleanText() {
		String s = "";
		// Null text gives an empty string. Otherwise leading zero-width joiners go first, and
		// Html.fromHtml finally turns remaining tags and entities into plain text.
		if (text != null) {
			// Remove color tags and let Html.fromHTML() handle the HTML cleaning
			s = text.replaceAll("^\u200D+", "");
			// Both brace and angle color markup are unwrapped to their inner text, e.g.
			// {color:FF0000}Hund{/color} becomes Hund. The lazy match handles several runs on one
			// line, but a run spanning a line break is left as it is.
			s = s.replaceAll("\\{color:[A-Fa-f0-9]{6}\\}(.*?)\\{/color\\}", "$1");
			s = s.replaceAll("\\<color:[A-Fa-f0-9]{6}\\>(.*?)\\</color\\>", "$1");
			s = s.trim();
			return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString();
		}
		return s;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (!Answer.class.equals(o.getClass())) return false;
		Answer other = (Answer) o;
		// Only position decides equality, matching hashCode.
		return (position == other.position);
	}

	public CharSequence toHtmlText() {
		String s = String.valueOf(text);
		s = s.replaceAll("^\u200D+", "");
		s = StringUtils.replace(s, "\n", "<br />");
		// Color markup becomes <color_RRGGBB> tags, e.g. {color:00FF00}ja{/color} becomes
		// <color_00FF00>ja</color_00FF00>.
		s = s.replaceAll("\\{color:([A-Fa-f0-9]{6})\\}(.*?)\\{/color\\}", "<color_$1>$2</color_$1>");
		s = s.replaceAll("\\<color:([A-Fa-f0-9]{6})\\>(.*?)\\</color\\>", "<color_$1>$2</color_$1>");
		// Leading joiners were stripped above, so exactly one is prepended here and removed again
		// by subSequence(1) on the result.
		s = "\u200D" + s;
		CharSequence stringHtml = Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY, null, new ColorStrikeTagHandler());
		return stringHtml.subSequence(1, stringHtml.length());
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int hashCode() {
		return 31 + position;
	}
}
