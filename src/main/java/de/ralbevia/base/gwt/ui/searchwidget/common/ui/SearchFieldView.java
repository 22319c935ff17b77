/*
 * Builds the search widgets: a SuggestBox fed by an autocomplete oracle and a localized push
 * button, which bindTo adds to a container. The box uses a default text as a placeholder: focus
 * clears it, blur on an empty box restores it, and isBoxEmpty treats it like no input. Presenters
 * reach the box through three getters that all return the same SuggestBox under different
 * interfaces.
 */
package de.ralbevia.base.gwt.ui.searchwidget.common.ui;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasKeyPressHandlers;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.inject.Inject;

import de.ralbevia.base.gwt.command.client.dataservice.autocomplete.AutoCompleteSuggestOracle;
import de.ralbevia.base.gwt.ui.images.Images;
import de.ralbevia.base.gwt.ui.widgets.LocalizablePushPutton;

public class SearchFieldView {
    private final SuggestBox searchBox;
    private final de.ralbevia.base.gwt.ui.widgets.LocalizablePushPutton searchButton;
    private final Messages messages;

    @Inject
    public SearchFieldView(Images images, final Messages messages,
            AutoCompleteSuggestOracle oracle)
    {
        this.messages = messages;
        searchBox = new SuggestBox(oracle);
        oracle.setTextElement(searchBox);
        // With auto-select off, no suggestion is highlighted when the list opens, so Enter without
        // a choice does not take the first suggestion.
        searchBox.setAutoSelectEnabled(false);
        searchBox.getTextBox().addFocusHandler(new FocusHandler()
        {
            public void onFocus(FocusEvent event)
            {
                // Only the exact default text is cleared, so a typed query that equals it is wiped
                // on focus as well.
                if (searchBox.getText().equals(messages.searchBoxDefaultText()))
                {
                    searchBox.setText("");
                }
            }
        });
        searchBox.getTextBox().addBlurHandler(new BlurHandler()
        {
            public void onBlur(BlurEvent event)
            {
                if (searchBox.getText().equals(""))
                {
                    showDefaultQuery();
                }
            }
        });
        searchButton = new LocalizablePushPutton();
        searchButton.getText().setText(messages.search());
    }

    public void bindTo(HasWidgets hasWidgets)
    {
        hasWidgets.add(this.searchBox);
        hasWidgets.add(this.searchButton);
    }
    
    public SuggestBox getSearchBox()
    {
        return searchBox;
    }
    
    public HasKeyPressHandlers getSearchKeyTarget()
    {
        return searchBox;
    }
    
    public HasSelectionHandlers<SuggestOracle.Suggestion> getSuggestionTarget() {
        return searchBox;
    }
    
    public HasClickHandlers getSearchButton()
    {
        return searchButton;
    }

    public void showDefaultQuery()
    {
        this.searchBox.setText(messages.searchBoxDefaultText());
    }

    public boolean isBoxEmpty()
    {
        String s = searchBox.getText();
        // The text is not trimmed, so a box holding only a space counts as not empty.
        if (s.equals("") || s.equals(messages.searchBoxDefaultText()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
