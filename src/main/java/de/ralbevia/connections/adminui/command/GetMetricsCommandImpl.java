/*
 * Returns the metrics that the metrics service reports for the feature named in the command,
 * wrapped in a MetricsTO. Failures are not thrown; only the exception message is put into the
 * result.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.MetricsService;
import de.ralbevia.connections.adminui.shared.command.multi.GetMetricsCommand;
import de.ralbevia.connections.adminui.shared.command.multi.GetMetricsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MetricsTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetMetricsCommandImpl implements
		Procedure<GetMetricsCommand, GetMetricsCommandReturnValue> {
	@Autowired
	private MetricsService metricsService;

	@Override
	public GetMetricsCommandReturnValue execute(GetMetricsCommand command)
			throws SharedException {
		GetMetricsCommandReturnValue result = new GetMetricsCommandReturnValue();
		MetricsTO metrics = new MetricsTO();

		try {
				metrics.setMetrics(metricsService
						.getMetrics(command.getFeature()));
				// Reached only when the service call succeeded, so after a failure the result
				// carries an error message and no metrics.
				result.setMetrics(metrics);
			} catch (Exception e) {
				result.setErrorMessage(e.getMessage());
			}
			return result;
	}

}
