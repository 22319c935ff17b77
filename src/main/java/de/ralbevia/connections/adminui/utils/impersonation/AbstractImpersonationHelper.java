package de.ralbevia.connections.adminui.utils.impersonation;

import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.generic.IAbstractTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Decides for each item whether its request can run as the item's creator through a run-as header.
 * Otherwise it may rewrite the item's content with an 'originally posted by' note. Subclasses map
 * each item type to its name, date, owner and content.
 */
public abstract class AbstractImpersonationHelper<T extends IAbstractTO> {

    /*
     * This setting governs the use of what we call 'Originally Posted By' posts. If the creator
     * of an item cannot be impersonated, the properties 'originallyPostedBy(Html|Text)' are used
     * to put a hint on the original creator into the item's content.
     * If we set this static flag to false, OriginallyPostedBy posts are suppressed.
     */
    public static boolean USE_ORIGINALLY_POSTED_BY = true;

	protected Log log = LogFactory.getLog( getClass() );
	
	// the users to use
	private List<MemberTO> members;
	
	// users for whom it is not possible to use impersonation
	private Set<String> noImpersonationPossible = new HashSet<String>();
	
	// flag for ignoring members List check (just check against noImpersonationPossible)
	private boolean ignoreMembersList = true;

	// globally set to false to not use impersonation at all
    private boolean useImpersonation = true;
	
	/*
	 * In case we cannot impersonate the creator we add a hint on the original item name, create date
	 * and owner to the local item's content, using these templates
	 */
	private String originallyPostedByHtml = "";
	/**
	 * Both templates hold their setters' defaults, installed by the first constructor, until the
	 * setters run with other values.
	 */
	private String originallyPostedByText = "";
	
	/*
	 * The member we already use for REST or core JAVA api
	 */
	private MemberTO restRunasUser;
	

	public AbstractImpersonationHelper(MemberTO restRunasUser) {
		this.restRunasUser = restRunasUser;
		setOriginallyPostedByHtml(null);
		setOriginallyPostedByText(null);
	}
	
