/*
 * Answers a dictionary configuration request by ignoring the command's contents, fetching the
 * current DictionaryTO from the configuration service and returning it as the result's file.
 */
package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.search.SearchConfigureDictionaryCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchConfigureDictionaryCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.DictionaryTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SearchConfigureDictionaryCommandImpl implements
		Procedure<SearchConfigureDictionaryCommand, SearchConfigureDictionaryCommandReturnValue> {
	
	@Autowired
	private ConfigurationService configurationService;

	@Override
	public SearchConfigureDictionaryCommandReturnValue execute(
			SearchConfigureDictionaryCommand command) throws SharedException {
		SearchConfigureDictionaryCommandReturnValue result = new SearchConfigureDictionaryCommandReturnValue();
		// This is read fresh from the configuration service on every call, so each request returns
		// whatever the service currently holds.
		DictionaryTO dictionary = configurationService.getDictionary();
		result.setFile(dictionary);
		return result;
	}
	
}
