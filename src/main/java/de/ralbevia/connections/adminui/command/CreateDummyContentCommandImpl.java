/*
 * Fills a collaboration server with generated test content (activities, blogs, wikis and forums)
 * through REST services, one batch per creation filter in the command. execute sets up the random
 * user-name state, then hands each filter to executeFilterTO, which picks a creator by the
 * filter's numeric type. Each creator posts a count of top-level items and, under each one,
 * randomly shaped trees of child items. Activities, blogs and forums can switch the REST
 * credentials to a random numbered user before each top-level item. Failures are counted or
 * swallowed per item and end up as HTML-joined error text in the return value instead of stopping
 * the run.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.rest.ActivitiesRestService;
import de.ralbevia.connections.adminui.service.rest.BlogsRestService;
import de.ralbevia.connections.adminui.service.rest.ForumsRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactoryImpl;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.shared.command.CreateDummyContentCommand;
import de.ralbevia.connections.adminui.shared.command.CreateDummyContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityReplyTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivitySectionTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.utils.impersonation.AbstractImpersonationHelper;
import de.ralbevia.connections.adminui.utils.impersonation.ActivitiesImpersonationHelper;
import de.ralbevia.connections.adminui.utils.impersonation.BlogsImpersonationHelper;
import de.ralbevia.connections.adminui.utils.impersonation.ForumsImpersonationHelper;
import de.ralbevia.connections.adminui.utils.impersonation.WikisImpersonationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The prototype scope gives each lookup its own instance, which matters because rnd, append and
 * powers below are per-run instance state that execute overwrites.
 */
@Service
@Scope("prototype")
public class CreateDummyContentCommandImpl implements Procedure<CreateDummyContentCommand, CreateDummyContentCommandReturnValue> {
	protected static Log log = LogFactory.getLog(CreateDummyContentCommandImpl.class);

	@Autowired
	@Qualifier("profilesModelService")
	private ProfilesModelService pmf;

	@Autowired
	private ApplicationModelService ams;
	
	@Autowired
	private ConfigurationService cs;
	
	/**
	 * executeFilterTO casts this to RestServiceFactoryImpl to reach its create methods, so the
	 * injected bean has to be that class or every filter fails with a ClassCastException.
	 */
	@Autowired
	protected RestServiceFactory restServiceFactory;

	// for user generation:
	private Random rnd;
	/**
	 * Highest padding exponent for generated user numbers, or -1 when no numbered users exist;
	 * create methods switch users only when it is 0 or more.
	 */
	private int append;
	/**
	 * Holds 10^0 through 10^append, used by getRandomUserName to decide how many leading zeros a
	 * number needs.
	 */
	private ArrayList<Integer> powers;
	
	@Override
	public CreateDummyContentCommandReturnValue execute(CreateDummyContentCommand command) throws SharedException {
		log.trace("entering");
		CreateDummyContentCommandReturnValue ret = new CreateDummyContentCommandReturnValue();
		try{
			// The seed is the current time, so two runs produce different content and user picks.
			rnd = new Random(System.currentTimeMillis());
	        // Number of digits minus one of the user maximum: below 1 gives -1 (no user
	        // switching), 1 to 9 gives 0, and 250 gives floor(log10 250) = 2.
	        append = (command.getRestUserMaximum() < 10) ? ((command.getRestUserMaximum() < 1) ? -1 : 0) : (int)Math.log10(command.getRestUserMaximum());
	        powers = new ArrayList<Integer>();
	        // For append 2 this builds [1, 10, 100]; for append -1 the loop does not run and the
	        // list stays empty.
	        for (int i = 0; i <= append; i++) {
	    		powers.add( (int) Math.pow(10, i) );
	        }
	        // Each filter writes into its own return value, so one filter's error does not hide
	        // another's.
	        for (FilterTO f : command.getCreationParameters()) {
	        	CreateDummyContentCommandReturnValue temp = new CreateDummyContentCommandReturnValue();
	        	executeFilterTO(f, command.getRestUserBaseName(), command.getRestUserMaximum(), command.getRestUserPassword(), temp);
	        	// Each non-empty filter error is appended after a "<br>" separator, giving the
	        	// HTML-joined message returned to the caller.
	        	if(!temp.getErrorMessage().isEmpty()) ret.setErrorMessage(ret.getErrorMessage()+"<br>"+temp.getErrorMessage());
	        }		
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
            // Any exception escaping the loop stops the remaining filters and reaches the client
            // only as its message.
            throw new SharedException("", e.getMessage());
		}
	}
	