	/**
	 * Copies references, not contents. The members list and the no-impersonation set are shared,
	 * so setImpersonationImpossible on one helper is seen by every helper built from the same
	 * template.
	 */
	public AbstractImpersonationHelper(AbstractImpersonationHelper<?> template) {
	    this.ignoreMembersList = template.ignoreMembersList;
        this.members = template.members;
        this.noImpersonationPossible = template.noImpersonationPossible;
        this.originallyPostedByHtml = template.originallyPostedByHtml;
        this.originallyPostedByText = template.originallyPostedByText;
        this.restRunasUser = template.restRunasUser;
        this.useImpersonation = template.useImpersonation;
    }
	    
	
	public List<MemberTO> getMembers() {
		return members;
	}

	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}

	public boolean isIgnoreMembersList() {
		return ignoreMembersList;
	}

	public void setIgnoreMembersList(boolean ignoreMembersList) {
		this.ignoreMembersList = ignoreMembersList;
	}

	public void setRestRunasUser(MemberTO restUser) {
		this.restRunasUser = restUser;
	}

    /**
     * Cheap rejections run before the list scan. When ignoreMembersList is false, members must be
     * set, or the loop throws NullPointerException.
     */
    private boolean canUseImpersonation(MemberTO member) {
        if (! useImpersonation) return false;
        
        if(member == null || member.getMemberId() == null || member.getMemberId().isEmpty()) return false;

        if(member.isDeleted()) return false;
        if("technicalUser".equals(member.getStatus())) return false;
        if(noImpersonationPossible.contains(member.getMemberId())) return false;
        // By default the members list is never consulted, and only the explicit block set limits
        // impersonation.
        if(ignoreMembersList) return true;
        
        // Linear scan by member ID. Duplicates in the list do no harm.
        for(MemberTO m: members) {
            if(!member.getMemberId().equals(m.getMemberId())) continue;

            // if we are here we found the member in members list
            return true;
        }

        return false;
    }

    public boolean isUseImpersonation() {
        return useImpersonation;
    }

    public void doNotUseImpersonation() {
        this.useImpersonation = false;
    }
	
	protected abstract String getOriginalItemName(T item);
	protected abstract String getOriginalCreateDate(T item);
	protected abstract String getOriginalOwner(T item);
    protected abstract String getContent(T item);

    /**
     * Either adds a run-as header or may replace the item's content with the filled template.
     * Headers are only appended, so the caller owns the list.
     */
    public void manageImpersonation(T item, List<String[]> headers, boolean suppressOriginallyPostedBy) {

        // Get the user to be impersonated
        MemberTO creator = item.getCreator();
        
        if(canUseImpersonation(creator)) {
            addImpersonationHeader(creator, headers);
        }
        // else we put the hint on the original creator into the item's content
        else {
            // Without a creator there is no owner to name, so the content is left untouched.
            if(creator == null) return;
            if(suppressOriginallyPostedBy) return;
            
            // Global static switch: changing it affects every helper instance.
            if(USE_ORIGINALLY_POSTED_BY) {
                String content = getOriginallyPostedBy(isHtmlContentItem(item), item);
    
                // set this content to our local entry's text
                setContent(item, content);
            }
        }
        
    }
    
    private String getOriginallyPostedBy(boolean html, String content, MemberTO newCreator) {
        return null;
    }


    /**
     * Falls back to a fixed placeholder when the item has no creator.
     */
    protected String getDefaultOriginalOwner(T item) {
        MemberTO creator = item.getCreator();
        if(creator == null) return "-unknown-";
        
        return creator.toOriginallyPostedByString();
    }

    protected String getDefaultCreateDate(T item) {
        return DateParser.longTimeToTimestamp(item.getCreationDateLong());
    }

    public void manageImpersonation(T item, List<String[]> headers) {
        manageImpersonation(item, headers, false);
    }

    /**
     * Adds a header asking the server to run the request as the creator, e.g. member ID 42 gives
     * "userid=42". No header is added when the creator is the run-as user already used for
     * requests. The creator's member ID must be non-null.
     */
    private void addImpersonationHeader(MemberTO creator, List<String[]> headers) {
        log.debug("Post impersonated as " + creator);
        if(creator == null) return;
        
        // if the user is THIS user there is no header
        if(restRunasUser != null && creator.getMemberId().equals(restRunasUser.getMemberId()))
            return;

        headers.add(new String[]{ "X-LConn-RunAs", "userid=" + creator.getMemberId() });
    }


    protected abstract boolean isHtmlContentItem(T item);


    protected abstract void setContent(T item, String content);


    private String getOriginallyPostedBy(boolean html, T item) {
        return getOriginallyPostedBy(html,
                getOriginalItemName(item),
                getOriginalCreateDate(item),
                getOriginalOwner(item),
                getContent(item)
        );
    }

    /**
     * Fills the placeholders ($itemName), ($date), ($owner) and ($content). Every value must be
     * non-null, since String.replace throws NullPointerException on a null replacement. A
     * placeholder missing from the template is skipped, and one appearing twice is filled twice.
     * E.g. the default text template with content "Hi" and owner "X" gives "Hi\n---\nOriginally
     * posted by X".
     */
    private String getOriginallyPostedBy(boolean html, String originalItemName, String originalCreateDate, String originalCreator, String content) {
        String s = html ? originallyPostedByHtml : originallyPostedByText;
        s = s + "";
        
        s = s.replace("($itemName)", originalItemName);
        s = s.replace("($date)", originalCreateDate);
        s = s.replace("($owner)", originalCreator);
        s = s.replace("($content)", content);
        
        return s;
    }



    /**
     * Null or empty installs a default that keeps the content above a rule and the owner line. A
     * custom template lacking ($content) gets the content prepended, so the original text is kept.
     * E.g. "<p>by ($owner)</p>" becomes "<div><div>($content)</div><p>by ($owner)</p></div>".
     */
    public void setOriginallyPostedByHtml(String originallyPostedByHtml) {
        String html = originallyPostedByHtml;
        if(html == null || html.isEmpty()) {
            html = "<div>"
                    + "<div>($content)</div>"
                    + "<hr/>"
                    + "<div>Originally posted by ($owner)</div>"
                    + "</div>";
        }
        else {
            if(!html.contains("($content)")) {
                html = "<div><div>($content)</div>" + html + "</div>";
            }
            
        }
        this.originallyPostedByHtml = html;
    }

    /**
     * Null or empty installs a default with the content, a dashed line and the owner line. A
     * custom template lacking ($content) gets it prepended with no separator. E.g. " by ($owner)"
     * becomes "($content) by ($owner)".
     */
    public void setOriginallyPostedByText(String originallyPostedByText) {
        String text = originallyPostedByText;
        if(text == null || text.isEmpty()) {
            text = "($content)\n"
                    + "---\n"
                    + "Originally posted by ($owner)";
        }
        else {
            if(!text.contains("($content)")) {
                text = "($content)"+text;
            }
        }
        this.originallyPostedByText =  text;
    }
    
    /**
     * Records the ID so later items by this member get the note instead of a run-as header. Null
     * is ignored. The set is shared with helpers copied from this one.
     */
    public void setImpersonationImpossible(MemberTO member) {
        if(member != null)
            noImpersonationPossible.add(member.getMemberId());
    }


}
