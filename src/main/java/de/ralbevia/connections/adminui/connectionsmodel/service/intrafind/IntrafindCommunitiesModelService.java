/*
 * Reads community data from the "communities" persistence unit and turns each entity into a
 * transfer object: communities, their tags and bookmarks, events with instances, followers,
 * comments and recurrence, members and groups, and widgets. Two public entry points start the
 * work. getCommunities returns the basic data of communities changed after a given time.
 * getCommunityDetails returns the same basic data for one community and then runs three more
 * queries for its events, members and widgets. The conversion helpers are static and share no
 * state apart from the logger; only the query methods use the injected entity manager.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.intrafind;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Community;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Event;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventComment;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventFollowing;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventInfo;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventInstance;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventRecurrence;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventSubstitution;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventTag;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.GroupProfile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.LcExtension;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.LcWidget;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Memberprofile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Ref;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInfoTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.TextProcessor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IntrafindCommunitiesModelService {

    /**
     * Every query in this class runs through this entity manager, which the container injects. The
     * static helpers never touch it, so they can only convert entities that have already been
     * loaded.
     */
    @PersistenceContext(unitName = "communities")
    protected EntityManager em;

    protected static Log log = LogFactory.getLog(IntrafindCommunitiesModelService.class);

    /**
     * Returns every community whose memberUpdated value is later than the given epoch-millisecond
     * value, each one mapped by parseCommunitiesFilter. If nothing matches, the list is empty.
     */
    public List<CommunityTO> getCommunities(long lastModifiedDate) {
        log.trace("entering(" + lastModifiedDate + ")");
        String sqlString = "SELECT c FROM Community c WHERE c.memberUpdated > :lastMod";
        log.trace("sqlString: " + sqlString);
        Query query = em.createQuery(sqlString);
        // TemporalType.DATE binds the parameter as a date-only value, so the time of day in
        // lastModifiedDate is not part of the comparison.
        query.setParameter("lastMod", new Date(lastModifiedDate), TemporalType.DATE);
        List<CommunityTO> ret = new ArrayList<CommunityTO>();
        List<Community> result = query.getResultList();
        for (Community c : result) {
            CommunityTO parsed = parseCommunitiesFilter(c);
            ret.add(parsed);
        }
        log.trace("leaving " + ret.size());
        return ret;
    }

    /**
     * Builds the basic CommunityTO from a Community entity. A missing created or lastmod date
     * becomes -1. A missing creator or modifier profile becomes null, because
     * parseMemberProfileToMemberTO returns null for a null profile.
     */
    private static CommunityTO parseCommunitiesFilter(Community o) {
        CommunityTO to = new CommunityTO();
        to.setCommunityID(o.getCommunityUuid());
        to.setName(o.getName());
        Date created = o.getCreated();
        to.setCreationDateLong(created == null ? -1L : created.getTime());
        to.setCreator(parseMemberProfileToMemberTO(o.getMemberprofile1()));
        to.setDescription(o.getDescription());
        log.trace("description of " + to + ": " + o.getDescription());
        to.setType(o.getCommunityType());
        Date lastMod = o.getLastmod();
        to.setLastModifiedLong(lastMod == null ? -1L : lastMod.getTime());
        to.setModifier(parseMemberProfileToMemberTO(o.getMemberprofile2()));
        to.setSubcommunity(o.getParentUuid() != null);
        to.setParentUUID(o.getParentUuid());
        to.setOwners("");
        List<TagTO> tagList = new ArrayList<TagTO>();
        if (o.getTagsList() != null) {
            // The tag list is turned into a string and split on commas with no trimming. For
            // example, "a,b" gives TagTO("0","a") and TagTO("1","b"), and an empty string gives no
            // tags.
            String tagString = o.getTagsList().toString();
            if (!tagString.isEmpty()) {
                String[] tags = tagString.split(",");
                int i = 0;
                for (String tag : tags) {
                    tagList.add(new TagTO("" + (i++), tag));
                }
            }
        }
        to.setTags(tagList);
        // set organizationID
        to.setOrgId(o.getOrgId());
        // The four short flags read here must be non-null, because shortValue() is called on each
        // of them directly.
        to.setExternal(o.getInternalOnly().shortValue() == 0); // if internalOnly = 0, the community is external!
        // Deleted, post-moderation and pre-moderation are true only for the value 1; any other
        // value maps to false.
        to.setDeleted(o.isDeleted().shortValue() == 1);
        to.setPostModeration(o.getPostModeration().shortValue() == 1);
        to.setPreModeration(o.getPreModeration().shortValue() == 1);
        to.setCommunityStartPage(o.getStartPage());
        to.setCommunityTheme(o.getCommunityTheme());
        to.setListWhenPrivate(o.isListWhenPrivate());
        // Each Ref becomes a bookmark and is appended to the TO's own reference list. A null set
        // leaves that list as the TO creates it.
        Set<Ref> refs = o.getRefs();
        if (refs != null) {
            for (Ref ref : refs) {
                to.getReferences().add(convertRefToCommunityBookmarkTO(ref));
            }
        }
        return to;
    }

    /**
     * Copies the bookmark fields of a Ref one to one, with no null checks or changes to the
     * values.
     */
    private static CommunityBookmarkTO convertRefToCommunityBookmarkTO(Ref ref) {
        CommunityBookmarkTO ret = new CommunityBookmarkTO();
        ret.setUid(ref.getRefUuid());
        ret.setUrl(ref.getUri());
        ret.setName(ref.getName());
        ret.setDescription(ref.getDescription());
        ret.setTagsList(ref.getTagsList());
        ret.setType(ref.getRefType());
        return ret;
    }

    /**
     * Converts an Event, together with its info, tags, instances, followers and recurrence, into a
     * CommunityEventTO. It returns null for a null event. The community name is passed down to
     * every nested info and instance TO.
     */
    private static CommunityEventTO parseCommunityEvent(Event e, String originalCommunityName) {
        if (e == null) {
            return null;
        }

        CommunityEventTO ret = new CommunityEventTO();
        // The event's name and description come from its EventInfo, so the event must have an
        // info: parseCommunityEventInfo reads its fields without a null check.
        CommunityEventInfoTO info = parseCommunityEventInfo(e.getEventInfo(), originalCommunityName);
        ret.setName(info.getName());
        ret.setDescription(info.getDescription());
        ret.setOriginalCommunityName(originalCommunityName);

        ret.setUid(e.getEventUuid());
        ret.setInfo(info);
        ret.setRecurring(e.isRecurrence());
        ret.setCommunityUuid(e.getCommunityUuid());

        ret.setCreator(parseMemberProfileToMemberTO(e.getCreator()));
        ret.setModifier(parseMemberProfileToMemberTO(e.getModifier()));

        // Missing create or modified dates leave the TO's date fields at whatever the TO defaults
        // them to.
        if (e.getCreateDate() != null)
            ret.setCreationDateLong(e.getCreateDate().getTime());
        if (e.getModifiedDate() != null)
            ret.setLastModifiedLong(e.getModifiedDate().getTime());
        if (e.getTags() != null) {
            for (EventTag t : e.getTags()) {
                TagTO tag = new TagTO();
                tag.setName(t.getName());
                tag.setUid(t.getId());
                ret.getTags().add(tag);
            }
        }
        // Maps each instance TO by its uid so that instance-only followers further down can be
        // attached to the right instance.
        HashMap<String,CommunityEventInstanceTO> instanceMap = new HashMap<String, CommunityEventInstanceTO>();
        if (e.getInstances() != null) {
            for (EventInstance i : e.getInstances()) {
                CommunityEventInstanceTO inst = parseCommunityEventInstance(i, originalCommunityName);
                // instances don't have an own name, simply use the event name!
                inst.setName(ret.getName());
                ret.getInstances().add(inst);
                instanceMap .put(inst.getUid(), inst);
            }
            // Sorts the instances by start time in ascending order. Equal start times compare as
            // 0.
            Collections.sort(ret.getInstances(), new Comparator<CommunityEventInstanceTO>() {
                @Override
                public int compare(CommunityEventInstanceTO o1, CommunityEventInstanceTO o2) {
                    // Compare start dates without narrowing their difference to an int.
                    long a = o1.getStartTime();
                    long b = o2.getStartTime();
                    return a < b ? -1 : (a > b ? 1 : 0);
                }
            });
        }
        // A follower whose user profile is null is skipped completely. Others are added either to
        // one instance or to the whole event, depending on isInstanceOnly.
        if (e.getFollowers() != null) {
            for (EventFollowing f : e.getFollowers()) {
                // TODO: do we need to care about state?
                MemberTO follower = parseMemberProfileToMemberTO(f.getUser());
                if(follower != null) {
                    if(f.isInstanceOnly()) {
                        // The key is the follower's eventItemUuid. If no instance has that uid,
                        // the follower is only logged and is not added anywhere.
                        CommunityEventInstanceTO inst = instanceMap.get(f.getEventItemUuid());
                        if (inst == null) {
                            log.error("Could not find event instance " + f.getEventItemUuid() + ". Map keys: " + instanceMap.keySet() );
                        } else {
                            inst.getFollowing().add(follower);
                        }
                    } else {
                        ret.getFollowing().add(follower);
                    }

                    // The role is stored as a number string. A followType above 16 is used as it
                    // is, and anything else is shifted up by 16. For example, 3 gives "19", 16
                    // gives "32" and 20 gives "20". The role is set after the follower has been
                    // added, which works because the list holds the same object.
                    if(f.getFollowType() > 16) {
                        follower.setRole(f.getFollowType() + "");
                    } else {
                        follower.setRole((16 + f.getFollowType() ) + "");
                    }
                }
            }
        }
        // Recurrence fields are filled only when the event is marked recurring and also has an
        // EventRecurrence row. Otherwise they keep their defaults.
        if (ret.isRecurring()) {
            if (e.getRecurrence() != null) {
                EventRecurrence r = e.getRecurrence();
                ret.setRecurrenceInterval(r.getInterval());
                ret.setRecurrenceSettings(r.getByDay());
                ret.setRecurrenceType(r.getFrequency());
                if (r.getUntilRule() != null)
                    ret.setRecurrenceUntil(r.getUntilRule().getTime());
                if (r.getStartDate() != null)
                    ret.setRecurrenceStart(r.getStartDate().getTime());
                if (r.getEndDate() != null)
                    ret.setRecurrenceEnd(r.getEndDate().getTime());

                // This must run after setRecurrenceStart above, because the weekday string is
                // computed from the recurrence start just stored.
                ret.setRecurrenceSettingsString(parseByDayToString(r.getByDay(),ret.getRecurrenceStart()));
            }
        }

        return ret;
    }

    /**
     * Get Community details for community of specified uuid
     * @param communityUuid Community uuid as string
     * @return CommunityTO containing Filter data and additionally Bookmarks, Events, Members, Widgets
     */
    public CommunityTO getCommunityDetails(String communityUuid) {
        // Returns null when no community has this uuid. The events, members and widgets each come
        // from a separate query keyed by the same uuid.
        log.trace("entering(" + communityUuid + ")");
        String sqlString = "Select c from Community c where c.communityUuid = :communityUuid";

        List<Community> result = em.createQuery(sqlString).setParameter("communityUuid", communityUuid).getResultList();
        if(result.isEmpty()) {
            log.info("There is no community with uuid '" + communityUuid + "'.");
            return null;
        } else {
            // If several rows match, only the first one is used.
            CommunityTO ret = parseCommunitiesFilter(result.get(0));
            ret.setEvents(getCommunityEvents(communityUuid));
            ret.setMembers(getMembersForCommunity(communityUuid));
            ret.setWidgets(getCommunityWidgets(communityUuid));
            log.trace("leaving");
            return ret;
        }
    }

    /**
     * Collects the individual members and then the groups of the community into one list,
     * individuals first.
     */
    private List<MemberTO> getMembersForCommunity(String communityUuid) {
        String sqlMembers = "select m.memberprofile1, m.role from Member m where m.community.communityUuid = :communityUuid";
        List<Object[]> members = em.createQuery(sqlMembers).setParameter("communityUuid", communityUuid).getResultList();
        List<MemberTO> memberList = new ArrayList<MemberTO>();
        for (Object[] o : members) {
            Memberprofile m = (Memberprofile) o[0];
            String role = "";
            if(o[1]!=null)
                role = o[1].toString().equals("1") ? "owner" : "member";
            MemberTO to = parseMemberProfileToMemberTO(m);
            // A member row without a profile is left out of the list.
            if (to == null) {
                continue;
            }
            to.setRole(role);
            memberList.add(to);
        }

        // Group members come from a second query. They are marked as groups and given an empty
        // email, while individual members get "-" when they have no email.
        String sqlGroups = "SELECT g.group, g.role from GroupMember g where g.community.communityUuid = :communityUuid";
        List<Object[]> groups = em.createQuery(sqlGroups).setParameter("communityUuid", communityUuid).getResultList();
        for (Object[] o : groups) {
            GroupProfile m = (GroupProfile) o[0];
            String role = "";
            if(o[1]!=null)
                role = o[1].toString().equals("1") ? "owner" : "member";
            MemberTO to = new MemberTO();
            // If the group profile is null, an otherwise empty MemberTO that carries only the role
            // is still added.
            if (m != null) {
                to.setMemberId(m.getDirectoryUuid());
                to.setUuid(m.getGroupUuid());
                to.setName(m.getName());
                to.setEmail("");
                to.setGroup(true);
            }
            to.setRole(role);
            memberList.add(to);
        }

        return memberList;
    }

    /**
     * Converts every event of the community. The left join keeps events that have no recurrence
     * row.
     */
    private List<CommunityEventTO> getCommunityEvents(String uid) {
        log.trace("entering(" + uid + ")");
        String sqlString = "SELECT e FROM Event e LEFT JOIN e.recurrence r WHERE e.communityUuid = :communityUuid";

        List<CommunityEventTO> ret = new ArrayList<CommunityEventTO>();
        List<Event> events = em.createQuery(sqlString).setParameter("communityUuid", uid).getResultList();
        for (Event e : events) {
            log.trace("Event " + e.getEventUuid());
            // Each event's own community name is passed on as the original community name, so the
            // event must have a community.
            ret.add(parseCommunityEvent(e, e.getCommunity().getName()));
        }
        log.trace("leaving " + ret.size());
        return ret;
    }

    // parsing helper
    private static String parseByDayToString(int byDay,long startDate) {
        // Builds a comma-separated list of weekday names from a seven-bit mask, where bit i stands
        // for the day i days after startDate, computed in GMT. For example, if startDate falls on
        // a Monday, byDay = 5 (bits 0 and 2) picks the WEEKDAYS entries at index 1 (Monday) and 3
        // (Wednesday), since DAY_OF_WEEK is 1-based and one is subtracted from it. Bits above 6
        // are ignored.
        String ret = "";
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        localCalendar.setTimeInMillis(startDate);
        for (int i = 0; i < 7; i++) {
            if (((byDay >> i) & 1) == 1) {
                String dayOfWeek = CommunityEventTO.WEEKDAYS[localCalendar.get(Calendar.DAY_OF_WEEK) - 1];
                ret += dayOfWeek + ",";
            }
            // Moving forward by 24 hours advances exactly one calendar day, because GMT has no
            // daylight-saving shifts.
            localCalendar.add(Calendar.HOUR_OF_DAY,24);
        }
        // Removes the trailing comma. When no bit is set, the result stays empty.
        if(ret.length()>0) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Converts one occurrence of an event, including its comments. The name is later overwritten
     * with the event name by parseCommunityEvent.
     */
    private static CommunityEventInstanceTO parseCommunityEventInstance(EventInstance instance, String originalCommunityName) {
        CommunityEventInstanceTO ret = new CommunityEventInstanceTO();
        ret.setUid(instance.getId());
        EventInfo info = instance.getEventInfo();
        if(info!=null) {
            ret.setInfo(parseCommunityEventInfo(info, originalCommunityName));
            ret.setName(info.getName());
        }

        // if the current event instance has
        // a substitution we have to check if it is deleted

        Date endTime = instance.getEndDate();
        Date startTime = instance.getStartDate();
        // An instance counts as deleted only through a cancelled substitution. Without a
        // substitution, the deleted flag keeps the TO's default.
        if(instance.getSubstitution() != null) {
            EventSubstitution sub = instance.getSubstitution();
            ret.setDeleted(sub.isCancelled());
        }
        // Both start and end dates must be present, because getTime() is called on them without a
        // check. The text forms are derived from the millisecond values just stored.
        ret.setEndTime(endTime.getTime());
        ret.setEndText(DateParser.longTimeToTimestamp(ret.getEndTime()));
        ret.setStartTime(startTime.getTime());
        ret.setStartText(DateParser.longTimeToTimestamp(ret.getStartTime()));

        ret.setOriginalCommunityName(originalCommunityName);

        ret.setModifier(parseMemberProfileToMemberTO(instance.getModifier()));
        if(instance.getModifiedDate()!=null)
            ret.setLastModifiedLong(instance.getModifiedDate().getTime());


        if(instance.getComments() != null) {
            // One mention helper is reused for all comments of the instance. Each parse call is
            // followed at once by getText, so every comment is rendered from its own parsed
            // content.
            MentionHelper.Content helper = new MentionHelper.Content ();
            for (EventComment c : instance.getComments()) {
                CommunityEventCommentTO comment = new CommunityEventCommentTO();
                comment.setCreator(parseMemberProfileToMemberTO(c.getCreator()));
                if(c.getCreateDate() != null)
                    comment.setCreationDateLong(c.getCreateDate().getTime());

                String content = c.getContent();
                helper.parse(content);
                content = helper.getText(MentionHelper.HTML_MENTION_FORMATTER, TextProcessor.NOP);

                comment.setDescription(content);
                ret.getComments().add(comment);
            }
        }
        return ret;
    }

    /**
     * Maps an EventInfo to its TO. A null description stays null and skips the mention rendering.
     */
    private static CommunityEventInfoTO parseCommunityEventInfo(EventInfo eventInfo, String originalCommunityName) {
        CommunityEventInfoTO ret = new CommunityEventInfoTO();
        ret.setUid(eventInfo.getId());
        ret.setName(eventInfo.getName());

        // De-Mention the user's IDs
        String description = eventInfo.getDescription();
        if(description != null) {
            MentionHelper.Content helper = new MentionHelper.Content ();
            helper.parse(description);
            description = helper.getText(MentionHelper.HTML_MENTION_FORMATTER, TextProcessor.NOP);
        }

        ret.setDescription(description);
        ret.setLocation(eventInfo.getLocation());
        ret.setImageUrl(eventInfo.getImageUrl());
        ret.setAllDay(eventInfo.isAlldayEvent());

        ret.setOriginalCommunityName(originalCommunityName);

        return ret;
    }

    /**
     * Returns null for a null profile, and callers rely on that to skip or leave out the member. A
     * missing email becomes "-".
     */
    private static MemberTO parseMemberProfileToMemberTO(Memberprofile m) {
        if (m == null) return null;
        MemberTO ret = new MemberTO();
        ret.setName(m.getDisplay());
        ret.setMemberId(m.getDirectoryUuid());
        ret.setEmail(m.getEmail() == null ? "-" : m.getEmail());
        ret.setUid(m.getMemberUuid());
        ret.setDeleted(m.getState() == 1); // if state == 1, the user is deleted!
        ret.setExternal(m.isExternal());
        ret.setOrgId(m.getOrgId());
        return ret;
    }

    /**
     * Appends the community-start path and the community uid to the given context root, with no
     * URL encoding.
     */
    public static String getCommunityUrl(CommunityTO community, String communitiesContextRoot) {
        return communitiesContextRoot + "/service/html/communitystart?communityUuid=" + community.getUid();
    }

    /**
     * Reads the widget layout XML stored in each widgetsInfo extension of the community and
     * produces one CommunityWidgetTO for each widgetInstance element, with titles taken from the
     * extension's widget name rows.
     */
    private List<CommunityWidgetTO> getCommunityWidgets(String communityUuid) {
        log.trace("entering(" + communityUuid + ")");
        String sqlString = "SELECT w FROM LcExtension w WHERE w.communityUuid = :communityUuid AND w.extensionType='widgetsInfo'";

        List<LcExtension> extensions = em.createQuery(sqlString).setParameter("communityUuid", communityUuid).getResultList();
        List<CommunityWidgetTO> ret = new ArrayList<CommunityWidgetTO>();
        for (LcExtension ext : extensions) {
            byte[] byteContent = ext.getWidgetXmlContent();
            // An extension without XML content is logged and skipped, and the remaining extensions
            // are still processed.
            if (byteContent == null) {
                log.error("Byte content is null!");
                continue;
            }
            Document doc = null;
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(byteContent);
                doc = XMLParsingClass.parseXMLFeed(in);
                log.trace("Document: " + XMLParsingClass.nodeToString(doc));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                String stuff = new String(byteContent);
                log.error("Content: '" + stuff + "'");
                continue;
            }
            // Maps widget instance ids to titles so that each XML instance can be named. An id
            // that has no title row gives a null name.
            HashMap<String, String> widgetIdToNameMap = new HashMap<String, String>();
            for (LcWidget w : ext.getWidgetNames()) {
                widgetIdToNameMap.put(w.getWidgetInstanceId(), w.getTitle());
            }
            try {
                NodeList widgets = XPathAPI.selectNodeList(doc, "/widgetsInfo/widgetInstance");
                for (int i = 0; i < widgets.getLength(); i++) {
                    Element instance = (Element) widgets.item(i);
                    CommunityWidgetTO widget = new CommunityWidgetTO();
                    // The widget is added to the result before its fields are filled. An exception
                    // later in this loop therefore leaves a partly filled widget in the list.
                    ret.add(widget);
                    String id = instance.getAttribute("instanceId");
                    widget.setUid(id);
                    widget.setName(widgetIdToNameMap.get(id));
                    String uiLocation = instance.getAttribute("uiLocation");
                    widget.setLocation(uiLocation);
                    String defId = instance.getAttribute("defIdRef");
                    widget.setDefId(defId);
                    widget.setCommunityUuidWithoutZipfile(communityUuid);
                    // The type is the position of defIdRef in SystemInfo.COMMUNITY_WIDGET_LIST
                    // cast to a byte, so an unknown defId gives -1.
                    widget.setType((byte) SystemInfo.COMMUNITY_WIDGET_LIST.indexOf(defId));
                    log.trace("Type of " + widget + ": " + widget.getType());
                    // Each itemSet/item name and value pair goes into the widget's item map. A
                    // repeated name keeps the last value.
                    NodeList items = XPathAPI.selectNodeList(instance, "itemSet/item");
                    if (items != null) {
                        for (int j = 0; j < items.getLength(); j++) {
                            Element item = (Element) items.item(j);
                            String itemName = item.getAttribute("name");
                            String itemValue = item.getAttribute("value");
                            widget.getItemSet().put(itemName, itemValue);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here stops processing of the remaining widget instances of this
                // extension only. Widgets already added stay in the result.
                log.error("Could not parse widget-xml: " + e.getMessage(), e);
            }
        }
        log.trace("leaving " + ret.size());
        return ret;
    }

}
