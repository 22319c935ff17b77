/*
 * Holds ten ordered lists of metric key strings, one for each area: activities, blogs, bookmarks,
 * communities, personal files, community files, forums, homepage, profiles and wikis. The field
 * initializers create each list empty, and the static blocks below then fill them. All of these
 * run once, in textual order, when the class is first initialized, so reading any one list causes
 * all ten to be filled first. There are no methods: callers read the public static fields
 * directly, and a key's position in its list is set only by the order in which it was added.
 */
package de.ralbevia.connections.adminui.service.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has only static state. Its implicit constructor can create instances, but an instance
 * reaches nothing that the class name doesn't already reach.
 */
public class MetricsKeys {
    
    /**
     * Java runs field initializers and static blocks in textual order, so these declarations have
     * to stay above the blocks that fill them. A static block placed above a declaration, which
     * named the field by its simple name, would be rejected as an illegal forward reference. Each
     * list is a single shared object for the whole class, so anything one caller adds to or
     * removes from it is seen by every later reader.
     */
    public static List<String> activitiesOrderedKeys = new ArrayList<String>();
    public static List<String> blogsOrderedKeys = new ArrayList<String>();
    public static List<String> bookmarksOrderedKeys = new ArrayList<String>();
    public static List<String> communitiesOrderedKeys = new ArrayList<String>();
    public static List<String> forumsOrderedKeys = new ArrayList<String>();
    public static List<String> homepageOrderedKeys = new ArrayList<String>();
    /**
     * This list is declared before the community files list but filled after it. Each static block
     * writes only to its own list, so the order of the blocks has no effect on any list's
     * contents.
     */
    public static List<String> filesPersonalOrderedKeys = new ArrayList<String>();
    public static List<String> filesCommunityOrderedKeys = new ArrayList<String>();
    public static List<String> profilesOrderedKeys = new ArrayList<String>();
    public static List<String> wikisOrderedKeys = new ArrayList<String>();
    
    /**
     * Fills the activities list with 8 keys, indices 0 through 7. A key's index is just its
     * position, so adding a line above an entry moves it and every later entry down by one. For
     * example, distinct.owners sits at index 3 now and would move to index 4.
     */
    static
    {
      activitiesOrderedKeys.add("activities.metric.total.activities");
      activitiesOrderedKeys.add("activities.metric.total.members");
      activitiesOrderedKeys.add("activities.metric.total.entries");
      // Here distinct.owners comes before total.creators (indices 3 and 4). The forums list stores
      // the same pair in the opposite order, so one index does not mean the same metric in both
      // lists.
      activitiesOrderedKeys.add("activities.metric.distinct.owners");
      activitiesOrderedKeys.add("activities.metric.total.creators");
      activitiesOrderedKeys.add("activities.metric.total.loggedin1day");
      // This entry says distinct, while the entries on either side say total. It is the seven-day
      // login key at index 6. The forums list instead holds total.loggedin7days, at index 7.
      activitiesOrderedKeys.add("activities.metric.distinct.loggedin7days");
      activitiesOrderedKeys.add("activities.metric.total.loggedin30days");
    }
    
