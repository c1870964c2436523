/*
 * Rebuilds folders, stacks with their flashcards, multiple-choice answers and media entries, plus
 * stored count totals, from backup XML as a SAX handler. startElement appends an empty object for
 * folder, stack, flashcard and answer elements and moves level into the matching state. characters
 * collects the element's text, and endElement writes that text into the newest object chosen by
 * the tag name and level, then moves level back out and attaches finished lists to their owners.
 * All state lives in the fields shared by the three callbacks and relies on the SAX order of
 * start, text and end for each element; the flashcards, mcAnswers and media lists are scratch
 * lists cleared at the start of each group.
 */
package app.backup2;

import kotlin.jvm.internal.Intrinsics;

import stats.UploadStats;

import java.util.ArrayList;


import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.flashcard.Answer;
import app.flashcard.Deck;
import app.flashcard.DeckHolder;
import app.flashcard.Folder;
import app.flashcard.PlayableMedia;
import app.flashcard.QuestionSet;

public final class FlashcardXmlParser extends DefaultHandler {
    /**
     * Tag name used by endElement to decide where text goes; it is set on every start and end, so
     * after a child closes it holds the child's name.
     */
    public String currentTag;
    /**
     * Scratch entry filled by filename, pos and type inside a media element and copied into a
     * media list when that element closes.
     */
    public PlayableMedia currentMedia;
    /**
     * Each stack_with_flashcards element adds one holder; stack and flashcards data always go to
     * the last one.
     */
    public final ArrayList<DeckHolder> stacks = new ArrayList<>();
    public final ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Receives the four totals read from flashcard_count, stack_count, folder_count and
     * media_count.
     */
    public final UploadStats counts = new UploadStats(2);
    // Element the parser is inside: 1001 folder, 1002 stack, 1003 flashcard, 1004 mcanswer,
    // 1005-1007 media lists, 1008-1010 a media entry within those lists
    public int level = 1000;
    /**
     * Scratch list for the current stack's flashcards, cleared when a flashcards element opens and
     * added to the stack's history when it closes.
     */
    public final ArrayList<QuestionSet> flashcards = new ArrayList<>();
    /**
     * Scratch list for the current flashcard's answers; the flashcard gets a fresh copy because
     * this list is cleared again for the next card.
     */
    public final ArrayList<Answer> mcAnswers = new ArrayList<>();
    public final ArrayList<PlayableMedia> mcAnswerMedia = new ArrayList<>();
    public final ArrayList<PlayableMedia> questionMedia = new ArrayList<>();
    public final ArrayList<PlayableMedia> answerMedia = new ArrayList<>();
    public StringBuilder textBuffer;
    /**
     * Set after each closing tag so whitespace between elements is not collected, and cleared
     * again by the next opening tag.
     */
    public boolean ignoreText;

