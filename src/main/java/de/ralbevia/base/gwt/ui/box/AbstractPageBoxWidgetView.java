/*
 * Page view that uses the subclass content directly as the base panel, without a shadow wrapper,
 * and toggles its visibility.
 */
package de.ralbevia.base.gwt.ui.box;

public abstract class AbstractPageBoxWidgetView extends AbstractBoxWidgetView
        implements
        PageBoxWidgetView {

    @Override
    public void setVisible(boolean visible) {
        this.basePanel.setVisible(visible);
    }

    @Override
    public void init() {
        this.basePanel = initContent();
        this.basePanel.addStyleName("pagePanel");
    }
}
