/*
 * Carries the reply to a community fetch: AbstractFetchFeaturesCommandReturnValue is parameterized
 * with CommunityTO, and initializeGenericClassFromJSON tells it how to build each CommunityTO from
 * JSON. On top of that, the class holds lists of policies, members and status updates.
 * getAdditionalJSONProperties writes these lists under "policies", "members" and "updates", and
 * initializeAdditionalJSONProperties reads them back under the same keys.
 */
package de.ralbevia.connections.adminui.shared.command.communities;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoadCommunitiesCommandReturnValue extends
		AbstractFetchFeaturesCommandReturnValue<CommunityTO> {

	private static final long serialVersionUID = -1450224774579936991L;

	/**
	 * The list fields start empty and are swapped for fresh lists only when the matching JSON
	 * value is an array, so a reply without one of the keys keeps its previous list.
	 */
	private List<PolicyTO> policies = new ArrayList<PolicyTO>();

	private List<MemberTO> members = new ArrayList<MemberTO>();

	/**
	 * @return the policies
	 */
	public List<PolicyTO> getPolicies() {
		return policies;
	}

	/**
	 * 
	 * @param policies
	 *            the policies to set
	 */
	public void setPolicies(List<PolicyTO> policies) {
		this.policies = policies;
	}

	/**
	 * 
	 * @param members
	 *            the members to set
	 */
	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}

	/**
	 * @return the members
	 */
	public List<MemberTO> getMembers() {
		return members;
	}

	@Override
	protected CommunityTO initializeGenericClassFromJSON(JSON object) {
		return CommunityTO.initializeFromJSON(object);
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {

		JSON policyArray = json.getProperty("policies");
		if (policyArray instanceof JSONArray) {
			policies = new ArrayList<PolicyTO>();
			for (int i = 0; i < ((JSONArray) policyArray).size(); i++) {
				JSON initialize = ((JSONArray) policyArray).getObject(i);
				// Null slots are kept as null entries instead of being skipped, so indexes match
				// the JSON array. For example, [p0, null, p2] gives a three-element list with null
				// at index 1.
				if (initialize != null) {
					PolicyTO addPolicies = PolicyTO
							.initializeFromJSON(initialize);
					policies.add(addPolicies);
				} else {
					policies.add(null);
				}
			}
		}
		
		JSON updatesArray = json.getProperty("updates");
		if (updatesArray instanceof JSONArray) {
			updates = new ArrayList<CommunityStatusUpdateTO>();
			for (int i = 0; i < ((JSONArray) updatesArray).size(); i++) {
				JSON initialize = ((JSONArray) updatesArray).getObject(i);
				// Updates get the same null handling as policies, so each update keeps its array
				// position.
				if (initialize != null) {
					CommunityStatusUpdateTO addUpdates = CommunityStatusUpdateTO
							.initializeFromJSON(initialize);
					updates.add(addUpdates);
				} else {
					updates.add(null);
				}
			}
		}

		JSON memberArray = json.getProperty("members");
		if (memberArray instanceof JSONArray) {
			members = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray) memberArray).size(); i++) {

				// Members get no null check here, and each element, null or not, is handed
				// straight to MemberTO.initializeFromJSON.
				members.add(MemberTO.initializeFromJSON(((JSONArray) memberArray)
						.getObject(i)));
			}
		}
		
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret)
			throws SharedException {
		// All three lists are written with includechildren false.
		ret.addProperty("policies", JSONSerializer.parseObjectToJSON(policies,
				false));
		ret.addProperty("members", JSONSerializer.parseObjectToJSON(members,
				false));
		ret.addProperty("updates", JSONSerializer.parseObjectToJSON(updates,
				false));
	}

	/**
	 * This field is declared below the methods that use it, but field initializers still run at
	 * construction, so updates starts as an empty list.
	 */
	private List<CommunityStatusUpdateTO> updates = new ArrayList<CommunityStatusUpdateTO>();

	/**
	 * @param updates the updates to set
	 */
	public void setUpdates(List<CommunityStatusUpdateTO> updates) {
		this.updates = updates;
	}

	/**
	 * @return the updates
	 */
	public List<CommunityStatusUpdateTO> getUpdates() {
		return updates;
	}

}
