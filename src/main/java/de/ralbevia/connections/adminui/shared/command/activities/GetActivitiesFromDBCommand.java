/*
 * Fetches activities through AbstractFetchFeaturesCommand, typed to ActivityTO and
 * GetActivitiesFromDBCommandReturnValue. It declares no instance fields, so both JSON hooks are
 * empty and only the base class's state takes part in JSON conversion.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

@CommandBean("getActivitiesFromDBCommandImpl")
public class GetActivitiesFromDBCommand extends
	AbstractFetchFeaturesCommand<ActivityTO, GetActivitiesFromDBCommandReturnValue> {

    private static final long serialVersionUID = -3215676622565506637L;
    /**
     * The string values differ from the constant names, for example STATUS_COMPLETED is complete
     * and STATUS_ORPHANED is orphan, so compare against the constants rather than retyping the
     * names.
     */
    public static final String STATUS_ALL = "all";
    public static final String STATUS_COMPLETED = "complete";
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_ORPHANED = "orphan";
    public static final String STATUS_TEMPLATE = "template";
    public static final String STATUS_COMMUNITYACTIVITY = "communityActivity";
    public static final String STATUS_DELETED = "deleted";

    public GetActivitiesFromDBCommand() {

    }

    /**
     * Nothing extra to read, since the class holds no instance fields of its own.
     */
    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {

    }

    /**
     * Nothing extra to write, which mirrors the empty read hook above.
     */
    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret)
	    throws SharedException {
    }

    @Override
    public GetActivitiesFromDBCommandReturnValue getCommandReturnValueInstance() {
	return new GetActivitiesFromDBCommandReturnValue();
    }
}
