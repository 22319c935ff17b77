/*
 * Maps one row of HOMEPAGE.WIDGET, keyed by WIDGET_ID, with a title and a byte gadget flag. Plain
 * getters and setters copy values with no checks.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the WIDGET database table.
 * 
 */
@Entity
@Table( name = "WIDGET", schema = "HOMEPAGE" )
public class Widget
{

    /**
     * The Java field is named id while the column is WIDGET_ID. Queries written in JPQL must use
     * id.
     */
    @Id
    @Column( name = "WIDGET_ID" )
    private String id;

    @Column( name = "WIDGET_TITLE" )
    private String widgetTitle;

    /**
     * A primitive byte defaults to 0 on new instances. No values are enforced here.
     */
    @Column( name = "IS_GADGET" )
    private byte isGadget;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setWidgetTitle(String widgetTitle)
    {
        this.widgetTitle = widgetTitle;
    }

    public String getWidgetTitle()
    {
        return widgetTitle;
    }

    /**
     * Stores the byte as given, so any value in -128 to 127 is accepted.
     */
    public void setIsGadget(byte isGadget)
    {
        this.isGadget = isGadget;
    }

    public byte getIsGadget()
    {
        return isGadget;
    }

}
