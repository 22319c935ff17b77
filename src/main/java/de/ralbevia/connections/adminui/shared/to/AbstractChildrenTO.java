package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.List;

/**
 * ObjectTO, welches die Eigenschaft besitzt untergeordnete Objekte
 * <p>
 * dieses Objekt kann auch ein Blatt des Baumes sein
 * <p>
 * Besitzt dieses Element keine untergeordneten Elemente, dann ist die Eigenschaft 'leaf = true'.
 * Es handelt sich um ein Blatt im Baum
 *
 * @param <T> Klasse, von der dieses ObjectTO untergeordnete Objekte besitzen kann
 */
public abstract class AbstractChildrenTO<T extends AbstractTO> extends AbstractTO {

    private static final long serialVersionUID = 1653403443112152347L;
    private boolean leaf, allChildrenSelected;

    /**
     * A new object starts as a non-leaf with all children counted as selected. Both values stay so
     * until a setter or initializeFromJson changes them.
     */
    public AbstractChildrenTO() {
        this.leaf = false;
        this.allChildrenSelected = true;
    }

    /**
     * Gibt zurück, ob dieses Element untergeordnete Elemente besitzt
     *
     * @return {@link TRUE} wenn keine untergeordneten Elemente existieren, ansonsten {@link FALSE}
     */
    public boolean isLeaf() {
        // The leaf flag is stored, not derived from getChildren, so leaf can be true while the
        // child list is non-empty.
        return this.leaf;
    }

    /**
     * Setzt eine Variable, ob dieses Element untergeordnete Elemente besitzt
     * <p>
     * Wenn False, dann kann dieses Objekt weitere untergeordnete Objekte besitzen.
     * Ist die Variable gleich {@link TRUE}, so handelt es sich um ein Blatt im Baum
     *
     * @param isLeaf TRUE-Wert (besitzt keine untergeordneten Elemente)
     */
    public void setLeaf(boolean isLeaf) {
        this.leaf = isLeaf;
    }

    /**
     * Gibt zurück, ob ALLE untergeordneten Elemente ausgewählt wurden
     *
     * @return {@link TRUE} wenn alle ausgewählt wurden, ansonsten {@link FALSE}
     */
    public boolean isallChildrenSelected() {
        return this.allChildrenSelected;
    }

    /**
     * Setzt alle untergeordneten Elemente dieses Elements
     *
     * @param children Liste der Kinderelemente mit Parametrisierung für Checks
     */
    abstract public void setChildren(List<T> children);

    /**
     * Gibt alle untergeordneten Elemente dieses Elements zurück
     *
     * @return Liste der Kinderelemente mit Parametrisierung für Checks
     */
    abstract public List<T> getChildren();

    /**
     * Setzt die Auswahl, ob alle untergeordneten Elemente dieses Elements ausgewählt wurden
     *
     * @param allChildrenSelected {@link TRUE} wenn alle ausgewählt wurden, ansonsten {@link FALSE}
     */
    public void setallChildrenSelected(boolean allChildrenSelected) {
        this.allChildrenSelected = allChildrenSelected;
    }

    @Override
    // @see de.ralbevia.connections.adminui.shared.to.generic.AbstractTO.getJSONMap
    public JSONObject getJSONMap(boolean includechildren) throws SharedException {
        // Base properties come first. The two keys added below must match the names read back in
        // initializeFromJson.
        JSONObject ret = super.getJSONMap(includechildren);

        ret.addProperty("allChildrenSelected", JSONSerializer.parseObjectToJSON(allChildrenSelected, false));
        ret.addProperty("leaf", JSONSerializer.parseObjectToJSON(leaf, false));

        return ret;
    }

    @Override
    // @see de.ralbevia.connections.adminui.shared.to.generic.AbstractTO.initializeFromJson
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        // Both keys are read without a presence check, so the JSON is expected to come from
        // getJSONMap of this class or a subclass.
        allChildrenSelected = json.getProperty("allChildrenSelected").getBoolean();
        leaf = json.getProperty("leaf").getBoolean();
    }

}
