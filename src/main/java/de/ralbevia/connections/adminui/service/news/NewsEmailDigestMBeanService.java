/*
 * Adds two email-digest operations to AbstractJMXService: one load-balances digests, and one
 * resets users' default digest frequency to a given String; both return an int.
 */
package de.ralbevia.connections.adminui.service.news;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

public interface NewsEmailDigestMBeanService extends AbstractJMXService {
    int loadBalanceEmailDigest();

    int resetDigestFrequencyDefaultsForUsers(String digestFrequency);
}
