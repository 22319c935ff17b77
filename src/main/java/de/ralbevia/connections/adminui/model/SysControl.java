/*
 * Deprecated entity for the SYSCONTROL table that holds system-wide settings: a data string, mail
 * server, support and sender addresses, an auth requirement string, and two ports plus a URL
 * labelled dmgr. Only the key getter is annotated, and that selects property access. Every other
 * get/set pair is then persisted under a default column name taken from its property name.
 */
package de.ralbevia.connections.adminui.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Deprecated
@Entity
@Table( name = "SYSCONTROL" )
public class SysControl {

    /**
     * Plain backing fields. No mapping goes here because the getters define the persisted
     * properties.
     */
    private Long uid;
    private String sysdata;
    private String mailServer;
    private String catSupportEmail;
    private String senderEmail;
    private String authReq;
    
    /**
     * Primitive ints, so an unset port is stored as 0, not null.
     */
    private int dmgrSoapPort;
    private int dmgrBootstrapPort;
    private String dmgrUrl;
    
    /**
     * This annotation sets property access for the whole entity. Any new getter/setter pair
     * therefore becomes a column unless it is marked transient.
     */
    @Id
    @GeneratedValue
    @Column(name="SYS_UID")
    public Long getUid() {
        return uid;
    }
    
    public void setUid(Long uid) {
        this.uid = uid;
    }
    
    public String getSysdata() {
        return sysdata;
    }
    
    public void setSysdata(String sysdata) {
        this.sysdata = sysdata;
    }

    public String getMailServer()
    {
        return mailServer;
    }

    public void setMailServer(String mailServer)
    {
        this.mailServer = mailServer;
    }

    public String getCatSupportEmail()
    {
        return catSupportEmail;
    }

    public void setCatSupportEmail(String catSupportEmail)
    {
        this.catSupportEmail = catSupportEmail;
    }

    public String getSenderEmail()
    {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail)
    {
        this.senderEmail = senderEmail;
    }

    /**
     * Kept as a String, not a boolean, so its allowed values are not checked here.
     */
    public String getAuthReq()
    {
        return authReq;
    }

    public void setAuthReq(String authReq)
    {
        this.authReq = authReq;
    }

    public int getDmgrSoapPort()
    {
        return dmgrSoapPort;
    }

    public void setDmgrSoapPort(int dmgrSoapPort)
    {
        this.dmgrSoapPort = dmgrSoapPort;
    }

    public int getDmgrBootstrapPort()
    {
        return dmgrBootstrapPort;
    }

    public void setDmgrBootstrapPort(int dmgrBootstrapPort)
    {
        this.dmgrBootstrapPort = dmgrBootstrapPort;
    }

    /**
     * The URL is stored as plain text, with no length given, so the provider's default applies.
     */
    public String getDmgrUrl()
    {
        return dmgrUrl;
    }

    public void setDmgrUrl(String dmgrUrl)
    {
        this.dmgrUrl = dmgrUrl;
    }
    
}
