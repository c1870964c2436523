package app.editor.adapter;

/**
 * The editor that hosts the answer list: told when an answer is marked correct or not.
 */
public interface EditorHost {
    void setAnswerCorrect(int position, boolean correct);
}
