/*
 * Returns the statistics files known to the configuration service to the admin UI. A failure is
 * not stored in the result but rethrown as a SharedException that carries the original message,
 * with an empty first argument.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.activities.GetMetricsFilesCommand;
import de.ralbevia.connections.adminui.shared.command.activities.GetMetricsFilesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.StatisticsFileTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetMetricsFilesCommandImpl implements
		Procedure<GetMetricsFilesCommand, GetMetricsFilesCommandReturnValue> {

	@Autowired
	private ConfigurationService configurationService;

	@Override
	public GetMetricsFilesCommandReturnValue execute(
			GetMetricsFilesCommand command) throws SharedException {
		GetMetricsFilesCommandReturnValue result = new GetMetricsFilesCommandReturnValue();

		try {
				List<StatisticsFileTO> files = configurationService
						.getStatisticsFiles();
				// The service's list is copied into a new ArrayList, so the result does not hold
				// the list object the service returned.
				result.setFiles(new ArrayList<StatisticsFileTO>(files));
				return result;
			} catch (Exception e) {
				throw new SharedException("", e.getMessage());
			}
	}
}
