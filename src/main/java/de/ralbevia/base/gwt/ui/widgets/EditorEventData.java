/*
 * Value holding an element index together with the editor action (remove, update, move up or move
 * down) to apply to that element.
 */
package de.ralbevia.base.gwt.ui.widgets;

public final class EditorEventData
{
    public enum EditorEventType
    {
        REMOVE,
        UPDATE,
        UP,
        DOWN
    };
    
    /**
     * Stored as given, without any range check.
     */
    private int elementIndex;
    private EditorEventType editorEvent;
    
    public EditorEventData(int index, EditorEventType event)
    {
        this.elementIndex = index;
        this.editorEvent = event;
    }

    public EditorEventType getEditorEvent () {
        return editorEvent;
    }

    public int getElementIndex () {
        return elementIndex;
    }
}
