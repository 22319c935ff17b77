/*
 * Imports content from export zip files into transfer objects, in the same form as data read live
 * from the systems. Each import reads an XML entry from the zip through contentDirectoryService,
 * parses the members list first into a caller-owned GUID to MemberTO map, and then builds wikis,
 * pages, communities, widgets, files or folders whose creators, members and at-mentions are
 * resolved against that map. Members can be resolved against Profiles or LDAP, or kept as
 * placeholder technical users. Members of community-type members go into the shared
 * communityMembersMap field, which every caller locks while reading or writing it. Wiki pages are
 * loaded lazily: top-level pages at import time, deeper levels and page details on demand by
 * re-reading wiki.xml.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.impl.CommunitiesModelServiceImpl;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInfoTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.shared.utils.Utils;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.xcc.to.ContainerTO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.htmlcleaner.XmlSerializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * import data from an export zip file in a similar way as getting live data from the systems
 *
 */
@Scope("singleton")
@Service("importService")
public class ImportServiceImpl implements ImportService
{
	/**
	 * Shared logger, also used by the static parsing helpers.
	 */
	public static Log		log	= LogFactory.getLog( ImportServiceImpl.class);

	/**
	 * Every zip entry read by this class (wiki.xml, community.xml, highlights JSON, rich content
	 * XML) is opened through this service.
	 */
	@Autowired
	protected ContentDirectoryService contentDirectoryService;

	/**
	 * Default service for resolving exported members to real users by GUID or mail.
	 */
	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService	profilesModelService;

	/**
	 * Used in place of the default profiles service when importCommunities gets a cloud view id;
	 * it is then cast to CloudService to pass that id on.
	 */
	@Autowired
	@Qualifier("cloudProfilesModelService")
	protected ProfilesModelService	cloudprofilesModelService;
	/**
	 * Used only to look up exported groups by name; importCommunities passes null instead for
	 * cloud imports, so groups are not looked up there.
	 */
	@Autowired
	protected LdapService ldapService;

	@Autowired
	protected ApplicationModelService applicationModelService;

	/**
	 * Maps a community-type member GUID to the members listed under it in the export.
	 * parseMemberNode fills it and parseFeatureMembersRoleNode expands community members from it.
	 * It belongs to the singleton, so entries persist across imports and every access is made
	 * inside a synchronized block on this map.
	 */
	private HashMap<String, List<MemberTO>> communityMembersMap = new HashMap<String, List<MemberTO>>();

	/**
	 * Key for ProgressState messages; set at the start of importWikis and importCommunities and
	 * read by parseWikis.
	 */
	private String loggedInUser;

	/**
	 * Returns the wikis only when no error text at all was collected; a single failing file or
	 * unknown member GUID turns the whole call into an IOException carrying the collected
	 * messages.
	 */
	@Override
	public List<WikiTO> importWikis(Collection<FileTO> files, boolean loadMembersFromSystem, HashMap<String,MemberTO> membersMap, String loggedInUser) throws FileNotFoundException, IOException {
		// Must be set before parsing starts, because parseWikis reports its progress under this
		// user.
		this.loggedInUser = loggedInUser;
		ImportContentCommandReturnValue<WikiTO> ret = importWikiTOs(files, loadMembersFromSystem,membersMap);
		// The error text gathers the messages of all files, so the check covers the whole batch.
		if( ret.getErrorMessage().isEmpty()){
			return ret.getImportedFeatures();
		}
		throw new IOException("Could not import all wikis: " + ret.getErrorMessage());
	}

	/**
	 * Load the wiki.xml file from the zip file, parse the members and load the wikis xml Document.
	 *  @param contentImportFile the sourco which is parsed from
	 * @param loadMembersFromSystem
	 * @param membersMap
	 * @param error This stirng builder is filled with the error message if there is one
	 */
	private Document loadImportWikiMeta( FileTO contentImportFile, boolean loadMembersFromSystem, HashMap<String, MemberTO> membersMap, StringBuilder error) {
		// first parse members
		Document doc = null;
		// Any failure while reading or parsing wiki.xml (missing entry, malformed XML) is turned
		// into an error line and a null result, which callers treat as an unreadable file.
		try
		{
			InputStream wikisXml = contentDirectoryService.getIndividualFileFromZip(contentImportFile, "wiki.xml");
			try
			{
				doc = XMLParsingClass.parseXMLFeed(wikisXml);
			}
			finally
			{
				// Closing in finally releases the zip entry stream even when the parser throws.
				wikisXml.close();
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(),e);
			error.append("File " + contentImportFile.getTitle() + " is not a wiki zip file: " + e.getMessage() + "<br>");
			return null;
		}
		try
		{
			// parseMembers may write community member lists into the shared map, so it runs under
			// the map's lock.
			synchronized (communityMembersMap)
			{
				// Members must be in the map before wikis and pages are parsed, because those look
				// creators and members up by GUID. A failure here is only recorded; the document
				// is still returned and parsing goes on with whatever members were loaded.
				ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(),e);
			error.append("Could not load the members of " + contentImportFile + ": " + e.getMessage());
		}
		return doc;
	}

	/**
	 * Get the wikis form the wiki.xml file from the zip file.
	 * @param filesToLoad
	 * @param loadMembersFromSystem
	 * @param membersMap
	 *  @return a ImportContentCommandReturnValue object with the {@link WikiTO} objects.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private ImportContentCommandReturnValue<WikiTO> importWikiTOs( Collection<FileTO> filesToLoad, boolean loadMembersFromSystem, HashMap<String, MemberTO> membersMap) throws FileNotFoundException, IOException
	{

		// For each file the wikis are parsed and their top-level pages attached; errors are
		// gathered into one message instead of stopping at the first bad file.
		ImportContentCommandReturnValue<WikiTO> ret = new ImportContentCommandReturnValue<WikiTO>();
		StringBuilder error = new StringBuilder();

		// now parse wikis
		for (FileTO f : filesToLoad)
		{
			// A null document means the file could not be read; its message is already in error,
			// so the file is skipped.
			Document doc = loadImportWikiMeta(f, loadMembersFromSystem, membersMap, error );
			if(doc == null){
				// could not read the file
				continue;
			}
			try
			{
				// now we have members, parse them wikis
				String httpProfilesUrl = "";
				// With an empty base URL the profile links built for at-mentions start with the
				// context root, so they are relative links.
				HashMap<String,WikiTO> wikisMap = parseWikis( f, error, doc, membersMap, httpProfilesUrl );

				for (WikiTO wiki : wikisMap.values())
				{
					ret.getImportedFeatures().add(wiki);
					// Called with the wiki as parent, this selects pages whose parent element is
					// empty and attaches them to the wiki through parseWikiPageNode; the returned
					// list is not needed here because the pages end up in the wiki's children.
					getWikiPageImmediateChildrenInternal(error, doc, membersMap, wiki, wiki);
				}

			}
			catch (Exception e)
			{
				// A parse failure in one file is recorded and the loop continues with the next
				// file.
				log.error(e.getMessage(), e);
				error.append("The wikis.xml file of " + f.getTitle() + " could not be parsed: " + e.getMessage() + "<br>");
			}
		}
		ret.setErrorMessage(error.toString());

		return ret;
	}

	/**
	 *
	 * @param contentFile the file to import.
	 * @param error
	 * @param doc
	 * @param membersMap
	 * @return
	 * @throws TransformerException
	 */
	private HashMap<String, WikiTO> parseWikis(FileTO contentFile, StringBuilder error, Document doc, HashMap<String,MemberTO> membersMap, String httpProfilesUrl) throws TransformerException
	{
		// Builds one WikiTO per content/wikis/wiki element, keyed by its id attribute; a repeated
		// id replaces the earlier entry in the map.
		log.trace("entering( )");

		HashMap<String, WikiTO> wikis = new HashMap<String, WikiTO>();

		NodeList w = XPathAPI.selectNodeList(doc, "content/wikis/wiki");
		// Progress is reported under the user stored by the public import method.
		ProgressState.setProgressMessage(loggedInUser, "Importing " + w.getLength() + " wikis...");
		for (int i = 0; i < w.getLength(); i++)
		{
			Element elWiki = (Element) w.item(i);
			WikiTO wiki = new WikiTO();
			String uuid = elWiki.getAttribute("id");
			String label = elWiki.getAttribute("label");
			String name = elWiki.getAttribute("title");
			String anonymous = elWiki.getAttribute("anonymous");
			String allAuthenticated = elWiki.getAttribute("allAuthenticated");
			wiki.setUid(uuid);
			wiki.setLabel(label);
			wiki.setName(name);
			wiki.setRoleAllAuthenticated(allAuthenticated);
			wiki.setRoleAnonymous(anonymous);
			// The object is put into the map before its other fields are set; later setters still
			// apply because the map holds the same reference.
			wikis.put(uuid, wiki);
			wiki.setContentImportFile(contentFile);

			// parse editors and readers
			List<MemberTO> members;
			synchronized (communityMembersMap)
			{
				// Owners of a community listed as a member become "manager" and its other members
				// "editor".
				members = parseFeatureMembersRoleNode( elWiki, error, membersMap, communityMembersMap, "manager","editor");
			}
			wiki.setMembers(members);

			// The summary comes from the CDATA of the description element, with at-mentions
			// rewritten into profile links.
			String description = ImportServiceImpl.parseDescriptionNode(elWiki,"description",membersMap,wiki.toString(), httpProfilesUrl);
			wiki.setSummary(description);

			parseCreator(elWiki, wiki, membersMap);
			List<TagTO> tags = parseTags(elWiki);
			wiki.setTags(tags);
		}
		log.trace("leaving " + wikis.size());
		return wikis;
	}

