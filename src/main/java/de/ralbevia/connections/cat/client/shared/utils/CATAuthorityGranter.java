/*
 * Holds the user's roles and authorities in static collections shared by every caller; init
 * replaces both, and hasRole checks them.
 */
package de.ralbevia.connections.cat.client.shared.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client copy of the logged-in user's roles and authorities, filled from the InitAccess result.
 */
public class CATAuthorityGranter {

	private static final Set<String> roles = new HashSet<String>();
	private static final Map<String, Boolean> authorities = new HashMap<String, Boolean>();

	public static void init(List<String> userRoles, Map<String, Boolean> userAuthorities) {
		roles.clear();
		authorities.clear();
		if (userRoles != null)
			roles.addAll(userRoles);
		if (userAuthorities != null)
			authorities.putAll(userAuthorities);
	}

	public static boolean hasRole(String role) {
		// A name counts if it is a role or an authority mapped to TRUE, so an authority mapped to
		// false, or a missing one, gives false.
		return roles.contains(role) || Boolean.TRUE.equals(authorities.get(role));
	}

}
