/*
 * Reads forum data through JPA and maps each DfNode row (forum, topic, reply, attachment or image)
 * to the matching transfer object; a few methods also write, such as deleting a login, undeleting
 * a reply and clearing a member's external flag. List and count queries are assembled as JPQL
 * text: parseFilterSet turns one filter map into a condition, getQuery OR-joins those conditions,
 * adds exclusions, ordering and paging and binds the createDate parameters, and fetchForums or
 * getForumsCount runs the result. Tree loading fetches every node of a forum, groups the nodes by
 * parent uuid in parseNodesIntoHierarchyTree and links them in createReplyTree. parseDfNode is the
 * mapper all paths share, and it rewrites vcard at-mentions using a static uuid-to-member cache
 * that every thread shares.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfAclentry;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfMemberlogin;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfMemberloginPK;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfMemberprofile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfNode;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.forums.DfTag;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumImageTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumReplyTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.MentionHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Singleton Spring bean, so every field below is shared by all callers. The class-level
 * transaction is bound to the forumtxManager manager and is marked read-only.
 */
@Service( "forumModelService" )
@Scope( "singleton" )
@Transactional( value = "forumtxManager", readOnly = true )
public class ForumModelServiceImpl implements ForumModelService {

	/**
	 * All JPQL and native queries in this class run through this EntityManager of the "forum"
	 * unit.
	 */
	@PersistenceContext( unitName = "forum" )
	protected EntityManager em;
	/**
	 * fetchForums uses this only to replace the stub community of a community forum with full
	 * community data.
	 */
	@Autowired
	@Qualifier( "communitiesModelService" )
	protected CommunitiesModelService communitiesModelService;

	/**
	 * Static logger; most methods trace their arguments and the JPQL text they build.
	 */
	protected static Log log = LogFactory.getLog( ForumModelServiceImpl.class );

	// doubles single quotes so the value is safe inside a JPQL string literal
	private static String escapeQuotes( String value ) {
		// Example: O'Neil becomes O''Neil. A null input returns null, and when that is
		// concatenated into a literal it becomes the text null.
		return value == null ? null : value.replace( "'", "''" );
	}

	@Override
	public List executeQuery( String query ) {
		log.trace( query );
		return SQLHelper.executeQueryHelper( em, query );
	}

	@Override
	public ForumTO findForumByUuid( String parentId ) throws Exception {
		log.trace( "entering(" + parentId + ")" );
		// Exact match on the node uuid. Only the first row is mapped, and null is returned when no
		// row matches.
		List<DfNode> resultList = em.createQuery( "SELECT t0 FROM DfNode t0 WHERE t0.nodeuuid = '" + escapeQuotes( parentId ) + "'" ).getResultList();
		if ( resultList.size() > 0 ) {
			return parseDfNode( resultList.get( 0 ) );
		}
		return null;
	}

	@Override
	public List<String> getForumNames( String query, String state, String type ) {
		log.trace( "query: " + query + ", state: " + state + ", type: " + type );
		// Packs the three arguments into a single filter so parseFilterSet builds the WHERE
		// clause. A null or empty type falls back to top-level forums, and a null state adds no
		// state condition.
		FilterTO f = new FilterTO();
		f.put( "name", query );
		f.put( "state", state );
		f.put( "type", type );
		// LOWER(name) is selected as the alias orderBy so sorting ignores case. DISTINCT then
		// applies to the pair of columns, which leaves one row per distinct name.
		String qlString = "select distinct t0.name, lower(t0.name) AS orderBy from DfNode t0 where " + parseFilterSet( f, 0 ) + " ORDER BY orderBy ASC";
		Query q = em.createQuery( qlString );
		// Typeahead results are capped at Constants.TYPEAHEAD_MAX rows.
		q.setMaxResults( Constants.TYPEAHEAD_MAX );
		List<Object[]> res = q.getResultList();
		List<String> ret = new ArrayList<String>();
		for ( Object[] o : res ) {
			// Column 0 holds the name; rows whose name is not a String, such as null names, are
			// skipped.
			if ( o[ 0 ] instanceof String ) {
				ret.add( (String) o[ 0 ] );
			}
		}
		return ret;
	}

	/**
	 * Maps a UI sort column to an ORDER BY clause. "name" uses the orderBy alias, which only the
	 * non-count select of getQuery defines. For example, ("DESC", "createDate") gives " order by
	 * t0.created DESC". Any unknown column falls back to name ascending and ignores the requested
	 * direction.
	 */
	private String getOrder( String order, String sortingColumnNames ) {

		if ( sortingColumnNames.equalsIgnoreCase( "name" ) ) {
			return " order by orderBy " + order;
		} else if ( sortingColumnNames.equalsIgnoreCase( "type" ) ) {
			return " order by t0.nodetype " + order;
		} else if ( sortingColumnNames.equalsIgnoreCase( "createDate" ) ) {
			return " order by t0.created " + order;
		} else if ( sortingColumnNames.equalsIgnoreCase( "modifiedDate" ) ) {
			return " order by t0.lastmod " + order;
		}

		return " order by orderBy asc ";
	}

