package de.ralbevia.connections.jmx.was.exceptions;

import java.util.Set;

/**
 * Signals that more than one application server instance matches a given name.
 */
public class AmbiguousConnectionException extends Exception {
	
	private static final long serialVersionUID = -6287013654888653877L;
	private Set<String> instances;
	
	public AmbiguousConnectionException(Set<String> instances) {
		// The set is stored as given, not copied, so later changes by the caller show up in
		// getInstances().
		this.instances = instances;
	}

	/**
	 * Get a set of all matching instances
	 * @return set of instance names
	 */
	public Set<String> getInstances() {
		return instances;
	}
}
