package de.ralbevia.connections.adminui.impl;

import com.ibm.ws.util.Base64;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.utils.MentionHelper;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Base class for content exports. Writes the shared parts of the export xml
 * document: the content root node, members, tags, likes, emoticons,
 * descriptions and creators.
 * </p>
 */
public abstract class AbstractContentExport {
    protected Log log = LogFactory.getLog(getClass());

    private RestService rest;

    private ProfilesModelService profilesModelService;
    private CommunitiesModelService communitiesModelService;
    private RestServiceFactory restServiceFactory;

    /**
     * @param pms
     * @param cms
     * @param rsf
     */
    public AbstractContentExport(ProfilesModelService pms, CommunitiesModelService cms, RestServiceFactory rsf) {
        profilesModelService = pms;
        communitiesModelService = cms;
        restServiceFactory = rsf;
    }

    /**
     * Create the content node, representing the root xml node for exports.
     *
     * @param doc
     * @param exportProperties
     * @return
     */
    public Element createContentNode(Document doc, ExportProperties exportProperties) {
        // Root element of every export; all other sections are appended below it.
        Element ret = XMLParsingClass.createElement(doc, "content", doc);

        ret.setAttribute("connectionsVersion", SystemInfo.ConnectionsVersion.getMajorConnectionsVersion());
        ret.setAttribute("crLevel", SystemInfo.ConnectionsVersion.getConnectionsCRVersion());
        ret.setAttribute("catVersion", exportProperties.getCatVersion());
        // Export time as epoch milliseconds in decimal text.
        ret.setAttribute("exportDate", new Date().getTime() + "");
        ret.setAttribute("version", "1");
        ret.setAttribute("exportedBy", exportProperties.getUsername());

        // make sure we don't have a protocol in the hostname.
        String hostname = exportProperties.getConnectionsHostname();
        int httpIndex = hostname.indexOf("://");
        if (httpIndex > -1) {
            hostname = hostname.substring(httpIndex + 3);
        }
        ret.setAttribute("cnxHostname", hostname);

        return ret;
    }

    /**
     * Create the nodes with the members of several features.
     *
     * @param feature
     * @param doc
     * @param membersList
     * @param membersMap
     */
    public void createFeatureMembersRoleNode(Element feature, Document doc, List<MemberTO> membersList, HashMap<String, MemberTO> membersMap) {
        log.trace("Write members "+membersList);
        // Only guid and role are written here. The full member record is collected in membersMap
        // and written once by writeMembers.
        Element members = XMLParsingClass.createElement(feature, "members", doc);
        for (MemberTO m : membersList) {
            // collect users
            membersMap.put(m.getMemberId(), m);

            Element member = XMLParsingClass.createElement(members, "member", doc);
            member.setAttribute("guid", m.getMemberId());
            member.setAttribute("role", m.getRole());
        }
    }

    /**
     * Write all collected members.
     * These have an id attribute to reference them globally in this export file.
     *
     * @param doc
     * @param content
     * @param membersMap
     */
    public void writeMembers(Document doc, Element content, HashMap<String, MemberTO> membersMap) {
        // write collected members first
        Element members = XMLParsingClass.createElement(content, "members", doc);
        // Writes only what is in the map at call time, so it must run after all features have been
        // written.
        for (MemberTO m : membersMap.values()) {
            Element elMember = writeMember(doc, members, m, false);

            // Community members are nested inside the community's element with their role. They
            // are not added to membersMap, so they get no top-level entry.
            if (m.isCommunity()) {
                log.trace("Write community "+m);
                // OK we have a community - lets write the members.
                List<MemberTO> commmembers = communitiesModelService.getMembersForCommunity(m.getMemberId(), null);
                for (MemberTO cm : commmembers) {
                    writeMember(doc, elMember, cm, true);
                }
            }
        }
    }

    /**
     * write a single member to the document.
     * @param doc
     * @param parent
     * @param m
     * @param addRole
     * @return
     */
    public Element writeMember(Document doc, Element parent, MemberTO m, boolean addRole) {
        Element member = XMLParsingClass.createElement(parent, "member", doc);
        member.setAttribute("id", m.getMemberId());
        member.setAttribute("email", m.getEmail());
        member.setTextContent(m.getName());
        member.setAttribute("state", m.isDeleted() ? "inactive" : "active");
        // Checks run in order and the first match wins: group, then community, then status.
        // Anything else is "user".
        String type = "user";
        if (m.isGroup()) {
            type = "group";
        } else if (m.isCommunity()) {
            type = "community";
        } else if ("technicalUser".equals(m.getStatus())) {
            type = "technicalUser";
        } else if ("folder".equals(m.getStatus())){
        	type = "folder";
        }
        member.setAttribute("type", type);
        // Roles are written only for members nested under a community.
        if (addRole) {
            member.setAttribute("role", m.getRole());
        }
        return member;
    }

    /**
     * Write the tags section for tagable entities.
     *
     * @param tags
     * @param p
     * @param doc
     */
    public void writeTags(List<TagTO> tags, Element p, Document doc) {
        Element tagsEl = XMLParsingClass.createElement(p, "tags", doc);
        for (TagTO t : tags) {
            Element tag = XMLParsingClass.createElement(tagsEl, "tag", doc);
            tag.setTextContent(t.getName());
        }
    }

