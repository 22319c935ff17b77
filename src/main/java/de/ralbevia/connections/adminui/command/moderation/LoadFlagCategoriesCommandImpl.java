/*
 * Fetches the content moderation flag categories and returns them keyed by each category's id, in
 * the order the service listed them. On any exception the flags are left unset and only a fixed
 * debug text is set, with the error logged, so the caller never receives the exception.
 */
package de.ralbevia.connections.adminui.command.moderation;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.moderation.LoadFlagCategoriesCommand;
import de.ralbevia.connections.adminui.shared.command.moderation.LoadFlagCategoriesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FlagCategoryTO;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class LoadFlagCategoriesCommandImpl implements Procedure<LoadFlagCategoriesCommand, LoadFlagCategoriesCommandReturnValue> {

    @Autowired
    private ConfigurationService configurationService;

    private Log log = LogFactory.getLog(this.getClass());

    public LoadFlagCategoriesCommandReturnValue execute(LoadFlagCategoriesCommand command) throws SharedException {

        LoadFlagCategoriesCommandReturnValue result = new LoadFlagCategoriesCommandReturnValue();
        try{
        log.info("entering execute");
        List<FlagCategoryTO> flags = configurationService.getContentModerationFlagCategories();
        // A LinkedHashMap keeps the service's list order. If two categories share an id, the later
        // one replaces the earlier value, but the key keeps the position of its first insertion.
        // So categories with ids a, b, a give a map of size 2, ordered a then b, that holds the
        // second a.
        LinkedHashMap<String,FlagCategoryTO> flagMap = new LinkedHashMap<String,FlagCategoryTO>();
        for (FlagCategoryTO flag: flags) {
            flagMap.put(flag.getFlagCategoryId(),flag);
        }
            result.setFlags(flagMap);
        log.info("leaving execute : "+flagMap.size()+" flags found");
        } catch (Exception e) {
          log.error(e.getMessage(),e);
          result.setDebug("Could not load the Flag Categories.");
        }
        return result;
    }

}