	/**
	 * Builds a condition on the member path of t0 named by a role field. filterByUsername may
	 * carry a role prefix: "lastmodby|rest" selects the role lastmodby and parses only "rest" as
	 * the member. Without a prefix the role argument is used, and createdby is the default when
	 * the role is null or empty.
	 */
	private String parseMember( String role, String filterByUsername ) {
		StringBuffer result = new StringBuffer();
		try {
			String r = role;
			int index = filterByUsername.indexOf( '|' );
			if ( index > -1 ) {
				r = filterByUsername.substring( 0, index );
				filterByUsername = filterByUsername.substring( index + 1 );
			}
			if ( r == null || r.isEmpty() ) {
				r = "createdby";
			}
			// The role is concatenated into a path expression, so it is limited to identifier
			// characters; anything else is rejected.
			if ( !r.matches( "[A-Za-z_][A-Za-z0-9_]*" ) ) {
				throw new IllegalArgumentException( "Invalid member role field: " + r );
			}
			MemberTO m = MemberTO.getMemberTOFromString( filterByUsername );
			// A null email or name on the parsed member throws here. The catch below turns that
			// into an IllegalArgumentException.
			String userEmail = m.getEmail().toLowerCase();
			String userName = m.getName().toLowerCase();
			String guid = m.getMemberId();
			userEmail = SQLHelper.escapeStringAndWildcards( userEmail );
			userName = SQLHelper.escapeStringAndWildcards( userName );
			// A non-empty GUID wins and matches exid exactly. Otherwise email and display name are
			// matched with LIKE after lowercasing and escaping by SQLHelper. When both are present
			// they are joined by OR in parentheses; when only one is present it is used alone.
			if ( !guid.isEmpty() ) {
				result.append( " t0." + r + ".exid='" + escapeQuotes( guid ) + "'" );
			} else {
				String mailSQL = userEmail.isEmpty() ? "" : " t0." + r + ".email like '" + userEmail + "'";
				String nameSQL = userName.isEmpty() ? "" : " t0." + r + ".memberdisp like '" + userName + "'";
				if ( !mailSQL.isEmpty() || !nameSQL.isEmpty() ) {
					if ( !mailSQL.isEmpty() && !nameSQL.isEmpty() ) {
						result.append( " (" + mailSQL + " OR " + nameSQL + ") " );
					} else {
						result.append( " " + nameSQL + mailSQL + " " );
					}
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			throw new IllegalArgumentException( e.getMessage(), e );
		}
		return result.toString();
	}

	@Override
	public String deleteLogin( String guid, String login ) throws Exception {
		try {
			Query q = em.createQuery( "SELECT m.memberid FROM DfMemberprofile m WHERE m.exid = '" + escapeQuotes( guid ) + "'" );
			List<?> result = q.getResultList();
			if ( result.size() > 0 ) {
				String id = result.get( 0 ).toString();
				DfMemberlogin p = em.find( DfMemberlogin.class, new DfMemberloginPK( id, login ) );
				if ( p == null ) {
					// The login is first tried as given and then lowercased, so a stored lowercase
					// login still matches mixed-case input.
					p = em.find( DfMemberlogin.class, new DfMemberloginPK( id, login.toLowerCase() ) );
				}
				if ( p == null ) {
					throw new Exception( "Could not find a DfMemberlogin for " + id + ", " + login );
				}
				em.remove( p );
				// flush makes the DELETE reach the database inside this call, so failures surface
				// here and not at commit time.
				em.flush();
				return "";
			} else {
				return "Could not find guid '" + guid + "'.";
			}
		} catch ( Exception e ) {
			throw e;
		}
	}

	/**
	 * Turns the first value of each request parameter into one filter map. It then fetches every
	 * matching forum: there are no exclusions, a length of -1 sets no row limit, and rows sort
	 * ascending by name.
	 */
	public List<ForumTO> getForumsForRequestParameters( HttpServletRequest request ) throws Exception {
		HashMap<String, String> filterParameters = new HashMap<String, String>();
		for ( Enumeration parameterNames = request.getParameterNames(); parameterNames.hasMoreElements(); ) {
			String name = (String) parameterNames.nextElement();
			String[] parameterValues = request.getParameterValues( name );
			log.trace( parameterNames );
			filterParameters.put( name, parameterValues[ 0 ] );
			log.trace( "key: " + name + ", value: " + request.getParameter( name ) );
		}
		List<FilterTO> filters = new ArrayList<FilterTO>();
		filters.add( new FilterTO( filterParameters ) );
		List<ForumTO> fetchForumsPlane = fetchForums( filters, new ArrayList<String>(), 0, -1, true, "name" );
		log.trace( fetchForumsPlane.size() + " forums to export" );
		return fetchForumsPlane;
	}

	@Override
	public List<ForumTO> fetchForums( List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, boolean order, String sortingColumn ) throws Exception {
		log.trace( "in fetchForums(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + ", " + order + ", " + sortingColumn + ")" );
		List<ForumTO> result = new ArrayList<ForumTO>();
		try {
			Query q = getQuery( filterSets, excludedIDs, start, length, order, sortingColumn, false );
			log.trace( "after query before getting results" );
			List<Object[]> forums = q.getResultList();

			// Cache for this call only, so forums that belong to the same community need one
			// community lookup.
			HashMap<String, CommunityTO> communityUuidMap = new HashMap<String, CommunityTO>();
			for ( Object[] f : forums ) {
				if ( f != null && f.length > 0 && f[ 0 ] instanceof String ) {
					String uuid = (String) f[ 0 ];
					DfNode forum = (DfNode) em.createQuery( "SELECT d FROM DfNode d WHERE d.nodeuuid='" + uuid + "'" ).getSingleResult();
					ForumTO r = parseDfNode( forum );
					if ( r != null ) {
						r.setHasBeenLoaded( true );
						result.add( r );
						if ( r.isCommunity() ) {
							String commUuid = ( (ForumGeneralTO) r ).getCommunity().getCommunityID();
							// Keeps the first 36 characters, the length of a UUID, so the ID must
							// have at least that many.
							commUuid = commUuid.substring( 0, 36 );
							CommunityTO c = communityUuidMap.get( commUuid );
							if ( c == null ) {
								c = communitiesModelService.getCommunity( "communityUuid", commUuid );
								communityUuidMap.put( commUuid, c );
							}
							( (ForumGeneralTO) r ).setCommunity( c );
							// The deleted-community flag is set only when the community lookup
							// returned one.
							if ( c != null ) {
								r.setBelongsToDeletedCommunity( c.isDeleted() );
							}
						}
					}
				}
			}

		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			throw e;
		}
		log.trace( "leaving fetchForums : " + result.size() );
		return result;
	}

	/**
	 * Chooses the transfer type from nodetype. It fills the fields specific to that type and then
	 * the fields all types share. Replies take deleted from delstate == 1 and mark a chosen answer
	 * when questionstate == 3, while topics and forums take deleted from state == 1.
	 */
	private ForumTO parseDfNode( DfNode f ) throws Exception {
		ForumTO o = null;
		if ( f.getNodetype().equals( "forum/reply" ) ) {
			o = new ForumReplyTO();
			if ( f.getDescriptionContent() != null ) {
				( (ForumTO) o ).setDescription( f.getDescriptionContent().getDescription() );
			}
			( (ForumReplyTO) o ).setChosenAnswerToQuestion( f.getQuestionstate() == (byte) 3 );
			( (ForumReplyTO) o ).setOriginalForumName( f.getName() );
			( (ForumReplyTO) o ).setOriginalForumUuid( f.getForumuuid() );
			( (ForumReplyTO) o ).setOriginalTopic( f.getTopicid() );
			( (ForumReplyTO) o ).setOriginalParent( f.getParentuuid() );
			( (ForumReplyTO) o ).setDeleted( f.getDelstate() == (byte) 1 );
		} else if ( f.getNodetype().equals( "application/field" ) || f.getNodetype().equals( "application/image" ) ) {
			// Image nodes get a ForumImageTO, but the casts below treat it as a ForumAttachmentTO;
			// both take their name from the field name.
			o = f.getNodetype().equals( "application/field" ) ? new ForumAttachmentTO() : new ForumImageTO();
			( (ForumAttachmentTO) o ).setName( f.getFieldName() );
			// The file path is the FORUM_CONTENT_DIR content directory, a '/' and the stored file
			// URL. Without attachment content, no MIME type, path or link is set.
			if ( f.getAttachmentContent() != null ) {
				( (ForumAttachmentTO) o ).setMimeType( f.getAttachmentContent().getMimeType() );
				( (ForumAttachmentTO) o ).setFileSystemUrl( SystemInfo.getContentDirectory( "FORUM_CONTENT_DIR" ) + '/' + f.getAttachmentContent().getFileUrl() );
				( (ForumAttachmentTO) o ).setDownloadLink( UrlGetter.getForumAttachmentDownloadLink( f.getNodeuuid() ) );
			} else {
				log.info( "Content of Attachment " + o + " is null!" );
			}
		} else if ( f.getNodetype().equals( "forum/topic" ) ) {
			o = new ForumTopicTO();
			if ( f.getDescriptionContent() != null ) {
				( (ForumTO) o ).setDescription( f.getDescriptionContent().getDescription() );
			}
			( (ForumTopicTO) o ).setQuestionState( f.getQuestionstate() );
			( (ForumTopicTO) o ).setLocked( f.getIslocked() == 1 );
			( (ForumTopicTO) o ).setSticky( f.getIssticky() == (byte) 1 );
			// The topic's forum is a stub that holds only the forum uuid; createReplyTree replaces
			// it with the fully loaded forum.
			ForumGeneralTO parent = new ForumGeneralTO();
			parent.setUid( f.getForumuuid() );
			( (ForumTopicTO) o ).setForum( parent );
			( (ForumTO) o ).setDeleted( f.getState() == 1 );
		} else if ( f.getNodetype().equals( "application/forum" ) ) {
			// A forum counts as a community forum when nodealias equals "community", ignoring
			// case. Parsing the owner ACL can also attach a community whose uid is the owner's
			// member id.
			o = new ForumGeneralTO();
			( (ForumGeneralTO) o ).setCommunity( f.getNodealias().equalsIgnoreCase( "community" ) );
			( (ForumGeneralTO) o ).setMemberTO( parseDfAclentryList( f.getOwnerUsers(), ( (ForumGeneralTO) o ) ) );
			( (ForumTO) o ).setDeleted( f.getState() == 1 );
		}

		// Unknown node types give null. Callers either skip these nodes or log them.
		if ( o == null ) {
			log.info( "Found unknown node type: '" + f.getNodetype() + "'" );
			return null;
		}

		( (ForumTO) o ).setDelReason( f.getDelreason() );
		( (ForumTO) o ).setTags( parseDfTagList( f.getTags() ) );
		// Attachments already have their field name here; every other type takes the node name.
		if ( ( (ForumTO) o ).getName() == null || ( (ForumTO) o ).getName().isEmpty() ) {
			( (ForumTO) o ).setName( f.getName() );
		}

		// The plain node description is used only when the content description is missing or
		// empty.
		if ( f.getDescription() != null ) {
			if ( ( (ForumTO) o ).getDescription() == null || ( (ForumTO) o ).getDescription().isEmpty() ) {
				( (ForumTO) o ).setDescription( f.getDescription() );
			}
		}

		// Rewriting at-mentions is best effort: failures are logged and the description stays as
		// it was. A null description becomes "".
		try {
			( (ForumTO) o ).setDescription( createAtMentionConformContent( ( (ForumTO) o ).getDescription() ) );
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
		}
		( (ForumTO) o ).setDescriptionMimeType( f.getDescmimetype() );
		( (ForumTO) o ).setUid( f.getNodeuuid() );
		// Dates are stored as epoch milliseconds.
		if ( f.getCreated() != null ) {
			( (ForumTO) o ).setCreationDateLong( f.getCreated().getTime() );
		}
		if ( f.getLastmod() != null ) {
			( (ForumTO) o ).setLastModifiedLong( f.getLastmod().getTime() );
		}
		// Last modified is the later of lastmod and contentMod. For example, a lastmod of 1000 and
		// a contentMod of 2000 give 2000.
		if ( ( f.getContentMod() != null ) && ( ( (ForumTO) o ).getLastModifiedLong() < f.getContentMod().getTime() ) ) {
			( (ForumTO) o ).setLastModifiedLong( f.getContentMod().getTime() );
		}
		( (ForumTO) o ).setCreator( parseDfMemberprofile( f.getCreator() ) );
		( (ForumTO) o ).setModifierUser( parseDfMemberprofile( f.getLastmodby() ) );
		( (ForumTO) o ).setOrgId( f.getOrgId() );
		( (ForumTO) o ).setOriginalCreateDate( DateParser.longTimeToTimestamp( ( (ForumTO) o ).getCreationDateLong() ) );
		( (ForumTO) o ).setOriginalOwner( ( (ForumTO) o ).getCreator() == null ? "unknown" : ( (ForumTO) o ).getCreator().toOriginallyPostedByString() );
		return o;
	}

	/**
	 * Maps a mention uuid to its member. The map is static, so every instance and thread shares
	 * it; nothing in the class removes entries, and each access synchronizes on the map itself.
	 */
	private static HashMap<String, MemberTO> uuidToGUIDMapping = new HashMap<String, MemberTO>();

	private String createAtMentionConformContent( String description ) throws Exception {
		/**
		 * Replaces the vcard at-mentions found in the description with a
		 * profile link that uses the member's GUID.
		 */

		if ( description == null ) {
			// Returns "" for null, so parseDfNode never stores a null description.
			return "";
		}

		// The Matcher scans the original text. Strings are immutable, so replacing text in
		// description below does not move the positions that later find() calls use.
		Matcher match = MentionHelper.VCARD_PATTERN.matcher( description );
		while ( match.find() ) {
			String uuid = MentionHelper.getGUIDfromVcardAtMention( match.group() );
			if ( uuid == null ) {
				log.info( "Could not find a uuid for at-mention " + match.group() );
			} else {
				// first try local cache!
				MemberTO user;
				// The lock covers only the map access. Two threads may both load the same uuid
				// from the database; the second put then stores an equal member.
				synchronized ( uuidToGUIDMapping ) {
					user = uuidToGUIDMapping.get( uuid );
				}
				if ( user == null ) {
					// second try in db!
					try {
						// getUserFromUUID tries the internal memberid first and the exid second,
						// and throws when neither matches; that exception counts as not found.
						user = getUserFromUUID( uuid );
					} catch ( Exception e ) {
						user = null;
					}
					if ( user == null ) {
						log.info( "There was no member loaded for UUID '" + uuid + "'. The at-mention '" + match.group() + "' cannot be replaced." );
						// An unresolved mention stays unchanged in the description.
						continue;
					}
					synchronized ( uuidToGUIDMapping ) {
						uuidToGUIDMapping.put( uuid, user );
					}
				}

				// Placeholders: {0} is "@" plus the display name, {1} is the member id (at most 36
				// characters). {2} is emptied so the link has no host, and {3} takes the context
				// root from UrlGetter.CONTEXT_ROOTS.
				String newAtMention = "<span class=\"vcard\"><a class=\"fn url\" href=\"{2}{3}/html/profileView.do?userid={1}\">{0}</a><span class=\"x-lconn-userid\" style=\"display: none\">{1}</span></span>"
						.replace( "{0}", "@" + user.getName() ).replace( "{1}", user.getMemberId() );
				newAtMention = newAtMention.replace( "{2}", "" ).replace( "{3}", (CharSequence) UrlGetter.CONTEXT_ROOTS.get( 7 ) );

				// String.replace swaps every occurrence of the matched markup, so repeated
				// mentions of the same person are all replaced at once.
				description = description.replace( match.group(), newAtMention );
			}
		}
		return description;
	}

	/**
	 * Maps each ACL entry to a MemberTO with its role. A role that contains "community" marks the
	 * member as a community. If that role also contains "owner", as community_owner does, the
	 * member id becomes the forum's community uid, and the last such entry wins.
	 */
	private static List<MemberTO> parseDfAclentryList( List<DfAclentry> ownerUsers, ForumGeneralTO forumToAdd ) {
		List<MemberTO> ret = new ArrayList<MemberTO>();
		for ( DfAclentry e : ownerUsers ) {
			MemberTO m = parseDfMemberprofile( e.getMember() );
			m.setRole( e.getRoleid() );
			m.setCommunity( m.getRole().contains( "community" ) );
			ret.add( m );
			if ( m.isCommunity() && m.getRole().contains( "owner" ) ) {
				CommunityTO c = new CommunityTO();
				c.setUid( m.getMemberId() );
				forumToAdd.setCommunity( c );

			}
		}
		return ret;
	}

	/**
	 * Copies only the tag name and tag uuid.
	 */
	private static List<TagTO> parseDfTagList( List<DfTag> tags ) {
		List<TagTO> ret = new ArrayList<TagTO>();
		for ( DfTag t : tags ) {
			TagTO tag = new TagTO();
			tag.setName( t.getName() );
			tag.setUid( t.getTaguuid() );
			ret.add( tag );
		}
		return ret;
	}

	private static MemberTO parseDfMemberprofile( DfMemberprofile creator ) {
		MemberTO ret = new MemberTO();
		// A null profile gives an empty MemberTO and never null, so callers can always dereference
		// the result.
		if ( creator == null ) {
			return ret;
		}
		ret.setName( creator.getMemberdisp() );
		ret.setEmail( creator.getEmail() );
		// An exid longer than 36 characters is cut to its first 36. A community owner exid of the
		// form "<uuid>+owner" therefore yields just the uuid.
		ret.setMemberId( creator.getExid().length() > 36 ? creator.getExid().substring( 0, 36 ) : creator.getExid() );
		ret.setUuid( creator.getMemberid() );
		// Status is the numeric state as text, but a profile whose dynamic flag is 0 gets
		// "technicalUser" in its place.
		ret.setStatus( creator.getState() + "" );
		ret.setOrgId( creator.getOrgId() );
		ret.setExternal( creator.isExternal() );

		if ( creator.getDynamic() == 0 ) {
			ret.setStatus( "technicalUser" );
		}
		// A profile state of 1 means the member is deleted.
		ret.setDeleted( creator.getState().shortValue() == (short) 1 );
		return ret;
	}

	@Override
	public int getForumsCount( List<FilterTO> filterSets, List<String> excludedIDs ) {
		log.trace( "in getForumsCount(" + filterSets + ", " + excludedIDs + ")" );
		int result = 0;
		try {
			Query q = getQuery( filterSets, excludedIDs, 0, 0, true, "", true );
			Long temp = (Long) q.getResultList().get( 0 );
			result = temp.intValue();
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
		}
		log.trace( "leaving getForumsCount : " + result );
		return result;
	}

	/**
	 * Builds the list or count query from the filter sets. With count set, it selects
	 * count(nodeuuid) and skips ordering and paging. Otherwise it selects nodeuuid plus
	 * LOWER(name) as orderBy, which getOrder needs when sorting by name.
	 */
	private Query getQuery( List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, boolean order, String sortingColumn,
			boolean count ) {
		log.trace( "in getQuery(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + ", " + order + ", " + sortingColumn + ", " + count
				+ ")" );
		Query q = null;
		try {
			StringBuffer sql = new StringBuffer( "select " );
			if ( count ) {
				sql.append( "count(t0.nodeuuid)" );
			} else {
				sql.append( "t0.nodeuuid" );
			}
			if ( !count ) {
				sql.append( ", LOWER(t0.name) AS orderBy" );
			}
			if ( !count ) {
				// An empty sort column becomes "name" so the ORDER BY below is always added to
				// list queries.
				if ( sortingColumn == null || sortingColumn.isEmpty() ) {
					sortingColumn = "name";
				}
			}
			// Attachment and image nodes are always excluded; only forums, topics and replies can
			// match.
			sql.append( " FROM DfNode t0 where t0.nodetype not in ('application/field','application/image') " );

			// Without filter sets only top-level forums match. Otherwise each filter becomes a
			// parenthesised condition and the conditions are OR-joined. Two filters A and B give
			// "and ((A)or (B))".
			if ( filterSets.isEmpty() ) {
				sql.append( " and t0.nodetype = 'application/forum'" );
			} else {
				boolean or = false;
				sql.append( "and (" );
				int i = 0;
				for ( FilterTO f : filterSets ) {
					// The filter's position is passed along so each createDate parameter gets a
					// unique name: createDate0, createDate1 and so on.
					String parsedFilter = parseFilterSet( f, i++ );
					if ( !parsedFilter.isEmpty() ) {
						if ( or ) {
							sql.append( "or (" );
						} else {
							sql.append( "(" );
							or = true;

						}
						sql.append( parsedFilter );
						sql.append( ")" );
					}
				}
				sql.append( ")" );
			}
			// Excluded uuids are quoted and escaped one by one into a NOT IN list. For example,
			// [a, b] gives "not in ('a', 'b')".
			if ( excludedIDs != null && !excludedIDs.isEmpty() ) {
				sql.append( " and t0.nodeuuid not in (" );
				int i = 0;
				while ( i < excludedIDs.size() ) {
					sql.append( ( i > 0 ? ", " : "" ) + "'" + escapeQuotes( excludedIDs.get( i++ ) ) + "'" );
				}
				sql.append( ")" );
			}
			if ( !count ) {
				if ( !sortingColumn.isEmpty() ) {
					sql.append( getOrder( order ? "ASC" : "DESC", sortingColumn ) );
				}
			}

			log.trace( "sql is " + sql.toString() );
			q = em.createQuery( sql.toString() );
			// Binds the createDate parameters named in parseFilterSet. The index i here must equal
			// the counter used there, and it does, because that counter also advances for filters
			// that parse to nothing. The value is a comparator character followed by epoch ms, so
			// ">1000" is bound as Date(1000).
			for ( int i = 0; i < filterSets.size(); i++ ) {
				FilterTO f = filterSets.get( i );
				if ( f.containsKey( "createDate" ) ) {
					String timeString = f.get( "createDate" ).substring( 1 );
					Date t = new Date( Long.parseLong( timeString ) );
					q.setParameter( "createDate" + i, t, TemporalType.TIMESTAMP );
				}
			}
			if ( !count ) {
				// Only positive values take effect; 0 or negative start and length mean no offset
				// and no limit.
				if ( start > 0 ) {
					q.setFirstResult( start );
				}
				if ( length > 0 ) {
					q.setMaxResults( length );
				}
			}
			log.trace( "Query is " + q );
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			throw new IllegalStateException( e.getMessage(), e );
		}
		log.trace( "leaving getQuery" );
		return q;
	}

	/**
	 * Turns one filter map into an AND-joined condition. The flag "and" records whether a clause
	 * has already been written. An empty map returns "1=1". Otherwise a node-type clause is always
	 * added, so the result is never empty.
	 */
	private String parseFilterSet( FilterTO f, int numberFilter ) {
		log.trace( "in parseFilterSet(" + f + ")" );
		StringBuffer result = new StringBuffer();
		try {
			if ( f.isEmpty() ) {
				return "1=1";
			}
			boolean and = false;
			if ( f.containsKey( "state" ) && f.get( "state" ) != null ) {
				// A state value that is not a byte throws NumberFormatException, which the catch
				// below turns into IllegalArgumentException.
				byte state = Byte.parseByte( f.get( "state" ).toString() );
				if ( and )
					result.append( " and" );
				else
					and = true;
				result.append( " t0.state = " + state );
			}
			if ( f.containsKey( "name" ) && f.get( "name" ) != null && !f.get( "name" ).isEmpty() ) {
				// clear name and put it in SQL!
				String name = f.get( "name" ).toString();
				name = SQLHelper.escapeStringAndWildcards( name );
				if ( and )
					result.append( " and" );
				else
					and = true;
				// The name is escaped by SQLHelper and lowercased, then compared with LIKE against
				// the lowercased node name, so the match ignores case.
				result.append( " LOWER(t0.name) like '" + name.toLowerCase() + "' " );
			}

			if ( f.containsKey( "memberNameEmail" ) && f.get( "memberNameEmail" ) != null && !f.get( "memberNameEmail" ).toString().isEmpty() ) {
				if ( and )
					result.append( " and" );
				else
					and = true;
				// The optional role key chooses which member path parseMember matches.
				result.append( parseMember( f.get( "role" ), f.get( "memberNameEmail" ).toString() ) );
			}
			
			if ( f.containsKey( "orphan" ) ) { 
				if(and)
					result.append(" and"); else and=true;
				
				result.append(" t0.nodetype='application/forum' ");
				// Orphans are active top-level forums that have neither a community_owner entry
				// nor an owner entry whose member state is 0.
				result.append(" AND t0.nodeuuid NOT IN (SELECT DISTINCT a.forum.nodeuuid FROM DfAclentry a WHERE a.roleid='community_owner' OR (a.roleid='owner' AND a.member.state=0))");
				result.append(" AND t0.state=0");
			}
			
			String type = f.get( "type" );
			if ( type != null && !type.equals( "all" ) && !type.isEmpty() ) {
				if ( and ) {
					result.append( " and" );
				} else {
					and = true;
				}
				// "community" and "communityOrForum" both map to application/forum; any other type
				// is used as the node type itself, such as forum/topic. "community" adds nodealias
				// = 'community', and "application/forum" excludes community forums.
				String nt = ( type.equals( "community" ) || "communityOrForum".equals( type ) ? "application/forum" : type );
				result.append( " t0.nodetype = '" + escapeQuotes( nt ) + "' " );
				if ( type.equals( "community" ) ) {
					result.append( " and t0.nodealias='community'" );
				} else if ( type.equals( "application/forum" ) ) {
					// if forums were selected, exclude communities!
					result.append( " and t0.nodealias NOT IN ('community')" );
				}
			} else {
				if ( and ) {
					result.append( " and" );
				} else {
					and = true;
				}
				// A missing, empty or "all" type still limits the results to top-level forums.
				result.append( " t0.nodetype ='application/forum'" );

			}

			String created = f.get( "createDate" );
			if ( created != null && !created.isEmpty() ) {
				if ( and ) {
					result.append( " and" );
				} else {
					and = true;
				}
				// The first character of createDate is the comparison operator and the rest is
				// epoch ms, bound later by getQuery. For example, "<5000" with filter index 0
				// gives "t0.created <:createDate0".
				String comparator = created.substring( 0, 1 );
				result.append( " t0.created " + comparator + ":createDate" + numberFilter );
			}

			String restrictToForum = f.get( "communityOrForum" );
			if ( restrictToForum != null && !restrictToForum.isEmpty() ) {
				if ( and ) {
					result.append( " and" );
				} else {
					and = true;
				}
				// Matches nodes whose forum has a name matching the escaped value with LIKE;
				// unlike the name filter, case is not changed here.
				String subQuery = "SELECT f.nodeuuid FROM DfNode f WHERE f.name LIKE '" + SQLHelper.escapeStringAndWildcards( restrictToForum ) + "'";
				result.append( " t0.forumuuid IN (" + subQuery + ")" );
			}

			if ( f.containsKey( "uid" ) && f.get( "uid" ) != null && !f.get( "uid" ).toString().isEmpty() ) {
				if ( and ) {
					result.append( " and" );
				} else {
					and = true;
				}
				// uid is a substring match, wrapped in % on both sides.
				result.append( " t0.nodeuuid like '%" + escapeQuotes( f.get( "uid" ).toString() ) + "%' " );
			}
			String commUuid = f.get( "community" );
			if ( commUuid != null && !commUuid.isEmpty() ) {
				if ( and ) {
					result.append( " and" );
				} else {
					and = true;
				}
				// Matches nodes whose forum lists the community's "<uuid>+owner" member in its
				// ACL, the same link getForumsForCommunity follows.
				result.append( " t0.forumuuid IN (SELECT a.forum.nodeuuid FROM DfAclentry a WHERE a.member.exid='" + escapeQuotes( commUuid )
						+ "+owner' AND a.forum.nodealias='community')" );
			}
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			throw new IllegalArgumentException( e.getMessage(), e );
		}
		log.trace( "leaving parseFilterSet : " + result.toString() );
		return result.toString();
	}

	@Override
	public ForumGeneralTO loadCompleteForum( String forumUuid, boolean attachments ) throws Exception {
		log.trace( "entering(" + forumUuid + ")" );
		try {
			String sqlQuery = "SELECT d FROM DfNode d WHERE d.forumuuid='" + escapeQuotes( forumUuid ) + "'";
			if ( !attachments ) {
				sqlQuery += " AND d.nodetype NOT IN ('application/field','application/image')";
			}
			List<DfNode> nodes = em.createQuery( sqlQuery ).getResultList();
			ForumGeneralTO ret = (ForumGeneralTO) parseNodesIntoHierarchyTree( forumUuid, null, nodes );
			log.trace( "Created ForumGeneralTO " + ret.toHtmlString() );
			return ret;
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			throw e;
		}
	}

	/**
	 * Walks the parent-to-children map depth first from parent. Each child list is sorted by
	 * creation date in place before it is attached. Replies join the parent's children and the
	 * forum's flat reply list. Attachments go into the attachment list of the topic or reply, and
	 * topics that are not deleted are attached with the full forum object.
	 */
	private void createReplyTree( ForumGeneralTO forum, ForumTO parent, HashMap<String, List<ForumTO>> children ) {
		List<ForumTO> replies = children.get( parent.getUid() );
		log.trace( "Create replies for " + parent + " - " + replies );
		if ( replies == null || replies.size() == 0 ) {
			return;
		} else {
			Collections.sort( replies, createDateLongComparator );
			List<ForumAttachmentTO> attachments = parent instanceof ForumTopicTO ? ( (ForumTopicTO) parent ).getAttachments() : parent instanceof ForumReplyTO ? ( (ForumReplyTO) parent )
					.getAttachments() : null;
			for ( ForumTO r : replies ) {
				// Every child gets the name and uuid of the loaded forum as its original forum,
				// overwriting what parseDfNode set.
				r.setOriginalForumName( forum.getName() );
				r.setOriginalForumUuid( forum.getUid() );
				if ( r instanceof ForumReplyTO ) {
					parent.addChild( r );
					if ( forum != null ) {
						forum.addReply( (ForumReplyTO) r );
					}
					createReplyTree( forum, r, children );
				} else if ( r instanceof ForumAttachmentTO ) {
					attachments.add( (ForumAttachmentTO) r );
				} else if ( r instanceof ForumTopicTO ) {
					if ( !r.isDeleted() ) {
						parent.addChild( r );
						( (ForumTopicTO) r ).setForum( forum );
						createReplyTree( forum, r, children );
					}
				} else {
					log.error( r.getClass() + " is not a reply, topic, or an attachment!" );
				}
			}
		}
	}

	@Override
	public List<ForumTO> loadChildren( ForumTO parent, int start, int pagesize ) {
		log.trace( "entering(" + parent + ")" );
		List<ForumTO> ret = new ArrayList<ForumTO>();
		try {
			// ignore field and image nodes.
			String sqlString = "SELECT d FROM DfNode d WHERE d.parentuuid='" + escapeQuotes( parent.getUid() ) + "' AND d.nodetype NOT IN ('application/field"
					+ "','application/image') AND d.state = 0 ORDER BY " + ( parent instanceof ForumGeneralTO ? "d.lastmod" : "d.created" ) + " ASC";
			Query q = em.createQuery( sqlString );
			// Only positive page size and start take effect.
			if ( pagesize > 0 ) {
				q.setMaxResults( pagesize );
			}
			if ( start > 0 ) {
				q.setFirstResult( start );
			}
			List<DfNode> children = q.getResultList();
			for ( DfNode n : children ) {
				ret.add( parseDfNode( n ) );
			}
		} catch ( Exception e ) {
			log.error( e );
			return null;
		}
		log.trace( "leaving: size " + ret.size() );

		return ret;
	}

	private static final Comparator<ForumTO> createDateLongComparator = new Comparator<ForumTO>() {
		@Override
		public int compare( ForumTO o1, ForumTO o2 ) {
			// The long difference is clamped to the int range so casting it cannot flip the sign.
			// A difference of 3,000,000,000 ms returns Integer.MAX_VALUE and keeps the correct
			// order.
			long comp = o1.getCreationDateLong() - o2.getCreationDateLong();
			if ( comp > (long) Integer.MAX_VALUE ) {
				return Integer.MAX_VALUE;
			}
			if ( comp < (long) Integer.MIN_VALUE ) {
				return Integer.MIN_VALUE;
			}
			return (int) comp;
		}
	};

	@Override
	public List<ForumGeneralTO> getForumsForCommunity( CommunityTO c ) throws Exception {
		log.trace( "entering(" + c + ")" );
		try {

			String sqlString = "SELECT a.forum.nodeuuid FROM DfAclentry a WHERE a.member.exid='" + escapeQuotes( c.getUid() ) + "+owner' AND a.forum.nodealias='community'";
			log.trace( "query: " + sqlString );
			List<String> forumIds = em.createQuery( sqlString ).getResultList();
			List<ForumGeneralTO> ret = new ArrayList<ForumGeneralTO>();
			// Returning early here avoids building an IN list with no values.
			if ( forumIds == null || forumIds.isEmpty() ) {
				return ret;
			}

			StringBuilder newSql = new StringBuilder( "SELECT f FROM DfNode f WHERE f.nodeuuid IN (" );
			for ( String forumId : forumIds ) {
				newSql.append( "'" + forumId + "'," );
			}
			// The trailing comma becomes the closing parenthesis. Ids a and b give "IN ('a','b')".
			newSql.setCharAt( newSql.length() - 1, ')' );
			sqlString = newSql.toString();
			log.trace( "Load details: " + sqlString );
			List<DfNode> forums = em.createQuery( sqlString ).getResultList();
			for ( DfNode node : forums ) {
				ForumTO parsed = parseDfNode( node );
				if ( parsed instanceof ForumGeneralTO && !parsed.isDeleted() ) {
					ret.add( (ForumGeneralTO) parsed );
				}
			}
			log.trace( "leaving " + ret.size() );
			return ret;
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			throw e;
		}
	}

	/**
	 * Returns the profile entity with the given alias; 'a' gives "DfMemberprofile a".
	 */
	public String getJPQLUserTable( char letter ) { // FORUMS
		return "DfMemberprofile " + letter;
	}

	public String getJPQLUserDetailsSelect() {// FORUMS
		// Assumes the profile alias m. The columns come in this order: state, email, memberid,
		// exid, memberdisp, isExternal.
		return "m.state, m.email, m.memberid, m.exid, m.memberdisp" + ", m.isExternal";
	}

	/**
	 * Login entity with the fixed alias l, which the two login getters below also assume.
	 */
	public String getJPQLLoginTable() { // FORUMS
		return "DfMemberlogin l";
	}

	/**
	 * The internal member id path for the given alias.
	 */
	public String getJPQLUserUuid( char letter ) {
		return letter + ".memberid";
	}

	public String getJPQLUserMail() {
		return "m.email";
	}

	/**
	 * The external GUID (exid) path for the given alias.
	 */
	public String getJPQLUserGuid( char letter ) {
		return letter + ".exid";
	}

	public String getJPQLLoginUuid() {
		return "l.memberid";
	}

	public String getJPQLLoginName() {
		return "l.loginname";
	}

	public void clearEntityManager() {
		SQLHelper.clearEntityManager( em );
	}

	public <T> List<T> executeNativeQuery( Class<T> resultClass, String sqlString ) {
		log.trace( "SQL: " + sqlString );
		return SQLHelper.executeNativeQueryHelper( em, resultClass, sqlString );
	}

	@Override
	public List<FileReportTO> getFileReport( boolean reportTotalSize, boolean reportNumberFiles ) {
		log.trace( "entering(totalsize?" + reportTotalSize + ", # files: " + reportNumberFiles );
		List<FileReportTO> ret = new ArrayList<FileReportTO>();

		String sqlString = "SELECT count(c.attachmentContent.id), sum(c.attachmentContent.size), c.createdby," + " p.state FROM DfNode c," + " DfNode p"
				+ " WHERE p.nodeuuid=c.parentuuid AND c.nodetype='application/field'" + " GROUP BY c.createdby, p.state";
		List<Object[]> results = em.createQuery( sqlString ).getResultList();
		for ( Object[] o : results ) {
			FileReportTO f = new FileReportTO();
			Byte state = (Byte) o[ 3 ];
			// Any non-zero parent state is reported as 1.
			f.setState( state.byteValue() == 0 ? (byte) 0 : 1 );
			f.setFeature( "forum" );
			if ( reportNumberFiles ) {
				f.setNumberFiles( (Long) o[ 0 ] );
			}
			DfMemberprofile prof = (DfMemberprofile) o[ 2 ];
			// Groups with no creator profile are logged and left out.
			if ( prof == null ) {
				log.error( "Member profile is null!" );
				continue;
			}
			f.setGuid( prof.getExid() );
			f.setName( prof.getMemberdisp() );
			f.setEmail( prof.getEmail() == null ? "" : prof.getEmail().toLowerCase() );
			// Type is 1 for a profile with state 0 and 0 otherwise.
			f.setType( prof.getState().shortValue() == 0 ? (byte) 1 : (byte) 0 );
			if ( reportTotalSize ) {
				f.setTotalFileSize( (Long) o[ 1 ] );
			}
			ret.add( f );
		}
		log.trace( "leaving: " + ret.size() );
		return ret;
	}

	public String getJPQLUserState() {
		return "m.state";
	}

	@Override
	public MemberTO getUserFromUUID( String forumsInternalId ) throws Exception {
		log.trace( "entering(" + forumsInternalId + ")" );
		String sqlQuery = "select df from DfMemberprofile df where df.memberid='" + escapeQuotes( forumsInternalId ) + "'";
		List ret = em.createQuery( sqlQuery ).getResultList();
		if ( !ret.isEmpty() ) {
			return parseDfMemberprofile( (DfMemberprofile) ret.get( 0 ) );
		}
		sqlQuery = "select df from DfMemberprofile df where df.exid='" + escapeQuotes( forumsInternalId ) + "'";
		ret = em.createQuery( sqlQuery ).getResultList();
		if ( !ret.isEmpty() ) {
			return parseDfMemberprofile( (DfMemberprofile) ret.get( 0 ) );
		}
		throw new Exception( "No profile found with either Forums uuid or GUID '" + forumsInternalId + "'" );
	}

	@Override
	public ForumTO loadDetailsOfForumTO( ForumTO detailsForum ) throws Exception {
		log.trace( "entering(" + detailsForum + ")" );
		try {
			String forumUuid = "";
			String parentUuid = null;
			String sqlQuery = "SELECT d FROM DfNode d WHERE ";
			if ( detailsForum instanceof ForumGeneralTO ) {
				forumUuid = detailsForum.getUid();
				sqlQuery += "d.forumuuid='" + escapeQuotes( forumUuid ) + "'";
			} else if ( detailsForum instanceof ForumTopicTO ) {
				forumUuid = ( (ForumTopicTO) detailsForum ).getForum().getUid();

				// A topic's parent is the forum, so the tree builder looks for the topic among the
				// forum's children.
				parentUuid = forumUuid;
				sqlQuery += "d.topicid='" + escapeQuotes( detailsForum.getUid() ) + "'";
			} else if ( detailsForum instanceof ForumReplyTO ) {
				forumUuid = ( (ForumReplyTO) detailsForum ).getForum().getUid();
				parentUuid = ( (ForumReplyTO) detailsForum ).getParent().getUid();
				sqlQuery += "d.parentuuid IN ('" + escapeQuotes( detailsForum.getUid() ) + "','" + escapeQuotes( parentUuid ) + "')";
			}

			if ( forumUuid.isEmpty() ) {
				throw new Exception( "Could not find forum uuid for " + detailsForum );
			}

			if ( !( detailsForum instanceof ForumGeneralTO ) ) {
				// For a topic or reply the forum node itself is added, because
				// parseNodesIntoHierarchyTree needs the node with a null parent to act as the
				// forum.
				sqlQuery += " OR (d.forumuuid='" + escapeQuotes( forumUuid ) + "' AND d.nodetype='application/forum')";
			}

			sqlQuery += " ORDER BY d.created ASC";

			log.trace( "SQL query: " + sqlQuery );

			List<DfNode> nodes = em.createQuery( sqlQuery ).getResultList();

			return parseNodesIntoHierarchyTree( detailsForum.getUid(), parentUuid, nodes );
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			throw e;
		}
	}

	/**
	 * Groups the parsed nodes by parentuuid; HashMap allows a null key, so a node with no parent
	 * is stored under null. The first of those is taken as the forum. With a parentUuid, the
	 * target node is found among that parent's children; without one, the forum is the root. It
	 * throws when the forum or the target is missing.
	 */
	private ForumTO parseNodesIntoHierarchyTree( String nodeUuid, String parentUuid, List<DfNode> nodes ) throws Exception {
		log.trace( "entering(" + nodeUuid + "," + parentUuid + "," + nodes.size() );
		HashMap<String, List<ForumTO>> forumsMap = new HashMap<String, List<ForumTO>>();
		for ( DfNode n : nodes ) {
			List<ForumTO> children = forumsMap.get( n.getParentuuid() );
			if ( children == null ) {
				// A child list is created even when the node then fails to parse, so an empty
				// entry may remain in the map.
				forumsMap.put( n.getParentuuid(), new ArrayList<ForumTO>() );
				children = forumsMap.get( n.getParentuuid() );
			}
			ForumTO f = parseDfNode( n );
			if ( f != null ) {
				children.add( f );
			} else {
				log.info( "Could not parse node (" + n.getName() + "," + n.getNodeuuid() + "," + n.getNodetype() + ")" );
			}
		}
		List<ForumTO> forumList = forumsMap.get( null );
		if ( forumList != null && !forumList.isEmpty() ) {
			ForumGeneralTO forum = (ForumGeneralTO) forumList.get( 0 );
			ForumTO o = null;
			if ( parentUuid != null ) {
				forumList = forumsMap.get( parentUuid );
				if ( forumList == null ) {
					throw new Exception( "Could not find the original forum node " + nodeUuid );
				}
				for ( ForumTO f : forumList ) {
					if ( f.getUid().equals( nodeUuid ) ) {
						o = f;
						break;
					}
				}
				if ( o == null ) {
					throw new Exception( "Could not find a Forums node with uuid " + nodeUuid );
				}
			} else {
				o = forum;
			}
			log.trace( "Hierarchy tree: " + forumsMap );
			createReplyTree( forum, o, forumsMap );
			log.trace( "Created node " + o.toHtmlString() );
			return o;
		} else {
			throw new Exception( "Forum was not loaded for node " + nodeUuid );
		}
	}

	public String undeleteForumReply( String replyUuid ) {
		// Finds the node by primary key, checks that it is a reply and resets delstate to 0. It
		// never throws: the result is "" on success or an error message.
		log.trace( "entering(" + replyUuid + ")" );
		try {
			DfNode reply = em.find( DfNode.class, replyUuid );
			if ( reply == null ) {
				throw new Exception( "There is no node with ID '" + replyUuid + "'." );
			}
			if ( !"forum/reply".equals( reply.getNodetype() ) ) {
				throw new Exception( "The node '" + replyUuid + "' is not a reply!" );
			} else {
				reply.setDelstate( (byte) 0 );
				em.merge( reply );
				log.info( "Undeleted reply '" + replyUuid + "' - success!" );
				return "";
			}
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			return "Could not undelete forum reply: " + e.getMessage();
		}
	}

	public void makeExternalUserToInternal( String guid, PrintWriter logWriter ) throws Exception {
		String featureName = "Forums";
		// A JPQL update that sets isExternal to 0 for the profile whose exid matches the GUID,
		// built from the alias helpers above.
		String jpqlString = "Update " + getJPQLUserTable( 'a' ) + " set a.isExternal=0 where " + getJPQLUserGuid( 'a' ) + "='" + escapeQuotes( guid ) + "'";
		// Readable description of the same change, passed to ModelServiceHelper with the
		// statement.
		String sqlString = "FORUM.DF_MEMBERPROFILE ISEXTERNAL: 1 -> 0 for EXID='" + guid + "'";
		ModelServiceHelper.makeExternalUserToInternal( guid, featureName, jpqlString, sqlString, em, logWriter );
	}
}
