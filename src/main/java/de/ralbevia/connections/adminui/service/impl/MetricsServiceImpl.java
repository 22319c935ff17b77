/*
 * Collects usage metrics for one feature from the MBean service behind it, returns them as string
 * pairs and can write them as key=value lines. getMetrics selects the service by feature name and
 * converts every key and value to a string. saveMetrics calls getMetrics, then writes the values
 * in the fixed key order that MetricsKeys holds for that feature. Unknown feature names produce no
 * metrics rather than an error.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.MetricsService;
import de.ralbevia.connections.adminui.service.activities.ActivityMetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.blogs.BlogsMetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesMetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.dogear.DogearMetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.files.FilesMetricsMBeanService;
import de.ralbevia.connections.adminui.service.forum.MetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.homepage.HomepageMetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.profiles.ProfilesMetricsServiceMBeanService;
import de.ralbevia.connections.adminui.service.utils.MetricsKeys;
import de.ralbevia.connections.adminui.service.wikis.WikisMetricsMBeanService;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("metricsService")
@Scope("singleton")
public class MetricsServiceImpl implements MetricsService {

	@Autowired
	private ActivityMetricsServiceMBeanService activityMetricsServiceMBean;

	@Autowired
	private BlogsMetricsServiceMBeanService blogsMetricsServiceMBean;

	@Autowired
	private CommunitiesMetricsServiceMBeanService communitiesMetricsServiceMBean;

	@Autowired
	private DogearMetricsServiceMBeanService dogearMetricsServiceMBean;

	@Autowired
	private HomepageMetricsServiceMBeanService homepageMetricsServiceMBean;
	
	@Autowired
	private ProfilesMetricsServiceMBeanService profilesMetricsServiceMBean;
	
	@Autowired
	private ProfilesModelService profilesModelService;
	
	@Autowired
	private FilesMetricsMBeanService filesMetricsMBeanService;
	
	@Autowired
	private MetricsServiceMBeanService forumsMetricsServiceMBean;
	
	@Autowired
	private WikisMetricsMBeanService wikisMetricsMBeanService;
	
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Returns an empty map for an unrecognised feature, and for the files and wikis features when
	 * no metrics range is available. Any failure from a service is rethrown as a RuntimeException
	 * that carries only the message.
	 */
	@Override
	public HashMap<String, String> getMetrics(String feature) {
		log.trace("entering(" + feature + ")");
		HashMap<String,String> metrics = new HashMap <String,String>();

		Map<Object, Object> values = new HashMap<Object, Object>();
		
		try {
			if (feature.equals("activities"))
			{
				values = activityMetricsServiceMBean.fetchMetrics();
			}
			else if (feature.equals("communities"))
			{
				values = communitiesMetricsServiceMBean.fetchMetrics();
			}
			else if (feature.equals("profiles"))
			{
				values = profilesMetricsServiceMBean.fetchMetrics();
				// Profiles metrics are extended with an active user count from the profiles
				// database, which then appears under the key activeUsers.
				values.put("activeUsers", profilesModelService.getPeopleDBUserCount(true));
			}
			else if (feature.equals("homepage"))
			{
				values = homepageMetricsServiceMBean.fetchMetrics();
			}
			else if (feature.equals("filesPersonal"))
			{
				// For files and wikis, the second element of the available range is used as both
				// start and end, so only that single day is fetched and the first returned map is
				// taken.
				String[] range = filesMetricsMBeanService.listMetricsAvailable("personal");
				if (null == range) return metrics;
				
				
				List <String> keys = MetricsKeys.filesPersonalOrderedKeys;
				
				// fetch last day of range
				List <HashMap<Object,Object>> filesValues = filesMetricsMBeanService.fetchMetrics(
						"personal", keys, range[1], range[1]);
				values = filesValues.get(0);
			}
			else if (feature.equals("filesCommunities"))
			{
				String[] range = filesMetricsMBeanService.listMetricsAvailable("community");
				if (null == range) return metrics;
				List <String> keys = MetricsKeys.filesCommunityOrderedKeys;
				
				List <HashMap<Object,Object>> filesValues = filesMetricsMBeanService.fetchMetrics(
						"community", keys, range[1], range[1]);
				values = filesValues.get(0);
			}
			else if (feature.equals("wikis"))
			{
				String[] range = wikisMetricsMBeanService.listMetricsAvailable("wiki");
				if (null == range) return metrics;
				List <String> keys = MetricsKeys.wikisOrderedKeys;
				
				List <HashMap<Object,Object>> wikiValues = wikisMetricsMBeanService.fetchMetrics(
						"wiki", keys, range[1], range[1]);
				values = wikiValues.get(0);
			}
			else if (feature.equals("forums"))
			{
				values = forumsMetricsServiceMBean.fetchMetrics();
			}
			else if (feature.equals("blogs"))
			{
				values = blogsMetricsServiceMBean.fetchMetrics("");
			}
			else if (feature.equals("bookmarks"))
			{
				values = dogearMetricsServiceMBean.fetchMetrics();
			}
			
			// Null values become the text null, so every entry of the result has a string value.
			if (null == values) log.info("metrics returned by MBean = null!!!");
			else for (Object key : values.keySet())
				metrics.put(key.toString(), values.get(key) == null  ?  "null"  :  values.get(key).toString());
			
		}
		catch (Exception e)
		{
			log.trace(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}

		log.trace("leaving values.size: " + (null==values  ?  "null"  :  values.size()));
		return metrics;
	}
	
	@Override
	public int saveMetrics(String feature, PrintWriter destination) 
	{
		log.trace("entering(" + feature + " )");
		// Called outside the try below, so a RuntimeException from getMetrics reaches the caller
		// instead of being turned into a return code.
		HashMap<String, String> metrics = getMetrics(feature);
		
		List <String> keys = new ArrayList <String>();
		
		// Only the keys listed here are written, in their list order; an unknown feature leaves
		// the list empty, so nothing but a date line could be written.
		if (feature.equals("activities"))
			keys = MetricsKeys.activitiesOrderedKeys;
		else if (feature.equals("communities")) 
			keys = MetricsKeys.communitiesOrderedKeys;
		else if (feature.equals("profiles"))
			keys = MetricsKeys.profilesOrderedKeys;
		else if (feature.equals("homepage"))
			keys = MetricsKeys.homepageOrderedKeys;
		else if (feature.equals("filesPersonal"))
			keys = MetricsKeys.filesPersonalOrderedKeys;
		else if (feature.equals("filesCommunities"))
			keys = MetricsKeys.filesCommunityOrderedKeys;
		else if (feature.equals("wikis"))
			keys = MetricsKeys.wikisOrderedKeys;
		else if (feature.equals("forums"))
			keys = MetricsKeys.forumsOrderedKeys;
		else if (feature.equals("blogs"))
			keys = MetricsKeys.blogsOrderedKeys;
		else if (feature.equals("bookmarks"))
			keys = MetricsKeys.bookmarksOrderedKeys;
		
		try {
			BufferedWriter bw = new BufferedWriter(destination);
			
			String date = metrics.get("date");
			// The date line comes first and is written only when the metrics contain a date.
			if (null != date)
				bw.write("date=" + date + "\n");
			// A key missing from the metrics is written with the value null, because string
			// concatenation turns the missing value into that text.
			for (String key : keys)
				bw.write(key + "=" + metrics.get(key) + "\n");
			bw.flush();
			// Closing the BufferedWriter also closes the PrintWriter passed in, so the caller
			// cannot write to it afterwards.
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			log.trace("writing metrics: " + e.getMessage(), e);
			// Returns 1 only for write failures; any other exception is logged and the method
			// still returns 0.
			return 1;
		}
		catch (Exception e)
		{
			log.trace(e.getMessage(), e);
		}  
		
		log.trace("leaving");
		return 0;
	}
}