	private void executeFilterTO(FilterTO f, String restUserBaseName, int restUserMaximum, String restUserPassword, CreateDummyContentCommandReturnValue temp) {
		// Without a type the filter is reported as an error and skipped, and the next filter still
		// runs.
		if (f.get("type") == null) {
			String error = "The FilterTO.FILTER_TYPE parameter needs to be set!";
			log.error(error);
			temp.setErrorMessage(error);
			return;
		}
		// This parse sits outside the try below, so a non-numeric type is not caught here and goes
		// on to execute's catch, which ends the whole command.
		Byte type = Byte.parseByte(f.get("type"));
		try {
			// A blogs service is built for every type because its REST user seeds the
			// impersonation helper that all four creators take as a template.
			BlogsRestService rest = ((RestServiceFactoryImpl)restServiceFactory).createBlogsRestService(restUserBaseName, restUserPassword);
			BlogsImpersonationHelper helper = new BlogsImpersonationHelper(rest.getRESTUser());
			
			// Type 0 creates activities, 1 blogs, 2 wikis and 3 forums.
			switch (type){
			case(1): {
				createBlogs(rest, f, restUserBaseName, restUserMaximum, restUserPassword, temp, helper);
				break;
			}
			case(0): {
				ActivitiesRestService actrest = ((RestServiceFactoryImpl)restServiceFactory).createActivitiesRestService(restUserBaseName, restUserPassword);
				createActivities(actrest, f, restUserBaseName, restUserMaximum, restUserPassword, temp, new CopyProcessOldToNewHandler("","") , helper);
				break;
			}
			case(2): {
				WikisRestService wikirest = ((RestServiceFactoryImpl)restServiceFactory).createWikisRestService(restUserBaseName, restUserPassword);
				createWikis(wikirest, f, restUserBaseName, restUserMaximum, restUserPassword, temp, helper);
				break;
			}
			case(3): {
				ForumsRestService forumrest = ((RestServiceFactoryImpl)restServiceFactory).createForumsRestService(restUserBaseName, restUserPassword);
				createForums(forumrest, f, restUserBaseName, restUserMaximum, restUserPassword, temp, helper);
				break;
			}
			default:
				temp.setErrorMessage("Type " + type + " has not been implemented.");
				break;
			}
		} catch (Exception e) {
			// Also catches a missing or non-numeric count or subfeatureCount, since the creators
			// parse those before their loops.
			String error = "Could not create " + type + ". Reason: " + e.getMessage();
			log.error(error, e);
			temp.setErrorMessage(error);
		}
	}

