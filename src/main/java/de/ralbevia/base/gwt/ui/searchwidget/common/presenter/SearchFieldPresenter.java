/*
 * Wires the search box and button of a SearchFieldView to the search page properties that are
 * shared through the event bus. A button click, Enter while no suggestion list is showing, or
 * choosing a suggestion each run search(). search() copies the typed text into the properties as
 * content id, sets the "p" entry to "1", drops "f", fires a PagePropertiesChangedEvent and then
 * empties the box. All handlers are registered in the constructor. Whenever a change event carries
 * properties equal to this presenter's, the box goes back to the view's default text.
 */
package de.ralbevia.base.gwt.ui.searchwidget.common.presenter;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import de.ralbevia.base.gwt.ui.common.AbstractPresenter;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.searchwidget.common.ui.SearchFieldView;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;
import de.ralbevia.base.gwt.ui.widgets.state.api.PagePropertiesChangedEvent;
import de.ralbevia.base.gwt.ui.widgets.state.api.PagePropertiesChangedEventHandler;

public class SearchFieldPresenter extends AbstractPresenter<SearchFieldView>
{
    /**
     * Injected under the name "search". search() changes this object in place and fires it, so
     * listeners receive this same instance.
     */
    private final PageProperties searchPageProperties;
    private final EventBus eventBus;

    @Inject
    public SearchFieldPresenter(final SearchFieldView display, EventBus eventBus,
        @Named ("search") PageProperties searchPageProperties)
    {
        super(display);
        this.eventBus = eventBus;
        this.searchPageProperties = searchPageProperties;
        display.getSearchButton().addClickHandler(new ClickHandler()
        {
            public void onClick (ClickEvent event)
            {
                search();
                // The button has taken the focus, so the box shows the default text again.
                display.showDefaultQuery();
            }
        });
        
        display.getSearchKeyTarget().addKeyPressHandler(new KeyPressHandler()
        {

            public void onKeyPress (KeyPressEvent event)
            {
                // Only Enter is handled. While the suggestion list is showing, Enter does not
                // search here; a chosen suggestion reaches search() through the selection handler
                // below instead.
                switch (event.getCharCode())
                {
                case KeyCodes.KEY_ENTER:
                    if (!(display.getSearchBox().isSuggestionListShowing()))
                    {
                        search();
                    }
                    break;
                }
            }
        });
        
        display.getSuggestionTarget().addSelectionHandler(
                new SelectionHandler<SuggestOracle.Suggestion> ()
                {

            public void onSelection (SelectionEvent<SuggestOracle.Suggestion> event)
            {
                search();
            }
        });
        eventBus.addHandler(PagePropertiesChangedEvent.getType(), new PagePropertiesChangedEventHandler()
        {
            public void onPagePropertiesChanged (PagePropertiesChangedEvent event)
            {
                // Reacts only to events whose properties equal this presenter's, including the
                // event fired by search() itself. The box goes back to the default text, and after
                // its own event search() then empties it for the next query.
                if (searchPageProperties.equals(event.getProperties()))
                {
                    display.showDefaultQuery();
                }
            }
        });

    }

    private void search()
    {
        System.out.println(" suche nach: \"" + display.getSearchBox().getText()
            + "\"");
        // isBoxEmpty also counts the default text as empty, so the placeholder is never sent as a
        // query. Either way the box is cleared afterwards.
        if (!(display.isBoxEmpty()))
        {
            searchPageProperties.setContentId(display.getSearchBox().getText());
            // Each new query resets "p" to "1" and removes "f", so earlier values of these entries
            // are not carried over to it.
            searchPageProperties.getAdditionalPropertiesMap().put("p", "1");
            searchPageProperties.getAdditionalPropertiesMap().remove("f");
            eventBus.fireEvent(new PagePropertiesChangedEvent(searchPageProperties));
        }
        display.getSearchBox().setText("");
    }

    private void showQuery()
    {
        // A null content id is not equal to "" and so takes the first branch.
        if (!("".equals(searchPageProperties.getContentId())))
        {
            display.getSearchBox().setText(searchPageProperties.getContentId());
        }
        else{
            display.showDefaultQuery();
        }
    }
}
