/*
 * Loads the configuration groups for the feature named in the command and returns them with a
 * success flag. A null result from the configuration service counts as failure: the groups stay
 * unset and success is false. An empty list still counts as success. No exception is caught here,
 * so any failure from the service reaches the caller unchanged.
 */
package de.ralbevia.connections.adminui.command.moderation;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.moderation.LoadFeatureModerationCommand;
import de.ralbevia.connections.adminui.shared.command.moderation.LoadFeatureModerationCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class LoadFeatureModerationCommandImpl implements Procedure<LoadFeatureModerationCommand,LoadFeatureModerationCommandReturnValue> {
                                                                                 
	@Autowired
	private ConfigurationService configurationService;
	
	@Override
	public LoadFeatureModerationCommandReturnValue execute(	LoadFeatureModerationCommand command) throws SharedException {

		LoadFeatureModerationCommandReturnValue ret =new LoadFeatureModerationCommandReturnValue();
		List<ConfigurationGroupTO> groups = configurationService.loadFeatureModerationGroups(command.getFeature());
		if(groups != null){
			ret.setGroups(groups);
		}
		ret.setSuccess(groups != null);
		return ret;
	
	}

  	
  }
