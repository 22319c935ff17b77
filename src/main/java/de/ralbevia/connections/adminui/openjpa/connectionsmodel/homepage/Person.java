/*
 * Maps a HOMEPAGE PERSON row to an entity holding a person's display name, mail, external id,
 * organization and status columns. Accessors only copy values: the lowercase copies of name and
 * mail are separate columns that no setter derives, and orgId, isExternal and memberType can only
 * be read.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the PERSON database table.
 * 
 */
@Entity
@Table( schema = "HOMEPAGE", name = "PERSON" )
public class Person implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Up to 36 characters; no generator is declared, so setPersonId must run before persisting.
     */
    @Id
    @Column( name = "PERSON_ID", length = 36 )
    private String personId;

    @Column( name = "DISPLAYNAME", length = 256 )
    private String displayname;

    /**
     * Not derived from displayname: setDisplayname leaves it unchanged, so callers must set both
     * to keep them in step.
     */
    @Column( name = "DISPLAYNAME_LOWER", length = 256 )
    private String displaynameLower;

    @Column( name = "EXID", length = 256 )
    private String exid;

    @Column( name = "LAST_UPDATE" )
    private Timestamp lastUpdate;

    /**
     * A byte rather than a boolean, so any value from -128 to 127 is kept as stored and returned
     * unchanged by getCommunityInternalOnly.
     */
    @Column( name = "COMMUNITY_INTERNAL_ONLY" )
    private byte communityInternalOnly;

    @Column( name = "SAND_LAST_UPDATE" )
    private Timestamp sandLastUpdate;

    @Column( name = "SAND_OPT" )
    private short sandOpt;

    @Column( name = "STATE" )
    private short state;

    @Column( name = "USER_MAIL" )
    private String userMail;

    /**
     * Like displaynameLower, a separate column that setUserMail does not update.
     */
    @Column( name = "USER_MAIL_LOWER" )
    private String userMailLower;

    @Column( name = "ORGANIZATION_ID" )
    private String orgId;

    @Column( name = "IS_EXTERNAL" )
    private boolean isExternal;

    /**
     * A boxed Short, so a NULL column stays null; unboxing getMemberType() into a short throws
     * NullPointerException for such rows.
     */
    @Column( name = "MEMBER_TYPE" )
    private Short memberType;

    public Short getMemberType()
    {
        return memberType;
    }

    public String getOrgId()
    {
        return orgId;
    }

    /**
     * The getter is named isExternal and no setter exists, so this flag comes only from the stored
     * row.
     */
    public boolean isExternal()
    {
        return isExternal;
    }

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public Person()
    {
    }

    /* --------------- getter / setter */

    public String getPersonId()
    {
        return this.personId;
    }

    public void setPersonId(String personId)
    {
        this.personId = personId;
    }

    public String getDisplayname()
    {
        return this.displayname;
    }

    public void setDisplayname(String displayname)
    {
        this.displayname = displayname;
    }

    public String getDisplaynameLower()
    {
        return this.displaynameLower;
    }

    public void setDisplaynameLower(String displaynameLower)
    {
        this.displaynameLower = displaynameLower;
    }

    public String getExid()
    {
        return this.exid;
    }

    public void setExid(String exid)
    {
        this.exid = exid;
    }

    public Timestamp getLastUpdate()
    {
        return this.lastUpdate;
    }

    public void setLastUpdate(Timestamp lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public Timestamp getSandLastUpdate()
    {
        return this.sandLastUpdate;
    }

    public void setSandLastUpdate(Timestamp sandLastUpdate)
    {
        this.sandLastUpdate = sandLastUpdate;
    }

    public short getSandOpt()
    {
        return this.sandOpt;
    }

    public void setSandOpt(short sandOpt)
    {
        this.sandOpt = sandOpt;
    }

    public short getState()
    {
        return this.state;
    }

    public void setState(short state)
    {
        this.state = state;
    }

    public String getUserMail()
    {
        return this.userMail;
    }

    public void setUserMail(String userMail)
    {
        this.userMail = userMail;
    }

    public String getUserMailLower()
    {
        return this.userMailLower;
    }

    public void setUserMailLower(String userMailLower)
    {
        this.userMailLower = userMailLower;
    }

    public byte getCommunityInternalOnly()
    {
        return communityInternalOnly;
    }

    public void setCommunityInternalOnly(byte communityInternalOnly)
    {
        this.communityInternalOnly = communityInternalOnly;
    }

}
