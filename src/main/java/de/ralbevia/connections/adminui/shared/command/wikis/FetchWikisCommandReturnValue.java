/*
 * Extends the generic feature-fetch result for wikis with a list of policies.
 * initializeGenericClassFromJSON tells the base class how to turn each generic item into a WikiTO.
 * The other two overrides add the policyTOs key and read it back.
 */
package de.ralbevia.connections.adminui.shared.command.wikis;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FetchWikisCommandReturnValue extends AbstractFetchFeaturesCommandReturnValue<WikiTO> {
   private static final long serialVersionUID = -2292251653913374659L;
   /**
    * Starts empty, so callers get an empty list rather than null when no policies were set or
    * decoded.
    */
   private List<PolicyTO> policyTOs = new ArrayList<PolicyTO>();

   public List<PolicyTO> getPolicyTOs() {
      return policyTOs;
   }

   public void setPolicyTOs(List<PolicyTO> policyTOs) {
      this.policyTOs = policyTOs;
   }

   @Override
   protected WikiTO initializeGenericClassFromJSON(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON object) {
      // Fixes the generic item type: each JSON value handed in is decoded as a WikiTO.
      return WikiTO.initializeFromJSON(object);
   }

   @Override
   protected void initializeAdditionalJSONProperties(JSONObject json) {
      JSON attachments = json.getProperty("policyTOs");
      // instanceof is already false for null, so the null test adds nothing; if the key is missing
      // or not an array, the current list stays.
      if (attachments != null && attachments instanceof JSONArray) {
         // A fresh list is built so decoded policies never mix with earlier contents, and the
         // array's order is kept.
         this.policyTOs = new ArrayList<PolicyTO>();
         for (int i = 0; i < ((JSONArray) attachments).size(); i++) {
            this.policyTOs.add(PolicyTO.initializeFromJson(((JSONArray) attachments).getObject(i)));
         }
      }
   }

   @Override
   protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
      // Serialized with includechildren false under the same key that
      // initializeAdditionalJSONProperties reads.
      ret.addProperty("policyTOs", JSONSerializer.parseObjectToJSON(policyTOs, false));
   }
}
