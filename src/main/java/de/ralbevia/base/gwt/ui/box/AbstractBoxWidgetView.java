/*
 * Base view that wraps the widget from initContent in a shadowed, styled box panel and adds that
 * panel to a container. init must run before bindTo or setBusy, since both use the panel it
 * creates. The injected configuration provider must be set before getDefaultRowWidth is first
 * called.
 */
package de.ralbevia.base.gwt.ui.box;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.ralbevia.base.gwt.ui.configuration.ConfigurationProvider;
import de.ralbevia.base.gwt.ui.widgets.ShadowedPanel;

public abstract class AbstractBoxWidgetView implements BoxWidgetView {

    protected Widget basePanel;

    /**
     * -1 means the width has not been read yet; the first call to getDefaultRowWidth replaces it.
     */
    private int defaultRowWidth = -1;

    protected ConfigurationProvider configurationProvider;

    @Override
    public void bindTo(final HasWidgets widgets) {
        widgets.add(basePanel);
    }

    protected abstract Widget initContent();

    /**
     * Returning null makes AbstractCustomizableBoxWidgetView.init hide its edit button and build
     * no editor panel.
     */
    protected Widget initEditorContent() {
        return null;
    }

    @Override
    public void init() {
        final Widget content = initContent();
        content.addStyleName("boxWidget-InnerPanel");
        content.addStyleName("boxWidget-gradientPanel");
        basePanel = new ShadowedPanel(content);
        basePanel.addStyleName("boxWidget");
    }

    @Override
    public void setBusy(final boolean busy) {
        if (busy)
            basePanel.addStyleName("widgetcontent-busy");
        else
            basePanel.removeStyleName("widgetcontent-busy");
    }

    @Inject
    public void setConfigurationProvider(@Named("common") final ConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }

    public void resized() {
        // do nothing by default
    }

    protected int getDefaultRowWidth() {
        // Reads the property once and caches the result. A missing or non-numeric value makes
        // parseInt throw, so "320" gives 320 while "abc" falls back to 280.
        if (defaultRowWidth == -1) {
            String propertyValue = configurationProvider.getProperty("twoSlotsLayoutWidth");
            try {
                defaultRowWidth = Integer.parseInt(propertyValue);
            } catch (NumberFormatException e) {
                defaultRowWidth = 280;
            }
        }
        return defaultRowWidth;
    }

    protected Widget getBasePanel() {
        return this.basePanel;
    }
}
