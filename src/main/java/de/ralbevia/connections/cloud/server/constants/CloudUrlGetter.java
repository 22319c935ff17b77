/*
 * Builds the relative request paths, with their query strings, for community and profile REST
 * endpoints. Each static method works alone from its arguments and shares only the logger. The
 * paged methods turn a zero-based item offset into a one-based page number, start / pageSize + 1.
 * They default the page size first, so that division never runs with zero.
 */
package de.ralbevia.connections.cloud.server.constants;

import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloudUrlGetter {

	/**
	 * Charset name for URLEncoder.encode; its String overload throws the checked
	 * UnsupportedEncodingException that the methods declare.
	 */
	private final static String UTF_8 = "UTF-8";

	public static Log log = LogFactory.getLog(CloudUrlGetter.class);

	/**
	 * Example: start 25, pageSize 10 gives ps=10&page=3; start 0 or below sends no page parameter.
	 */
	public static String getAllCommunities(FilterTO filter, int start, int pageSize, String sortBy, boolean sortAscending) throws UnsupportedEncodingException {
		log.trace("entering(" + filter + "," + start + "," + pageSize + "," + sortBy + "," + sortAscending + ")");
		String ret = "/communities/service/atom/communities/all";
		if (pageSize < 1) {
			pageSize = 10;
		}
		ret += "?ps=" + pageSize;
		if (start > 0) {
			ret += "&page=" + ((start / pageSize) + 1);
		}

		// Any other value, including null, sorts by title.
		if ("modifiedDate".equals(sortBy)) {
			sortBy = "modified";
		} else if ("member".equals(sortBy)) {
			sortBy = "count";
		} else {
			sortBy = "title";
		}
		ret += "&sortBy=" + sortBy;

		// Both parameters carry the same direction.
		ret += "&sortOrder=" + (sortAscending ? "asc" : "desc");
		ret += "&asc=" + sortAscending;

		if (filter != null) {
			String search = filter.get("name");
			if (search != null && !search.isEmpty()) {
				ret += "&search=" + URLEncoder.encode(search, UTF_8);
			}
			// Unlike the other filter values, since is appended without URL encoding.
			String since = filter.get("modifiedDate");
			if (since != null && !since.isEmpty()) {
				ret += "&since=" + since;
			}
			String email = filter.get("member");
			if (email != null && !email.isEmpty()) {
				// The member filter string is parsed into a MemberTO, and only its email is sent.
				MemberTO member = MemberTO.getMemberTOFromString(email);
				ret += "&email=" + URLEncoder.encode(member.getEmail(), UTF_8);
			}
			String tag = filter.get("tags");
			if (tag != null && !tag.isEmpty()) {
				ret += "&tag=" + URLEncoder.encode(tag, UTF_8);
			}
		}

		return ret;
	}

	/**
	 * A negative start is clamped to 0, so page is always sent and is at least 1; start 50,
	 * pageSize 25 gives page=3.
	 */
	public static String getSearchUsersUrl(List<FilterTO> filters, int start, int pageSize, String orgId, boolean fullProfile)
			throws UnsupportedEncodingException {
		String urlString = "/profiles/atom/search.do?";
		if (pageSize < 1) {
			pageSize = 25;
		}
		urlString += "ps=" + pageSize;
		if (start < 0) {
			start = 0;
		}
		urlString += "&page=" + ((start / pageSize) + 1);

		if (fullProfile) {
			urlString += "&format=full";
		}
		urlString += "&activeUsersOnly=false";

		// Within one filter, conditions are joined with AND. With several filters, each filter's
		// group is wrapped in parentheses and the groups are joined with OR. Spaces and quotes are
		// written as %20 and %22 because the finished query is appended without further encoding.
		String lucene = "";
		if (filters != null) {
			List<String> userIDs = new ArrayList<String>();
			for (FilterTO filter : filters) {
				List<String> params = new ArrayList<String>();
				String name = filter.get("name");
				if (name != null && !name.isEmpty()) {
					// Quoted display-name prefix match; the * after the encoded name makes it a
					// wildcard.
					params.add("FIELD_DISPLAY_NAME:%22" + URLEncoder.encode(name, UTF_8) + "*" + "%22");
				}
				String tags = filter.get("tags");
				if (tags != null && !tags.isEmpty()) {
					params.add("FIELD_TAG:" + URLEncoder.encode(tags, UTF_8));
				}
				String state = filter.get("state");
				if (state != null && !state.isEmpty()) {
					// Only active and inactive map to a code; any other state adds no condition.
					String stateCode = "";
					if ("active".equals(state)) {
						stateCode = "0";
					} else if ("inactive".equals(state)) {
						stateCode = "1";
					}
					if (!stateCode.isEmpty()) {
						params.add("FIELD_STATE:" + stateCode);
					}
				}
				String uid = filter.get("uid");
				if (uid != null && !uid.isEmpty()) {
					userIDs.add(uid);
				}
				String mail = filter.get("member");
				if (mail != null && !mail.isEmpty()) {
					params.add("FIELD_MAIL:%22" + URLEncoder.encode(mail, UTF_8) + "*" + "%22");
				}
				String intExt = filter.get("type");
				// orgId is inserted as given, without encoding.
				if ("internal".equals(intExt)) {
					params.add("FIELD_ORGANIZATION_IDENTIFIER:" + orgId);
				} else if ("external".equals(intExt)) {
					// NOT FIELD_ORGANIZATION_IDENTIFIER:XYZ
					params.add("NOT%20FIELD_ORGANIZATION_IDENTIFIER:" + orgId);
				}

				if (!params.isEmpty()) {
					boolean first = true;
					String conditions = "";
					for (String param : params) {
						if (!first) {
							conditions += "%20AND%20";
						}
						conditions += param;
						first = false;
					}
					// filters.size() counts every filter, including those that added no
					// conditions, so one usable filter out of two still gets parentheses.
					if (filters.size() > 1) {
						if (!lucene.isEmpty()) {
							lucene += "%20OR%20";
						}
						lucene += "(" + conditions + ")";
					} else {
						lucene += conditions;
					}
				}
			}

			// Only the first collected uid is sent, however many filters set one.
			if (!userIDs.isEmpty()) {
				urlString += "&userid=" + userIDs.get(0);
			}
		} else {
			// A null filter list falls back to display names beginning with a.
			lucene = "FIELD_DISPLAY_NAME:a*";
		}
		if (!lucene.isEmpty()) {
			urlString += "&search=" + lucene;
		}
		log.trace("Query: " + urlString);
		return urlString;
	}

	/**
	 * The computed page number is sent under the start parameter; start 20, pageSize 10 gives
	 * start=3.
	 */
	public static String getPostCommunityMembers(int start, int pageSize, String communityUuid) {
		if (pageSize < 1) {
			pageSize = 10;
		}
		return "/communities/service/atom/community/members?communityUuid=" + communityUuid+"&ps="+pageSize + "&start="+((start/pageSize)+1);
	}

	/**
	 * widgetDefId is omitted when null.
	 */
	public static String getPostPutCommunityWidgets(String communityUuid, String widgetDefId) {
		String ret = "/communities/service/atom/community/widgets?communityUuid=" + communityUuid;
		if (widgetDefId != null) {
			ret += "&widgetDefId=" + widgetDefId;
		}
		return ret;
	}


	public static String getEditCommunityXml(String communityUuid) {
		return "/communities/service/atom/community/instance?communityUuid=" + communityUuid;
	}

}
