/*
 * JPA entity for one row of SNCOMM.LC_EXTENSIONS, keyed by EXT_KEY, holding a resource id, an
 * extension type and an optional binary payload. The widgetNames list is the inverse side of the
 * many-to-one in LcWidget. LcWidget's communityWidget field owns that join and matches
 * LC_WIDGET.RESOURCE_ID to EXT_RESOURCE_ID, so the provider fills this list from that mapping and
 * changing it here does not write the join.
 */
package de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(schema = "SNCOMM", name="LC_EXTENSIONS")
public class LcExtension {
    
    @Id
    @Column(name = "EXT_KEY", nullable=false, length=36)
    private String id;
    
    /**
     * The field is named communityUuid but maps EXT_RESOURCE_ID, the column LcWidget joins on,
     * rather than the EXT_KEY primary key.
     */
    @Column(name="EXT_RESOURCE_ID", nullable=false, length=36)
    private String communityUuid;
    
    @OneToMany(mappedBy = "communityWidget")
    private List<LcWidget> widgetNames;
    
    /**
     * The column is nullable, so callers of getWidgetXmlContent must handle a null array.
     */
    @Lob
    @Column(name="EXT_VALUE_EXTENDED", nullable=true)
    private byte[] widgetXmlContent;
    
    /**
     * EXT_ID, up to 64 characters, has a getter but no setter in this class, so code outside the
     * entity can only read it.
     */
    @Column(name="EXT_ID", nullable=false, length=64)
    private String extensionType;

    /**
     * @return the extensionType
     */
    public String getExtensionType() {
        return extensionType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the communityUuid
     */
    public String getCommunityUuid() {
        return communityUuid;
    }

    /**
     * @param communityUuid the communityUuid to set
     */
    public void setCommunityUuid(String communityUuid) {
        this.communityUuid = communityUuid;
    }

    /**
     * @return the widgetXmlContent
     */
    public byte[] getWidgetXmlContent() {
        return widgetXmlContent;
    }

    /**
     * @param widgetXmlContent the widgetXmlContent to set
     */
    public void setWidgetXmlContent(byte[] widgetXmlContent) {
        this.widgetXmlContent = widgetXmlContent;
    }

	public List<LcWidget> getWidgetNames() {
		return widgetNames;
	}

	public void setWidgetNames(List<LcWidget> widgetNames) {
		this.widgetNames = widgetNames;
	}

    

}