    @Override
    public final void characters(char[] ch, int start, int length) {
        Intrinsics.checkNotNullParameter(ch, "ch");

        // SAX may deliver one element's text in several calls; all parts are appended to the same
        // buffer until the element ends.
        if (!ignoreText && textBuffer != null) {
            for (int i = start; i < start + length; i++) {
                textBuffer.append(ch[i]);
            }
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(localName, "localName");
        Intrinsics.checkNotNullParameter(qName, "qName");
        String text = String.valueOf(textBuffer);

        // Container elements, and elements whose text was already used, leave the buffer empty and
        // skip all assignments.
        if (text.length() > 0) {
            if (Intrinsics.areEqual(currentTag, "flashcard_count")) {
                // Numeric tags go through Integer.parseInt, so non-numeric text throws
                // NumberFormatException and stops the parse.
                counts.flashcardCount = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "stack_count")) {
                counts.stackCount = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "folder_count")) {
                counts.folderCount = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "media_count")) {
                counts.mediaCount = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "name")) {
                // The same tag name goes to different objects by level; each case takes the last
                // element of its list, which must exist or get throws IndexOutOfBoundsException.
                if (level == 1001) {
                    Folder lastFolder = folders.get(folders.size() -1);
                    lastFolder.name = text;
                } else if (level == 1002) {
                    DeckHolder lastStack = stacks.get(stacks.size() - 1);
                    lastStack.getDeck().name = text;
                }
            } else if (Intrinsics.areEqual(currentTag, "uid")) {
                if (level == 1001) {
                    Folder lastFolder = folders.get(folders.size() -1);
                    lastFolder.uid = Integer.parseInt(text);
                } else if (level == 1002) {
                    DeckHolder lastStack = stacks.get(stacks.size() - 1);
                    lastStack.getDeck().cardCount = Integer.parseInt(text);
                } else if (level == 1003) {
                    QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                    flashcard.correctCount = Integer.parseInt(text);
                } else if (level == 1004) {
                    Answer answer = mcAnswers.get(mcAnswers.size() - 1);
                    answer.position = Integer.parseInt(text);
                }
            } else if (Intrinsics.areEqual(currentTag, "uid_parent")) {
                if (level == 1001) {
                    Folder folder = folders.get(folders.size() - 1);
                    folder.parentId = Integer.parseInt(text);
                }
            } else if (Intrinsics.areEqual(currentTag, "uid_folder")) {
                if (level == 1002) {
                    DeckHolder lastStack = stacks.get(stacks.size() - 1);
                    lastStack.getDeck().progress = Integer.parseInt(text);
                }
            } else if (Intrinsics.areEqual(currentTag, "question")) {
                if (level == 1003) {
                    QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                    flashcard.question = text;
                }
            } else if (Intrinsics.areEqual(currentTag, "question_raw")) {
                if (level == 1003) {
                    QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                    flashcard.prompt = text;
                }
            } else if (Intrinsics.areEqual(currentTag, "answer") && level == 1003) {
                QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                flashcard.hint = text;
            } else if (Intrinsics.areEqual(currentTag, "filename") && (level == 1008 || level == 1009 || level == 1010)) {
                Intrinsics.checkNotNull(currentMedia);
                currentMedia.filename = text;
            } else if (Intrinsics.areEqual(currentTag, "pos") && (level == 1008 || level == 1009 || level == 1010)) {
                Intrinsics.checkNotNull(currentMedia);
                currentMedia.position = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "type") && (level == 1008 || level == 1009 || level == 1010)) {
                Intrinsics.checkNotNull(currentMedia);
                currentMedia.volume = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "question_media") && level == 1003) {
                QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                PlayableMedia media = new PlayableMedia(1, 3, 0, text);
                media.position = flashcard.images.size();
                flashcard.images.add(media);
            } else if (Intrinsics.areEqual(currentTag, "answer_media") && level == 1003) {
                QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                PlayableMedia media = new PlayableMedia(2, 3, 0, text);
                media.position = flashcard.audio.size();
                flashcard.audio.add(media);
            } else if (Intrinsics.areEqual(currentTag, "answer_type") && level == 1003) {
                QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                // Values other than 1 to 5, for example 7, fall back to answer type 1.
                int answerType = 1;
                if (Intrinsics.areEqual(text, String.valueOf(1))) {
                    answerType = 1;
                } else if (Intrinsics.areEqual(text, String.valueOf(2))) {
                    answerType = 2;
                } else if (Intrinsics.areEqual(text, String.valueOf(4))) {
                    answerType = 4;
                } else if (Intrinsics.areEqual(text, String.valueOf(3))) {
                    answerType = 3;
                } else if (Intrinsics.areEqual(text, String.valueOf(5))) {
                    answerType = 5;
                }
                flashcard.score = answerType;
            } else if (Intrinsics.areEqual(currentTag, "position") && level == 1003) {
                QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
                flashcard.lastScore = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "uid_flashcard") && level == 1004) {
                Answer answer = mcAnswers.get(mcAnswers.size() - 1);
                answer.order = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "answer") && level == 1004) {
                Answer answer = mcAnswers.get(mcAnswers.size() - 1);
                answer.text = text;
            } else if (Intrinsics.areEqual(currentTag, "position") && level == 1004) {
                Answer answer = mcAnswers.get(mcAnswers.size() - 1);
                answer.score = Integer.parseInt(text);
            } else if (Intrinsics.areEqual(currentTag, "is_correct") && level == 1004) {
                Answer answer = mcAnswers.get(mcAnswers.size() - 1);
                // Only the exact text 1 marks the answer correct; 0, true or any other text gives
                // false.
                answer.correct = text.equals("1");
            } else if (Intrinsics.areEqual(currentTag, "media") && level == 1004) {
                Answer answer = mcAnswers.get(mcAnswers.size() - 1);
                PlayableMedia media = new PlayableMedia(3, 3, 0, text);
                media.position = answer.media.size();
                answer.media.add(media);
            }

            // Resetting here stops the parent's closing tag, which still sees the child's name in
            // currentTag, from applying the same text again.
            textBuffer = new StringBuilder();
        }

        // Set to the closing name so the checks below and the next closing tag see which element
        // just ended.
        currentTag = localName;

        // Closing a group moves level back to its owner: a media list returns to its flashcard or
        // answer, flashcards returns to stack level, and stack or folder returns to the starting
        // value 1000.
        switch (localName) {
            case "stack":
                level = 1000;
                break;
            case "folder":
                level = 1000;
                break;
            case "question_media_list":
                level = 1003;
                break;
            case "mcanswers":
                level = 1003;
                break;
            case "answer_media_list":
                level = 1003;
                break;
            case "mc_answer_media_list":
                level = 1004;
                break;
            case "media":
                // A finished media entry is copied with first argument 1, 2 or 3 for the question,
                // answer or multiple-choice answer list, and level returns to that list, for
                // example 1009 goes back to 1007.
                switch (level) {
                    case 1008:
                        Intrinsics.checkNotNull(currentMedia);
                        questionMedia.add(new PlayableMedia(1, currentMedia.volume, currentMedia.position, currentMedia.filename));
                        level = 1006;
                        break;
                    case 1009:
                        Intrinsics.checkNotNull(currentMedia);
                        answerMedia.add(new PlayableMedia(2, currentMedia.volume, currentMedia.position, currentMedia.filename));
                        level = 1007;
                        break;
                    case 1010:
                        Intrinsics.checkNotNull(currentMedia);
                        mcAnswerMedia.add(new PlayableMedia(3, currentMedia.volume, currentMedia.position, currentMedia.filename));
                        level = 1005;
                        break;
                }
                break;
            case "flashcards":
                level = 1002;
                break;
        }

        // Finished scratch lists are attached to the newest owner here; they are cleared when the
        // next group of the same kind opens, so the owner must take its entries at this point.
        if (Intrinsics.areEqual(currentTag, "question_media_list")) {
            QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
            flashcard.images.addAll(questionMedia);
        } else if (Intrinsics.areEqual(currentTag, "flashcards")) {
            DeckHolder stack = stacks.get(stacks.size() - 1);
            stack.history.addAll(flashcards);
        } else if (Intrinsics.areEqual(currentTag, "answer_media_list")) {
            QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
            flashcard.audio.addAll(answerMedia);
        } else if (Intrinsics.areEqual(currentTag, "mcanswers")) {
            QuestionSet flashcard = flashcards.get(flashcards.size() - 1);
            // A new ArrayList copy is stored because mcAnswers is cleared when the next card's
            // mcanswers opens; sharing it would change earlier cards.
            flashcard.answers = new ArrayList<>(mcAnswers);
        } else if (Intrinsics.areEqual(currentTag, "mc_answer_media_list")) {
            Answer mcAnswer = mcAnswers.get(mcAnswers.size() -1);
            mcAnswer.media.addAll(mcAnswerMedia);
        }

        ignoreText = true;

    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(localName, "localName");
        Intrinsics.checkNotNullParameter(qName, "qName");
        Intrinsics.checkNotNullParameter(attributes, "attributes");

        // Every opening tag starts a fresh buffer, so text before a child element is dropped.
        textBuffer = new StringBuilder();
        ignoreText = false;


        currentTag = localName;

        switch (localName) {
            case "stack_with_flashcards":
                // Must come before stack and flashcards, which fetch the last holder and would
                // fail on an empty list.
                stacks.add(new DeckHolder());
                break;
            case "stack":
                level = 1002;
                DeckHolder stack = stacks.get(stacks.size() - 1);
                // Placeholder deck whose name and other fields are filled by the child tags.
                Deck stackData = new Deck(0, 0, "", 0, "", "", "", 0);
                stack.stack = stackData;
                break;
            case "folder":
                level = 1001;
                folders.add(new Folder(0, 0, 0, 0, 0, ""));
                break;
            case "flashcards":
                // Clearing per group keeps each stack to its own cards when the list is added to
                // history at the closing tag.
                flashcards.clear();
                break;
            case "flashcard":
                level = 1003;
                flashcards.add(new QuestionSet(0, 0, "", "", "", new ArrayList<>(), 1, 0, 0, new ArrayList<>(), new ArrayList<>(), 0));
                break;
            case "mcanswers":
                mcAnswers.clear();
                break;
            case "mcanswer":
                level = 1004;
                // Answers start marked correct; only an is_correct tag with text changes that.
                mcAnswers.add(new Answer(0, 0, 0, "", true, 0, new ArrayList<>()));
                break;
            case "question_media_list":
                level = 1006;
                questionMedia.clear();
                break;
            case "media":
                // A new entry per media element; level moves into the media state of the enclosing
                // list, for example 1006 becomes 1008, and stays unchanged outside a list.
                currentMedia = new PlayableMedia(0, 0, 0, 0, 0, 0, 0, "");
                switch (level) {
                    case 1006:
                        level = 1008;
                        break;
                    case 1007:
                        level = 1009;
                        break;
                    case 1005:
                        level = 1010;
                        break;
                }
                break;
            case "answer_media_list":
                level = 1007;
                answerMedia.clear();
                break;
            case "mc_answer_media_list":
                level = 1005;
                mcAnswerMedia.clear();
                break;
        }
    }

}
