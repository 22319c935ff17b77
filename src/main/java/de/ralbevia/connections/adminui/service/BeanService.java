/*
 * Returns an object of type T for a String lookup name, typed by beanClass.
 */
package de.ralbevia.connections.adminui.service;

public interface BeanService {

	public <T> T getBean(String lookupName, Class<T> beanClass) throws Exception;
}
