/*
 * Holds the result of a file-library fetch: the inherited list of LibraryTO elements, plus a
 * separate list of PolicyTO entries. Each list element is decoded through
 * LibraryTO.initializeFromJson. The policies travel under the policyTOs key:
 * getAdditionalJSONProperties writes the list, and initializeAdditionalJSONProperties rebuilds it.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class FetchFileLibrariesCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<LibraryTO> {

    private static final long serialVersionUID = -7190821746592460533L;

    /**
     * Starts as an empty list, so a fresh value that never read a policyTOs array holds an empty
     * list rather than null, unless setPolicyTOs stores null.
     */
    private List<PolicyTO> policyTOs = new ArrayList<>();

    public List<PolicyTO> getPolicyTOs() {
        return policyTOs;
    }

    public void setPolicyTOs(List<PolicyTO> policyTOs) {
        this.policyTOs = policyTOs;
    }

    @Override
    protected LibraryTO initializeGenericClassFromJSON(JSONSerializer.JSON object) {
        return LibraryTO.initializeFromJson(object);
    }

    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
        JSONSerializer.JSON attachments = json.getProperty("policyTOs");
        // A missing policyTOs property, or one that is not an array, leaves the current list as it
        // was. An array of three entries replaces it with three PolicyTOs in array order.
        if ((attachments != null) && (attachments instanceof JSONSerializer.JSONArray)) {
            policyTOs = new ArrayList<>();
            for (int i = 0; i < ((JSONSerializer.JSONArray) attachments).size(); i++) {
                policyTOs.add(PolicyTO.initializeFromJson(((JSONSerializer.JSONArray) attachments).getObject(i)));
            }
        }

    }

    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
        ret.addProperty("policyTOs", JSONSerializer.parseObjectToJSON(policyTOs, false));
    }

}
