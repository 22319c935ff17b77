/*
 * Carries a single name filter for a member lookup and converts it to and from a JSON object,
 * where ___className holds the runtime class name and name holds the filter.
 * getCommandReturnValueInstance supplies the matching GetAllMembersCommandReturnValue that the
 * result is read into.
 */
package de.ralbevia.connections.adminui.shared.command.members;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * Get all Members filtered by name.
 */
@CommandBean("getAllMembersCommandImpl")
public class GetAllMembersCommand implements JSONCommand<GetAllMembersCommandReturnValue> {


    private static final long serialVersionUID = 8525947676942524122L;
    /**
     * Has no default, so it stays null until setName or initializeFromJson assigns it, and
     * getJSONMap then passes null to the serializer as is.
     */
    private String name;

    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        name = jsonobject.getProperty("name").getString();
    }

    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includeRootClassName) throws SharedException {
        JSONSerializer.JSONObject map = new JSONSerializer.JSONObject();
        map.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        map.addProperty("name", JSONSerializer.parseObjectToJSON(name, false));
        return map;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public void merge(Command command) {}



    @Override
    public GetAllMembersCommandReturnValue getCommandReturnValueInstance() {
        return new GetAllMembersCommandReturnValue();
    }



}
