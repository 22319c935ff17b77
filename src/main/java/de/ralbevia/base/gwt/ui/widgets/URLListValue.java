package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

/**
 *	List entry showing a link together with a display icon and editor icons
 * 
 */
public class URLListValue extends Composite {

	/**
	 * Row 0 holds the display icon in cell 0, the link in cell 1, and editor icons from cell 2 on.
	 */
	private final FlexTable grid;
	private final HTML link;
	/**
	 * Value attached by callers; this class only stores and returns it.
	 */
	private Object data;
	
	/**
	 * Generates the layout
	 */
	public URLListValue() {
		super();

		grid = new FlexTable();
		grid.setWidth("100%");
		// The link cell takes all spare width, so the icons stay at their natural size.
		grid.getCellFormatter().setWidth(0, 1, "100%");
		
		link = new HTML();
		link.setStyleName("linkListEntry");
		// Setting cell 1 also creates cell 0, so editor icons start at cell 2 even without a
		// display icon.
		grid.setWidget(0, 1, link);
		
		initWidget(grid);
	}
	
	/**
	 * Sets the text for the link
	 * 
     * @param href the link location
	 * @param description the link text
	 */
	public void setLink(String href, String description) {
		setLink(href, description, null);
	}
	
	/**
     * Sets the text for the link
     * 
     * @param href the link location
	 * @param description the link text  
	 * @param target the link target 
	 */
	public void setLink(String href, String description, String target) {
		// attribute values are escaped so they cannot break out of the quotes,
		// the link location is restricted to URIs without script schemes
		// and the link text is shown as plain text
		String linkHref = href != null ? SafeHtmlUtils.htmlEscape(UriUtils.sanitizeUri(href)) : null;
		String linkText = description != null ? SafeHtmlUtils.htmlEscape(description) : null;
		// Without a target the anchor gets no target attribute.
		if (target != null) {
			link.setHTML("<a href='"+linkHref+"' target='"+SafeHtmlUtils.htmlEscape(target)+"'>"+linkText+"</a>");
		} else {
			link.setHTML("<a href='"+linkHref+"'>"+linkText+"</a>");
		}
	}
	
	/**
	 * sets an icon shown in front of the link
	 * - position is fixed
     * 
	 * @param image the icon
	 */
	public void setDisplayIcon(Image image) {
		grid.setWidget(0, 0, image);
	}
	
	/**
	 * Adds an icon at the next free position (0,n) 
	 * 
	 * <b>Note:</b> icons will be added on the right side
	 * 
	 * @param widget the widget
	 */
	public void addEditorIcon(Widget widget) {
		// Appends after the last cell. The first editor icon goes to cell 2 and gets index 0.
		grid.setWidget(0, grid.getCellCount(0), widget);
	}
	
	/**
	 * Gets the index of the icon that triggers the event
	 * 
	 * @param event the ClickEvent type
	 * @return icon identifier or -1
	 */
	public int getEditorIconForEvent(ClickEvent event) {
		HTMLTable.Cell cell = grid.getCellForEvent(event);
		// Clicks on the display icon or the link return -1.
		if ((cell != null) && (cell.getCellIndex() > 1)) {
			return cell.getCellIndex() - 2;
		}
		return -1;
	}
	
	/**
     * Gets the icon with the given index number
     * 
	 * @param idx icon index
	 * @return the icon or null
	 */
	public Widget getEditorIcon(int idx) {
		// Index 0 is cell 2, the same numbering as getEditorIconForEvent.
		if (grid.getCellCount(0) > (2+idx)) {
			return grid.getWidget(0, (2+idx));
		}
		
		return null;
	}

    /**
     * Return the link for the entry
     * @return the link
     */
	public HTML getLink() {
		return link;
	}

    /**
     * Set the data
     * @param data the data attached to the entry
     */
	public void setData(Object data) {
		this.data = data;
	}
	
    /**
     * Get the data
     * @return the data attached to the entry
     */
	public Object getData() {
		return data;
	}
}
