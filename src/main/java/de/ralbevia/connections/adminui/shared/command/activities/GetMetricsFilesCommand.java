/*
 * A parameterless command for the bean registered as getMetricsFilesCommandImpl. Its JSON form is
 * only the class name, reading JSON and merging both do nothing, and the answer arrives in a
 * GetMetricsFilesCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("getMetricsFilesCommandImpl")
public class GetMetricsFilesCommand implements JSONCommand<GetMetricsFilesCommandReturnValue>{

	private static final long serialVersionUID = -8973924102130590022L;
	
	public GetMetricsFilesCommand(){
		super();
	}

	/**
	 * Nothing to read, since the command holds no fields.
	 */
	@Override
	public void initializeFromJson(JSONObject json) {
	
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren)
			throws SharedException {
		JSONObject object=new JSONObject();
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		return object;
	}

	@Override
	public void merge(Command command) {
	}

	@Override
	public GetMetricsFilesCommandReturnValue getCommandReturnValueInstance() {
		return new GetMetricsFilesCommandReturnValue();
	}
}
