/*
 * Maps one row of FILES.LIBRARY to an entity that declares no accessors, so its values are reached
 * through the provider and queries. Three many-to-one links reach a Policy and two User rows
 * through foreign-key columns.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A Files library: a user's personal library or a community library (externalContainerId is then
 * the community). Read through JPQL only.
 */
@Entity
@Table(name = "LIBRARY", schema = "FILES")
public class Library {

    @Id
    @Column(name = "ID", length = 16)
    private String id;

    @Column(name = "TITLE")
    private String title;

    /**
     * The escaped quotes make the provider emit a delimited identifier. LABEL here, and TYPE and
     * SIZE below, are then sent as quoted, case-sensitive names.
     */
    @Column(name = "\"LABEL\"")
    private String label;

    @Column(name = "\"TYPE\"")
    private short type;

    @Column(name = "STATE")
    private short state;

    @Column(name = "\"SIZE\"")
    private long size;

    @Column(name = "SHARING_INTENT")
    private byte sharingIntent;

    @Column(name = "THEME_NAME")
    private String themeName;

    @Column(name = "EXTERNAL_CONTAINER_ID")
    private String externalContainerId;

    @Column(name = "EXTERNAL_INSTANCE_ID", nullable = true)
    private String externalInstanceId;

    @Column(name = "CREATE_DATE")
    private Timestamp createDate;

    @Column(name = "LAST_UPDATE")
    private Timestamp lastUpdate;

    /**
     * ManyToOne defaults to eager fetching, so loading a library also loads its policy and both
     * users.
     */
    @ManyToOne
    @JoinColumn(name = "POLICY_ID")
    private Policy policy;

    @ManyToOne
    @JoinColumn(name = "OWNER_USER_ID")
    private User ownerUser;

    @ManyToOne
    @JoinColumn(name = "LAST_UPDATE_USER_ID")
    private User lastUpdateUser;
}
