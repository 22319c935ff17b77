package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;

import javax.management.RuntimeMBeanException;

/**
 * The Interface ActivitiesTestServiceMBeanService.
 */
public interface ActivitiesTestServiceMBeanService extends AbstractJMXService {

	/**
	 * Test arab date.
	 * 
	 * @return the string
	 * @throws RuntimeMBeanException
	 *             the runtime m bean exception
	 */
	public String testArabDate() throws RuntimeMBeanException;

	/**
	 * Test seedlist long description.
	 * 
	 * @param id
	 *            the id
	 * @return the hashtable
	 * @throws RuntimeMBeanException
	 *             the runtime m bean exception
	 */
	@SuppressWarnings("rawtypes")
	public Hashtable testSeedlistLongDescr(String id)
			throws RuntimeMBeanException;

}
