package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.io.PrintWriter;
import java.util.List;

/**
 * Normalizes access to all Wikies features to be provided by any whitelabel implementations.
 *
 */
public interface WikisModelService extends AbstractDatabaseAccessService {

	/**
	 * Find all wikies policies of a community
	 * 
	 * @param query
	 * 
	 * @return list of policy UUIDs
	 */
	public List<String> getWikiesPoliciesDB(String query);
	
	/**
	 * Returns count of wikies depending on filters
	 * @param filters
	 * @return
	 */
	public int countWikis(List<FilterTO> filters);
	
	/**
	 * Returns TOs for the specific item which are specified by the filter criteria.
	 * 
	 * @param filters
	 * @param start
	 * @param count
	 * @param sortAsc
	 * @param sortField
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<WikiTO> getWikis(List<FilterTO> filters, int start, int count, boolean sortAsc, String sortField) throws Exception;
	
	/**
	 * Find all wikies policies
	 * 
	 * @param param
	 * @param value 
	 * 
	 * @return list of policies
	 */
	public List<PolicyTO> getPolicies(String param, String value) ;
	
	/**
	 * Find all wikies
	 * 
	 * @param query 
	 * 
	 * @return List of wiki UUIDs
	 */
	public List<String> getWikiesDB(String query) ;
	
	/**
	 * Returns a TO containing additional details listed in tabs.
	 * 
	 * @param wiki
	 * @return 
	 * @throws Exception 
	 */
	String loadAllDetailsOfWiki(WikiTO wiki) throws Exception;
	
	/**
	 * Loads the pages of a wiki and saves the latest versions to the wiki in the Wiki TO.
	 * Moreover adds the page version counter to the Wiki TO.
	 * 
	 * @param wiki
	 * @param loadDeleted	flag if deleted pages shall be loaded too
	 * @return	active flow YES if title or status transformed
	 * @throws Exception 
	 */
	public String loadAllPagesOfWiki(WikiTO wiki, boolean loadDeleted) throws Exception;
	
	/**
	 * Converts an internal wiki page to an external one
	 * 
	 * @param page
	 * @param diff
	 * @return
	 */
	public String convertInternalPageToExternal(WikiPageTO page, PrintWriter diff);
	
	/**
	 * Converts an internal wiki to an external one
	 * 
	 * @param wiki
	 * @param diff
	 * @return
	 */
	public String convertInternalWikiToExternal(WikiTO wiki, PrintWriter diff);
	
	/**
	 * Returns a list of attachment UUIDs whether they're deleted or not.
	 * 
	 * @param page
	 * @param comments
	 * @return
	 */
	public List<String> getWikiPageAttachmentUuids(WikiPageTO page, boolean comments);
	
	/**
	 * Loads all attachments and their versions of a page. 
	 * Returns all attachments whether they're deleted or not.
	 * 
	 * @param page
	 * @return
	 */
	public List<WikiPageAttachmentTO> getWikiPageAttachments(WikiPageTO page);
	
	/**
	 * Returns all comments of a page
	 * 
	 * @param page
	 * @return
	 */
	List<WikiPageCommentTO> getWikiPageComments(WikiPageTO page);

	/**
	 * Returns a filtered list of pages by the given parent.
	 * Deleted pages are not included.
	 * 
	 * @param parent
	 * @param wiki
	 * @return
	 */
	List<WikiPageTO> getWikiPageImmediateChildren(WikiTO parent, WikiTO wiki) throws Exception;
	
	/**
	 * Updates redundant wiki page data from the most recent version and name
	 * 
	 * @param child
	 * @param wiki
	 * @return	the updated page
	 * @throws Exception 
	 */
	public WikiPageTO loadWikiPageMeta(WikiPageTO child, WikiTO wiki) throws Exception;

	/**
	 * Returns list of wiki pages
	 * @param start element
	 * @param count number of elements to return
	 * @return List of WikiPageTO
	 * @throws Exception 
	 */
	public List<WikiPageTO> getWikiPages(int start, int count) throws Exception;

	/**
	 * Returns list of wiki page attachments
	 * @param start element
	 * @param count number of elements to return
	 * @return List of WikiPageAttachmentTO
	 * @throws Exception 
	 */
	public List<WikiPageAttachmentTO> getWikiPageAttachments(int start, int count) throws Exception;


}