    /**
     * Fills the blogs list with 36 keys. Indices 0 to 21 are the site-wide entries. Indices 22 to
     * 33 are the entries carrying the community token, whose time windows run today then week, as
     * in the site-wide part. The last two, indices 34 and 35, are the two most-popular tag
     * entries.
     */
    static
    {
      blogsOrderedKeys.add("blogs.metric.total.blogs");
      blogsOrderedKeys.add("blogs.metric.group.blogs");
      blogsOrderedKeys.add("blogs.metric.total.users");
      blogsOrderedKeys.add("blogs.metric.total.comments");
      blogsOrderedKeys.add("blogs.metric.total.tags.entries");
      blogsOrderedKeys.add("blogs.metric.total.tags.blogs");
      blogsOrderedKeys.add("blogs.metric.entrycount");
      blogsOrderedKeys.add("blogs.metric.total.notifications");
      blogsOrderedKeys.add("blogs.metric.total.active.blogs");
      blogsOrderedKeys.add("blogs.metric.total.recommendations");
      blogsOrderedKeys.add("blogs.metric.total.recommendation.comments");
      // Time-window keys come in today then week order here. For example, total.blogs.today is
      // index 11 and total.blogs.week is index 12.
      blogsOrderedKeys.add("blogs.metric.total.blogs.today");
      blogsOrderedKeys.add("blogs.metric.total.blogs.week");
      blogsOrderedKeys.add("blogs.metric.total.entries.today");
      blogsOrderedKeys.add("blogs.metric.total.comments.today");
      // The three authenticated-user windows come in the order today, last 7 days, last 30 days,
      // at indices 15, 16 and 17. The profiles list holds the same three windows in the same order
      // at indices 4 to 6.
      blogsOrderedKeys.add("blogs.metric.users.authenticated.today");
      blogsOrderedKeys.add("blogs.metric.users.authenticated.last.7.days");
      blogsOrderedKeys.add("blogs.metric.users.authenticated.last.30.days");
      blogsOrderedKeys.add("blogs.metric.total.posting.users.today");
      blogsOrderedKeys.add("blogs.metric.total.posting.users.week");
      blogsOrderedKeys.add("blogs.metric.total.commenting.users.today");
      blogsOrderedKeys.add("blogs.metric.total.commenting.users.week");
      // The community entries start here at index 22 and run through index 33. They repeat the
      // posting, commenting, blog, entry and comment counts found in the site-wide part above.
      blogsOrderedKeys.add("blogs.metric.total.community.posting.users.today");
      blogsOrderedKeys.add("blogs.metric.total.community.posting.users.week");
      blogsOrderedKeys.add("blogs.metric.total.community.commenting.users.today");
      blogsOrderedKeys.add("blogs.metric.total.community.commenting.users.week");
      blogsOrderedKeys.add("blogs.metric.total.community.blogs");
      blogsOrderedKeys.add("blogs.metric.total.community.entries");
      blogsOrderedKeys.add("blogs.metric.total.community.comments");
      blogsOrderedKeys.add("blogs.metric.total.active.community.blogs");
      blogsOrderedKeys.add("blogs.metric.total.community.blogs.today");
      blogsOrderedKeys.add("blogs.metric.total.community.blogs.week");
      blogsOrderedKeys.add("blogs.metric.total.community.entries.today");
      blogsOrderedKeys.add("blogs.metric.total.community.comments.today");
      // These two tag entries close the list at indices 34 and 35.
      blogsOrderedKeys.add("blogs.metric.most.popular.blog.tags");
      blogsOrderedKeys.add("blogs.metric.most.popular.entry.tags");
    }
    
