/*
 * Grid of named slots: each key is placed at an x,y position, may span columns and receives box
 * views.
 */
package de.ralbevia.base.gwt.ui.box;

public interface HasPageSlot {
    public void addSlotKey(int x, int y, String key, boolean header);
    
    public void setSlotSpan(int x, int y, int columns);

    public void addToSlot(String key, BoxWidgetView widget);

    public void clear();
}
