/*
 * Requests application log history as LogHistoryTO items, built on AbstractFetchFeaturesCommand
 * with one extra byte mode. The two additional-properties hooks write and read that mode under the
 * key mode. getCommandReturnValueInstance returns the GetApplicationLoggingCommandReturnValue that
 * parses the results.
 */
package de.ralbevia.connections.adminui.shared.command.logs;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.LogHistoryTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

@CommandBean("getApplicationLoggingCommandImpl")
public class GetApplicationLoggingCommand extends AbstractFetchFeaturesCommand<LogHistoryTO, GetApplicationLoggingCommandReturnValue> {

	private static final long serialVersionUID = -6424934243872546291L;
	/**
	 * Codes 0 to 4 for mode. The field starts at -1, which is none of them, until setMode or the
	 * JSON hook assigns it.
	 */
	public static final byte MODE_MOST_RECENT = 0;
	public static final byte MODE_YESTERDAY = 1;
	public static final byte MODE_LAST_WEEK = 2;
	public static final byte MODE_LAST_MONTH = 3;
	public static final byte MODE_ALL = 4;

	private byte mode = -1;

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json) {
		mode = json.getProperty("mode").getByte();
	}

	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		ret.addProperty("mode", parseObjectToJSON(mode, false));
	}
	
	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	@Override
	public GetApplicationLoggingCommandReturnValue getCommandReturnValueInstance() {
		return new GetApplicationLoggingCommandReturnValue();
	}

}
