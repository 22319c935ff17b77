/*
 * Declares the loading of wiki content (pages with or without children, comments, attachment
 * metadata and byte streams) and of file bytes from cell URLs. Several loaders take a caller-owned
 * StringBuilder to collect messages. createWikiPageHierarchyForBackgroundProcess returns the
 * nested BackgroundProcessWikiStructure, a mutable holder for the source and target wiki, the
 * original wikis and the old-to-new handler.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface LoadService {

	List<WikiPageCommentTO> loadWikiPageComments(WikiPageTO page, HashMap<String, MemberTO> members, StringBuilder log);

	List<WikiPageAttachmentTO> loadWikiPageAttachmentsMeta(WikiPageTO page, StringBuilder log);

	/**
	 * Metadata and byte content of attachments come from separate calls, with the content
	 * delivered as an InputStream rather than a byte array.
	 */
	InputStream loadWikiPageAttachmentByteContent(WikiPageAttachmentTO att, StringBuilder log);

	WikiPageTO loadWikiPageWithoutChildren(WikiPageTO wiki, WikiTO profile, HashMap<String, MemberTO> members, boolean onlyMeta) throws Exception;

	List<WikiPageTO> loadWikiPageChildren(WikiPageTO wikiPage, WikiTO wiki,
			HashMap<String, MemberTO> members, boolean onlyMeta, boolean creatingList) throws Exception;

	BackgroundProcessWikiStructure createWikiPageHierarchyForBackgroundProcess(
			HashMap<String, MemberTO> members, boolean onlyMeta, boolean overwrite) throws Exception;

	String loadWikiPageXmlContent(String cellUrl, WikiPageTO child);

	InputStream loadFileByteContent(String cellUrl) throws FileNotFoundException;

	/**
	 *
	 * Holds the source and target wikis and the old-to-new mapping for a background copy process
	 * 
	 */
	public class BackgroundProcessWikiStructure {

		private WikiTO wiki;

		private WikiTO targetWiki;

		private CopyProcessOldToNewHandler oldToNew;

		/**
		 * Starts as an empty list, so getOriginalWikis returns non-null until setOriginalWikis is
		 * given null; the other three fields stay null until they are set.
		 */
		private List<WikiTO> originalWikis = new ArrayList<WikiTO>();

		public WikiTO getWiki() {
			return wiki;
		}

		public void setWiki(WikiTO wiki) {
			this.wiki = wiki;
		}

		public WikiTO getTargetWiki() {
			return targetWiki;
		}

		public void setTargetWiki(WikiTO targetWiki) {
			this.targetWiki = targetWiki;
		}

		/**
		 * Returns the held list itself rather than a copy, so changes the caller makes alter this
		 * holder's state.
		 */
		public List<WikiTO> getOriginalWikis() {
			return originalWikis;
		}

		public void setOriginalWikis(List<WikiTO> originalWikis) {
			this.originalWikis = originalWikis;
		}

		public CopyProcessOldToNewHandler getOldToNew() {
			return oldToNew;
		}

		public void setOldToNew(CopyProcessOldToNewHandler oldToNew) {
			this.oldToNew = oldToNew;
		}
	}
}
