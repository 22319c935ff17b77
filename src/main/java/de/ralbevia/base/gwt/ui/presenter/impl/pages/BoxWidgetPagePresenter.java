/*
 * Base presenter for pages whose view is placed into a HasWidgets container. init(HasWidgets)
 * binds the view first, then runs the subclass hook init(), then marks the presenter initialized.
 * refreshState tells the view it was resized only on its first call; later calls do nothing.
 */
package de.ralbevia.base.gwt.ui.presenter.impl.pages;

import com.google.gwt.user.client.ui.HasWidgets;

import de.ralbevia.base.gwt.ui.events.EventBus;
import de.ralbevia.base.gwt.ui.page.BoxWidgetPageView;
import de.ralbevia.base.gwt.ui.page.PagePropertiesPresenter;
import de.ralbevia.base.gwt.ui.widgets.state.api.PageProperties;

public abstract class BoxWidgetPagePresenter <T extends BoxWidgetPageView>
    extends AbstractPageProperiesPresenter<T>
    implements PagePropertiesPresenter
{
    /**
     * Set only after the subclass init() returns, so it stays false if that hook throws.
     */
    private boolean initialized;
    private boolean initializedResize;

    public BoxWidgetPagePresenter (T display,
        PageProperties pageProperties, EventBus eventBus)
    {
        super(display, pageProperties, eventBus);
    }

    public void init(HasWidgets hasWidgets)
    {
        display.bindTo(hasWidgets);
        init();
        initialized = true;
    }
    
    public void refreshState ()
    {
        if (!initializedResize)
        {
            display.resized();
            initializedResize = true;
        }
    }

    /**
     * Override this in specific presenters, called from {@link #init(HasWidgets)}
     * The display is already bound to the view at the time when this is called
     */
    protected abstract void init();
    
    
    public boolean isInitialzed() {
        return initialized;
    }
}
