/*
 * Declares the import of wikis, communities, files and folders from FileTO inputs, plus helpers
 * that read wiki pages, attachments, comments, rich content widgets and highlights pages. The four
 * import methods share one shape: an overwrite flag, a map of MemberTO values keyed by String, and
 * an encrypted credentials string. Each of them returns a list of the matching transfer-object
 * type.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.xcc.to.ContainerTO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public interface ImportService {

	List<WikiTO> importWikis(Collection<FileTO> wikis, boolean overwrite, HashMap<String, MemberTO> members, String encryptedCredentials) throws FileNotFoundException, IOException;

	List<CommunityTO> importCommunities(Collection<FileTO> communities, boolean overwrite, HashMap<String, MemberTO> members, String encryptedCredentials, String customCommunitiesGroup) throws FileNotFoundException, IOException;

	/**
	 * Files and folders arrive as a map from each FileTO to a list of Strings, whereas wikis and
	 * communities come as a plain collection of FileTO.
	 */
	List<FileTO> importFiles(HashMap<FileTO, List<String>> files, 	boolean overwrite, HashMap<String, MemberTO> members, String encryptedCredentials)
			throws SAXException, IOException, ParserConfigurationException, TransformerException;

	List<FolderTO> importFolders(HashMap<FileTO, List<String>> folders, boolean overwrite, HashMap<String, MemberTO> members, String encryptedCredentials)
			throws Exception;

	/**
	 * The attachment and comment readers take an already parsed DOM Document along with the page,
	 * so the caller supplies the XML to read from.
	 */
	List<WikiPageAttachmentTO> getWikiPageAttachments(WikiPageTO page, Document document);

	List<WikiPageCommentTO> getWikiPageComments(WikiPageTO page, HashMap<String, MemberTO> members, Document document);

	List<WikiPageTO> getWikiPageImmediateChildren(WikiTO wiki, WikiTO parentWiki, boolean overwrite, HashMap<String, MemberTO> members) throws Exception;

	WikiPageTO getWikiPageMeta(WikiPageTO page, WikiTO parentWiki, boolean overwrite, HashMap<String, MemberTO> members) throws Exception;

	List<CommunityRichContentTO> loadRichContentWidgets(
			HashMap<FileTO, List<String>> wids) throws IOException, TransformerException;

	/**
	 * Fails with NotFoundException as well as with JAXB and I/O errors, so a missing object can be
	 * told apart from a read or parse failure.
	 */
	ContainerTO loadHighlightsPage(String objectId, FileTO wid) throws NotFoundException, JAXBException, IOException;
}
