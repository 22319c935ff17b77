/*
 * Maps one row of HOMEPAGE.LOGINNAME, whose primary key is the pair of person id and login name,
 * so one person id may appear with several login names.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The persistent class for the LOGINNAME database table.
 * 
 */
@IdClass( LoginnamePK.class )
@Entity
@Table( schema = "HOMEPAGE", name = "LOGINNAME" )
public class Loginname implements Serializable
{
    private static final long serialVersionUID = -7190384150841741106L;

    @Id
    @Column( name = "PERSON_ID", length = 36 )
    private String personId;

    @Id
    @Column( name = "LOGINNAME", length = 256 )
    private String loginname;

    /**
     * JPA uses this no-argument constructor to build instances when it loads rows.
     */
    public Loginname()
    {
    }

    public String getPersonId()
    {
        return this.personId;
    }

    public void setPersonId(String personId)
    {
        this.personId = personId;
    }

    public String getLoginname()
    {
        return this.loginname;
    }

    public void setLoginname(String loginname)
    {
        this.loginname = loginname;
    }

}
