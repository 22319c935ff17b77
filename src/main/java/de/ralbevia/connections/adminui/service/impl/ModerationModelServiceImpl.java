/*
 * Finds content moderation flag descriptions, in every locale, that contain the given text, and
 * returns them as suggestions.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ModerationModelService;
import de.ralbevia.connections.adminui.shared.to.FlagCategoryTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("moderationModelService")
@Scope("singleton")
public class ModerationModelServiceImpl implements ModerationModelService
{
	@Autowired
	private ConfigurationService configurationService;
	
	@Override
	public List<String> getFlagsByDescription(String query) {
		List<String> descriptionSuggestions = new ArrayList<String>();
		
		List<FlagCategoryTO> flags = configurationService.getContentModerationFlagCategories(); 
		for (FlagCategoryTO flag : flags) {
			for (String locale : flag.getDescriptions().keySet()) {
				String descToUpperCase = flag.getDescription(locale).toUpperCase();
				if (descToUpperCase.contains(query.toUpperCase())) 
				{
					descriptionSuggestions.add(flag.getDescription(locale));
					// stop once the suggestion limit is reached
					if (31 == descriptionSuggestions.size()) return descriptionSuggestions;
				}
			}
		}
		
		return descriptionSuggestions;
	}
}
