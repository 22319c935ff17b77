/*
 * Reads and rewrites a user's tag feeds and profile entry on the Profiles server through the
 * inherited REST calls. Each public method reports its outcome as a string: empty on success,
 * otherwise readable messages, with several problems joined by "; ". Tag operations group the
 * incoming tags by target and then by tagger, fetch one tag feed per pair, edit the category nodes
 * of the fetched document, and PUT it back. The profile methods fetch the profile entry the same
 * way and then read or rewrite its attribute entries. Each edit step reads getDoc() right after
 * its own GET and before its PUT, so the document being edited is the one just fetched.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * class description:
 * This class is able to retrieve tags from the Profiles tags atom feed, to add tags, 
 * to delete tags and to get certain attributes of the user.
 * 
 */

public class ProfilesRestService extends RestService {

	Log log = LogFactory.getLog(this.getClass());
	
	public ProfilesRestService(String restURL, String username, String password, ProfilesModelService profilesModelService) throws Exception {
		super(restURL, username,password, profilesModelService);
	}
	
	/**
	 * Adds tags to one target, one tagger at a time, because each tagger has a separate tag feed
	 * for that target. For each tagger it fetches the feed, appends one category element per tag
	 * to the categories root, and PUTs the whole document back. A failure for one tagger is added
	 * to the result and the loop moves on to the next tagger. No check against existing categories
	 * is made before appending.
	 */
	public String addTags(String targetKey, List<TagTO> tags) {
		log.trace("Entering addTags(" + tags.toString() + ", " + targetKey + ")");
		String result = "";
		
		try {
			HashMap<String, List<TagTO>> sortedByTaggerUid = sortTagsBySourceKey(tags);
			
			// for each tagger separately...
			for (String tagger : sortedByTaggerUid.keySet()) {

				// Get the metadata of the target & add the tags
				String document = getTagsFeed(targetKey, tagger);
				
				// getTagsFeed returns an empty string when the GET succeeded; any other text is
				// its error message and goes into the result unchanged.
				if (document.equals("")) {
					// cool, now modify tags and put it back!
					
					// now add the new category:
					Node parent = XPathAPI.selectSingleNode(getDoc(), "/categories");
					// Without the root node there is nowhere to add, so this tagger is skipped
					// while the remaining taggers still run.
					if (parent == null) {
						result += "Could not find the '<categories>'-node in the" +
								" tags feed for tagger " + tagger + "; ";
						continue;
					}
					
					List<TagTO> add = sortedByTaggerUid.get(tagger);
					
					if (add != null) {
						for (TagTO tag: add) {
							// Only the term attribute is set, and the new nodes are appended after
							// the existing categories, so tags already in the feed are kept and
							// written back with the new ones.
							Element newTag = getDoc().createElement("atom:category");
							
							newTag.setAttribute("term", tag.getName());
							parent.appendChild(newTag);
						}
					}
					
					// now send the changed feed back to the tagging instance
					String res = putTagsFeed(XMLParsingClass.nodeToString(getDoc()), targetKey, tagger);
					// putTagsFeed also uses the empty string for success; the server's message in
					// res is not copied here, only the tag list and the tagger are reported.
					if (!res.isEmpty())
					{
						log.trace("Problem adding tags " + sortedByTaggerUid.get(tagger) + " to user " + tagger);
						result += ("Problem adding tags " + sortedByTaggerUid.get(tagger) + " to user " + tagger + "; ");
					}
				} else {
					result += ("Adding tags by " + tagger + ": " + document + "; ");
				}
			} // for
		} catch (Exception e) {
			// An exception ends the loop, skips the remaining taggers and replaces the messages
			// gathered so far with this one.
			log.trace(e.getMessage(), e);
			return "Add tags: " + e.getMessage();
		}
		
		log.trace("Leaving addTags()");
		return result;
	}
	
	
	/**
	 * Groups tags by target uid and runs the per-target addTags for each group, concatenating
	 * their messages. For example, three tags on users A, B and A give two calls, one of them with
	 * two tags. Target order follows HashMap iteration and is not defined. The grouping runs
	 * outside any try, so an exception there reaches the caller.
	 */
	public String addTags(List<TagTO> tags) {
		HashMap<String, List<TagTO>> sortedByTarget = sortTagsByTargetKey(tags);

		String result = "";
		for (String targetKey : sortedByTarget.keySet()) {
			result += addTags(targetKey, sortedByTarget.get(targetKey));
		}
		
		return result;
	}
	
	
	/**
	 * Mirrors addTags: for each tagger it fetches the feed, removes a matching category for each
	 * tag name, and PUTs the document back. A tag whose category is not found is passed over
	 * without a message, and the feed is still written back even if nothing was removed.
	 */
	public String deleteTags(String targetKey, List<TagTO> tags) {
		log.trace("Entering deleteTags(" + tags.toString() + ", " + targetKey + ")");
		
		String result = "";
		
		try {
			HashMap<String, List<TagTO>> sortedByTagger = sortTagsBySourceKey(tags);
			
			// for each tagger separately...
			for (String tagger : sortedByTagger.keySet()) {
			
				// Get the metadata of the target & Delete the tags
				String document = getTagsFeed(targetKey, tagger);
				
				if (document.equals("")) {

					// find the categories node:
					Node parent = XPathAPI.selectSingleNode(getDoc(), "/categories");
					if (parent == null) {
						result += "Could not find the '<categories>'-node in the" +
								" tags feed for tagger " + tagger + "; ";
						continue;
					}
					
					List<TagTO> remove = sortedByTagger.get(tagger);
					if (remove != null) {
						for (TagTO tag: remove) {
							
							// delete the category
							Node toRemove = XPathAPI.selectSingleNode(parent, "category[@term=" + toXPathLiteral(tag.getName()) + "]");
							if (toRemove != null) {
								parent.removeChild(toRemove);
							}
						}
					}
					
					// now send the changed feed back to the tagging instance
					String res = putTagsFeed(XMLParsingClass.nodeToString(getDoc()), targetKey, tagger);
					if (!res.isEmpty())
					{
						result += "Problem deleting Tags by Tagger " + tagger + ": " + res + "; ";
						
						log.trace("Problem deleting Tags " + tags.toString() + 
								" by tagger " + tagger + ")");
					}
				} else {
					// The fetch failed, so nothing is edited or written for this tagger.
					result += "Delete tags: " + document + "; ";
				}
			} // for (sortedByTagger)
		} catch (Exception e) {
			log.trace(e.getMessage(), e);
			return "Delete Tags: " + e.getMessage();
		}
		
		log.trace("Leaving deleteTags()");
		return result;
	}
	
	
	// Quotes a value as an XPath string literal, so quotes in it cannot alter the expression
	private static String toXPathLiteral(String value) {
		// String.valueOf turns null into the text "null", so a missing name is quoted like any
		// other value instead of throwing.
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0)
			return "'" + text + "'";
		// XPath 1.0 literals have no escape character, so the value is wrapped in whichever quote
		// kind it lacks; O'Neil becomes "O'Neil".
		if (text.indexOf('"') < 0)
			return "\"" + text + "\"";
		// A value holding both kinds is split at each apostrophe and rejoined with concat, with
		// the apostrophe supplied as a double-quoted piece: a'b"c becomes concat('a', "'", 'b"c').
		return "concat('" + text.replace("'", "', \"'\", '") + "')";
	}
	
	
	/**
	 * Same grouping by target as addTags(List): the per-target results are concatenated in HashMap
	 * order.
	 */
	public String deleteTags(List<TagTO> tags) {
		HashMap<String, List<TagTO>> sortedByTarget = sortTagsByTargetKey(tags);

		String result = "";
		for (String targetKey : sortedByTarget.keySet()) {
		
			result += deleteTags(targetKey, sortedByTarget.get(targetKey));
		} // for targetKey in Set
		return result;
	}
	
	
	/**
	 * Treats each TagTO as an old tag plus an optional replacement in getNewValue. All old tags
	 * are deleted first, and the replacements with a non-empty name are added only if the deletion
	 * reports nothing. A tag whose new name is null or empty therefore acts as a plain delete. If
	 * the deletion reports a problem, no new tags are added. The replacements are grouped by their
	 * own source uid, so each new value needs a source.
	 */
	public String replaceTags(String targetKey, List<TagTO> tags) {
		log.trace("Entering replaceTags(" + tags.toString() + ", " + targetKey + ")");
		String result = "";
		
		List<TagTO> addTags = new ArrayList<TagTO>();
		List<TagTO> deleteTags = new ArrayList<TagTO>();
		
		try {
			
			// sort the tags, then call addTags() and deleteTags()
			for (TagTO t : tags) {
				deleteTags.add(t);
				if (t.getNewValue() != null && t.getNewValue().getName() != null && !t.getNewValue().getName().isEmpty())
					addTags.add(t.getNewValue());
			}
			
			result = deleteTags(targetKey, deleteTags);
			if (result != "") {
				return "Replacing tag -- removing old one: " + result;
			}
			
			result = addTags(targetKey, addTags);
			if (result != "") {
				return "Replacing tag -- adding new one: " + result;
			}
			
		} catch (Exception e) {
			log.trace(e.getMessage(), e);
			return "Replacing tags: " + e.getMessage();
		}
		
		log.trace("Leaving replaceTags");
		return result;
	}
	
	
	
	/**
	 * Fetches the feed of sourceKey's tags on targetKey, asking for the body as a parsed document
	 * that the callers then read through getDoc(). Any status below 300 counts as success.
	 * Exceptions are logged and returned as a message instead of being thrown.
	 */
	private String getTagsFeed(String targetKey, String sourceKey) {
		log.trace("Entering getTagsFeed(" + targetKey + ", " + sourceKey + ")");
		
		try {
			String url = getServer() + UrlGetter.getProfilesTagsUrl(targetKey, sourceKey);
					
			HttpRESTResponse response = get(url, null, HttpRESTResponse.RETURN_IN_DOCUMENT);
			
			int statusCode = response.getStatus();

			if (statusCode < 300)
				return "";
			else
				return "Could not read Tags-Feed for User " + targetKey + 
						". Server-response: " + response;
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "ProfilesRestService.getTagsFeed: " + e.getMessage();
		}
	}

	
	/**
	 * PUTs the serialized feed to the same URL that getTagsFeed reads. Status 403 gets its own
	 * message about the admin role, then 5xx and 4xx are told apart. Every other status, including
	 * redirects, counts as success and gives the empty string.
	 */
	private String putTagsFeed(String feed, String targetKey, String sourceKey) {
		log.trace("Entering putTagsFeed(" + feed + ", " + targetKey + ", " + sourceKey + ")");
		
		try {
			String url = getServer() + UrlGetter.getProfilesTagsUrl(targetKey, sourceKey);
					
			List<String[]> headers = new ArrayList<String[]>();
			headers.add(new String[] {"Content-Type", "application/atom+xml"});
			
			HttpRESTResponse response = put(url, headers, feed, HttpRESTResponse.RETURN_IN_STRING);
			int status = response.getStatus();
			if (status == 403) {
				return "The REST user does not have the admin-role in the Profiles application.";
			} else if (status >= 500) {
				return "There was a server-side error with status code " + response;
			} else if (status >= 400) {
				return "There was a problem sending the PUT tags request. Server response is " + response;
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return e.getMessage();
		}
		
		log.trace("Leaving putTagsFeed()");
		return "";
	}
	
	
	/**
	 * Groups tags by the uid of their source, the tagger, keeping input order within each group:
	 * t1 by A, t2 by B and t3 by A give {A: [t1, t3], B: [t2]}. An empty list gives an empty map,
	 * so the callers' loops do nothing and return "".
	 */
	private HashMap<String, List<TagTO>> sortTagsBySourceKey(List<TagTO> toSort) {
		HashMap<String, List<TagTO>> sortedByTaggerUid = new HashMap<String, List<TagTO>>();

		// first loop & sort by tagger
		for (TagTO tag : toSort) {
			List<TagTO> tagsOfSameTagger = sortedByTaggerUid.get(tag.getSource().getUid());
			
			if (tagsOfSameTagger == null) {
				tagsOfSameTagger = new ArrayList<TagTO>();
				sortedByTaggerUid.put(tag.getSource().getUid(), tagsOfSameTagger);
			}
			
			tagsOfSameTagger.add(tag);
		}
		
		return sortedByTaggerUid;
	}
	
	
	/**
	 * Same grouping as sortTagsBySourceKey, but keyed by tag.getTarget().getUid().
	 */
	private HashMap<String, List<TagTO>> sortTagsByTargetKey(Collection<TagTO> toSort) {
		HashMap<String, List<TagTO>> sortedByTaggerUid = new HashMap<String, List<TagTO>>();

		// loop & sort by target
		for (TagTO tag : toSort) {
			List<TagTO> tagsOfSameTarget = sortedByTaggerUid.get(tag.getTarget().getUid());
			
			if (tagsOfSameTarget == null) {
				tagsOfSameTarget = new ArrayList<TagTO>();

				sortedByTaggerUid.put(tag.getTarget().getUid(), tagsOfSameTarget);
			}
			
			tagsOfSameTarget.add(tag);
		}
		
		return sortedByTaggerUid;
	}
	
	/**
	 * Deletes the profile entry for guid. Only statuses 200 to 204 count as success, so any other
	 * 2xx is reported as a failure.
	 */
	public String deleteUser(String guid) {
		
		log.trace("Entering deleteUser(" + guid + ")");
		
		try {
			String url = getServer() + UrlGetter.getPutDeleteProfileEntry(guid, true);
			HttpRESTResponse result = delete(url);
			
			if (result.getStatus() >= 200 && result.getStatus() <= 204)
				return "";
			else
				return "Could not delete user '" + guid + "': " + result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "An unexpected exception occurred while deleting user '" + 
					guid + "': " + e.getMessage();
		}
	}

	
	/**
	 * Builds the absolute URL of a member's profile entry from its uuid; saveUserAttributes uses
	 * the same URL for both its GET and its PUT.
	 */
	private String _getUserAttributesUrl(MemberTO user) {
		return getServer() + UrlGetter.getPutDeleteProfileEntry(user.getUuid(), false);
	}
	
	/**
	 * Fetches the profile entry into getDoc() and turns failure statuses into messages; an empty
	 * return means the document is ready to read.
	 */
	private String getUserAttributesFeed(MemberTO user) {
		
		String urlString = _getUserAttributesUrl(user);
				
		try {
			HttpRESTResponse result = get(urlString, null, HttpRESTResponse.RETURN_IN_DOCUMENT);
			
			int status = result.getStatus();
			
			if (status == 403) {
				return "The REST user does not have the rights to access the profile entry.";
			} else if (status >= 500) {
				// server error				
				return "There was a server-side error in the REST request to get the profiles entry. Status code: " + result;
			} else if (status >= 400) {
				return "There was an error processing the REST request for profile of user " + user + 
								". Response code: " + result;
			}
			
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "An unexpected exception happened while retrieving the user attributes: " + e.getMessage();
		}

	}
	
	
	/**
	 * Copies the key text and the value/data text of each attribute entry into the member's
	 * attribute map, then stores the image link's href as the profile picture URL. Entries lacking
	 * a key or value/data are skipped. A key seen twice keeps its later value, and map entries
	 * that are not in the feed stay as they were.
	 */
	public String getUserAttributes(MemberTO user) {
		log.trace("Entering getUserAttributes(" + user + ")");
		
		try {
			String result = getUserAttributesFeed(user);
			
			// Exception occurred while getting feed?
			if (!result.isEmpty())
				return result;
			
			// entries are in form of datatables table e.g.
			// /entry/content/person/com.ibm.snx_profiles.attrib/entry/<key>company</key>
			// /entry/content/person/com.ibm.snx_profiles.attrib/entry/value/data
			NodeList entries = XPathAPI.selectNodeList(getDoc(), "/entry/content/person/com.ibm.snx_profiles.attrib/entry");
			
			if (entries == null) {
				return "Get User attributes of user " + user.getEmail() + 
						": ERROR: no entries found! URL for GET-Request: " + _getUserAttributesUrl(user);
				
			}
			
			for (int i = 0; i < entries.getLength(); ++i) {
				Node key = XPathAPI.selectSingleNode(entries.item(i), "key");
				if (key == null)
					continue;
				Node value = XPathAPI.selectSingleNode(entries.item(i), "value/data");
				if (value == null)
					continue;
				
				// now put them to the Map
				user.getAttributeMap().put(key.getTextContent(), value.getTextContent());
			}
			
			// Get profile image:
			Element imageLink = (Element) XPathAPI.selectSingleNode(getDoc(), "/entry/link[@type='image']");
			
			// A missing picture link is only logged; the attributes read so far still count as
			// success.
			if (imageLink == null)
				log.trace("Could not find the link of the profile picture");
			else {
				user.setProfilePictureUrl(imageLink.getAttribute("href"));
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "ProfilesRestService.getUserAttributes: " + e.getMessage();
		}
		log.trace("Leaving function");
		return "";
	}
		
		
	/**
	 * Sends a DELETE for the picture link. Any 2xx status is success; other statuses return the
	 * response text and are also logged.
	 */
	public String deleteProfilePicture(String profilePictureURL)
	{
		String response = "";

		try 
		{
			// The profile's image link is absolute; the request takes its path and query.
			HttpRESTResponse resp = delete(new URL(profilePictureURL).getFile());
			
			int statusCode = resp.getStatus();
			if (200 <= statusCode && statusCode < 300)
				return "";
			else
			{
				response += "Server Response Status Code: " + resp;
				log.error("Status Code of deleteProfilePicture with URL " + 
						profilePictureURL + ": " + resp);
			}
		}
		catch (Exception e)
		{
			log.error("Error: " + e.getMessage(), e);
			response = "Unexpected exception while delete profile picture '" + 
					profilePictureURL + "': " + e.getMessage();
		}
		
		return response;
	}
		
	/**
	 * Writes the member's attribute map back into the profile entry. It fetches the entry again,
	 * updates matching attribute entries in place, appends entries for keys the feed lacks, and
	 * PUTs the whole document. For a map {company: X, phone: Y} and a feed holding only company,
	 * company's data becomes X and a new phone entry is added. Keys in the feed but not in the map
	 * keep their current value.
	 */
	public String saveUserAttributes(MemberTO userTO) {
		
		// Get user's feed
		String userFeed = getUserAttributesFeed(userTO);
		if (userFeed != "") {
			// there was an error while getting the feed
			return userFeed;
		}
		
		// inject new values
		try {
			Element profilesAttrib = (Element) XPathAPI.selectSingleNode(getDoc(), "/entry/content/person/com.ibm.snx_profiles.attrib");
			
			// entries are in form of datatables table e.g.
			// /entry/content/person/com.ibm.snx_profiles.attrib/entry/<key>company</key>
			// /entry/content/person/com.ibm.snx_profiles.attrib/entry/value/data
			
			if (profilesAttrib == null)	{
				return "ProfilesRestService.saveUserAttributes: Could not find a place to update. Error message: " + userFeed;
			}
			
			// modify & remove map entries so we can easily add the missing entries later
			HashMap<String, String> attributesMap = new HashMap<String, String>(userTO.getAttributeMap());
			
			// The removals below act on the copy made above, so the member's own map keeps all its
			// keys.
			NodeList entries = XPathAPI.selectNodeList(profilesAttrib, "entry");
			
			for (int i = 0; i < entries.getLength(); ++i)	{
				Node key = XPathAPI.selectSingleNode(entries.item(i), "key");
				if (key == null)
					continue;
				
				// get the map entry matching the key:
				String update = null;
				
				// remove both gets the new value and marks the key as handled. A key mapped to
				// null is removed but not written, so it is neither updated here nor appended
				// later.
				if ((update = attributesMap.remove(key.getTextContent())) != null) {
					// entry exists -> extract value
					Node value = XPathAPI.selectSingleNode(entries.item(i), "value/data");
					if (value == null) {
						// entry has no value/data yet -> create it
						value = getDoc().createElement("data");
						Node valueParent = getDoc().createElement("value");
						valueParent.appendChild(value);
						entries.item(i).appendChild(valueParent);
					}
					value.setTextContent(update);
				}	 
			}
			
			// We will add all entries that are left in attributesMap,
			// then push the modified DOM to the server
		
			for (String key : attributesMap.keySet()) {
			
				// Each new entry is built as key, then value holding a type of text/html and the
				// data, the same shape the reading loops look for.
				Element entry = getDoc().createElement("entry");
				profilesAttrib.appendChild(entry);
				
				Element keyNode = getDoc().createElement("key");
				keyNode.setTextContent(key);
				entry.appendChild(keyNode);
				
				Element value = getDoc().createElement("value");
				entry.appendChild(value);
				
				Element type = getDoc().createElement("type");
				type.setTextContent("text/html");
				value.appendChild(type);
				
				Element data = getDoc().createElement("data");
				data.setTextContent(attributesMap.get(key));
				value.appendChild(data);
			}
			
			List<String[]> headers = new ArrayList<String[]>();
			headers.add(new String[] {"Content-Type", "application/atom+xml"});

			try {
				HttpRESTResponse resp = put(_getUserAttributesUrl(userTO), headers, 
						XMLParsingClass.nodeToString(getDoc()), HttpRESTResponse.RETURN_IN_STRING);
				
				int statusCode = resp.getStatus();
				if (200 <= statusCode && statusCode < 300)
				{
					return "";
				}
				else
				{
					String response = "Server Response Status Code: " + resp;
			
					// A 400 gets an extra hint whose HTML is escaped, so it shows as text when the
					// message is rendered as HTML.
					if (statusCode == 400)
					{
						response += "<br>Please make sure that both 'Background' and 'AboutMe' do not contain any invalid characters. Any HTML needs to be converted to text. Examples: <br>&lt;i&gt; -> &amp;lt;i&amp;gt;<br>\u00e4 -> &amp;auml;";
					}

					log.error("Status Code of saving REST Attributes of user " + 
							userTO + ": " + resp);
					
					return response;
				}
			} catch (Exception e) {
				log.error("Error: " + e.getMessage(), e);
				return "Unexcpeted exception while saving user attributes: " + e.getMessage();
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "ProfilesRestService.saveUserAttributes. " + e.getMessage() ;
		}
		
	}
}
