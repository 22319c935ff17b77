package de.ralbevia.base.gwt.ui.presenter.impl.pages;

import de.ralbevia.base.gwt.ui.common.AbstractPresenter;
import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.page.PagePresenter;
import de.ralbevia.base.gwt.ui.page.PageView;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;

/**
 * This PagePresenter implementation holds the {@link PageProperties}
 * and the {@link EventBus} that were given at construction time of
 * this {@link AbstractPresenter}.
 * 
 * @param <T> type of associated view
 */

public abstract class AbstractPageProperiesPresenter <T extends PageView>
    extends AbstractPresenter<T>
    implements PagePresenter
{
    /**
     * Both references are final and set once in the constructor. getPageProperties() hands out
     * this same instance, so changes made through it affect what this presenter holds.
     */
    protected final PageProperties pageProperties;
    protected final EventBus eventBus;

    /**
     * Neither argument is checked for null, so a null is stored as given.
     */
    public AbstractPageProperiesPresenter (T display,
            PageProperties pageProperties,
            EventBus eventBus)
    {
        super(display);
        this.pageProperties = pageProperties;
        this.eventBus = eventBus;
    }

    public PageProperties getPageProperties() {
        return pageProperties;
    }
}