	/**
	 * Create a WikiPageTO object from the XML nodes. The label of the page is imported as well.
	 * @param contentImportFile
	 * @param error
	 * @param membersMap
	 * @param wikisMap
	 * @param elPage the page element
	 * @param pages
	 * @param addToHierarchy
	 * @return
	 * @throws TransformerException
	 */
	private WikiPageTO parseWikiPageNode(FileTO contentImportFile, StringBuilder error, HashMap<String,MemberTO> membersMap, HashMap<String, WikiTO> wikisMap,
					Element elPage, HashMap<String, WikiPageTO> pages, boolean addToHierarchy) throws TransformerException
	{
		// Builds a page from its XML element, registers it in pages, links it to its wiki and,
		// when asked, to its parent. Attachments and comments are only counted here; their objects
		// are loaded later by getWikiPageAttachments and getWikiPageComments.
		WikiPageTO page = new WikiPageTO();
		page.setUid(elPage.getAttribute("id"));
		// Registering the page right away lets later pages handled in the same call find it as
		// their parent.
		pages.put(page.getUid(), page);
		page.setName(elPage.getAttribute("title"));
		page.setLabel(elPage.getAttribute("label"));
		page.setContentImportFile(contentImportFile);

		// setup the links to the original hierarchy
		String wikiUuid = elPage.getAttribute("wiki");
		WikiTO wiki = wikisMap.get(wikiUuid);
		// A page whose wiki is not in the map gets a placeholder wiki named "wiki"; putting it
		// into the map makes further pages of that wiki share the same placeholder.
		if (wiki == null)
		{
			error.append("Wiki '" + wikiUuid + "' of page '" + page + "' was not exported.<br>");
			wiki = new WikiTO();
			wiki.setUid(wikiUuid);
			wiki.setName("wiki");
			wikisMap.put(wikiUuid, wiki);
		}
		page.setWiki( wiki);

		// The page name and the wiki label, name and uuid as found in the export are kept
		// alongside the page's own fields.
		page.setOriginalPageName(page.getName());
		page.setOriginalWikiLabel(wiki.getLabel());
		page.setOriginalWikiName(wiki.getName());
		page.setOriginalWikiUuid( wikiUuid);

		// getWikiPageMeta passes false, so a page parsed only for its details is not attached
		// anywhere.
		if (addToHierarchy)
		{
			// The parent element is expected on every page; its empty text marks a top-level page,
			// which goes directly under the wiki.
			Node parent = XPathAPI.selectSingleNode(elPage, "parent");
			String parentUuid = parent.getTextContent();
			if (parentUuid != null && !parentUuid.isEmpty())
			{
				WikiPageTO parentPage = pages.get(parentUuid);
				// A parent that is not among the pages parsed so far is reported, and the page is
				// attached to the wiki instead so it stays reachable.
				if (parentPage == null)
				{
					error.append("Parent '" + parentUuid + "' of page '" + page + "' was not exported.<br>");
					wiki.addChild(page);
				}
				else
				{
					parentPage.addChild(page);
				}
			}
			else
			{
				wiki.addChild(page);
			}
		}
		// When the creator GUID resolves to a known member, the owner id is taken from that
		// creator; otherwise both stay unset.
		parseCreator(elPage, page, membersMap);
		if (page.getCreator() != null)
		{
			page.setOwnerUserId(page.getCreator().getUid());
		}

		List<TagTO> tags = ImportServiceImpl.parseTags(elPage);
		page.setTags(tags);

		// Page content is taken from the CDATA of the content element with an empty profile base
		// URL.
		String content = parseDescriptionNode(elPage,"content",membersMap,page.toString(),"");
		// XML content is kept as it is, only HTML content is converted
		String xmlStart = "<?xml version=";
		// Empty or missing content becomes an empty string. Content starting with "<?xml version="
		// is kept as XML; anything else, including text shorter than that 14-character prefix such
		// as "<p>Hi", is cleaned into XHTML.
		if( content == null || content.isEmpty()){
			content="";

		}else if ( content.length() <xmlStart.length()|| !xmlStart.equals(content.substring( 0,xmlStart.length()))){
			// not xml, needs to be parsed
			content = parseHtmlContentToXHtml( content );
		}

		page.setContent(content);
		// The summary child element is expected on every page element.
		String summary = XPathAPI.selectSingleNode(elPage, "summary").getTextContent();
		page.setSummary(summary);

		// number attachments
		NodeList atts = XPathAPI.selectNodeList(elPage, "attachments/attachment");
		page.setNumberAttachments(atts.getLength());
		NodeList comments = XPathAPI.selectNodeList(elPage, "comments/comment");
		page.setNumberComments(comments.getLength());
		return page;
	}

	/**
	 * Counts, for each uuid in pageUuids, how many page elements beside elPage name it in their
	 * parent element; the result has the same order as pageUuids. Example: pageUuids [A, B] and
	 * parent texts "A", "", "A", "B" give [2, 1]. Parents naming uuids outside the list are
	 * ignored.
	 */
	private int[] getWikiPageNumberChildren(List<String> pageUuids, Element elPage) throws TransformerException
	{
		NodeList nodes = XPathAPI.selectNodeList(elPage, "../page/parent");
		int[] ret = new int[pageUuids.size()];
		for (int i = 0; i < nodes.getLength(); i++)
		{
			int index = pageUuids.indexOf(nodes.item(i).getTextContent());
			if (index > -1)
			{
				ret[index]++;
			}
		}
		return ret;
	}

	/**
	 *
	 * @param parentNode The node which has the child node 'creator'
	 * @param abstractTO
	 * @param membersMap
	 * @throws TransformerException
	 */
	static public void parseCreator(Node parentNode, AbstractTO abstractTO, HashMap<String, MemberTO> membersMap) throws DOMException, TransformerException
	{
		// Reads the GUID from the creator child element. Without that element, or when the GUID is
		// not in membersMap, the creator stays unset; a known member is cloned so the object does
		// not share the instance held in the map.
		Node c = XPathAPI.selectSingleNode(parentNode, "creator");
		if( c == null) { return; }
		String creatorGUID = c.getTextContent();
		MemberTO creator = membersMap.get(creatorGUID);
		if (creator != null)
		{
			abstractTO.setCreator(creator.clone());
		}
	}

	/**
	 * Turns free HTML into one div of XHTML using HtmlCleaner.
	 */
	private String parseHtmlContentToXHtml(String content)
	{
		// Short whitespace-only input returns an empty string at once; longer whitespace still
		// goes through the cleaner.
		if (content.length() < 10 && content.trim().isEmpty())
		{
			return "";
		}
		HtmlCleaner clean = new HtmlCleaner();
		TagNode node = clean.clean(content);
		try
		{
			// Only element children of body are moved into the wrapper div; text lying directly
			// under body is dropped by the TagNode check.
			Object[] bodyNode = node.evaluateXPath("/body/*");
			TagNode div = new TagNode("div");
			for (Object o : bodyNode)
			{
				if (o instanceof TagNode)
				{
					div.addChild(o);
				}
			}
			// The serializer uses the cleaner's own properties so output follows the same settings
			// used for cleaning.
			XmlSerializer serialize = new SimpleXmlSerializer(clean.getProperties());
			return serialize.getAsString(div, "UTF-8");
		}
		catch (XPatherException e)
		{
			log.error(e.getMessage(), e);
		}
		// Reached only when the XPath evaluation fails; a fixed placeholder div is returned
		// instead of the content.
		return "<div>Could not parse HTML content</div>";
	}