    /**
     * Fills the bookmarks list with 35 keys, indices 0 to 34. Every string begins with the prefix
     * dogear rather than with the field's own name. A key's prefix therefore can't be built from
     * the list name and has to be taken from the strings as they stand.
     */
    static
    {
      bookmarksOrderedKeys.add("dogear.metric.bookmarks");
      bookmarksOrderedKeys.add("dogear.metric.bookmarks.public");
      bookmarksOrderedKeys.add("dogear.metric.bookmarks.private");
      bookmarksOrderedKeys.add("dogear.metric.unique.urls");
      bookmarksOrderedKeys.add("dogear.metric.users.avg_bookmark");
      bookmarksOrderedKeys.add("dogear.metric.percent.public.bookmarks");
      bookmarksOrderedKeys.add("dogear.metric.topusers.avg_bookmark");
      // New bookmarks are counted over three windows in the order today, last week, last month, at
      // indices 7 to 9. The unique URL and last-login entries below follow the same three-step
      // order.
      bookmarksOrderedKeys.add("dogear.metric.newbookmarks.today");
      bookmarksOrderedKeys.add("dogear.metric.newbookmarks.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.newbookmarks.lastmonth");
      bookmarksOrderedKeys.add("dogear.metric.bookmarks.visited.today");
      bookmarksOrderedKeys.add("dogear.metric.unique.urls.today");
      bookmarksOrderedKeys.add("dogear.metric.unique.urls.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.unique.urls.lastmonth");
      bookmarksOrderedKeys.add("dogear.metric.urls.onemoretag");
      bookmarksOrderedKeys.add("dogear.metric.subscriptions");
      bookmarksOrderedKeys.add("dogear.metric.tags");
      bookmarksOrderedKeys.add("dogear.metric.unique.tags");
      bookmarksOrderedKeys.add("dogear.metric.average.tags");
      bookmarksOrderedKeys.add("dogear.metric.newtags.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.tags.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.users.w_bookmark");
      bookmarksOrderedKeys.add("dogear.metric.users.subscriptions");
      // The three last-login windows sit at indices 23, 24 and 25.
      bookmarksOrderedKeys.add("dogear.metric.lastlogin.today");
      bookmarksOrderedKeys.add("dogear.metric.lastlogin.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.lastlogin.lastmonth");
      bookmarksOrderedKeys.add("dogear.metric.users.submitbookmarks.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.users.morethan10bookmarks");
      bookmarksOrderedKeys.add("dogear.metric.users.notlogin90days");
      bookmarksOrderedKeys.add("dogear.metric.users.notify.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.users.notified.today");
      bookmarksOrderedKeys.add("dogear.metric.users.notified.lastweek");
      bookmarksOrderedKeys.add("dogear.metric.users.notified.lastmonth");
      // The two most-popular entries end the list at indices 33 and 34.
      bookmarksOrderedKeys.add("dogear.metric.tags.mostpopularin30days");
      bookmarksOrderedKeys.add("dogear.metric.bookmarks.mostpopular");

    }
    
    /**
     * Fills the communities list with 15 keys, indices 0 to 14. The first three split communities
     * by visibility: public, publicinvite and private. The fourth, at index 3, is the totals
     * entry.
     */
    static
    {
      communitiesOrderedKeys.add("communities.metric.public.communities");
      communitiesOrderedKeys.add("communities.metric.publicinvite.communities");
      communitiesOrderedKeys.add("communities.metric.private.communities");
      communitiesOrderedKeys.add("communities.metric.totals.communities");
      communitiesOrderedKeys.add("communities.metric.distinct.owners");
      communitiesOrderedKeys.add("communities.metric.distinct.users");
      // The login windows run 24 hours, 7 days, 30 days at indices 6 to 8. Unlike most other
      // lists, their time token sits before the users token.
      communitiesOrderedKeys.add("communities.metric.login24hr.users");
      communitiesOrderedKeys.add("communities.metric.login7days.users");
      communitiesOrderedKeys.add("communities.metric.login30days.users");
      communitiesOrderedKeys.add("communities.metric.createdCommmunities.24hr");
      communitiesOrderedKeys.add("communities.metric.tags");
      communitiesOrderedKeys.add("communities.metric.distinct.tags");
      communitiesOrderedKeys.add("communities.metric.most.popular.tags");
      communitiesOrderedKeys.add("communities.metric.bookmarks");
      communitiesOrderedKeys.add("communities.metric.feeds");
    }
    
