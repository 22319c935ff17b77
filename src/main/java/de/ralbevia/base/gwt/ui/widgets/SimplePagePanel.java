/*
 * Extends PagePanel with left and right arrow buttons and one icon per tab. addTab puts a
 * SimplePanel icon into tabBar and tabIcons and adds the page to contentPanel, keeping these
 * index-aligned. selectPage turns the previously shown tab's icon back into a button and gives the
 * selected tab a plain hover image. It also shows each arrow or its inactive image depending on
 * whether a further page exists in that direction. The tab strip becomes visible once a second tab
 * is added.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.ralbevia.base.gwt.ui.images.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * PagePanel with x and arrows to switch the tab
 *
 */
public class SimplePagePanel<C extends Widget> extends PagePanel<C> {

	/**
	 * Holds one icon per tab, in the same order as tabBar and contentPanel. removeWidget and clear
	 * keep this list in step with them.
	 */
	private final List<SimplePanel> tabIcons = new ArrayList<SimplePanel>();
	private final Images images;
	private final PushButton leftButton;
	private final PushButton rightButton;
	/**
	 * These plain images stand in for an arrow that cannot move any further. They start hidden,
	 * and selectPage shows each one only while its arrow is hidden.
	 */
	private final Image leftButtonDeactivated;
	private final Image rightButtonDeactivated;
	
	public SimplePagePanel(Images images) {
		super();
		
		this.images = images;
		
		leftButton = new PushButton(
				images.pagingLeft().createImage(),
				images.pagingLeftOver().createImage());
		leftButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Moves one page back and does nothing on the first page. The right arrow mirrors
				// this on the last page.
				int current = contentPanel.getVisibleWidget();
				if (current > 0) {
					selectPage(current-1);
				}
			}
		});
		
		rightButton = new PushButton(
				images.pagingRight().createImage(),
				images.pagingRightOver().createImage());
		rightButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int current = contentPanel.getVisibleWidget();
				if (current < contentPanel.getWidgetCount() -1 ) {
					selectPage(current+1);
				}
			}
		});
		leftButtonDeactivated = images.pagingLeft().createImage();
		rightButtonDeactivated = images.pagingRight().createImage();
		leftButtonDeactivated.setVisible(false);
		rightButtonDeactivated.setVisible(false);
		
		getLeftNavigationPanel().add(leftButton);
		getLeftNavigationPanel().add(leftButtonDeactivated);
		getRightNavigationPanel().add(rightButton);
		getRightNavigationPanel().add(rightButtonDeactivated);
}

	/**
	 * The tab text is dropped, so tabs show only their icon.
	 */
	@Override
	public void addTab(String tabText, C content) {
		addTab(content);
	}
	
	public void addTab(C widget) {
		SimplePanel icon = new SimplePanel();
		icon.setWidget(new PushButton(
									images.pagingX().createImage(),
									images.pagingXOver().createImage()));
		
			tabBar.addTab(icon);
			tabIcons.add(icon);
			contentPanel.add(widget);

		// A single page leaves the tab strip as it was, and from the second page on the strip is
		// shown.
		if (tabBar.getTabCount() > 1) {
			tabPanel.setVisible(true);
		}
	}
	
	@Override
	public void selectPage(int index) {
		int current = contentPanel.getVisibleWidget();
		// Out-of-range indices are ignored. The page already shown only gets its arrows set
		// again, as pages may have been added or removed since.
		if ((index >= 0) && (index < tabBar.getTabCount())) {
			// Skipped when current is negative, because there is then no previous icon to restore.
			if (current >= 0) {
				tabIcons.get(current).setWidget(new PushButton(
														images.pagingX().createImage(),
														images.pagingXOver().createImage()));
			}
			
			leftButton.setVisible(index > 0);
			leftButtonDeactivated.setVisible(!leftButton.isVisible());
			// Example: with 3 pages and index 2, the left arrow shows and the right arrow hides,
			// so its inactive image appears.
			rightButton.setVisible(index < contentPanel.getWidgetCount()-1);
			rightButtonDeactivated.setVisible(!rightButton.isVisible());
			// The selected tab gets a bare image instead of a button.
			tabIcons.get(index).setWidget(images.pagingXOver().createImage());
			
			super.selectPage(index);
		}
	}

	@Override
	public void clear() {
		super.clear();
		
		tabIcons.clear();
	}

	@Override
	public void removeWidget(int index) {
		// The icon goes together with its tab so the indices stay aligned.
		if (getPageCount() > index) {
			tabIcons.remove(index);
		}
		super.removeWidget(index);
	}
	
	/**
	 * Clicks anywhere inside the panel's element reach this handler, including clicks on tabs and
	 * arrows.
	 */
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		return addDomHandler(handler, ClickEvent.getType());
	}
	
}