    /**
     * Write a like node.
     * If unknown GUIDs are passed, the members-Map is completed by GUID to user.
     *
     * @param likerGUIDs
     * @param elParent
     * @param doc
     * @param membersMap
     */
    public void writeLikes(List<String> likerGUIDs, Element elParent, Document doc, HashMap<String, MemberTO> membersMap) {
        Element likes = XMLParsingClass.createElement(elParent, "likes", doc);

        List<String> unknownGuids = new ArrayList<String>();
        // Every GUID gets a like element, known or not. Only the unknown ones are looked up. A
        // GUID listed twice is also looked up twice.
        for (String guid : likerGUIDs) {
            if (!membersMap.containsKey(guid)) {
                unknownGuids.add(guid);
            }

            Element like = XMLParsingClass.createElement(likes, "like", doc);
            like.setTextContent(guid);
        }

        // look up the unknown GUIDs in batches of 100
        int size = unknownGuids.size();
        // Lookups go in slices of at most 100. For example, 250 unknown GUIDs become calls with
        // 100, 100 and 50. GUIDs with no user found stay out of the map.
        for (int i = 0; i < size; i += 100) {
            List<String> guidBatch = unknownGuids.subList(i, Math.min(i + 100, size));
            List<MemberTO> members = profilesModelService.getUsersFromGuids(guidBatch);
            for (MemberTO m : members) {
                membersMap.put(m.getMemberId(), m);
            }
        }

    }

    /**
     * Created on first use and then reused for this instance.
     */
    protected RestService getRestService() throws Exception {
        if (rest == null) {
            rest = restServiceFactory.createActivitiesRestService();
        }
        return rest;
    }

    public void writeEmoticons(Document doc, Element parent, HashMap<String, String> emoticonsMap) {
        Element emoticons = XMLParsingClass.createElement(parent, "emoticons", doc);
        // Keys are image URLs and values are the ids the export uses for them.
        for (String url : emoticonsMap.keySet()) {
            try {
                String id = emoticonsMap.get(url);
                Element elEmo = XMLParsingClass.createElement(emoticons, "emoticon", doc);
                elEmo.setAttribute("id", id);
                elEmo.setAttribute("src", url);

                int protocolEnd = url.indexOf("://");
                // An absolute URL keeps everything from "://" on, with "https" in front. A URL
                // with no scheme is treated as relative and gets the server prefix.
                String downloadUrl = protocolEnd > -1 ? "https" + url.substring(protocolEnd) : rest.getServer() + url;
                RestService.HttpRESTResponse resp = rest.get(downloadUrl, null, RestService.HttpRESTResponse.RETURN_IN_INPUTSTREAM);
                if (resp.getStatus() == 200) {
                    Writer w = new StringWriter();
                    Base64.encode(resp.getStreamResponse(), w);
                    String replace = w.toString();

                    // store the image as a data URI
                    replace = "data:" + resp.getHeaders().get("Content-Type").get(0) + ";base64," + replace;

                    log.trace("replace\n" + url + "\nwith\n" + replace);
                    elEmo.setAttribute("base64Content", replace);
                } else {
                    log.info("Could not download image to replace: " + resp);
                }
            } catch (Exception e) {
                log.error("Could not transfer emoticon " + url, e);
            }
        }
    }

    /**
     * write the description node, a transfer element.
     * <br><br>
     * If there are vcard-mentions in the descriptions, users who are not yet part
     * of the membersMap are looked up and added.
     *
     * @param doc
     * @param parent
     * @param nodeName
     * @param nodeContent
     * @param membersMap
     */
    public void writeDescriptionNode(Document doc, Element parent, String nodeName, String nodeContent, HashMap<String, MemberTO> membersMap) {
        // The element is always created, so a null content still leaves an empty node.
        Element description = XMLParsingClass.createElement(parent, nodeName, doc);
        if (nodeContent == null) {
            return;
        }
        String descript = nodeContent;

        // add users for the entity descriptions
        // get the vcard mentions and search for descrption
        Matcher match = MentionHelper.VCARD_PATTERN.matcher(descript);
        while (match.find()) {
            String guid = MentionHelper.getGUIDfromVcardAtMention(match.group());
            // Mentions with no GUID, or with a member already known, are skipped. Each remaining
            // GUID is looked up alone. A GUID that is not found is looked up again at each later
            // mention.
            if (guid == null || membersMap.containsKey(guid)) {
                continue;
            }
            List<String> guids = new ArrayList<>();
            guids.add(guid);
            List<MemberTO> users = profilesModelService.getUsersFromGuids(guids);
            if (users.isEmpty()) {
                log.info("No user found for GUID '" + guid + "'.");
            } else {
                MemberTO user = users.get(0);
                membersMap.put(guid, user);
            }
        }

        // CDATA keeps the markup unescaped. The content is written unchanged, and the mentions
        // stay in it.
        CDATASection cdata = doc.createCDATASection(descript);
        description.appendChild(cdata);
    }

    /**
     * write creator node and add user to memebers map.
     * @param doc
     * @param parentElement
     * @param abstractTO
     * @param membersMap
     */
    public void writeCreator(Document doc, Element parentElement, AbstractTO abstractTO, HashMap<String, MemberTO> membersMap) {
        // The creator element always exists. It is empty when the entity has no creator.
        Element creator = XMLParsingClass.createElement(parentElement, "creator", doc);
        MemberTO c = abstractTO.getCreator();
        if (c != null) {
            creator.setTextContent(c.getMemberId());
            membersMap.put(c.getMemberId(), c);
        }
    }
}
