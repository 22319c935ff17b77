/*
 * Collapsible box view with a header above a disclosure panel. The header holds a toggle button, a
 * title and an edit button. The panel holds an optional editor, an empty-text label and the
 * subclass content. A presenter reads the buttons through the getters and drives the open states
 * through setCollapsed and setEditorCollapsed. The images and messages must be injected before
 * init, which creates every widget the other methods use. The editor panel exists only when
 * initEditorContent returns a widget.
 */
package de.ralbevia.base.gwt.ui.box;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.inject.Inject;

import de.ralbevia.base.gwt.ui.images.Images;
import de.ralbevia.base.gwt.ui.widgets.ImagePushButton;
import de.ralbevia.base.gwt.ui.widgets.ShadowedPanel;

public abstract class AbstractCustomizableBoxWidgetView extends AbstractBoxWidgetView
        implements
        CustomizableBoxWidgetView {

    private Messages messages;

    private DisclosurePanel contentPanel;

    private DisclosurePanel editorContentPanel;

    /**
     * Its down state mirrors the open state of contentPanel; setCollapsed updates both together.
     */
    private ToggleButton collapesButton;

    private ImagePushButton collapseEditorButton;

    private HTML titleLabel;

    private Label emptyLabel;

    @Inject
    private Images images;

    @Override
    public HasClickHandlers getCollapseButton() {
        return collapesButton;
    }

    @Override
    public HasClickHandlers getEditorCollapseButton() {
        return collapseEditorButton;
    }

    @Override
    public HasText getTitleText() {
        return this.titleLabel;
    }

    /**
     * The same HTML widget serves as both the title text and the drag handle.
     */
    public Widget getDragHandle() {
        return this.titleLabel;
    }

    public boolean isCollapsed() {
        return contentPanel.isOpen();
    }

    /**
     * Updates both the panel and the toggle so they stay in step. For example, setCollapsed(true)
     * closes the panel and releases the button.
     */
    public void setCollapsed(boolean collapsed) {
        contentPanel.setOpen(!collapsed);
        collapesButton.setDown(!collapsed);
    }

    /**
     * Builds the whole widget tree. collapsed=true starts with the content closed and the toggle
     * up. Unlike the base init, it puts the shadow around its own container and calls initContent
     * itself.
     */
    public void init(boolean collapsed) {

        final FlowPanel container = new FlowPanel();
        basePanel = new ShadowedPanel(container);
        container.addStyleName("boxWidget-InnerPanel");
        basePanel.addStyleName("boxWidget");

        final HorizontalPanel headerPanel = new HorizontalPanel();
        container.add(headerPanel);
        headerPanel.addStyleName("boxWidgetHeader");

        collapesButton = new ToggleButton();
        collapesButton.setPixelSize(20, 20);
        collapesButton.addStyleName("hoverable");
        headerPanel.add(collapesButton);
        headerPanel.setCellWidth(collapesButton, "20px");
        collapesButton.setDown(!collapsed);

        titleLabel = new HTML();
        titleLabel.addStyleName("title");
        headerPanel.add(titleLabel);
        headerPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        // Uses the injected images and messages, so both must be set before init runs.
        collapseEditorButton = new ImagePushButton(images.widgetEditorEdit().createImage(), messages
                .boxwidgetEdit());
        collapseEditorButton.addStyleName("imagePushButtonAlignRight");
        headerPanel.add(collapseEditorButton);

        contentPanel = new DisclosurePanel();
        container.add(contentPanel);
        contentPanel.addStyleName("boxWidget-gradientPanel");
        contentPanel.setWidth("100%");
        contentPanel.setOpen(!collapsed);
        contentPanel.setAnimationEnabled(true);

        final VerticalPanel wrapperPanel = new VerticalPanel();
        wrapperPanel.setWidth("100%");
        contentPanel.add(wrapperPanel);

        // Editor content, when present, goes first in the wrapper and starts closed. A null result
        // hides the edit button and leaves editorContentPanel null.
        Widget editorContent = initEditorContent();
        collapseEditorButton.setVisible(editorContent != null);
        if (editorContent != null) {
            editorContentPanel = new DisclosurePanel();
            editorContentPanel.setWidth("100%");
            editorContentPanel.setOpen(false);
            editorContentPanel.setAnimationEnabled(true);
            editorContentPanel.add(editorContent);
            wrapperPanel.add(editorContentPanel);
            editorContent.addStyleName("boxWidget-EditorContent");
        }

        // The empty label sits between the editor and the content and stays hidden until
        // showEmptyText(true) is called.
        emptyLabel = new Label();
        emptyLabel.setVisible(false);
        emptyLabel.addStyleName("widget-emptylabel");
        wrapperPanel.add(emptyLabel);

        final Widget content = initContent();
        wrapperPanel.add(content);
        content.addStyleName("boxWidget-Content");

    }

    /**
     * Reads editorContentPanel directly, so it relies on init having created the editor panel.
     */
    public boolean isEditorCollapsed() {
        return !editorContentPanel.isOpen();
    }

    public void setEditorCollapsed(boolean collapsed) {
        editorContentPanel.setOpen(!collapsed);
    }

    /**
     * The edit button is shown only when editable is true and an editor panel exists. Turning
     * editing off also closes any open editor.
     */
    public void setEditable(boolean editable) {
        collapseEditorButton.setVisible(editable && editorContentPanel != null);
        // the editor panel only exists when the subclass provides editor content
        if (!editable && editorContentPanel != null) {
            editorContentPanel.setOpen(false);
        }
    }

    /**
     * The no-argument init builds the box expanded.
     */
    @Override
    public void init() {
        init(false);
    }

    @Inject
    public void setMessages(Messages messages) {
        this.messages = messages;
    }

    public HasText getEmptyText() {
        return emptyLabel;
    }

    public void showEmptyText(boolean show) {
        emptyLabel.setVisible(show);
    }
}
