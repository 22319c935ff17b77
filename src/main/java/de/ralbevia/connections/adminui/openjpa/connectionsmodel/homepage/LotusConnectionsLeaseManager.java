/*
 * Read-only mapping of a lease row in the HOMEPAGE schema, keyed by lease name. There are no
 * setters, so the fields hold values only when the persistence provider loads a row.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table( schema = "HOMEPAGE", name = "LOTUSCONNECTIONSLMGR" )
public class LotusConnectionsLeaseManager
{

    @Id
    @Column( name = "LEASENAME" )
    private String leaseName;

    @Column( name = "LEASEOWNER" )
    private String leaseOwner;

    /**
     * A boxed Long lets a NULL expiry come back as null rather than 0.
     */
    @Column( name = "LEASE_EXPIRE_TIME", nullable = true )
    private Long leaseExpireTime;

    public String getLeaseName()
    {
        return leaseName;
    }

    public String getLeaseOwner()
    {
        return leaseOwner;
    }

    public Long getLeaseExpireTime()
    {
        return leaseExpireTime;
    }
}
