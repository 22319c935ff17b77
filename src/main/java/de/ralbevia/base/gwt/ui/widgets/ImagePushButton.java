package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;

/**
 * Simple widget that has some padding around the image and/or label in the
 * button.
 * 
 */
public class ImagePushButton extends HorizontalPanel implements HasClickHandlers
{
    private com.google.gwt.user.client.ui.PushButton image;
    private com.google.gwt.user.client.ui.PushButton text;

    /**
     * Both parts are optional, and a null image or text leaves that button out. With both null,
     * the panel stays empty.
     */
    public ImagePushButton(Image image, String text)
    {
        if (image != null)
        {
            this.image = new com.google.gwt.user.client.ui.PushButton(image);
            add(this.image);
        }
        if (text != null)
        {
            this.text = new com.google.gwt.user.client.ui.PushButton(text);
            add(this.text);
        }

        init();
    }

    /**
     * Use this constructor, if you want to use a spriteimage
     * 
     * @param imageStyle
     *            stylenames of the image-parts
     * @param text
     */
    public ImagePushButton(String imageStyle, String text)
    {
        // Sprite variant: the image button has no content of its own and gets its picture from the
        // given style name.
        if (imageStyle != null)
        {
            image = new com.google.gwt.user.client.ui.PushButton();
            image.addStyleName(imageStyle);
            add(image);
        }
        if (text != null)
        {
            this.text = new com.google.gwt.user.client.ui.PushButton(text);
            add(this.text);
        }

        init();
    }

    private void init()
    {
        addStyleName("imagePushButton");
        if (image != null)
        {
            image.addStyleName("imagePushButtonImage");
            setCellVerticalAlignment(image, HasVerticalAlignment.ALIGN_MIDDLE);
        }
        if (text != null)
        {
            // setStyleName replaces the text button's existing style names. The image button only
            // gets style names added.
            text.setStyleName("imagePushButtonText");
            text.addStyleName("hoverable");
            setCellVerticalAlignment(text, HasVerticalAlignment.ALIGN_MIDDLE);
        }
    }

    /**
     * Enables or disables both the image and the text button.
     */
    public void setEnabled(boolean enabled)
    {
        if (image != null)
        {
            image.setEnabled(enabled);
        }
        if (text != null)
        {
            text.setEnabled(enabled);
        }
    }

    // adds the handler to image and text, but returns only the registration
    // of the text button if both exist
    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
        // Returns null when neither button exists. When both exist, removing the returned
        // registration detaches the handler from the text button only.
        HandlerRegistration ret = null;
        if (image != null)
        {
            ret = image.addClickHandler(handler);
        }
        if (text != null)
        {
            ret = text.addClickHandler(handler);
        }
        return ret;
    }

    /**
     * Returns null when the button was built without text.
     */
    public com.google.gwt.user.client.ui.PushButton getText()
    {
        return text;
    }
}
