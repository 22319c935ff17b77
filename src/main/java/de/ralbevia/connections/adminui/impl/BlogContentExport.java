/*
 * Turns a list of blogs into one XML export document. getBlogXml writes each blog under a "blogs"
 * section and hands its entries to createBlogEntryNodes, which writes them into a shared "entries"
 * section. Each entry's comments go to createBlogCommentNodes, which walks reply chains
 * recursively. A single members map is filled along the way and written once at the end.
 */
package de.ralbevia.connections.adminui.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BlogContentExport extends AbstractContentExport {

	/**
	 * Writes nested replies as siblings in the same commentsNode rather than nesting them, so the
	 * tree survives only through the "parent" attribute. For example, top-level comment A with
	 * reply B gives two comment elements side by side: A with parent="" and B with parent set to
	 * A's uid. Recursion ends when a comment's reply list has no items.
	 */
	private void createBlogCommentNodes(String parentUuid, HashMap<String, MemberTO> membersMap, Element commentsNode, Document doc, List<BlogCommentTO> comments) {

		for (BlogCommentTO comment : comments) {

			Element elComment = XMLParsingClass.createElement(commentsNode, "comment", doc);

			elComment.setAttribute("name", comment.getName());
			elComment.setAttribute("id", comment.getUid());
			// Top-level comments are reached with a null parentUuid, which becomes an empty
			// attribute here.
			elComment.setAttribute("parent", parentUuid == null ? "" : parentUuid);
			elComment.setAttribute("creationDate", comment.getCreationDateLong() + "");

			writeCreator(doc, elComment, comment, membersMap);

			writeDescriptionNode(doc, elComment, "content", comment.getText(), membersMap);
			writeLikes(comment.getLikers(), elComment, doc, membersMap);

			createBlogCommentNodes(comment.getUid(), membersMap, commentsNode, doc, comment.getComments());
		}

	}

	public BlogContentExport(ProfilesModelService pms, CommunitiesModelService cms, RestServiceFactory rsf) {
		super(pms, cms, rsf);
	}

	/**
	 * Blog entries do not sit inside their blog element; they go to the separate "entries" section
	 * and point back through a blogUuid attribute. Members seen anywhere in the blogs are gathered
	 * in membersMap and written once, after the loop.
	 */
	public Document getBlogXml(List<BlogTO> blogsList, ExportProperties exportProperties) {

		log.info("Export blogs " + blogsList);

		Document doc = XMLParsingClass.createEmptyDocumnet();

		Element content = createContentNode(doc, exportProperties);

		Element blogs = XMLParsingClass.createElement(content, "blogs", doc);
		Element entries = XMLParsingClass.createElement(content, "entries", doc);

		HashMap<String, MemberTO> membersMap = new HashMap<String, MemberTO>();

		for (BlogTO b : blogsList) {

			// A null list item is logged and skipped, so the remaining blogs are still exported.
			if (b == null) {
				log.error("Blog is null - it will not be exported.");
				continue;
			}

			Element blog = XMLParsingClass.createElement(blogs, "blog", doc);

			blog.setAttribute("id", b.getUid());
			blog.setAttribute("handle", b.getHandle());
			blog.setAttribute("title", b.getName());
			blog.setAttribute("type", b.getType() + "");

			log.trace("Set members: " + b.getMemberTO());
			createFeatureMembersRoleNode(blog, doc, b.getMemberTO(), membersMap);

			writeDescriptionNode(doc, blog, "description", b.getDescription(), membersMap);

			// The creator element is always added; it stays empty when the blog has no creator.
			Element creator = XMLParsingClass.createElement(blog, "creator", doc);

			MemberTO c = b.getCreator();
			if (c != null) {
				creator.setTextContent(c.getMemberId());
				// Keyed by member id, so a creator who appears again in several blogs is stored
				// once.
				membersMap.put(c.getMemberId(), c);
			}

			writeTags(b.getTags(), blog, doc);

			// Entries are given the blog uid here so each entry element can be matched to its blog
			// later.
			createBlogEntryNodes(b.getUid(), membersMap, entries, doc, b.getEntries());

			// media
			Element medium = XMLParsingClass.createElement(blog, "media", doc);
			log.trace("Export " + b.getMedia().size() + " blog media!");
			for (BlogMediaTO m : b.getMedia()) {

				Element med = XMLParsingClass.createElement(medium, "medium", doc);

				med.setAttribute("name", m.getName());
				med.setAttribute("filePath", m.getFilePath());
				med.setAttribute("url", m.getHref());
				med.setAttribute("mimeType", m.getContentType());
			}
		}

		// Runs after every blog is done, so the members section holds everyone referenced by any
		// blog, entry or comment.
		writeMembers(doc, content, membersMap);

		log.trace("leaving");

		return doc;
	}

	/**
	 * Each entry gets its own empty "comments" element before its comments are written.
	 * createBlogCommentNodes is passed null as the parent, which marks these as top-level
	 * comments.
	 */
	private void createBlogEntryNodes(String blogUuid, HashMap<String, MemberTO> membersMap, Element parent, Document doc, List<BlogEntryTO> entries) {

		for (BlogEntryTO entry : entries) {

			Element elEntry = XMLParsingClass.createElement(parent, "entry", doc);

			elEntry.setAttribute("blogUuid", blogUuid);
			elEntry.setAttribute("id", entry.getUid());
			elEntry.setAttribute("name", entry.getName());
			elEntry.setAttribute("creationTime", entry.getCreationDateLong() + "");
			elEntry.setAttribute("handle", entry.getHandle());
			elEntry.setAttribute("commentsAllowed", entry.isCommentsEnabled() + "");
			elEntry.setAttribute("commentDays", entry.getNumberDaysCanBeCommented() + "");
			elEntry.setAttribute("numberLikes", entry.getNumberVotes() + "");

			writeCreator(doc, elEntry, entry, membersMap);

			writeDescriptionNode(doc, elEntry, "content", entry.getText(), membersMap);

			writeTags(entry.getTags(), elEntry, doc);

			writeLikes(entry.getLikers(), elEntry, doc, membersMap);

			Element elComments = XMLParsingClass.createElement(elEntry, "comments", doc);

			createBlogCommentNodes(null, membersMap, elComments, doc, entry.getComments());
		}
	}
}
