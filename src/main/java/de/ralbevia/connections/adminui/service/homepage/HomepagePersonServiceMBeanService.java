/*
 * Resets the homepage welcome flag through the JMX service contract for one member, found by email
 * or login name, or for every member.
 */
package de.ralbevia.connections.adminui.service.homepage;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface HomepagePersonServiceMBeanService extends AbstractJMXService {

	public String resetWelcomeFlagMemberByEmail(String email);
	public String resetWelcomeFlagMemberByLoginName(String loginName);
	public String resetWelcomeFlagAllMembers();

}
