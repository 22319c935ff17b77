package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;

import de.ralbevia.base.gwt.ui.images.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * ListPagePanel for data of type <code>T</code> shown in elements of type <code>W</code>
 * 
 * The elements are laid out on pages of <code>maxRows</code> x <code>maxColumns</code> cells.
 *
 */
public abstract class SimpleListPagePanel<W extends Widget, T> extends SimplePagePanel<Grid> {

	private int maxRows = 5;
	private int maxColumns = 1;
	
	public SimpleListPagePanel(Images images) {
		super(images);
	}
	
	/**
	 * reads the model and fills in an element at each position of the panel 
	 * @param model
	 * @param editable 
	 */
	public void setModel(List<T> model, boolean editable) {
		// Existing pages and element widgets are reused; only missing ones are created, and
		// surplus cells and pages are removed.
		int currentSelectedPanel = getSelectedPageCount();
		int pageCounter = 0;
		int elementCounter = model.size();
		int rowCounter = 0;
		int columnCounter = 0;
		
		Grid currentPanel = null;
		
		for (T currentValue : model) {
			//check, if a new page must be added
			if ((rowCounter == 0 && columnCounter == 0)) {
				pageCounter += 1;
				//the panel does not exist yet -> add it to the taborder
				if (getPageCount() < pageCounter) {
					currentPanel = createNewPage(elementCounter);

					addTab(currentPanel);	
				} else {
					currentPanel = getWidget(pageCounter-1);
					// A reused page is resized to the rows still needed. With 7 elements and 5
					// rows per page, page two keeps 2 rows.
					currentPanel.resizeRows((elementCounter<maxRows)?elementCounter:maxRows);
				}
				
				elementCounter -= (maxColumns*maxRows);
			}

			// Add element at position to current Panel
			W currentEntry;
			
			if( (currentEntry = (W) currentPanel.getWidget(rowCounter, columnCounter) ) == null) {
				currentEntry = createNewElement();
				currentPanel.setWidget(rowCounter, columnCounter, currentEntry);
			} 
			
			populateElement(currentEntry, currentValue);
			setElementEditable(currentEntry, editable);
			
			// Elements fill a page column by column, top to bottom.
			rowCounter += 1;
			
			if (rowCounter == maxRows) {
				rowCounter = 0;
				columnCounter += 1;
				columnCounter %= maxColumns;
			}
		}

		if ((currentPanel != null) && (columnCounter != 0 || rowCounter != 0)) {
			int startRow = rowCounter;
			
			// Clears the cells after the last element: the rest of the current column from
			// rowCounter, then every later column from row 0.
			for(int i=columnCounter; i<maxColumns; i++) {
				for(int j=startRow; j<currentPanel.getRowCount(); j++) {
					currentPanel.clearCell(j, i);
				}
				startRow = 0;
			}
		}

		// Panels, die nicht mehr gebraucht werden löschen.
		while(getPageCount() > pageCounter) {
			removeWidget(getPageCount()-1);
		}

		if (getPageCount() > 0) {
			// -1 is treated as no selection; a selection beyond the remaining pages moves to the
			// last page.
			if (currentSelectedPanel == -1) {
				selectPage(0);
			} else if(currentSelectedPanel >= getPageCount()) {
				selectPage(getPageCount()-1);
			} else {
				selectPage(currentSelectedPanel);
			}
		}

	}
	
	protected abstract W createNewElement();
	
	protected abstract void populateElement(W element, T value);

	protected abstract void setElementEditable(W element, boolean editable);
	
	public void setElementsEditable(boolean editable) {
		for(W element : getElements()) {
			setElementEditable(element, editable);
		}
	}
	
	public List<W> getElements() {
		List<W> list = new ArrayList<W>();
		for(int p=0; p<getPageCount();p++) {
			Grid panel = getWidget(p);			
			for(int i=0; i<panel.getColumnCount(); i++) {
				for(int j=0; j<panel.getRowCount(); j++) {
					W value = (W) panel.getWidget(j, i);
					// Pages are filled in order, so the first empty cell marks the end of the
					// elements.
					if (value == null) return list;
					list.add(value);
				}
			}			
		}
		return list;
	}
	
	/**
	 * sets the selected Page based on the elements index in the list
	 * @param idx
	 */
	public void setElementVisible(int idx) {
		// Page index from element index. With 5 rows x 2 columns, element 23 is on page 2.
		idx = idx/(maxRows*maxColumns);		
		if (getPageCount() > idx) {
			selectPage(idx);
		}
	}

	/**
	 * Sets the number of maximum columns shown in the panel
	 * @param columns
	 */
	public void setMaxColums(int columns) {
		int currentPage = getSelectedPageCount();
		if ((columns > 0) && (columns != maxColumns)) {
			int currentColumns = maxColumns;
			List<W> currentWidgets = getElements();
			
			for(W element : currentWidgets) {
				element.removeFromParent();
			}
			
			maxColumns = columns;
			
			clear();
			
			int rowCounter = 0;
			int columnCounter = 0;
			int elementCounter = currentWidgets.size();
			Grid currentPanel = null;
			
			for(W element : currentWidgets) {
				if ( (columnCounter == 0 && rowCounter == 0) ) {
					currentPanel = createNewPage(elementCounter);
					
					elementCounter -= (maxColumns*maxRows);
					
					addTab(currentPanel);
				}
				
				currentPanel.setWidget(rowCounter, columnCounter, element);

				rowCounter += 1;
				if (rowCounter == maxRows) {
					rowCounter = 0;
					columnCounter += 1;
					columnCounter %= columns;
				}
				
			}
						
			// Keeps roughly the same position. Going from 1 to 2 columns, page 4 becomes page 2.
			selectPage((int) (((float)currentColumns/(float)columns)*currentPage));
		}
	}
	
	private Grid createNewPage(int minElements) {
		Grid panel = new Grid((minElements < maxRows) ? minElements : maxRows, maxColumns);
		// Integer share of the width, so 3 columns give "33%".
		String columnWidth = (100 / maxColumns) + "%";
		for (int i= 0; i< maxColumns; i++) {
			panel.getColumnFormatter().setWidth(i, columnWidth);
		}
		return panel;
	}
		
}
