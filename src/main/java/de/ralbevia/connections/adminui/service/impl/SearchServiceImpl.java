/*
 * Finds configuration properties whose name contains the given text, using a JPQL LIKE query.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.service.SearchService;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("searchService")
@Scope("singleton")
public class SearchServiceImpl implements SearchService {

	@PersistenceContext(unitName = "cat")
	protected EntityManager em;

	@Override
	public List<ConfigurationProperty> searchPropertyName(String name) {
		// A name of "abc" is matched as "%abc%", so % or _ inside name also act as wildcards;
		// DISTINCT drops repeated rows.
		return em.createQuery("SELECT DISTINCT p FROM ConfigurationProperty p WHERE p.name LIKE :str")
				.setParameter("str", "%" + name + "%")
				.getResultList();
	}
}
