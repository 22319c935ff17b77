/*
 * Answers a search command by asking the search service for configuration properties that match
 * the command's criteria and copying each into a transfer object for the client. execute does the
 * lookup and getConfigurationPropertyTOs does the conversion; no state is kept between calls.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.service.SearchService;
import de.ralbevia.connections.adminui.shared.command.search.SearchCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class SearchCommandImpl implements Procedure<SearchCommand, SearchCommandReturnValue>{

	@Autowired private SearchService searchService;
	
	@Override
	public SearchCommandReturnValue execute(SearchCommand command) {
		SearchCommandReturnValue returnedValue = new SearchCommandReturnValue();
		// A null result is handled by the conversion below and yields an empty list.
		List<ConfigurationProperty> searchPropertyName = searchService.searchPropertyName(command.getSearchCriteria());
		List<ConfigurationPropertyTO> ConfigurationPropertyTO = getConfigurationPropertyTOs(searchPropertyName);
		returnedValue.setProperties(ConfigurationPropertyTO);
		return returnedValue;
	}
	
	private List<ConfigurationPropertyTO> getConfigurationPropertyTOs(List<ConfigurationProperty> properties){
		List<ConfigurationPropertyTO> returnedValue = new ArrayList<ConfigurationPropertyTO>();
		// A null input yields an empty list, so the return value is never null.
		if(null != properties){
			Iterator<ConfigurationProperty> iterator = properties.iterator();
			while(iterator.hasNext()){
				ConfigurationProperty configurationProperty = iterator.next();
				// Uid, name and type go through the constructor together with the current time, so
				// that date reflects when the search ran rather than anything stored on the
				// property; the value is copied separately.
				ConfigurationPropertyTO newProp = new ConfigurationPropertyTO(configurationProperty.getUid(), configurationProperty.getName(), configurationProperty.getType(), new Date());
				newProp.setValue(configurationProperty.getValue());
				returnedValue.add(newProp);
			}
		}
		return returnedValue;
	}

}