	/**
	 * Builds one comment object per element, tied to the given page and wiki uuids.
	 */
	private List<WikiPageCommentTO> parseWikiPageComments(NodeList commentNodes, String wikiPageUuid, String wikiUuid, HashMap<String, MemberTO> membersMap, String httpProfilesUrl) throws TransformerException
	{
		List<WikiPageCommentTO> ret = new ArrayList<WikiPageCommentTO>();
		for (int j = 0; j < commentNodes.getLength(); j++)
		{
			Element elAtt = (Element) commentNodes.item(j);
			WikiPageCommentTO att = new WikiPageCommentTO();
			ret.add(att);
			att.setWikiPageUuid(wikiPageUuid);
			att.setWikiUuid(wikiUuid);

			String uid = elAtt.getAttribute("id");
			// A comment without an id attribute gets the string form of a random number as its
			// uid.
			if (uid == null || uid.isEmpty())
			{
				uid = (Math.random()) + "";
			}
			att.setUid(uid);
			String creatorGuid = elAtt.getAttribute("creator");
			MemberTO creator = membersMap.get(creatorGuid);
			// An unknown creator GUID gets a bare MemberTO holding only that id, and it is stored
			// in the caller's map so later comments by the same GUID reuse the same object.
			if (creator == null)
			{
				creator = new MemberTO();
				creator.setMemberId(creatorGuid);
				membersMap.put(creatorGuid, creator);
			}
			att.setCreator(creator);
			att.setName(elAtt.getAttribute("name"));
			// Comments use the wiki at-mention pattern instead of profile links.
			String commentText = ImportServiceImpl.parseDescriptionNode(elAtt, "description", membersMap, att.toString(),httpProfilesUrl, true);
			att.setCommentText(commentText);
		}
		return ret;
	}

