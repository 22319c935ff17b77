/*
 * Describes an LDAP group query as a mode plus a group and a member. It round-trips these through
 * JSON under the keys mode, group and member, with a ___className entry.
 * getCommandReturnValueInstance supplies the matching GetLdapGroupsCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.members;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("getLdapGroupsCommandImpl")
public class GetLdapGroupsCommand implements JSONCommand<GetLdapGroupsCommandReturnValue> {

	private static final long serialVersionUID = -6823838599908285832L;

	/**
	 * The three short modes select all groups, the members of a group, or the members of a group
	 * given by name; the default of -1 matches none of them.
	 */
	public static final short MODE_ALL_GROUPS = 0;
	public static final short MODE_GROUP_MEMBERS = 1;
	public static final short MODE_GROUP_MEMBERS_FROM_NAME = 2;

	private short mode = -1;
	/**
	 * group and member start as fresh transfer objects, so their getters are non-null until a
	 * setter or a read replaces them.
	 */
	private LDAPGroupTO group = new LDAPGroupTO();
	private MemberTO member = new MemberTO();

	@Override
	public void initializeFromJson(JSONObject json) {
		// Unlike the list readers in this package, every field here is overwritten unconditionally
		// with whatever the factories return for its property.
		this.mode = json.getProperty("mode").getShort();
		this.group =  LDAPGroupTO.initializeFromJSON(json.getProperty("group"));
		this.member = MemberTO.initializeFromJSON(json.getProperty("member"));
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		// mode is boxed as a Short here and read back with getShort.
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode,false));
		ret.addProperty("member", JSONSerializer.parseObjectToJSON(this.member,false));
		ret.addProperty("group", JSONSerializer.parseObjectToJSON(this.group,false));
		return ret;
	}

	public void merge(Command command) {
	}

	public void setMode (short mode) {
		this.mode = mode;
	}
	public short getMode () {
		return this.mode;
	}
	public void setGroup (LDAPGroupTO group) {
		this.group=group;
	}
	public LDAPGroupTO getGroup () {
		return group;
	}

	public void setMember (MemberTO member) {
		this.member=member;
	}
	public MemberTO getMember () {
		return member;
	}

	@Override
	public GetLdapGroupsCommandReturnValue getCommandReturnValueInstance() {
		return new GetLdapGroupsCommandReturnValue();
	}

}