    /**
     * Fills the community files list with 66 keys, indices 0 to 65. The strings are written in
     * ascending string order. Nothing sorts the list, though, so a new key keeps that order only
     * if it is inserted at its sorted place. The personal files list has 72 keys and its own set
     * of entries, so the same index points to different metrics in the two lists. For example,
     * index 5 here is library.public.count, while index 5 there is library.size.
     */
    static
    {
      filesCommunityOrderedKeys.add("files.metric.community.comment.media.count");
      filesCommunityOrderedKeys.add("files.metric.community.comment.media.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.comment.media.user.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.created.today.count");
      // Of the library visibility counts, this list holds only the public one, unlike the wikis
      // list, which also holds private and shared.
      filesCommunityOrderedKeys.add("files.metric.community.library.public.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.size");
      // The five bucket counts stay together at indices 7 to 11, right after library.size at index
      // 6.
      filesCommunityOrderedKeys.add("files.metric.community.library.size.bucket1.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.size.bucket2.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.size.bucket3.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.size.bucket4.count");
      filesCommunityOrderedKeys.add("files.metric.community.library.size.bucket5.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.collection.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.collection.created.today.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.collection.item.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.collection.public.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.collection.shared.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.download.anonymous.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.download.count");
      // Distinct download counts are listed as last30, last7, today. In string order the digit 3
      // sorts before 7, which puts the 30-day entry ahead of the 7-day entry.
      filesCommunityOrderedKeys.add("files.metric.community.media.download.last30.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.download.last7.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.download.today.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.download.user.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.notification.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.recommend.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.recommend.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.recommend.user.distinct.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.removed.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.removed.size");
      filesCommunityOrderedKeys.add("files.metric.community.media.revision.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.revision.distinct.media.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.revision.size");
      filesCommunityOrderedKeys.add("files.metric.community.media.size");
      filesCommunityOrderedKeys.add("files.metric.community.media.updated.last30.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.updated.last7.count");
      filesCommunityOrderedKeys.add("files.metric.community.media.updated.today.count");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.distinct.count");
      // Popular mime types are stored in pairs: a name entry followed by its count entry. The
      // first pair is at indices 38 and 39, and the fifth pair ends at index 47. Code reading them
      // two at a time depends on each count entry staying directly after its name entry.
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.1");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.1.count");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.2");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.2.count");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.3");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.3.count");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.4");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.4.count");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.5");
      filesCommunityOrderedKeys.add("files.metric.community.mimeType.popular.5.count");
      filesCommunityOrderedKeys.add("files.metric.community.tag.count");
      filesCommunityOrderedKeys.add("files.metric.community.tag.distinct.count");
      // Popular tags use the same name-then-count pairing, at indices 50 to 59, after tag.count at
      // index 48 and tag.distinct.count at index 49.
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.1");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.1.count");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.2");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.2.count");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.3");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.3.count");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.4");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.4.count");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.5");
      filesCommunityOrderedKeys.add("files.metric.community.tag.popular.5.count");
      // The user entries close the list, at indices 60 to 65.
      filesCommunityOrderedKeys.add("files.metric.community.user.count");
      filesCommunityOrderedKeys.add("files.metric.community.user.created.today.count");
      filesCommunityOrderedKeys.add("files.metric.community.user.login.count");
      filesCommunityOrderedKeys.add("files.metric.community.user.login.last30.count");
      filesCommunityOrderedKeys.add("files.metric.community.user.login.last7.count");
      filesCommunityOrderedKeys.add("files.metric.community.user.login.today.count");
    }
    
    /**
     * Fills the personal files list with 72 keys, indices 0 to 71, also written in ascending
     * string order. Compared with the community files list, it lacks library.public.count. It adds
     * collection notification and private counts, media private and public counts, and three share
     * entries. That is one fewer plus seven more, which is where 66 becomes 72.
     */
    static
    {
      filesPersonalOrderedKeys.add("files.metric.personal.comment.media.count");
      filesPersonalOrderedKeys.add("files.metric.personal.comment.media.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.comment.media.user.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.created.today.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.size");
      filesPersonalOrderedKeys.add("files.metric.personal.library.size.bucket1.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.size.bucket2.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.size.bucket3.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.size.bucket4.count");
      filesPersonalOrderedKeys.add("files.metric.personal.library.size.bucket5.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.created.today.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.item.count");
      // Collection notification and private counts appear only in this files list, at indices 14
      // and 15, so the collection block here is two entries longer than in the community files
      // list.
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.notification.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.private.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.public.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.collection.shared.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.download.anonymous.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.download.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.download.last30.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.download.last7.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.download.today.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.download.user.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.notification.count");
      // The media private and public counts at indices 26 and 27 have no match in the community
      // files list.
      filesPersonalOrderedKeys.add("files.metric.personal.media.private.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.public.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.recommend.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.recommend.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.recommend.user.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.removed.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.removed.size");
      filesPersonalOrderedKeys.add("files.metric.personal.media.revision.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.revision.distinct.media.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.revision.size");
      // share.count, share.user.distinct.count and shared.count stay in string order because a dot
      // sorts before the letter d. This places shared after both share entries, at indices 36 to
      // 38.
      filesPersonalOrderedKeys.add("files.metric.personal.media.share.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.share.user.distinct.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.shared.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.size");
      filesPersonalOrderedKeys.add("files.metric.personal.media.updated.last30.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.updated.last7.count");
      filesPersonalOrderedKeys.add("files.metric.personal.media.updated.today.count");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.distinct.count");
      // The first mime-type name and count pair sits at indices 44 and 45 here, compared with 38
      // and 39 in the community files list.
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.1");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.1.count");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.2");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.2.count");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.3");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.3.count");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.4");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.4.count");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.5");
      filesPersonalOrderedKeys.add("files.metric.personal.mimeType.popular.5.count");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.count");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.distinct.count");
      // The tag name and count pairs fill indices 56 to 65, and the user entries take the last six
      // positions, 66 to 71.
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.1");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.1.count");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.2");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.2.count");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.3");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.3.count");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.4");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.4.count");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.5");
      filesPersonalOrderedKeys.add("files.metric.personal.tag.popular.5.count");
      filesPersonalOrderedKeys.add("files.metric.personal.user.count");
      filesPersonalOrderedKeys.add("files.metric.personal.user.created.today.count");
      filesPersonalOrderedKeys.add("files.metric.personal.user.login.count");
      filesPersonalOrderedKeys.add("files.metric.personal.user.login.last30.count");
      filesPersonalOrderedKeys.add("files.metric.personal.user.login.last7.count");
      filesPersonalOrderedKeys.add("files.metric.personal.user.login.today.count");
    }
    
    /**
     * Fills the forums list with 9 keys, indices 0 to 8. The last three are login windows of 1, 7
     * and 30 days, and all three use the total token.
     */
    static
    {
      forumsOrderedKeys.add("forums.metric.total.forums");
      forumsOrderedKeys.add("forums.metric.total.topics");
      forumsOrderedKeys.add("forums.metric.total.entries");
      forumsOrderedKeys.add("forums.metric.total.creators");
      // distinct.owners is at index 4 here, but at index 3 in the activities list.
      forumsOrderedKeys.add("forums.metric.distinct.owners");
      forumsOrderedKeys.add("forums.metric.total.members");
      forumsOrderedKeys.add("forums.metric.total.loggedin1day");
      forumsOrderedKeys.add("forums.metric.total.loggedin7days");
      forumsOrderedKeys.add("forums.metric.total.loggedin30days");
    }
    
    /**
     * Fills the homepage list with 23 keys. The first 20 form five groups of four in the order
     * overall, today, week, month: visitors at indices 0 to 3, stories added at 4 to 7, sent
     * notifications at 8 to 11, received notifications at 12 to 15, and stories saved at 16 to 19.
     * The last three entries, indices 20 to 22, cover customized pages and widgets. A key added
     * inside a group breaks the four-step pattern for every later group.
     */
    static
    {
      homepageOrderedKeys.add("homepage.metric.totals.visitor");
      homepageOrderedKeys.add("homepage.metric.totals.visitor.today");
      homepageOrderedKeys.add("homepage.metric.totals.visitor.week");
      homepageOrderedKeys.add("homepage.metric.totals.visitor.month");
      homepageOrderedKeys.add("homepage.metric.totals.stories.added");
      homepageOrderedKeys.add("homepage.metric.totals.stories.added.today");
      homepageOrderedKeys.add("homepage.metric.totals.stories.added.week");
      homepageOrderedKeys.add("homepage.metric.totals.stories.added.month");
      homepageOrderedKeys.add("homepage.metric.totals.sentNotifications");
      homepageOrderedKeys.add("homepage.metric.totals.sentNotifications.today");
      homepageOrderedKeys.add("homepage.metric.totals.sentNotifications.week");
      homepageOrderedKeys.add("homepage.metric.totals.sentNotifications.month");
      homepageOrderedKeys.add("homepage.metric.totals.receivedNotifications");
      homepageOrderedKeys.add("homepage.metric.totals.receivedNotifications.today");
      homepageOrderedKeys.add("homepage.metric.totals.receivedNotifications.week");
      homepageOrderedKeys.add("homepage.metric.totals.receivedNotifications.month");
      homepageOrderedKeys.add("homepage.metric.totals.stories.saved");
      homepageOrderedKeys.add("homepage.metric.totals.stories.saved.today");
      homepageOrderedKeys.add("homepage.metric.totals.stories.saved.week");
      homepageOrderedKeys.add("homepage.metric.totals.stories.saved.month");
      // These three closing entries have no time windows, so they fall outside the groups of four.
      homepageOrderedKeys.add("homepage.metric.totals.customizedPages");
      homepageOrderedKeys.add("homepage.metric.totals.available.widgets");
      homepageOrderedKeys.add("homepage.metric.totals.enabled.widgets");
    }
    
    /**
     * Fills the profiles list with 18 keys, indices 0 to 17.
     */
    static
    {
      profilesOrderedKeys.add("profiles.metric.employee.count");
      profilesOrderedKeys.add("profiles.metric.background.count");
      profilesOrderedKeys.add("profiles.metric.picture.count");
      profilesOrderedKeys.add("profiles.metric.pronunciation.count");
      profilesOrderedKeys.add("profiles.metric.authenticated.today");
      profilesOrderedKeys.add("profiles.metric.authenticated.last.7.days");
      profilesOrderedKeys.add("profiles.metric.authenticated.last.30.days");
      profilesOrderedKeys.add("profiles.metric.tag.profile.count");
      profilesOrderedKeys.add("profiles.metric.tag.unique.count");
      profilesOrderedKeys.add("profiles.metric.tag.total.count");
      // tag.top.5 is a single entry at index 10. It is not split into name and count pairs the way
      // the files and wikis lists store their popular tags.
      profilesOrderedKeys.add("profiles.metric.tag.top.5");
      // The four board entries run from index 11 to index 14, followed by the two entries at
      // indices 15 and 16 and links.count at the final index, 17.
      profilesOrderedKeys.add("profiles.metric.user.board.count");
      profilesOrderedKeys.add("profiles.metric.board.count.today");
      profilesOrderedKeys.add("profiles.metric.board.total.count");
      profilesOrderedKeys.add("profiles.metric.board.comment.count");
      profilesOrderedKeys.add("profiles.metric.colleage.count.user");
      profilesOrderedKeys.add("profiles.metric.colleage.total.count");
      profilesOrderedKeys.add("profiles.metric.links.count");
    }
    
    /**
     * Fills the wikis list with 63 keys, indices 0 to 62, written in ascending string order like
     * the two files lists. Its library section holds private, public and shared counts at indices
     * 5 to 7. It also has two additionalFile entries found in neither files list, and no removed
     * entries.
     */
    static
    {
      wikisOrderedKeys.add("wikis.metric.comment.media.count");
      wikisOrderedKeys.add("wikis.metric.comment.media.distinct.count");
      wikisOrderedKeys.add("wikis.metric.comment.media.user.distinct.count");
      wikisOrderedKeys.add("wikis.metric.library.count");
      wikisOrderedKeys.add("wikis.metric.library.created.today.count");
      wikisOrderedKeys.add("wikis.metric.library.private.count");
      wikisOrderedKeys.add("wikis.metric.library.public.count");
      wikisOrderedKeys.add("wikis.metric.library.shared.count");
      wikisOrderedKeys.add("wikis.metric.library.size");
      wikisOrderedKeys.add("wikis.metric.library.size.bucket1.count");
      wikisOrderedKeys.add("wikis.metric.library.size.bucket2.count");
      wikisOrderedKeys.add("wikis.metric.library.size.bucket3.count");
      wikisOrderedKeys.add("wikis.metric.library.size.bucket4.count");
      wikisOrderedKeys.add("wikis.metric.library.size.bucket5.count");
      // The additionalFile count and size at indices 14 and 15 sort ahead of media.count because
      // the letter a comes before c.
      wikisOrderedKeys.add("wikis.metric.media.additionalFile.count");
      wikisOrderedKeys.add("wikis.metric.media.additionalFile.size");
      wikisOrderedKeys.add("wikis.metric.media.count");
      wikisOrderedKeys.add("wikis.metric.media.download.anonymous.count");
      wikisOrderedKeys.add("wikis.metric.media.download.count");
      wikisOrderedKeys.add("wikis.metric.media.download.last30.distinct.count");
      wikisOrderedKeys.add("wikis.metric.media.download.last7.distinct.count");
      wikisOrderedKeys.add("wikis.metric.media.download.today.distinct.count");
      wikisOrderedKeys.add("wikis.metric.media.download.user.distinct.count");
      wikisOrderedKeys.add("wikis.metric.media.notification.count");
      wikisOrderedKeys.add("wikis.metric.media.recommend.count");
      wikisOrderedKeys.add("wikis.metric.media.recommend.distinct.count");
      wikisOrderedKeys.add("wikis.metric.media.recommend.user.distinct.count");
      wikisOrderedKeys.add("wikis.metric.media.revision.count");
      wikisOrderedKeys.add("wikis.metric.media.revision.distinct.media.count");
      wikisOrderedKeys.add("wikis.metric.media.revision.size");
      wikisOrderedKeys.add("wikis.metric.media.size");
      wikisOrderedKeys.add("wikis.metric.media.updated.last30.count");
      wikisOrderedKeys.add("wikis.metric.media.updated.last7.count");
      wikisOrderedKeys.add("wikis.metric.media.updated.today.count");
      wikisOrderedKeys.add("wikis.metric.mimeType.distinct.count");
      // The mime-type name and count pairs here fill indices 35 to 44, and the tag pairs fill 48
      // to 57. The same two-at-a-time reading applies as in the files lists.
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.1");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.1.count");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.2");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.2.count");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.3");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.3.count");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.4");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.4.count");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.5");
      wikisOrderedKeys.add("wikis.metric.mimeType.popular.5.count");
      wikisOrderedKeys.add("wikis.metric.tag.count");
      wikisOrderedKeys.add("wikis.metric.tag.distinct.count");
      wikisOrderedKeys.add("wikis.metric.tag.popular.1");
      wikisOrderedKeys.add("wikis.metric.tag.popular.1.count");
      wikisOrderedKeys.add("wikis.metric.tag.popular.2");
      wikisOrderedKeys.add("wikis.metric.tag.popular.2.count");
      wikisOrderedKeys.add("wikis.metric.tag.popular.3");
      wikisOrderedKeys.add("wikis.metric.tag.popular.3.count");
      wikisOrderedKeys.add("wikis.metric.tag.popular.4");
      wikisOrderedKeys.add("wikis.metric.tag.popular.4.count");
      wikisOrderedKeys.add("wikis.metric.tag.popular.5");
      wikisOrderedKeys.add("wikis.metric.tag.popular.5.count");
      // The six user entries end the list at indices 57 to 62.
      wikisOrderedKeys.add("wikis.metric.user.count");
      wikisOrderedKeys.add("wikis.metric.user.created.today.count");
      wikisOrderedKeys.add("wikis.metric.user.login.count");
      wikisOrderedKeys.add("wikis.metric.user.login.last30.count");
      wikisOrderedKeys.add("wikis.metric.user.login.last7.count");
      wikisOrderedKeys.add("wikis.metric.user.login.today.count");
    }
    
}