	/**
	 * Concatenates the text of the CDATA sections directly under the node; plain text children are
	 * ignored and a node without CDATA yields an empty string.
	 */
	private static String getdCDATAContent(Node surroundingNode)
	{
		StringBuilder ret = new StringBuilder();
		NodeList children = surroundingNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node n = children.item(i);
			if (n.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				ret.append(n.getTextContent());
			}
		}
		return ret.toString();
	}

	/**
	 * Attachments carry the content zip file so their data can be read from it later; the summary
	 * is the element's whole text content.
	 */
	private List<WikiPageAttachmentTO> parseWikiPageAttachments(NodeList attachmentNodes, String wikiPageUuid, String wikiUuid, FileTO contentZipFile)
	{
		List<WikiPageAttachmentTO> ret = new ArrayList<WikiPageAttachmentTO>();
		for (int j = 0; j < attachmentNodes.getLength(); j++)
		{
			Element elAtt = (Element) attachmentNodes.item(j);
			WikiPageAttachmentTO att = new WikiPageAttachmentTO();
			ret.add(att);
			att.setWikiPageUuid(wikiPageUuid);
			att.setWikiUuid(wikiUuid);
			att.setUid(elAtt.getAttribute("id"));
			att.setName(elAtt.getAttribute("name"));
			att.setMimeType(elAtt.getAttribute("mimeType"));
			att.setSummary(elAtt.getTextContent());
			att.setContentZipFile(contentZipFile);
		}
		return ret;
	}

	/**
	 * Each tags/tag element under the given element becomes one TagTO with its text as name;
	 * duplicates are kept and no tags give an empty list.
	 */
	static public List<TagTO> parseTags(Element elWiki) throws TransformerException
	{
		NodeList nodes = XPathAPI.selectNodeList(elWiki, "tags/tag");
		List<TagTO> ret = new ArrayList<TagTO>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node n = nodes.item(i);
			TagTO tag = new TagTO();
			tag.setName(n.getTextContent());
			ret.add(tag);
		}
		return ret;
	}

	/**
	 * Parse either /content/communities/community/members/member or /content/communities/community/widgets/widget/data/wiki/pages/page/members/member
	 *
	 * @param feature
	 * @param error
	 * @param membersMap
	 * @param communityMembersMap Map community guid -> members of the community
	 * @param commOwnerTargetRole role given to the owners of a member community
	 * @param commMemberTargetRole role given to the other members of a member community
	 * @return
	 * @throws TransformerException
	 */
	static public List<MemberTO> parseFeatureMembersRoleNode(Element feature, StringBuilder error, HashMap<String, MemberTO> membersMap, HashMap<String, List<MemberTO>> communityMembersMap, String commOwnerTargetRole, String commMemberTargetRole) throws TransformerException
	{
		// Collects the members listed under the element's members/member children with the role
		// from each entry. For a member that is a community, its own members from
		// communityMembersMap are added as well, with roles mapped through the two target role
		// arguments.
		NodeList membersList = XPathAPI.selectNodeList(feature, "members/member");
		List<MemberTO> ret = new ArrayList<MemberTO>();
		HashSet<String> usedCommunities = new HashSet<String>();
		for (int j = 0; j < membersList.getLength(); j++)
		{
			Element elMember = (Element) membersList.item(j);
			String guid = elMember.getAttribute("guid");
			MemberTO member = membersMap.get(guid);
			// An unknown GUID only adds an error line; the remaining members are still parsed.
			if (member == null)
			{
				error.append("Could not find member for GUID '" + guid + "'.<br>");
			}
			else
			{
				// Cloning keeps the per-feature role out of the shared member object held in
				// membersMap.
				member = member.clone();
				String role = elMember.getAttribute("role");
				member.setRole(role);
				ret.add(member);

				if (member.isCommunity() && !usedCommunities.contains(guid))
				{
					List<MemberTO> commMembers = communityMembersMap.get(guid);
					if (commMembers != null)
					{
						for (MemberTO m : commMembers)
						{
							m = m.clone();
							// we add community members and set their role to member
							m.setRole("owner".equals(m.getRole()) ? commOwnerTargetRole : commMemberTargetRole);
							// Whether a user already listed directly is skipped depends on
							// MemberTO.equals.
							if (!ret.contains(m))
							{
								ret.add(m);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Load all members of the document and store them into the membersMap, mapping GUID -> {@link MemberTO} and mapping the member guid to the members of the community
	 *
	 * @param doc
	 * @param loadMembersInSystem Whether the members should be looked up in the system
	 * @param membersMap
	 * @param communityMembersMap
	 * @throws TransformerException
	 */
	static public void parseMembers(Document doc, boolean loadMembersInSystem, HashMap<String, MemberTO> membersMap, HashMap<String, List<MemberTO>> communityMembersMap, LdapService ldapService, ProfilesModelService profilesModelService)
					throws TransformerException
	{
		// parse members
		NodeList members = XPathAPI.selectNodeList(doc, "/content/members/member");
		// Each /content/members/member element is parsed once per GUID: a GUID already in the map,
		// from an earlier file or call, keeps its existing object and is not resolved again.
		for (int i = 0; i < members.getLength(); i++)
		{
			Element elMember = (Element) members.item(i);
			String guid = elMember.getAttribute("id");
			if (!membersMap.containsKey(guid))
			{
				MemberTO member = parseMemberNode(loadMembersInSystem, elMember, communityMembersMap, ldapService, profilesModelService);
				membersMap.put(guid, member);
				log.info("Import Member " + member);
			}
		}
		log.trace("loaded " + membersMap.size() + " members");
	}

	/**
	 * Check whether the parseed member is a user, group, community or technical account.
	 * @param loadMembersInSystem Whether the parsed data should be loaded from the system
	 * @param elMember The xml element with attributes id, email, state, type, role and the name as text content
	 * @param communityMembersMap For a member of type=community, its members are stored here under its guid
	 * @return
	 * @throws TransformerException
	 */
	private static MemberTO parseMemberNode(boolean loadMembersInSystem, Element elMember, HashMap<String, List<MemberTO>> communityMembersMap, LdapService ldapService, ProfilesModelService profilesModelService)
					throws TransformerException
	{
		// Resolves one exported member. With loadMembersInSystem false, or when no lookup finds a
		// match, the result is a technical user built from the element's own data.
		String guid = elMember.getAttribute("id");
		String email = elMember.getAttribute("email");
		String state = elMember.getAttribute("state");

		String name = "";
		// The name is made from the trimmed direct text children only, so text of nested member
		// elements is left out. Example: "  Team " then a nested member then " A" gives "TeamA".
		for (Node child = elMember.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Text)
			{
				name = name + child.getTextContent().trim();
			}
		}
		String type = elMember.getAttribute("type");
		String role = elMember.getAttribute("role");

		if (loadMembersInSystem)
		{
			// A group is returned as a group member only if the LDAP name lookup finds at least
			// one match; its status is not set, so it is not treated as a technical user. Without
			// a match, or without an LDAP service, the fallback below applies.
			if ("group".equals(type) && ldapService != null)
			{
				// we first try to retrieve this group from LDAP!
				List<LDAPGroupTO> groups = ldapService.getGroupsFromCnNameFragment(name);
				if (groups == null || groups.isEmpty())
				{
					log.info("Could not find a LDAP group corresponding to '" + name + "'.");
				}
				else
				{
					// we now create a member TO object to return as value of this item
					MemberTO techUser = new MemberTO();
					techUser.setMemberId(guid);
					techUser.setName(name);
					techUser.setEmail(email);
					techUser.setGroup(true);
					techUser.setRole(role);
					return techUser;
				}
			}
			else if ("community".equals(type))
			{
				// we cannot retrieve this community we now read its members into the
				// communityMembersMap
				List<MemberTO> comm = new ArrayList<MemberTO>();
				// Nested member elements are parsed recursively with the same settings and stored
				// under the community's GUID; they are not added to membersMap. The community
				// itself then falls through to the technical user fallback with its community flag
				// set.
				NodeList commMembers = XPathAPI.selectNodeList(elMember, "member");
				for (int i = 0; i < commMembers.getLength(); i++)
				{
					comm.add(parseMemberNode(loadMembersInSystem, (Element) commMembers.item(i), communityMembersMap, ldapService, profilesModelService));
				}
				communityMembersMap.put(guid, comm);
			}
			else if ("folder".equals(type))
			{
				// Folders are never looked up; they get the status "folder" and keep the exported
				// role.
				MemberTO folder = new MemberTO();
				folder.setMemberId(guid);
				folder.setStatus("folder");
				folder.setRole(role);
				folder.setName(name);
				return folder;
			}
			else
			{
				// Lookup first by GUID and, if nothing is found and a mail is given, by mail.
				List<String> profUids = profilesModelService.getUserDetails("profGuid",guid, true);
				if( ( profUids == null || profUids.isEmpty() ) && email != null && ! email.isEmpty()){
					profUids = profilesModelService.getUserDetails("profMail",email, true);
				}

				if(profUids == null || profUids.isEmpty()){
					log.info("Could not find a user corresponding either to GUID '" + guid + "' or mail '" + email + "'.");
				}
				else
				{
					// we now retrieve this user from Profiles
					List<MemberTO> membersDB = profilesModelService.getUsers(profUids);
					// When several users match, the first one is used and given the exported role.
					if( !membersDB.isEmpty()){
						if( membersDB.size() > 1){
							log.info("Found multiple matches for GUID '" + guid + "' or mail '" + email + "'! Took first match " + membersDB.get( 0 ) );
						}
						MemberTO ret = membersDB.get(0);
						ret.setRole(role);
						return ret;
					}
					log.info("Could not find members corresponding to " + profUids );
				}
			}
		}

		// Fallback for members that were not resolved: status "technicalUser" makes at-mention
		// rewriting and parseLikers leave them unresolved.
		MemberTO techUser = new MemberTO();
		techUser.setStatus( "technicalUser");
		techUser.setMemberId(guid);
		techUser.setName(name);
		techUser.setEmail(email);
		// Only the state "inactive" marks the member as deleted.
		techUser.setDeleted("inactive".equals(state));
		techUser.setGroup("group".equals(type));
		techUser.setCommunity("community".equals(type));
		techUser.setRole(role);
		return techUser;
	}

	/**
	 * Find the CDATA node, parse values representing at mentions and replace them with proper URLs based on the passed membersMap
	 * @param node The parent node of the CDATA element
	 * @param descriptionNodeName The name of the child element containing the CDATA section
	 * @param members The mapping GUID -> {@link MemberTO}
	 * @param objectDescription An optional description of the Object like wiki name or community name. Typically the caller provides {@link AbstractTO#toString()} of the surrounding object
	 * @param httpUrlProfiles The base URL
	 * @param useWikisAtMentionPattern Whether at-mentions get the wiki pattern <pre>&lt;span class="vcard"&gt;&lt;span class="fn"&gt;At-Mention&lt;/span&gt;&lt;span class="x-lconn-userid"&gt;UUID&lt;/span&gt;&lt;/span&gt;</pre> instead of the pattern with a link to the profile
	 * @return
	 * @throws TransformerException
	 */
	public static String parseDescriptionNode(Node node, String descriptionNodeName, HashMap<String, MemberTO> members, String objectDescription, String httpUrlProfiles, boolean useWikisAtMentionPattern) throws TransformerException
	{
		// Returns the CDATA text of the named child with each vcard at-mention rewritten for the
		// target member. A missing child element gives an empty string.
		Node cdata = XPathAPI.selectSingleNode(node, descriptionNodeName);
		if (cdata == null)
		{
			return "";
		}
		String description = ImportServiceImpl.getdCDATAContent(cdata);
		if (description == null)
		{
			return "";
		}

		// parse each occurring group
		Matcher match = MentionHelper.VCARD_PATTERN.matcher(description);
		// Each vcard match in the text is handled in turn; the matcher keeps scanning the text as
		// it was before any replacement.
		while (match.find())
		{
			log.trace("Found vcard " + match.group());
			String guid = MentionHelper.getGUIDfromVcardAtMention(match.group());

			// we create a custom vcard at mention
			// communities and wikis need different targets to resolve people
			MemberTO newUser = members.get(guid);
			// Placeholders: {0} is "@" plus the member name, {1} the member id, {2} the profiles
			// base URL and {3} the context root taken from UrlGetter.CONTEXT_ROOTS.
			String newAtMention = useWikisAtMentionPattern
					? "<span class=\"vcard\"><span class=\"fn\">{0}</span><span class=\"x-lconn-userid\">{1}</span></span>"
					: "<span class=\"vcard\"><a class=\"fn url\" href=\"{2}{3}/html/profileView.do?userid={1}\">{0}</a><span class=\"x-lconn-userid\" style=\"display: none\">{1}</span></span>";
			// check whether the member is a technical user. If it is a technical user, we just keep the link but not resolve it
			if( newUser == null || "technicalUser".equals( newUser.getStatus() ) ){
				// we just replace the vcard strings and do not resolve teh at mention
				if( guid == null){
					log.info("Could not find a GUID for at-mention " + match.group() + " in " + objectDescription );
				}
				// Renaming the class to "nvcard" keeps the original markup but stops it being
				// treated as a vcard; the replacement text holds no placeholders, so the replace
				// calls below leave it unchanged.
				newAtMention = match.group().replace("vcard", "nvcard");
				log.info("There was no member loaded for GUID '" + guid +"'. The at-mention in " + objectDescription +" cannot be replaced." );
				// A bare member holding only the GUID lets the placeholder step below run without
				// a loaded member.
				if( newUser == null ){
					newUser = new MemberTO();
					newUser.setMemberId( guid );
				}
			}
			// Example with the wiki pattern, member name "Ann" and id "u1": the result is a vcard
			// span whose fn span holds "@Ann" and whose userid span holds "u1".
			newAtMention = newAtMention.replace("{0}", "@" + newUser.getName()).replace("{1}", String.valueOf(newUser.getMemberId()));
			newAtMention = newAtMention.replace("{2}", httpUrlProfiles).replace("{3}", (CharSequence) UrlGetter.CONTEXT_ROOTS.get(7));
			// String.replace changes every occurrence of the matched text, so repeated mentions of
			// the same markup are all rewritten at the first match.
			description = description.replace(match.group(), newAtMention);
		}
		log.trace("return: " + description);
		return description;
	}

	/**
	 * See {@link #parseDescriptionNode(Node, String, HashMap, String, String, boolean) }
	 * @param node
	 * @param descriptionNodeName
	 * @param members
	 * @param objectDescription
	 * @param httpUrlProfiles
	 * @return
	 * @throws TransformerException
	 */
	public static String parseDescriptionNode(Node node, String descriptionNodeName, HashMap<String, MemberTO> members, String objectDescription, String httpUrlProfiles) throws TransformerException
	{
		// Uses the profile-link pattern rather than the wiki pattern.
		return parseDescriptionNode(node, descriptionNodeName, members, objectDescription, httpUrlProfiles, false);
	}

	/**
	 * Loads the communities with their widgets and all members. Subcommunities are added to their parent community.
	 */
	@Override
	public List<CommunityTO> importCommunities(Collection<FileTO> filesToLoad, boolean loadMembersFromSystem, HashMap<String, MemberTO> membersMap, String loggedInUser, String cloudViewId) throws FileNotFoundException, IOException
	{
		// Each zip is parsed into communities; errors from all files are collected and, if any,
		// reported by an exception at the end instead of the list.
		this.loggedInUser = loggedInUser;

		StringBuilder error = new StringBuilder();
		List<CommunityTO> loadedCommunities = new ArrayList<CommunityTO>();
		for (FileTO f : filesToLoad)
		{
			f.setLibraryType((short) 5);

			// An unreadable community.xml raises FileNotFoundException, which ends the whole
			// import rather than only this file.
			Document doc = loadCommunityXmlDocument( f );
			if( doc != null){
				// check if cloudViewId is set and use cloudService in this case
				try
				{
					// now we have members, parse communities
					String httpProfilesUrl = "";// shared by all, not needed in this implementation

					// Local copies let the cloud case swap services for this file without changing
					// the fields.
					ProfilesModelService profilesModelService = this.profilesModelService;
					LdapService ldapService = this.ldapService;
					// With a cloud view id, members are resolved through the cloud profiles
					// service and group lookup in LDAP is turned off.
					if( cloudViewId != null){
						((CloudService)cloudprofilesModelService).setCloudViewId(cloudViewId);
						profilesModelService = cloudprofilesModelService;
						ldapService = null;
					}
					synchronized (communityMembersMap)
					{
						ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);
					}

					// Community lookup by uuid, used to attach subcommunities and widgets within
					// this file.
					HashMap<String, CommunityTO> communitiesMap = new HashMap<String, CommunityTO>();
					NodeList communities = XPathAPI.selectNodeList(doc, "/content/communities/community");
					for (int i = 0; i < communities.getLength(); i++)
					{
						Element community = (Element) communities.item(i);
						CommunityTO comm = new CommunityTO();
						comm.setName(community.getAttribute("name"));
						comm.setUid(community.getAttribute("id"));
						// Boolean.parseBoolean yields false for a missing attribute.
						comm.setPostModeration(Boolean.parseBoolean(community.getAttribute("postmoderation")));
						comm.setPreModeration(Boolean.parseBoolean(community.getAttribute("premoderation")));
						comm.setCommunityStartPage(community.getAttribute("startpage"));
						comm.setSubcommunity(Boolean.parseBoolean(community.getAttribute("subcommunity")));
						comm.setCommunityTheme(community.getAttribute("theme"));
						comm.setExternal(Boolean.parseBoolean(community.getAttribute("external")));
						comm.setType(community.getAttribute("type"));

						// Only the library uuid is known at this point.
						LibraryTO lib = new LibraryTO();
						lib.setUid(community.getAttribute("libraryUuid"));
						comm.setLibrary(lib);

						communitiesMap.put(comm.getUid(), comm);
						// A subcommunity is attached only when its parent appeared earlier in the
						// document; either way it is also returned in the top-level list.
						if (comm.isSubcommunity())
						{
							CommunityTO parent = communitiesMap.get(community.getAttribute("parentUuid"));
							if (parent == null)
							{
								// we cannot load the comunity
								log.info("Could not find parent community '" + community.getAttribute("parentUuid") + "' for community " + comm);
							}
							else
							{
								parent.getSubcommunities().add(comm);
								log.info("Subcommunity " + comm + " to parent " + parent );
							}
						}
						loadedCommunities.add(comm);

						comm.setDescription(ImportServiceImpl.parseDescriptionNode(community,"description",membersMap,comm.toString(),httpProfilesUrl));
						ImportServiceImpl.parseCreator(community,comm, membersMap);
						comm.setTags(ImportServiceImpl.parseTags(community));

						// fill the comm.getWidgets() with all widgets but add only those given by the user into the real communities
						NodeList widgets = XPathAPI.selectNodeList(community, "widgets/id");
						for (int j = 0; j < widgets.getLength(); j++)
						{
							CommunityWidgetTO w = new CommunityWidgetTO();
							w.setUid(widgets.item(j).getTextContent());
							comm.getWidgets().add(w);
						}

						// A failure while reading one community's members is recorded and does not
						// stop the other communities.
						try
						{
							synchronized (communityMembersMap)
							{
								comm.setMembers(ImportServiceImpl.parseFeatureMembersRoleNode(community, error, membersMap, communityMembersMap, "owner", "member"));
							}
						}
						catch (Exception e)
						{
							log.error(e.getMessage(), e);
							error.append("<br>Could not load memebers of community " + comm + ": " + e.getMessage());
						}

						log.trace("parse Community " + comm.toString());
					}

					// we now have all communities, we can parse pages, iderate over all widgets (pages are just widgets in the xml)
					NodeList widgets = XPathAPI.selectNodeList(doc, "/content/widgets/widget");
					for (int i = 0; i < widgets.getLength(); i++)
					{
						Element widget = (Element) widgets.item(i);
						// Each /content/widgets/widget element of the file is passed to
						// parseCommunityWidget.
						parseCommunityWidget(doc, widget, communitiesMap, membersMap, httpProfilesUrl, f);
					}
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
					error.append("File " + f.getTitle() + ": Could not retrieve the communities list from the community.xml." );
					// Any failure drops the rest of this file; the communities added so far stay
					// in the list.
					continue;
				}
			}
			log.trace("Finished parsing file " + f);
		}
		log.trace("leaving " + loadedCommunities .size() );
		// Any collected error discards the loaded communities and is thrown as an IOException
		// instead.
		if (error.length() > 0)
			throw new IOException(error.toString());
		return loadedCommunities;
	}

	/**
	 * Reads the entry "Highlights_" plus the community uuid plus ".json" from the zip and parses
	 * it into a ContainerTO.
	 */
	@Override
	public ContainerTO loadHighlightsPage(String communityUuid, FileTO f) throws JAXBException, IOException
	{
		InputStream communitiesXml = contentDirectoryService.getIndividualFileFromZip(f, "Highlights_" + communityUuid + ".json");
		return de.ralbevia.connections.adminui.xcc.to.AbstractTO.parseFromJson(communitiesXml, ContainerTO.class);
	}

	/**
	 * Returns the parsed community.xml; any read or parse failure is logged and rethrown as
	 * FileNotFoundException naming the file, so the result is not null.
	 */
	private Document loadCommunityXmlDocument(FileTO f) throws FileNotFoundException
	{
		try
		{
			// first parse members and communities
			InputStream communitiesXml = contentDirectoryService.getIndividualFileFromZip(f, "community.xml");
			Document doc;
			try
			{
				doc = XMLParsingClass.parseXMLFeed(communitiesXml);
			}
			finally
			{
				communitiesXml.close();
			}
			return doc;
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			throw  new FileNotFoundException("File " + f.getTitle() + " is not a community zip file: "+ e.getMessage() + "<br>");
		}
	}

	private void parseCommunityWidget(Document doc, Element widget, HashMap<String, CommunityTO> communitiesMap, HashMap<String, MemberTO> members, String httpUrlProfiles, FileTO contentImportFile) throws TransformerException
	{
		// Widgets of communities not in the map, and widget ids not in the community's list, are
		// ignored.
		CommunityTO comm = communitiesMap.get(widget.getAttribute("communityUuid"));
		if( comm == null ){
			return;
		}
		String widgetUuid = widget.getAttribute("id");
		CommunityWidgetTO w = null;
		for (CommunityWidgetTO commw : comm.getWidgets())
		{
			if (commw.getUid().equals( widgetUuid))
			{
				w = commw;
				break;
			}
		}
		// the widget is not part of the list to load
		if( w == null){
			return;
		}

		w.setName(widget.getAttribute("name"));
		w.setDefId(widget.getAttribute("defId"));
		// The position of defId in CONNECTIONS_WIDGET_NAMES; -1 survives the byte cast, and such
		// unknown widgets are removed from the community's list.
		byte defIdIndex = (byte) CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.indexOf(w.getDefId());
		if( defIdIndex == -1){
			log.info("Unknown widget '" + w.getDefId() + "' will not be imported.");
			comm.getWidgets().remove( w );
			return;
		}
		// The community uuid and zip path are stored so widget data can be found in the zip later.
		w.setLocation(widget.getAttribute("uiLocation"));
		w.setCommunityUuidWithoutZipfile(comm.getUid());
		w.setCommunityZipfilePath(contentImportFile.getFileSystemUrl());

		// Parse properties ( all values ar in child 'property' elements)
		NodeList properties = XPathAPI.selectNodeList(widget, "property");
		// Each property child is stored in the widget's item set under its key attribute with its
		// text as value.
		for (int i = 0; i < properties.getLength(); i++)
		{
			Element prop = (Element) properties.item(i);
			String key = prop.getAttribute("key");
			String value = prop.getTextContent();
			w.getItemSet().put(key, value);
		}

		log.trace("Parse widget '" + w.getDefId() + "' of community " + comm );

		// The type keeps the index, and defId is replaced by the entry at the same index in
		// SystemInfo.COMMUNITY_WIDGET_LIST, so the two lists must stay in the same order.
		w.setType(defIdIndex);
		w.setDefId(SystemInfo.COMMUNITY_WIDGET_LIST.get(defIdIndex));

		// Only indexes 3, 4 and 5 have data parsed here; other known widgets keep just their
		// properties.
		switch (defIdIndex)
		{
		case 3:
		case 5:
			// bookmark widgets
			NodeList bookmarks = XPathAPI.selectNodeList(widget, "data/bookmark");
			for (int i = 0; i < bookmarks.getLength(); i++)
			{
				Element bm = (Element) bookmarks.item(i);
				CommunityBookmarkTO book = new CommunityBookmarkTO();
				// The bookmarks are added to the community's references.
				comm.getReferences().add(book);
				book.setName(bm.getAttribute("name"));
				book.setTagsList( bm.getAttribute("tagslist"));
				// A missing or non-numeric type attribute throws NumberFormatException, which
				// importCommunities reports as a failure of the whole file.
				book.setType(Short.parseShort(bm.getAttribute("type")));
				book.setUrl(bm.getAttribute("url"));
				book.setDescription(ImportServiceImpl.parseDescriptionNode(bm,"description",members,book.toString(),httpUrlProfiles));
			}
			break;
		case 4:
			// events widget
			NodeList events = XPathAPI.selectNodeList(widget, "data/event");
			for (int i = 0; i < events.getLength(); i++)
			{
				Element ev = (Element) events.item(i);
				CommunityEventTO event = new CommunityEventTO();
				// The events are added to the community's event list.
				comm.getEvents().add(event);

				event.setUid(ev.getAttribute("id"));
				event.setName(ev.getAttribute("name"));
				event.setOriginalCommunityName(comm.getName());
				// The event createDate may be either a plain long or a timestamp string.
				ImportServiceImpl.parseCreationDate(ev,"createDate",event);
				// The recurrence attributes must all be present and numeric, or parsing throws.
				event.setRecurrenceEnd(Long.parseLong(ev.getAttribute("recurrenceEnd")));
				event.setRecurrenceInterval(Byte.parseByte(ev.getAttribute("recurrenceInterval")));
				event.setRecurrenceSettings(Short.parseShort(ev.getAttribute("recurrenceSettings")));
				event.setRecurrenceStart(Long.parseLong(ev.getAttribute("recurrenceStart")));
				event.setRecurrenceType(Byte.parseByte(ev.getAttribute("recurrenceType")));
				event.setRecurrenceUntil(Long.parseLong(ev.getAttribute("recurrenceUntil")));
				event.setRecurring(Boolean.parseBoolean(ev.getAttribute("recurring")));
				// The readable recurrence text is derived from the settings and start value parsed
				// just above.
				event.setRecurrenceSettingsString(CommunitiesModelServiceImpl.parseByDayToString(event.getRecurrenceSettings(),event.getRecurrenceStart()));
				ImportServiceImpl.parseCreator(ev,event, members);
				event.setDescription(ImportServiceImpl.parseDescriptionNode(ev,"description",members, event.toString(),httpUrlProfiles));
				event.setInfo(parseEventInfoNode(ev, comm));
				event.setTags(ImportServiceImpl.parseTags(ev));
				// Each instance has its own start and end time, info and comments.
				NodeList instances = XPathAPI.selectNodeList(ev, "instances/instance");
				for (int j = 0; j < instances.getLength(); j++)
				{
					Element inst = (Element) instances.item(j);
					CommunityEventInstanceTO in = new CommunityEventInstanceTO();
					event.getInstances().add(in);
					in.setStartTime(Long.parseLong(inst.getAttribute("start")));
					in.setEndTime(Long.parseLong(inst.getAttribute("end")));
					in.setInfo(parseEventInfoNode(inst, comm));
					in.setOriginalCommunityName(comm.getName());
					NodeList comments = XPathAPI.selectNodeList(inst, "comment");
					for (int k = 0; k < comments.getLength(); k++)
					{
						Element comment = (Element) comments.item(k);
						CommunityEventCommentTO c = new CommunityEventCommentTO();
						in.getComments().add(c);
						c.setName(comment.getAttribute("name"));
						c.setOriginalCommunityName(comm.getName());
						// Unlike the event's createDate, a comment's createDate must be a plain
						// long.
						c.setCreationDateLong( Long.parseLong(comment.getAttribute("createDate")));
						ImportServiceImpl.parseCreator(comment, c, members);
						c.setDescription(ImportServiceImpl.parseDescriptionNode(comment,"description",members,c.toString() ,httpUrlProfiles));
					}
				}
			}
			break;
		}
	}

	/**
	 * Reads the named attribute and stores it as a long creation date through getLongCreateDate.
	 */
	public static void parseCreationDate( Element elementWithCreationDateAttribute, String createionDateAttributeName, AbstractTO abstractTO )
	{
		String creationDateLong = elementWithCreationDateAttribute.getAttribute(createionDateAttributeName);
		abstractTO.setCreationDateLong(getLongCreateDate(creationDateLong));
	}

	/**
	 * Tries a plain long first, then a timestamp via DateParser; for example "12345" gives 12345.
	 * Empty, missing or unparsable values give 0.
	 */
	private static long getLongCreateDate(String longDate)
	{
		if (longDate != null && !longDate.isEmpty())
		{
			try
			{
				return Long.parseLong(longDate);// parse a plain long value
			}
			catch (Exception e)
			{
				log.trace(longDate + " is not a long.");
				try
				{
					return DateParser.timestampToLongTime(longDate);
				}
				catch (Exception e1)
				{
					log.trace(longDate + " is not a timestamp.");
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns null when the element has no info child; otherwise name, image URL and location come
	 * from its attributes.
	 */
	private static CommunityEventInfoTO parseEventInfoNode(Element eventNode, CommunityTO originalCommunity) throws TransformerException
	{
		CommunityEventInfoTO info = new CommunityEventInfoTO();
		Element inf = (Element) XPathAPI.selectSingleNode(eventNode, "info");
		if (inf == null)
		{
			return null;
		}
		info.setName(inf.getAttribute("name"));
		info.setImageUrl(inf.getAttribute("imageUrl"));
		info.setLocation(inf.getAttribute("location"));
		info.setOriginalCommunityName(originalCommunity.getName());
		return info;
	}

	/**
	 * filesToLoad maps each zip to the community uuids whose Files widget entries are wanted; one
	 * FileTO is returned per file element.
	 */
	@Override
	public List<FileTO> importFiles(HashMap<FileTO, List<String>> filesToLoad, boolean loadMembersFromSystem, HashMap<String, MemberTO> membersMap, String loggedInUser) throws SAXException, IOException, ParserConfigurationException, TransformerException
	{
		log.trace("entering");
		List<FileTO> ret = new ArrayList<FileTO>();
		StringBuilder error = new StringBuilder();
		for (FileTO zipFile : filesToLoad.keySet())
		{			// first parse members and communities
			// A zip without a readable community.xml raises FileNotFoundException and ends the
			// whole call.
			Document doc = loadCommunityXmlDocument( zipFile);
			if( doc == null){
				continue;
			}

			synchronized (communityMembersMap)
			{
				ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);
			}

			for (String communityUuid : filesToLoad.get(zipFile))
			{
				// we need the library uuid of th community
				String libraryUuid = null;
				// The community's library uuid is the fallback for files whose own libraryUuid
				// attribute is empty.
				String libXPath = "/content/communities/community[@id='" + communityUuid + "']";
				NodeList nodes = XPathAPI.selectNodeList(doc, libXPath);
				if( nodes.getLength() > 0){
					Element e = (Element) nodes.item(0);
					libraryUuid = Utils.convertTo844412String(e.getAttribute("libraryUuid"));
				}

				// Selects file entries of the Files widget that belongs to the requested
				// community.
				String xpath = "/content/widgets/widget[@communityUuid='" + communityUuid + "' and @defId='Files']/data/files/file";
				nodes = XPathAPI.selectNodeList(doc, xpath);
				if( nodes == null){
					continue;
				}
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Element n = (Element) nodes.item(i);
					FileTO f = new FileTO();
					ret.add(f);

					f.setName(n.getAttribute("name"));

					String zipfileFilename = n.getAttribute("filename");
					// DOM returns an empty string for a missing attribute, so the summary holds
					// the zip entry file name or an empty string.
					if( zipfileFilename != null){
						f.setSummary(zipfileFilename);
					}
					f.setUid(n.getAttribute("id"));
					f.setMimeType(n.getAttribute("mimetype"));
					// created and type must be numeric, or parsing throws.
					f.setCreationDateLong(Long.parseLong(n.getAttribute("created")));
					f.setLabel(n.getAttribute("label"));
					f.setLibraryType(Short.parseShort(n.getAttribute("type")));
					// The zip path and community uuid are stored so the file content can be found
					// in the zip later.
					f.setFileSystemUrl(zipFile.getFileSystemUrl());
					f.setFileSystemId(communityUuid);
					f.setLibraryUuid( n.getAttribute("libraryUuid"));
					if(f.getLibraryUuid() == null || f.getLibraryUuid().isEmpty() ){
						f.setLibraryUuid(libraryUuid);
					}

					ImportServiceImpl.parseCreator(n,f, membersMap);

					f.setTags(ImportServiceImpl.parseTags(n));

					synchronized (communityMembersMap)
					{
						// Sharing entries get role "4" for owners of a listed community and "2"
						// for its other members, through parseFeatureMembersRoleNode.
						f.setSharedWith(ImportServiceImpl.parseFeatureMembersRoleNode( n, error,  membersMap, communityMembersMap, "4", "2"));
					}
				}
			}
		}
		// Errors here are only logged; the parsed files are returned anyway.
		if (error.length() != 0) { log.error(error); }
		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Reads the folders of each requested community's Files widget and returns them as trees, with
	 * roots in the result list.
	 */
	@Override
	public List<FolderTO> importFolders(HashMap<FileTO, List<String>> filesToLoad, boolean loadMembersFromSystem, HashMap<String, MemberTO> membersMap, String loggedinUser) throws Exception
	{
		log.trace("entering");
		List<FolderTO> ret = new ArrayList<FolderTO>();
		String httpProfilesUrl = "";// shared by all, not needed in this impl
		StringBuilder error = new StringBuilder();
		for (FileTO zipFile : filesToLoad.keySet())
		{
			// first parse members and communities
			Document doc = loadCommunityXmlDocument(zipFile);

			synchronized (communityMembersMap)
			{
				ImportServiceImpl.parseMembers(doc, loadMembersFromSystem, membersMap, communityMembersMap, ldapService, profilesModelService);
			}

			for (String communityUuid : filesToLoad.get(zipFile))
			{
				String xpath = "/content/widgets/widget[@communityUuid='" + communityUuid + "' and @defId='Files']/data/folders/folder";
				NodeList nodes = XPathAPI.selectNodeList(doc, xpath);
				if( nodes == null){
					continue;
				}
				// Folders are collected per community, so parents are only looked up within the
				// same community.
				HashMap<String, FolderTO> foldersMap = new HashMap<String, FolderTO>();
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Element n = (Element) nodes.item(i);
					FolderTO f = new FolderTO();
					String parentUuid = n.getAttribute("parentUuid");
					f.setParentUuid(parentUuid);
					f.setName( n.getAttribute("name"));
					f.setUid(n.getAttribute("id"));
					foldersMap.put(f.getUid(),f);
					f.setType( Byte.parseByte(n.getAttribute("type")));
					f.setCreationDateLong(Long.parseLong(n.getAttribute("createDate")));
					ImportServiceImpl.parseCreator(n,f, membersMap);

					f.setDescription(ImportServiceImpl.parseDescriptionNode(n, "description",membersMap,f.toString(),httpProfilesUrl));
					synchronized (communityMembersMap)
					{
						// Folder sharing maps owners of a listed community to "4" and its other
						// members to "3".
						f.setSharedWith( parseFeatureMembersRoleNode( n, error,  membersMap, communityMembersMap, "4", "3"));
					}

					// Only file ids are recorded for the files in a folder.
					NodeList files = XPathAPI.selectNodeList(n, "file");
					for (int j = 0; j < files.getLength(); j++)
					{
						Element file = (Element) files.item(j);
						FileTO fTO = new FileTO();
						fTO.setUid(file.getAttribute("id"));
						f.getFiles().add(fTO);
					}
				}
				// assign parents
				for (FolderTO f : foldersMap.values())
				{
					// Parents are linked in a second pass, so folder order in the XML does not
					// matter. A folder whose parent is not among them becomes a root; example: B
					// with parent A and A with no parent give roots [A] with B under A. Root order
					// follows HashMap iteration.
					String parentUuid = f.getParentUuid();
					if ( parentUuid != null && !parentUuid.isEmpty() )
					{
						FolderTO parent = foldersMap.get(parentUuid);
						if ( parent == null )
						{
							ret.add(f);
							continue;
						}
						parent.addChild(f);
					}
					else
					{
						ret.add(f);
					}
				}
			}
		}
		// As in importFiles, errors are only logged.
		if (error.length() != 0) { log.error(error); }
		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Reads the attachments of one page from a document the caller supplies; an XPath failure
	 * returns null instead of a list.
	 */
	@Override
	public List<WikiPageAttachmentTO> getWikiPageAttachments(WikiPageTO page, Document doc)
	{
		List<WikiPageAttachmentTO> ret;
		log.trace("Load attachments of page " + page);
		NodeList nodes;
		try
		{
			// The page uid is inserted into the XPath between single quotes.
			nodes = XPathAPI.selectNodeList(doc, "/content/pages/page[@id='" + page.getUid() + "']/attachments/attachment");
		}
		catch (TransformerException e)
		{
			log.error(e.getMessage());
			return null;
		}
		ret = parseWikiPageAttachments(nodes, page.getUid(), page.getOriginalWikiUuid(), page.getContentImportFile());
		return ret;
	}

	/**
	 * Comment creators not found in the given map are added to it as bare members.
	 */
	@Override
	public List<WikiPageCommentTO> getWikiPageComments(WikiPageTO page, HashMap<String, MemberTO> importToMemberTOMapping, Document doc)
	{
		List<WikiPageCommentTO> ret;
		log.trace("Load comments of page " + page);
		NodeList nodes;
		try
		{
			nodes = XPathAPI.selectNodeList(doc, "/content/pages/page[@id='" + page.getUid() + "']/comments/comment");
			// An empty base URL is passed for the at-mention links.
			ret = parseWikiPageComments(nodes, page.getUid(), page.getOriginalWikiUuid(), importToMemberTOMapping,"");
		}
		catch (TransformerException e)
		{
			log.error(e.getMessage());
			return null;
		}

		return ret;
	}

	/**
	 * Returns the member ids of likers whose GUID resolves to a non-technical member; unknown or
	 * technical likers are left out.
	 */
	public static List<String> parseLikers(Element elEntry, HashMap<String, MemberTO> membersMap) throws TransformerException
	{
		List<String> ret = new ArrayList<String>();
		NodeList likes = XPathAPI.selectNodeList(elEntry, "./likes/like");
		for (int j = 0; j < likes.getLength(); j++)
		{
			MemberTO liker = membersMap.get(likes.item(j).getTextContent());
			if (liker != null && !"technicalUser".equals( liker.getStatus()) )
			{
				ret.add(liker.getMemberId());
			}
		}
		log.trace("likers: " + ret.size() + " out of " + likes.getLength());
		return ret;
	}

	/**
	 * Re-reads wiki.xml from the parent's import file on every call and returns the parent's
	 * direct child pages. Any collected error, including an unknown parent uuid or a failed member
	 * lookup, is thrown as an Exception instead of the list.
	 */
	@Override
	public List<WikiPageTO> getWikiPageImmediateChildren( WikiTO parent, WikiTO wiki, boolean loadMembersFromSystem, HashMap<String, MemberTO> guidToMembersMap) throws Exception
	{
		FileTO contentImportFile = parent.getContentImportFile();
		log.trace( "entering(" +  parent +"(" + contentImportFile + " )");

		StringBuilder error = new StringBuilder();
		Document doc = loadImportWikiMeta( contentImportFile, loadMembersFromSystem,guidToMembersMap, error);
		if( doc == null) {
			throw new Exception(error.toString());
		}
		List<WikiPageTO> pages = getWikiPageImmediateChildrenInternal( error, doc, guidToMembersMap,parent, wiki );
		if( error.length() != 0 )
		 {
			throw new Exception( error.toString());
		 }

		return pages;
	}

	/**
	 * Selects the parent element of each page of the given wiki. For a page parent, pages naming
	 * it are chosen; for a wiki parent, pages with an empty parent element are chosen. Each chosen
	 * page is parsed and attached to the parent.
	 */
	private List<WikiPageTO> getWikiPageImmediateChildrenInternal( StringBuilder error, Document doc, HashMap<String, MemberTO> membersMap, WikiTO parent, WikiTO wiki) throws TransformerException
	{
		log.trace("entering( parent: " + parent + ", wiki: " + wiki + ")");
		List<WikiPageTO> ret = new ArrayList<WikiPageTO>();
		String xpath = "/content/pages/page[@wiki='" + wiki.getUid() + "']/parent";
		NodeList pageNodes = XPathAPI.selectNodeList(doc, xpath);

		HashMap<String, WikiTO> wikisMap = new HashMap<String, WikiTO>();
		wikisMap.put(wiki.getUid(), wiki);
		HashMap<String, WikiPageTO> pages = new HashMap<String, WikiPageTO>();
		// With the parent page in the map, parseWikiPageNode attaches the children to it instead
		// of to the wiki.
		if (parent instanceof WikiPageTO)
		{
			pages.put(parent.getUid(), (WikiPageTO) parent);
		}
		List<String> pageUuids = new ArrayList<String>();

		for (int i = 0; i < pageNodes.getLength(); i++)
		{
			Node p = pageNodes.item(i);
			if (parent instanceof WikiPageTO ? parent.getUid().equals(p.getTextContent()) : p.getTextContent().isEmpty())
			{
				WikiPageTO page = parseWikiPageNode(wiki.getContentImportFile(), error, membersMap, wikisMap, (Element) p.getParentNode(), pages, true);
				ret.add(page);
				pageUuids.add(page.getUid());
			}
		}
		if (ret.size() > 0)
		{
			// fill the page knowing how many children it has
			int[] numbers = getWikiPageNumberChildren(pageUuids, (Element) pageNodes.item(0).getParentNode());
			for (int i = 0; i < numbers.length; i++)
			{
				// Each returned page was registered in pages by parseWikiPageNode, so the lookup
				// by uuid finds it.
				pages.get(pageUuids.get(i)).setNumberChildren(numbers[i]);
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Re-reads wiki.xml and parses the page's full data, including at-mentions in its content,
	 * without attaching it to any hierarchy, then sets its number of children. An unreadable file
	 * raises RuntimeException.
	 */
	@Override
	public WikiPageTO getWikiPageMeta(WikiPageTO page, WikiTO wiki, boolean loadMembersFromSystem, HashMap<String, MemberTO> guidToMemberMap) throws TransformerException
	{
		// here we must parse and replace at mentions, which can be expensive!
		log.trace("entering(" + page + ", importfile: " + page.getContentImportFile() + ")");
		StringBuilder error = new StringBuilder();
		Document doc = loadImportWikiMeta(page.getContentImportFile(), loadMembersFromSystem, guidToMemberMap, error);
		if (doc == null) { throw new RuntimeException(error.toString()); }
		// get meta data for page
		String xpath = "/content/pages/page[@id='" + page.getUid() + "']";
		Node node = XPathAPI.selectSingleNode(doc, xpath);
		HashMap<String, WikiTO> wikisMap = new HashMap<String, WikiTO>();
		wikisMap.put(wiki.getUid(), wiki);
		// A fresh pages map is used because the page is parsed without linking it to a parent.
		WikiPageTO loaded = parseWikiPageNode(page.getContentImportFile(), error, guidToMemberMap, wikisMap, (Element) node, new HashMap<String, WikiPageTO>(), false);
		List<String> pageUuids = new ArrayList<String>();
		pageUuids.add(page.getUid());
		// The single-entry uuid list makes numbers[0] the count of pages naming this page as
		// parent.
		int[] numbers = getWikiPageNumberChildren(pageUuids, (Element) node);
		loaded.setNumberChildren(numbers[0]);
		log.trace("leaving " + loaded);
		return loaded;
	}

	/**
	 * For each requested community, finds its RichContent widgets and reads the page named in the
	 * "wikicommunity" property's JSON from the entry "<communityUuid>/RichContent/<name>.xml",
	 * decoded as UTF-8 into the description.
	 */
	@Override
	public List<CommunityRichContentTO> loadRichContentWidgets( HashMap<FileTO, List<String>> filesToLoad) throws IOException, TransformerException
	{
		log.trace("entering(" + filesToLoad + ")");
		List<CommunityRichContentTO> ret = new ArrayList<CommunityRichContentTO>();
		for (FileTO zipFile : filesToLoad.keySet())
		{			// first parse members and communities
			Document doc = loadCommunityXmlDocument( zipFile);

			for (String communityUuid : filesToLoad.get(zipFile))
			{
				String xpath = "/content/widgets/widget[@communityUuid='" + communityUuid + "' and @defId='RichContent']";
				NodeList nodes = XPathAPI.selectNodeList(doc, xpath);
				if( nodes == null){
					continue;
				}
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Element n = (Element) nodes.item(i);
					String widgetId = n.getAttribute("id");
					NodeList children = n.getChildNodes();
					for (int j = 0; j < children.getLength(); j++)
					{
						Node child = children.item(j);
						if( child instanceof Element && "property".equals(child.getNodeName()) && "wikicommunity".equals( ((Element)child).getAttribute("key"))){
							String json = child.getTextContent();
							// parseRichContentWidgetJson returns null when the JSON is not an
							// object.
							CommunityRichContentTO richContentWidget = parseRichContentWidgetJson(json);
							richContentWidget.setWidgetId(widgetId);
							// find file rich content of the name
							InputStream in = contentDirectoryService.getIndividualFileFromZip(zipFile, communityUuid + "/RichContent/" + richContentWidget.getName() + ".xml");
							richContentWidget.setDescription( StreamUtils.writeInputStreamToString(in, "UTF-8") );
							ret.add(richContentWidget);
						}
					}
				}
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	/**
	 * Parses the JSON text; for a JSON object, pageId becomes the uid and pageName the name; any
	 * other JSON value is logged and null is returned.
	 */
	public static CommunityRichContentTO parseRichContentWidgetJson(String json)
	{
		JSON content = JSONSerializer.toJSON( json );
		if (content instanceof JSONObject){
			CommunityRichContentTO ret = new CommunityRichContentTO();
			ret.setUid(((JSONObject) content).getString("pageId"));
			ret.setName(((JSONObject) content).getString("pageName"));
			return ret;
		}
		log.error("String '" + json + "' is not a JSONObject!");
		return null;
	}
}
