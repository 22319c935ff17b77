/*
 * GWT ImageBundle of paging arrows and widget editor buttons; GWT generates the implementation, so
 * instances are obtained through GWT.create and the listed GIFs are combined into one image at
 * compile time. Each paging image has a hover variant with a matching method.
 */
package de.ralbevia.base.gwt.ui.images;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.ImageBundle;

public interface Images extends ImageBundle {

	/**
	 * Paths are classpath resource paths checked at GWT compile time, so moving or renaming a GIF
	 * breaks the build, not the running page.
	 */
	@Resource("de/ralbevia/base/gwt/ui/images/paging/page_left.gif")
	AbstractImagePrototype pagingLeft();

	@Resource("de/ralbevia/base/gwt/ui/images/paging/page_left_over.gif")
	AbstractImagePrototype pagingLeftOver();

	@Resource("de/ralbevia/base/gwt/ui/images/paging/page_right.gif")
	AbstractImagePrototype pagingRight();

	@Resource("de/ralbevia/base/gwt/ui/images/paging/page_right_over.gif")
	AbstractImagePrototype pagingRightOver();

	@Resource("de/ralbevia/base/gwt/ui/images/paging/page_x.gif")
	AbstractImagePrototype pagingX();

	@Resource("de/ralbevia/base/gwt/ui/images/paging/page_x_over_active.gif")
	AbstractImagePrototype pagingXOver();

	@Resource("de/ralbevia/base/gwt/ui/images/widget/cancel.gif")
	AbstractImagePrototype widgetEditorCancel();

	@Resource("de/ralbevia/base/gwt/ui/images/widget/edit.gif")
	AbstractImagePrototype widgetEditorEdit();
	
	@Resource("de/ralbevia/base/gwt/ui/images/widget/close.gif")
	AbstractImagePrototype widgetEditorClose();

	@Resource("de/ralbevia/base/gwt/ui/images/widget/speichern_bg_blau.gif")
	AbstractImagePrototype widgetEditorSave();
}
