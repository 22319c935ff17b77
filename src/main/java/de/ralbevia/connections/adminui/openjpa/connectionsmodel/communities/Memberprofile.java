package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Maps SNCOMM.MEMBERPROFILE, keyed by MEMBER_UUID. Member, Ref and Tag rows point at this key
 * through their member columns.
 */
@Entity
@Table(schema = "SNCOMM", name="MEMBERPROFILE")
public class Memberprofile implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name="MEMBER_UUID", length=36)
    private String memberUuid;

    @Column(name="DIRECTORY_UUID", length=256)
    private String directoryUuid;

    @Column(name="DISPLAY", length=256)
    private String display;

    @Column(name="EMAIL", length=256)
    private String email;

    @Column(name="LASTLOGIN")
    private java.sql.Timestamp lastlogin;

    @Column(name="LOCALE", length=32)
    private String locale;

    /**
     * STATE is a primitive int, so a new profile holds 0 until it is set.
     */
    @Column(name="STATE")
    private int state;

    /**
     * Memberships of this profile, through Member.memberprofile1 on MEMBER_UUID. This is the
     * inverse side: changing the set alone writes nothing, because Member owns the column.
     */
    @OneToMany(mappedBy = "memberprofile1")
    private Set<Member> members1;

    /**
     * Memberships this profile created, through Member.memberprofile2 on CREATED_BY.
     */
    @OneToMany(mappedBy = "memberprofile2")
    private Set<Member> members2;

    /**
     * Memberships this profile last modified, through Member.memberprofile3 on LASTMOD_BY.
     */
    @OneToMany(mappedBy = "memberprofile3")
    private Set<Member> members3;

    /**
     * Tags through Tag.memberprofile1, which joins on LASTMOD_BY rather than CREATED_BY. The
     * numbering here does not follow the members sets.
     */
    @OneToMany(mappedBy = "memberprofile1")
    private Set<Tag> tags1;

    /**
     * Tags through Tag.memberprofile2, joined on CREATED_BY.
     */
    @OneToMany(mappedBy = "memberprofile2")
    private Set<Tag> tags2;
    
    /**
     * ORG_ID and ISEXTERNAL have getters only, so they are read from the row and never set through
     * this class.
     */
    @Column(name="ORG_ID")
    private String orgId;
    
    @Column(name="ISEXTERNAL")
    private boolean isExternal;

    public Memberprofile() {
        super();
    }

    /**
     * @return the orgId
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * @return the isExternal
     */
    public boolean isExternal() {
        return isExternal;
    }

    /**
     * @return the memberUuid
     */
    public String getMemberUuid() {
        return memberUuid;
    }

    /**
     * @param memberUuid the memberUuid to set
     */
    public void setMemberUuid(String memberUuid) {
        this.memberUuid = memberUuid;
    }

    /**
     * @return the directoryUuid
     */
    public String getDirectoryUuid() {
        return directoryUuid;
    }

    /**
     * @param directoryUuid the directoryUuid to set
     */
    public void setDirectoryUuid(String directoryUuid) {
        this.directoryUuid = directoryUuid;
    }

    /**
     * @return the display
     */
    public String getDisplay() {
        return display;
    }

    /**
     * @param display the display to set
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the lastlogin
     */
    public java.sql.Timestamp getLastlogin() {
        return lastlogin;
    }

    /**
     * @param lastlogin the lastlogin to set
     */
    public void setLastlogin(java.sql.Timestamp lastlogin) {
        this.lastlogin = lastlogin;
    }

    /**
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return the members1
     */
    public Set<Member> getMembers1() {
        return members1;
    }

    /**
     * @param members1 the members1 to set
     */
    public void setMembers1(Set<Member> members1) {
        this.members1 = members1;
    }

    /**
     * @return the members2
     */
    public Set<Member> getMembers2() {
        return members2;
    }

    /**
     * @param members2 the members2 to set
     */
    public void setMembers2(Set<Member> members2) {
        this.members2 = members2;
    }

    /**
     * @return the members3
     */
    public Set<Member> getMembers3() {
        return members3;
    }

    /**
     * @param members3 the members3 to set
     */
    public void setMembers3(Set<Member> members3) {
        this.members3 = members3;
    }

    /**
     * @return the tags1
     */
    public Set<Tag> getTags1() {
        return tags1;
    }

    /**
     * @param tags1 the tags1 to set
     */
    public void setTags1(Set<Tag> tags1) {
        this.tags1 = tags1;
    }

    /**
     * @return the tags2
     */
    public Set<Tag> getTags2() {
        return tags2;
    }

    /**
     * @param tags2 the tags2 to set
     */
    public void setTags2(Set<Tag> tags2) {
        this.tags2 = tags2;
    }

}
