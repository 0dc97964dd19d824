package t3.utils.editor.tabs;

/**
 * Marks a control that is the content of an {@link EditorTab}; the tab hands it out through
 * {@link EditorTab#getContent()}.
 */
public interface TabContent {
}