	private void createActivities(ActivitiesRestService rest,
			FilterTO f, String restUserBaseName, int restUserMaximum,
			String restUserPassword,
			CreateDummyContentCommandReturnValue temp,
			CopyProcessOldToNewHandler oldToNewHandler,
			AbstractImpersonationHelper<?> templateHelper) throws Exception {
		log.trace("entering");
		ActivitiesImpersonationHelper helper = new ActivitiesImpersonationHelper(templateHelper);

		// Starts as the base name and is replaced by a numbered name only when append is 0 or
		// more.
		String restUserName = restUserBaseName;
		String name = f.get("name") + " ";
		int failedPosts = 0;
		int count = Integer.parseInt(f.get("count"));
		int subCount = Integer.parseInt(f.get("subfeatureCount"));
		for( int i = 0; i < count; i++ ) {
			if (append >= 0) {
				restUserName = getRandomUserName(restUserBaseName, restUserMaximum);
				rest.setNewUserPasswordCredentials(restUserName, restUserPassword);
			}
			ActivityTO act = new ActivityTO();
			act.setName(name+i);
			try{
				ActivityTO postedAct = rest.postActivity(act, helper);
				if (postedAct == null) {
					failedPosts++;
				}
				else {
					// create children:
					HashMap<String,ActivityNodeTO> childrenMap = new HashMap<String,ActivityNodeTO>();
					List<String> childUids = new ArrayList<String>();
					for (int j = 0; j < subCount; j++) {
						// One draw in 0..9 sets the node kind: 0-3 gives a to-do (40%), 4-7 an
						// entry (40%), 8-9 a section (20%).
						int rand = rnd .nextInt(10);
						ActivityNodeTO ent = (rand < 8) ? ((rand < 4) ? (new ActivityToDoTO()) : new ActivityEntryTO()) : new ActivitySectionTO();
						
						ent.setName("Random " + ent.getClass().getSimpleName() + " "+j);
						try{
							ActivityNodeTO postedChild = rest.postActivityNode(postedAct.getUid(), ent, oldToNewHandler, helper);
							if (postedChild != null) {
								childUids.add(postedChild.getUid());
								childrenMap.put(postedChild.getUid(), postedChild);
								// The bound is drawn again at every check, so the number of nested
								// nodes is random and usually small; subCount is at least 1 here
								// because the outer loop ran.
								for( int k = 0; k < rnd.nextInt(subCount); k++ ) {
									// Reuses the same draw: 0-3 gives a to-do, 4-7 a reply and 8-9
									// an entry, so the nested kind follows the first-level kind.
									ActivityNodeTO ent2 = (rand < 8) ? ((rand < 4) ? (new ActivityToDoTO()) : new ActivityReplyTO()) : new ActivityEntryTO();
									ent2.setName("Random " + ent2.getClass().getSimpleName() + " "+j);
									// The parent is chosen at random from every node posted so far
									// in this activity, including nodes from earlier j rounds, so
									// the nodes form an irregular tree.
									ent2.setParent(childrenMap.get(childUids.get(rnd.nextInt(childUids.size()))));
									try{
										ActivityNodeTO postedC = rest.postActivityNode(postedAct.getUid(), ent2, oldToNewHandler, helper);
										if (postedC != null) {
											childUids.add(postedC.getUid());
											childrenMap.put(postedC.getUid(), postedC);
										}
									}catch (Exception e2){
										/**/
									}
								}
							}
						} catch (Exception e1) {
							/**/
						}
					}
				}
			} catch (Exception e) {
				// A failed top-level post is counted, while failures of child nodes are dropped
				// silently and change nothing.
				failedPosts++;
			}
			log.info("Posted activity "+i);
		}
		if (failedPosts>0) temp.setErrorMessage("Posting failed for " + failedPosts + " of " + count + " blogs.");
		log.trace("leaving");
	}

