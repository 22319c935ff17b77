/*
 * Two-column page layout that holds BoxWidgetViews in a left and a right slot. bindTo must run
 * before setVisible or addWidgetToSlot, since it creates the panels they use, and it attaches a
 * hidden base panel to the given container. Widgets added to either slot are remembered so resized
 * can pass the resize on to each of them.
 */
package de.ralbevia.base.gwt.ui.page;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import de.ralbevia.base.gwt.ui.box.BoxWidgetView;

import java.util.ArrayList;
import java.util.List;

public abstract class BoxWidgetPageView implements PageView {

	public enum SlotId {
		LEFT_SLOT,

		RIGHT_SLOT;

	}

	protected FlowPanel leftPageElementPanel;
	private FlowPanel basePanel;
	private VerticalPanel leftSlotPanel;
	private VerticalPanel rightSlotPanel;
	/**
	 * Every widget bound to a slot, in insertion order; resized walks this list.
	 */
	private List<BoxWidgetView> childs = new ArrayList<BoxWidgetView>();

	public void setVisible(final boolean visible) {
		basePanel.setVisible(visible);
	}

	@Override
	public void bindTo(final HasWidgets hasWidgets) {
		basePanel = new FlowPanel();
		// Starts hidden; callers show the page with setVisible(true) once it is filled.
		basePanel.setVisible(false);
		basePanel.addStyleName("boxWidgetPage");
		basePanel.addStyleName("clearfix");

		leftPageElementPanel = new FlowPanel();
		basePanel.add(leftPageElementPanel);
		leftPageElementPanel.addStyleName("leftColumn");
		leftPageElementPanel.addStyleName("pageElement");

		// Runs after the left column exists but before the left slot panel is added, so anything
		// the subclass adds to leftPageElementPanel sits above the slot widgets.
		initPage();

		leftSlotPanel = new VerticalPanel();
		leftSlotPanel.addStyleName("pageElementPanel");
		leftPageElementPanel.add(leftSlotPanel);

		final SimplePanel rightPageElementPanel = new SimplePanel();
		basePanel.add(rightPageElementPanel);
		rightPageElementPanel.addStyleName("rightColumn");
		rightPageElementPanel.addStyleName("pageElement");
		rightSlotPanel = new VerticalPanel();

		rightPageElementPanel.setWidget(rightSlotPanel);
		rightSlotPanel.addStyleName("pageElementPanel");

		hasWidgets.add(basePanel);
	}

	public void addWidgetToSlot(final BoxWidgetView widget,
			final int poistion, final SlotId slotId) {
		// A null slotId throws here, since switching on a null enum fails.
		switch (slotId) {
		case LEFT_SLOT:
			widget.bindTo(leftSlotPanel);
			childs.add(widget);
			break;
		case RIGHT_SLOT:
			widget.bindTo(rightSlotPanel);
			childs.add(widget);
			break;

		default:
			// no slot
		}
	}

	protected abstract void initPage();

	@Override
	public void resized() {
		for (final BoxWidgetView view : childs) {
			view.resized();
		}

	}

}
