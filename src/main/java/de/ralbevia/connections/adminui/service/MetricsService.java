package de.ralbevia.connections.adminui.service;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Service Interface for the remote access to the PMI and EJB metrics
 */
public interface MetricsService {

	/**
	 * Returns the PMI and EJB metrics for the specific node of the specific server
	 * 
	 * @param name Full qualified name of the specific node and server
	 * @return A key-value map of name-value pairs of the PMI metrics where each double value has the format #,#.## and the EJB metrics where each number is formatted as integer
	 */
	public HashMap<String, String> getMetrics(String name);

	/**
	 * Save the PMI and EJB metrics for the specific node of the specific server to a ZIP-file
	 * 
	 * @param name Full qualified name of the specific node and server
	 * @param resource HTTP response to which the ZIP-file is written to
	 * @return The number of saved resources
	 */
	public int saveMetrics(String name, PrintWriter resource);
}
