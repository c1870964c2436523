package app.editor.adapter;

/**
 * The editor that hosts the media lists (the flashcard editor).
 */
public interface MediaEditorHost {
}
