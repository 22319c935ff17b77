/*
 * Tabbed container whose TabBar sits below a DeckPanel of content widgets, with a free navigation
 * panel on each side of the tabs. addTab and removeWidget add and remove a tab and a content
 * widget together, keeping tab i paired with widget i; selecting a tab shows the widget at the
 * same index. The tab row stays hidden while there are fewer than two pages. Selection handlers
 * added from outside are registered on the tab bar itself.
 */
package de.ralbevia.base.gwt.ui.widgets;

import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class PagePanel<C extends Widget> extends Composite implements
        HasSelectionHandlers<Integer>
{
    protected final TabBar tabBar;
    protected final DeckPanel contentPanel;
    private final Panel leftNavigationPanel;
    private final Panel rightNavigationPanel;
    protected final HorizontalPanel tabPanel;

    public PagePanel()
    {
        final VerticalPanel basePanel = new VerticalPanel();
        basePanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        initWidget(basePanel);
        contentPanel = new DeckPanel();
        basePanel.add(contentPanel);
        tabPanel = new HorizontalPanel();
        basePanel.add(this.tabPanel);

        this.leftNavigationPanel = new HorizontalPanel();
        tabPanel.add(this.leftNavigationPanel);
        tabBar = new TabBar();
        tabPanel.add(tabBar);
        this.rightNavigationPanel = new HorizontalPanel();
        tabPanel.add(this.rightNavigationPanel);

        tabBar.addSelectionHandler(new SelectionHandler<Integer>()
        {
            public void onSelection(SelectionEvent<Integer> event)
            {
                // selectTab inside selectPage fires this handler again, but by then the deck
                // already shows that index, so the guard in selectPage stops the loop.
                selectPage(event.getSelectedItem());
            }

        });
        tabBar.addStyleName("pagePanel-tabBar");
        // Hidden until a second tab is added.
        tabPanel.setVisible(false);
    }

    @Override
    public HandlerRegistration addSelectionHandler(
            SelectionHandler<Integer> handler)
    {
        return this.tabBar.addSelectionHandler(handler);
    }

    public void addTab(String tabText, C content)
    {
        tabBar.addTab(tabText);
        contentPanel.add(content);
        // Example: the first addTab leaves the row hidden, and the second makes the count 2 and
        // shows it. Adding a page does not select it; the deck shows nothing until selectPage is
        // called.
        if (this.tabBar.getTabCount() > 1)
        {
            tabPanel.setVisible(true);
        }
    }

    public void selectPage(int index)
    {
        // Out-of-range indexes, including -1, are ignored, as is the index that is already shown.
        if (index >= 0 && index < contentPanel.getWidgetCount()
                && contentPanel.getVisibleWidget() != index)
        {
            contentPanel.showWidget(index);
            tabBar.selectTab(index);
        }
    }

    public void clear()
    {
        // Removes tabs from the last index down, so each index stays valid as the count shrinks.
        for (int i = tabBar.getTabCount() - 1; i >= 0; i--)
        {
            tabBar.removeTab(i);
        }
        contentPanel.clear();
        this.tabPanel.setVisible(false);
    }

    public Panel getLeftNavigationPanel()
    {
        return this.leftNavigationPanel;
    }

    public Panel getRightNavigationPanel()
    {
        return this.rightNavigationPanel;
    }

    public C getWidget(int index)
    {
        return getContent(index);
    }

    public void removeWidget(int index)
    {
        // Indexes at or past the page count are ignored. The row is hidden again once fewer than
        // two pages remain, for example when going from 2 pages to 1.
        if (getPageCount() > index)
        {
            tabBar.removeTab(index);
            contentPanel.remove(index);
            if (getPageCount() < 2)
            {
                tabPanel.setVisible(false);
            }
        }
    }

    public C getSelectedPageWidget()
    {
        return getContent(tabBar.getSelectedTab());
    }

    /**
     * Returns the selected tab index, not a count; this is -1 when no tab is selected.
     */
    public int getSelectedPageCount()
    {
        return this.tabBar.getSelectedTab();
    }

    public int getPageCount()
    {
        return this.tabBar.getTabCount();
    }

    @SuppressWarnings ("unchecked")
    private C getContent(int index)
    {
        // The cast is unchecked; it holds as long as only addTab puts widgets into the deck.
        return (C)this.contentPanel.getWidget(index);
    }
}
