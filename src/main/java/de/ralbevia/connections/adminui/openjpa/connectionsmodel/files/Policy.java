/*
 * A read-only mapping of a FILES.POLICY row. Only getters exist, so id, title and maximumSize are
 * set solely by the provider from their columns.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.files;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A size policy that libraries refer to.
 */
@Entity
@Table(name = "POLICY", schema = "FILES")
public class Policy {

    @Id
    @Column(name = "ID", length = 16)
    private String id;

    @Column(name = "TITLE")
    private String title;

    /**
     * A long, so limits beyond the int range fit.
     */
    @Column(name = "MAXIMUM_SIZE")
    private long maximumSize;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getMaximumSize() {
        return maximumSize;
    }
}
