package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.shared.to.FilterTO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A helper class for query creation from input parameters (Filter). The concrete logic of the query creation
 * is to be implemented in {@link Config} implementations.
 *
 */
public class QueryCreator {

	/**
	 * Config interface to parametrize the query
	 *
	 */
	public static interface Config {

		/**
		 * Get select parameter
		 * @return The parameter(s)
		 */
		String[] getSelectParameter();

		/**
		 * Get the from string of this query.
		 */
		String getFrom();

		/**
		 * Get the order by parameter
		 * @return The order parameter
		 */
		String getSortColumn(String sortOrder);

		/**
		 * Parse the given filter and create a list of generated filter fragments
		 */
		List<String> parseFilter(FilterTO filter);
	}

	private static Log log = LogFactory.getLog(QueryCreator.class);
	
	/**
	 * Get a query for the given filters
	 * 
	 * @param start Start of page
	 * @param pagesize Number of records
	 * @param sortAscending Sort direction (ascending or descending)
	 * @param sortOrder The sort column
	 * @param count True if this query forms a count query
	 * @param config Configuration of the query
	 */
	public static Query getQuery(List<FilterTO> filters, int start, int pagesize, boolean sortAscending, 
								 String sortOrder,boolean count, Config config, EntityManager em) {
		StringBuilder sqlString = new StringBuilder("SELECT ");
		String[] select = config.getSelectParameter();
		if(count){
			sqlString.append("count(" + select[0] + ")");
		}else{
			for (int i = 0; i < select.length; i++) {
				if(i>0) sqlString.append(", ");
				sqlString.append(select[i]);
			}
		}
		
		sqlString.append(" FROM " + config.getFrom());		
		
		List<String> ors = new ArrayList<String>();
		
		for(FilterTO f : filters) {
			if (f.isEmpty()) continue;
			List<String> ands = config.parseFilter(f);
			if (ands.size() > 0) {
				String and = "";
				for (String condition : ands) {
					if (!and.isEmpty()) and += " AND ";
					and += condition;
				}
				ors.add("(" + and + ")");
			}

		}

		if (ors.size() > 0) {
			for (int i = 0; i < ors.size(); i++) {
				if (i == 0)
					sqlString.append(" WHERE ");
				else
					sqlString.append(" OR ");
				sqlString.append(ors.get(i));
			}
		}
			
		
		if(count == false){
			String order = config.getSortColumn(sortOrder);
			sqlString.append(" ORDER BY " + order + (sortAscending ? " ASC" : " DESC"));
		}
		
		String qlString = sqlString.toString();
		log.debug("SQL string: " + qlString);
		Query q = em.createQuery(qlString);
		if(count == false){
			if (pagesize > 0) {
				q.setMaxResults(pagesize);
			}
			if (start > 0) {
				q.setFirstResult(start);
			}
		}
		return q;
	}
	
	public static boolean hasFilter(FilterTO f, String filterType) {
		if (null == f) return false;
		String filter = f.get(filterType);
		if (null != filter && !filter.isEmpty()) return true;
		return false;
   }
}
