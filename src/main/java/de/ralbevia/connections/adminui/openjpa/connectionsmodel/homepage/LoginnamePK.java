/*
 * Composite key made of a person id and a login name, with value equality over both fields so two
 * keys holding the same pair count as the same key. The fields start null and are set through the
 * two-argument constructor or the setters.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import java.io.Serializable;
import java.util.Objects;

/**
 * The primary key class for the LOGINNAME database table.
 * 
 */
public class LoginnamePK implements Serializable
{

    private static final long serialVersionUID = -6595147240099495584L;

    private String personId;

    private String loginname;

    /**
     * Leaves both fields null. Callers must fill them before comparing keys.
     */
    public LoginnamePK()
    {
    }

    public LoginnamePK(String personId, String loginname)
    {
        super();
        this.personId = personId;
        this.loginname = loginname;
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

    public int hashCode()
    {
        // Sums the two field hashes, and a null field adds 0. Swapping the two values between the
        // fields gives the same sum, but equals still tells such keys apart.
        return Objects.hashCode( loginname ) + Objects.hashCode( personId );
    }

    public boolean equals(Object obj)
    {
        if( obj == this )
            return true;
        if( !( obj instanceof LoginnamePK ) )
            return false;
        LoginnamePK pk = (LoginnamePK)obj;
        // A null personId on both sides counts as equal. loginname is compared by calling equals
        // on the other key's value.
        return Objects.equals( pk.personId, personId ) && pk.loginname.equals( loginname );
    }
}