	private void createForums(ForumsRestService rest,
			FilterTO f, String restUserBaseName, int restUserMaximum,
			String restUserPassword,
			CreateDummyContentCommandReturnValue temp,
			AbstractImpersonationHelper<?> templateHelper) throws Exception {
		log.trace("entering");
		ForumsImpersonationHelper helper = new ForumsImpersonationHelper(templateHelper);
		
		String restUserName = restUserBaseName;
		String name = f.get("name") + " ";
		int failedPosts = 0;
		int count = Integer.parseInt(f.get("count"));
		int subCount = Integer.parseInt(f.get("subfeatureCount"));
		for( int i = 0; i < count; i++ ) {
			if (append >= 0) {
				restUserName = getRandomUserName(restUserBaseName, restUserMaximum);
				rest.setNewUserPasswordCredentials(restUserName, restUserPassword);
			}
			ForumGeneralTO forum = new ForumGeneralTO();
			forum.setName(name+i);
			try {
				// Only the forum post counts toward failedPosts, and topic and reply failures do
				// not add to it.
				ForumGeneralTO postedForum = rest.postForumGeneral(forum);
				if (postedForum == null) {
					failedPosts++;
				}
				else { // create topics for this forum:
					// The bound is drawn again each time the condition is checked, so the topic
					// count is random and tends to be small. A subfeatureCount of 0 creates no
					// topics.
					for (int j = 0; subCount > 0 && j < rnd.nextInt(subCount); j++) {
						ForumTopicTO topic = new ForumTopicTO();
						topic.setName("Topic "+j);
						try {
							ForumTopicTO postedTopic = rest.postForumTopic(postedForum, topic, helper, 0);
							if (postedTopic != null) { // create replies for that topic:
								List<String> uuids = new ArrayList<String>();
								uuids.add(postedTopic.getUid());
								HashMap<String,ForumTO> replyParents = new HashMap<String,ForumTO>();
								replyParents.put(postedTopic.getUid(), postedTopic);
								// Each topic gets subCount replies, each attached to the topic or
								// to a random reply posted before it, forming a random reply tree.
								for (int k = 0; k < subCount; k++) {
									ForumReplyTO reply = new ForumReplyTO();
									reply.setName("Reply "+k);
									reply.setDescription("Reply "+k+" to topic "+j);
									try {
										// uuids and replyParents always grow together, so every
										// drawn uid has a parent object; the list starts with the
										// topic, so the draw has at least one choice.
										ForumReplyTO postedReply  = rest.postForumReply(replyParents.get(uuids.get(rnd.nextInt(uuids.size()))), reply, helper);
										if (postedReply != null) {
											uuids.add(postedReply.getUid());
											replyParents.put(postedReply.getUid(), postedReply);
										}
									} catch (Exception e) {
										log.error(e.getMessage(), e);
									}
								}
							}
						} catch (Exception e) { /**/}
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				failedPosts++;
			}
			log.info("Created forum "+i);
		}
		if (failedPosts>0) temp.setErrorMessage("Posting failed for " + failedPosts + " of " + count + " blogs.");
		log.trace("leaving");
	}

	private void createWikis(WikisRestService rest,
			FilterTO f, String restUserBaseName, int restUserMaximum,
			String restUserPassword,
			CreateDummyContentCommandReturnValue temp,
			AbstractImpersonationHelper<?> templateHelper) throws Exception {
		log.trace("entering");
		WikisImpersonationHelper helper = new WikisImpersonationHelper(templateHelper);
		
		// The credentials are never switched in this loop, so every wiki is posted as the user the
		// wikis service was created with.
		String restUserName = restUserBaseName;
		String wikiName = f.get("name") + " ";
		int failedPosts = 0;
		int count = Integer.parseInt(f.get("count"));
		int subCount = Integer.parseInt(f.get("subfeatureCount"));
		for( int i = 0; i < count; i++ ) {
			WikiTO wiki = new WikiTO();
			wiki.setName(wikiName+i);
			try {
				WikiTO postedWiki = rest.postWiki(wiki, false);
				if (postedWiki == null) {
					failedPosts++;
				} else {
					// A subfeatureCount of 0 skips pages entirely, which also keeps
					// rnd.nextInt(subCount) below from getting a zero bound.
					if (subCount > 0) { // create pages for the wiki:
						List<String> pageUuids = new ArrayList<String>();
						HashMap<String,WikiPageTO> postedPages = new HashMap<String,WikiPageTO>();
						for (int j = 0; j < subCount; j++) {
							WikiPageTO page = new WikiPageTO();
							page.setName("Wikipage "+j);
							page.setWiki(postedWiki);
							if (!pageUuids.isEmpty()) {
								// The draw is one wider than the list, and the extra value leaves
								// the page at the top level; with 2 pages posted, rand is 0..2 and
								// a 2 means no parent (1 chance in 3).
								int rand = rnd.nextInt(pageUuids.size()+1);
								if (rand < pageUuids.size())
									page.setParent(postedPages.get(pageUuids.get(rand)));
							}
							try {
								WikiPageTO postedPage = rest.postWikiPage (
										false, // publish
										page, 
										postedWiki,
										(page.getParent()!=null) ? page.getParent().getUid() : null,  // parentPageUuid
										false,  // sticky
										helper,
										0);
								if (postedPage != null) {
									pageUuids.add(postedPage.getUid());
									postedPages.put(postedPage.getUid(), postedPage);
									// Create random Amount of Comments for that page:
									for (int k = 0; k < rnd.nextInt(subCount); k++) {
										WikiPageCommentTO comment = new WikiPageCommentTO();
										comment.setCommentText("Comment "+k+" of page "+j);
										comment.setWikiPageUuid(postedPage.getUid());
										comment.setWikiUuid(postedWiki.getUid());
										try {
											rest.postWikiPageComment(comment, helper, 0);
										} catch (Exception e) {
											/**/}
									}
								}
							} catch (Exception e) { 
								/**/ }
						}
					}
				}
				// Logged only when the wiki post itself did not throw; page and comment failures
				// are swallowed below.
				log.info("Posted wiki "+i);
			} catch (Exception e) {
				failedPosts++;
			}
		}
		if (failedPosts>0) temp.setErrorMessage("Posting failed for " + failedPosts + " of " + count + " blogs.");
		log.trace("leaving");
	}

	/**
	 * 
	 * @param restUserBaseName prefix of the generated user name
	 * @param restUserMaximum upper bound (exclusive) of the random number
	 * @return restUserBaseName followed by a random number below restUserMaximum, left-padded with zeros.
	 */
	private String getRandomUserName(String restUserBaseName,
			int restUserMaximum) {
    	String ret = restUserBaseName;
    	// Only called when append is 0 or more, which means restUserMaximum is at least 1 and the
    	// bound is valid.
    	int random = rnd.nextInt(restUserMaximum);
    	// Adds one zero for each power of ten from 10^append down to 10^1 that the number is
    	// below: with maximum 250, 7 becomes "007", 42 becomes "042" and 0 becomes "000"; with
    	// maximum 1000, 999 becomes "0999".
    	for (int j = append; j > 0 && random < powers.get(j); j--){
    		ret += "0";
    	}
    	ret += random;
		return ret;
	}

	private void createBlogs(BlogsRestService rest,
			FilterTO f, String restUserBaseName, int restUserMaximum,
			String restUserPassword,
			CreateDummyContentCommandReturnValue temp,
			AbstractImpersonationHelper<?> templateHelper) throws Exception {
		log.trace("entering");
		BlogsImpersonationHelper helper = new BlogsImpersonationHelper(templateHelper);
		
		String restUserName = restUserBaseName;
		String blogName = f.get("name") + " ";
		int failedPosts = 0;
		int count = Integer.parseInt(f.get("count"));
		int subCount = Integer.parseInt(f.get("subfeatureCount"));
		for( int i = 0; i < count; i++ ) {
			// Each blog can be owned by a different random user, because the service's credentials
			// are replaced before the post.
			if (append >= 0) {
				restUserName = getRandomUserName(restUserBaseName, restUserMaximum);
				rest.setNewUserPasswordCredentials(restUserName, restUserPassword);
			}
			BlogTO blog = new BlogTO();
			blog.setName(blogName+i);
			try {
				BlogTO postedBlog = rest.postBlog(blog);
				if (postedBlog == null) {
					failedPosts++;
				} else{
					if (subCount > 0) { // create entries for that blog:
						for (int j = 0; j < subCount; j++) {
							BlogEntryTO entry = new BlogEntryTO();
							entry.setName("Entry "+j);
							entry.setText("Content of entry "+j);
							try {
								BlogEntryTO postedEntry = rest.postBlogEntry(postedBlog.getHandle(), entry, helper);
								if (postedEntry != null) {
									// The bound is drawn again at each check, so each entry gets a
									// random and usually small number of comments; subCount is at
									// least 1 here because the entry loop ran.
									for (int k = 0; k < rnd.nextInt(subCount); k++) {
										BlogCommentTO comment = new BlogCommentTO();
										comment.setText("Comment "+k+" for entry "+j);
										try {
											rest.postBlogComment(postedBlog.getHandle(), postedEntry.getUid(), null, comment, helper);
										} catch(Exception e) { /**/ }
									}
								}
							} catch (Exception e) { /**/ }
						}
					}
				}
				// Logged only when postBlog did not throw, and also when it returned null and was
				// counted as failed.
				log.info("Posted Blog "+i);
			} catch(Exception e) {
				failedPosts++;
			}
		}
		if (failedPosts>0) temp.setErrorMessage("Posting failed for " + failedPosts + " of " + count + " blogs.");
		log.trace("leaving");
	}
}
