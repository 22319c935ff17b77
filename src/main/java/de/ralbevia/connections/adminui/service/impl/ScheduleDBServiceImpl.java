/*
 * Reads and writes scheduler definitions through a JPA EntityManager. Fixed attributes live in
 * Schedules rows and type-specific values live as key/value rows in SchedulesData. Read paths
 * build JPQL strings from filters and a sort column, page the query, then load each schedule's
 * data map and convert the pair into a transfer object; only type 1 (content backup) converts, and
 * any other type throws NotFoundException. Write paths run in txManager transactions, and saving
 * data first bulk-deletes the rows for the same keys. Mutual exclusion between runners relies on a
 * persisted locked flag claimed by getSchedulerLock and released through setScheduleLock.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.openjpa.model.Schedules;
import de.ralbevia.connections.adminui.openjpa.model.SchedulesData;
import de.ralbevia.connections.adminui.service.ScheduleDBService;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.ContentBackupSchedulerTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.generic.CATSchedulerTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("scheduleDBService")
@Scope("singleton")
public class ScheduleDBServiceImpl implements ScheduleDBService {

	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Container-injected EntityManager for the "cat" persistence unit, shared by every method of
	 * this singleton bean.
	 */
	@PersistenceContext(unitName = "cat")
	protected EntityManager em;
	@Autowired
	protected ActivitiesModelService activitiesModelService;
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;

	/**
	 * Builds "SELECT s" (or "SELECT count(s)") over Schedules, appends the filter WHERE clause and
	 * an ORDER BY, applies paging, then converts each row with its full data map.
	 */
	@Override
	public List<CATSchedulerTO> getSchedules(boolean count, List<FilterTO> filters, int start, int pageSize, boolean sortAscending,
			String sortColumn, boolean loadContentBackupItems) {
		log.trace("entering("+count+","+filters+","+start+","+pageSize+","+sortAscending+","+sortColumn+","+loadContentBackupItems+")");
		
		//select all schedules
		String sql = "SELECT "+(count?"count(s)":"s")+" FROM Schedules s";

		sql += createSchedulesWhereQuery(filters);

		sql +=getSchedulesOrderBy(sortAscending, sortColumn);

		log.trace("SQL: "+sql);
		final Query q = em.createQuery(sql);
		// Paging is only applied for positive values, so start=20 and pageSize=10 returns rows 21
		// to 30, while pageSize 0 returns every matching row.
		if (start>0) {
			q.setFirstResult(start);
		}
		if (pageSize>0) {
			q.setMaxResults(pageSize);
		}

		List<Schedules> schedules = q.getResultList();
		List<CATSchedulerTO> ret = new ArrayList<CATSchedulerTO>();
		for (Schedules s : schedules) {
			// A schedule that fails to convert, for example an unknown type or a missing "feature"
			// row, is logged and skipped, so the list can be shorter than the page size.
			try {
				// Passing null keys loads every data row of the schedule.
				HashMap<String, List<String>> data = getScheduleData(s.getId(), null);
				ret.add(parseScheduleAndDataToTO(s, data, loadContentBackupItems));
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		log.trace("leaving "+ret.size());
		return ret;
	}

	/**
	 * Get the ORDER_BY string for a sorting
	 */
	private String getSchedulesOrderBy(boolean sortAscending, String sortColumn) {
		// Maps the UI sort column to an entity property: "modifiedDate" sorts by nextFireTime, and
		// null or any unrecognised column falls back to name. For example ("state", false) gives "
		// ORDER BY s.enabled DESC".
		String ret = " ORDER BY ";
		if ("type".equals(sortColumn)) {
			ret += "s.type";
		}
		else if ("modifiedDate".equals(sortColumn)) {
			ret += "s.nextFireTime";
		}
		else if ("createDate".equals(sortColumn)) {
			ret += "s.createDate";
		}
		else if ("state".equals(sortColumn)) {
			ret += "s.enabled";
		}
		else {
			ret += "s.name";
		}
		ret+=" "+(sortAscending?"ASC":"DESC");
		return ret;
	}

	/**
	 * The first switch picks the transfer class and the second fills its type-specific fields, so
	 * both switches must list the same types; an unknown type throws before any field is copied.
	 */
	private CATSchedulerTO parseScheduleAndDataToTO(Schedules s, HashMap<String, List<String>> data, boolean loadContentBackupItems) throws Exception {
		CATSchedulerTO ret = null;
		switch(s.getType()) {
		case 1: {
			ret = new ContentBackupSchedulerTO();
			break;
		}
		default: {
			throw new NotFoundException("scheduler of type '"+s.getType()+"'");
		}
		}
		
		//the non-specific data
		ret.setDay(s.getDay());
		ret.setFrequency(s.getFrequency());
		ret.setHour(s.getHour());
		ret.setMinute(s.getMinutes());
		ret.setNextFireTime(s.getNextFireTime());
		ret.setRunning(s.isEnabled());
		ret.setName(s.getName());
		ret.setCreationDateLong(s.getCreateDate());
		ret.setError(s.getError());
		ret.setId(s.getId());
		// The uid is the numeric id as text, e.g. id 42 gives uid "42".
		ret.setUid(s.getId()+"");
		
		switch(s.getType()) {
		case 1: {
			parseContentBackupSchedulerData(data, (ContentBackupSchedulerTO) ret, loadContentBackupItems);
			break;
		}
		default: {
			throw new NotFoundException("scheduler of type '"+s.getType()+"'");
		}
		}
		return ret;
	}

	/**
	 * Content backup settings are read from the grouped data map, where each key holds the values
	 * of its SchedulesData rows.
	 */
	private void parseContentBackupSchedulerData(HashMap<String, List<String>> data,
			ContentBackupSchedulerTO ret, boolean loadItems) throws Exception {
		//extract the data from the data hashmap
		String schedulerName = ret.getName().replaceAll("\\W", "");
		// Removing every non-word character turns the name into one path segment, e.g. "Daily
		// Backup #1" becomes "DailyBackup1" and the directory ends in "/backups/DailyBackup1".
		ret.setExportDirectory(SystemInfo.getCatDirectory()+
				"/backups"+
				"/"+schedulerName);
		// The "feature" key is required; without it this line throws a NullPointerException, which
		// list callers log and skip.
		ret.setFeature(data.get("feature").get(0));
		// numberBackups is optional, but a present value that is not a valid short makes
		// Short.parseShort throw.
		List<String> numBackups = data.get("numberBackups");
		if (numBackups!=null && !numBackups.isEmpty()) {
			ret.setNumberLogs( Short.parseShort(numBackups.get(0)) );
		}
		List<String> itemUuids = data.get("item");
		// Without item rows the backup item list is left as it is.
		if (itemUuids==null) {
			return;
		}
		if (!loadItems) {
			//we will only set the UUIDs of the items
			for (String uuid : itemUuids) {
				// An anonymous subclass carries only the uid, so no model service call is made
				// when items are not requested.
				AbstractTO item = new AbstractTO() {};
				item.setUid(uuid);
				ret.getBackupItems().add(item);
			}
		}
		else {

			if ("activities".equals(ret.getFeature())) {
				//fetch activities
				List<ActivityTO> items = activitiesModelService.getActivities(getUidFilters(itemUuids), null, 0, 0, "ASC", "name");
				ret.getBackupItems().addAll(items);
			}
			else if ("communities".equals(ret.getFeature())) {
				//fetch communities
				List<CommunityTO> items = communitiesModelService.getCommunities(getUidFilters(itemUuids), null, 0, 0, "ASC", "name");
				ret.getBackupItems().addAll(items);
			}
			else {
				// An unknown feature is only logged, leaving the backup items empty rather than
				// failing the conversion.
				log.error("Unknown feature '"+ret.getFeature()+"'");
			}

		}
	}

	/**
	 * Each returned FilterTO holds exactly one "uid" entry, so three UUIDs give three filters.
	 */
	private List<FilterTO> getUidFilters(List<String> itemUuids) {
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : itemUuids) {
			FilterTO f = new FilterTO();
			f.put("uid", uuid);
			filters.add(f);
		}
		return filters;
	}

	/**
	 * Create the WHERE part of the query to fetch the schedules
	 */
	private String createSchedulesWhereQuery(List<FilterTO> filters) {
		// Each FilterTO becomes an AND group and the groups are joined with OR; null or empty
		// filters give "" and no restriction.
		if (filters==null || filters.isEmpty()) {
			return "";
		}

		//if the filters are specified, we will use them
		List<String> orConditions = new ArrayList<String>();
		for (FilterTO f : filters) {
			List<String> andConditions = new ArrayList<String>();
			// Keys that parseSchedulerKeyValue does not recognise add no condition, so a filter
			// made only of such keys contributes nothing.
			for (String key : f.keySet()) {
				String value = f.get(key);
				//if the key is for the scheduler itself
				parseSchedulerKeyValue(key, value, andConditions);
			} //for all keys
			// For filters [{type:"1", state:"1"}, {type:"2"}] the groups are "(s.type=1 AND
			// s.enabled=true)" and "s.type=2", giving " WHERE (s.type=1 AND s.enabled=true) OR
			// s.type=2".
			switch(andConditions.size()) {
			case 0: {
				//nothing to add
				break;
			}
			case 1: {
				//just add the one condition as a AND condition
				orConditions.add(andConditions.get(0));
				break;
			}
			default: {
				//brackets and combine with AND
				String orCondition = "";
				for (String cond : andConditions) {
					orCondition += (orCondition.isEmpty()?"":" AND ")+cond;
				}
				orConditions.add("("+orCondition+")");
				break;
			}
			}
		}
		//and now combine all the OR conditions
		switch(orConditions.size()) {
		case 0: {
			return "";
		}
		case 1: {
			return " WHERE " + orConditions.get(0);
		}
		default: {
			String orCondition = "";
			for (String cond : orConditions) {
				orCondition += (orCondition.isEmpty()?"":" OR ")+cond;
			}
			return " WHERE " + orCondition;
		}
		}
	}

	/**
	 * Sets or clears the flag unconditionally, without the row lock and check that
	 * getSchedulerLock performs.
	 */
	@Override
	@Transactional(value="txManager")
	public void setScheduleLock(long scheduleId, boolean lock) throws NotFoundException {
		log.trace("entering("+scheduleId+","+lock+")");
		Schedules schedule = findSchedule(scheduleId);
		schedule.setLocked(lock);
		em.merge(schedule);
		log.trace("leaving");
	}

	/**
	 * Both an exception from find and an absent row surface as NotFoundException, so callers only
	 * handle that one type.
	 */
	private Schedules findSchedule(long scheduleId) throws NotFoundException {
		Schedules schedule = null;
		try {
			schedule = em.find(Schedules.class, scheduleId);
		}
		catch (Exception e) {
			throw new NotFoundException("schedule with ID '"+scheduleId+"'", e);
		}
		if (schedule==null) {
			throw new NotFoundException("schedule with ID '"+scheduleId+"'");
		}
		return schedule;
	}

	/**
	 * Groups the schedule's rows by key; null or empty keys load every row, and repeated keys
	 * collect all their values in one list.
	 */
	@Override
	public HashMap<String, List<String>> getScheduleData(long scheduleId, List<String> keys) throws NotFoundException {
		log.trace("entering("+scheduleId+","+keys+")");
		String sql = "SELECT a FROM "+SchedulesData.class.getSimpleName()+" a "+
		"WHERE a.scheduleId=:scheduleId";
		sql = addJpqlInStringList(sql, "a.key", keys);

		log.trace("SQL: "+sql);
		Query q = em.createQuery(sql);
		// The schedule id is bound as a parameter, whereas key names are inlined as escaped string
		// literals by addJpqlInStringList.
		q.setParameter("scheduleId", scheduleId);
		List<SchedulesData> results = q.getResultList();

		if (results==null) {
			throw new NotFoundException("non-null result for schedule data");
		}

		HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
		for (SchedulesData r : results) {
			addValueToHashmap(ret, r.getKey(), r.getValue()); 
		}

		log.trace("leaving "+ret.size());
		return ret;
	}

	/**
	 * Replaces only the keys present in data; rows of other keys stay. A key mapped to an empty
	 * list just deletes its old rows.
	 */
	@Override
	@Transactional(value="txManager")
	public void saveScheduleData(long scheduleId, HashMap<String, List<String>> data) throws NotFoundException {
		log.trace("entering("+scheduleId+","+data.size()+")");
		//delete old data
		deleteScheduleData(scheduleId, new ArrayList<String>(data.keySet()));

		//add the data
		for (String key : data.keySet()) {
			List<String> values = data.get(key);
			for (String value : values) {
				SchedulesData d = new SchedulesData();
				d.setKey(key);
				d.setValue(value);
				d.setScheduleId(scheduleId);

				em.persist(d);
			}
		}
		log.trace("leaving");
	}

	/**
	 * Null or empty keys delete every data row of the schedule, and a key list narrows the delete
	 * to those keys.
	 */
	@Override
	@Transactional(value="txManager")
	public void deleteScheduleData(long scheduleId, List<String> keys) throws NotFoundException {
		log.trace("entering("+scheduleId+","+keys+")");
		String sql = "DELETE FROM "+SchedulesData.class.getSimpleName()+" x WHERE x.scheduleId=:processId";
		sql = addJpqlInStringList(sql, "x.key", keys);
		Query q = em.createQuery(sql);
		q.setParameter("processId", scheduleId);
		int ret = q.executeUpdate();

		log.trace("Deleted "+ret+" items.");
		// The bulk delete bypasses the persistence context, so flushing and clearing it stops
		// managed SchedulesData instances from holding removed rows.
		em.flush();
		em.clear();

		log.trace("leaving");
	}

	/**
	 * Add a list of string values to a JPQL where statement for a string column
	 */
	private String addJpqlInStringList(String sql, String jpqlStringProperty, List<String> keys) {
		// Appends to a statement that already has a WHERE clause; keys ["feature","item"] on
		// property a.key give " AND a.key IN ('feature', 'item')".
		if (keys!=null && !keys.isEmpty()) {
			sql = sql + " AND "+jpqlStringProperty+" IN (";
			for (int i=0; i<keys.size(); i++) {
				if (i>0) {
					sql += ", ";
				}
				sql = sql + "'"+escapeJpqlString(keys.get(i))+"'";
			}
			sql = sql + ")";
		}
		return sql;
	}

	/**
	 * Escape single quotes for use inside a JPQL string literal
	 */
	private String escapeJpqlString(String value) {
		// Doubling single quotes keeps the value inside the literal, e.g. "it's" becomes "it''s".
		return value==null ? null : value.replace("'", "''");
	}

	/**
	 * Looking the schedule up first means a missing id throws before any data rows are deleted.
	 */
	@Override
	@Transactional(value="txManager")
	public void deleteSchedule(long scheduleId) throws NotFoundException {
		log.trace("entering("+scheduleId+")");
		
		//first, let's fetch the scheduler
		Schedules schedule = findSchedule(scheduleId);

		//delete the data
		deleteScheduleData(scheduleId, null);

		//and delete the scheduler
		schedule = em.merge(schedule);
		// The merge just above is needed because deleteScheduleData cleared the persistence
		// context, leaving the found entity detached, and remove only accepts a managed entity.
		em.remove(schedule);

		log.trace("leaving");
	}

	/**
	 * With add true a new entity gets a creation time; otherwise the existing row is loaded by id.
	 * Every save resets locked to false.
	 */
	@Override
	@Transactional(value="txManager")
	public void addEditSchedule(boolean add, CATSchedulerTO schedule) throws NotFoundException {
		log.trace("entering("+schedule+")");

		//fetch the schedule from the db
		Schedules s = add ? new Schedules() : findSchedule(schedule.getId());

		//set the scheduler standard attributes
		s.setDay(schedule.getDay());
		s.setFrequency(schedule.getFrequency());
		s.setHour(schedule.getHour());
		s.setLocked(false);
		s.setMinutes(schedule.getMinute());
		s.setEnabled(schedule.isRunning());
		// Name and error are cut to 128 and 2000 characters before storing.
		s.setName(limitStringChars(schedule.getName(), 128));
		if (add) {
			s.setCreateDate(System.currentTimeMillis());
		}
		s.setError(limitStringChars(schedule.getError(), 2000));
		// Any transfer class other than ContentBackupSchedulerTO is stored with type -1; it gets
		// no data rows and cannot be converted back by parseScheduleAndDataToTO.
		short type = -1;
		if (schedule instanceof ContentBackupSchedulerTO) {
			type = 1;
		}
		s.setType(type);
		s.setNextFireTime(schedule.getNextFireTime());

		//persist the job
		s = em.merge(s);
		// The id is read from the instance returned by merge and copied into the transfer object
		// as both id and uid.
		schedule.setUid(s.getId()+"");
		schedule.setId(s.getId());

		HashMap<String, List<String>> data = new HashMap<String, List<String>>();
		//set the type-specific values
		switch(type) {
		case 1: {
			addValueToHashmap(data, "feature", ((ContentBackupSchedulerTO) schedule).getFeature());
			// An explicit empty "item" list makes saveScheduleData delete old item rows even when
			// no backup items remain.
			data.put("item", new ArrayList<String>());
			for (AbstractTO item : ((ContentBackupSchedulerTO) schedule).getBackupItems()) {
				addValueToHashmap(data, "item", item.getUid());
			}
			// The count is stored as text and read back with Short.parseShort.
			addValueToHashmap(data, "numberBackups", ((ContentBackupSchedulerTO) schedule).getNumberLogs()+"");
			break;
		}
		default: {
			log.error("Unknown scheduler type "+type);
		}
		}

		//save the data
		if (!data.isEmpty()) {
			saveScheduleData(s.getId(), data);
		}
		else {
			log.info("No data to save for a scheduler of type "+type);
		}

		log.trace("leaving");
	}

	/**
	 * Limit the number of characters in a string
	 */
	private String limitStringChars(String stringToLimit, int maximumNumberChars) {
		// Returns the string unchanged when shorter than the limit, otherwise its first
		// maximumNumberChars characters, e.g. ("abcdef", 4) gives "abcd".
		if (stringToLimit==null) {
			return null;
		}
		if (stringToLimit.length()<maximumNumberChars) {
			return stringToLimit;
		}
		return stringToLimit.substring(0, maximumNumberChars);
	}

	/**
	 * Creates the key's list on first use and appends; duplicates and null values are kept.
	 */
	private void addValueToHashmap(HashMap<String, List<String>> data, String key, String value) {
		List<String> values = data.get(key);
		if (values==null) {
			values = new ArrayList<String>();
			data.put(key, values);
		}
		values.add(value);
	}

	/**
	 * Each result row is a pair of the Schedules entity and its feature value; conversion reloads
	 * the full data map, so the transfer object's feature comes from that map.
	 */
	@Override
	public List<ContentBackupSchedulerTO> getContentBackupSchedules(List<FilterTO> filters, int start, int pageSize, boolean sortAscending,
			final String sortOrder, boolean loadContentBackupItems) {
		log.trace("entering("+filters+","+start+","+pageSize+","+sortAscending+","+sortOrder+","+loadContentBackupItems+")");

		final Query q = createContentBackupSchedulesQuery(false, filters, start, pageSize, sortAscending, sortOrder);

		//fetch the results
		List<Object[]> schedules = q.getResultList();
		List<ContentBackupSchedulerTO> ret = new ArrayList<ContentBackupSchedulerTO>();
		for (Object[] schedule : schedules) {
			try {
				Schedules s = (Schedules) schedule[0];
				String feature = (String) schedule[1];
				HashMap<String, List<String>> data = getScheduleData(s.getId(), null);
				// The query restricts rows to type 1, so conversion yields a
				// ContentBackupSchedulerTO.
				ret.add((ContentBackupSchedulerTO) parseScheduleAndDataToTO(s, data, loadContentBackupItems));
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		
		log.trace("leaving "+ret.size());
		return ret;
	}

	/**
	 * Generate the JPQL Query to get the content backup scheduler
	 */
	private Query createContentBackupSchedulesQuery(boolean count, List<FilterTO> filters, int start,
			int pageSize, boolean sortAscending, final String sortOrder) {
		//select all schedules of the type content backup
		String sql = "SELECT "+(count?"count(s)":"s, d.value")+
		" FROM Schedules s, SchedulesData d WHERE s.id=d.scheduleId AND s.type=:type" +
		" AND d.key='"+"feature"+"'";

		// Each schedule is joined with its "feature" data row, so schedules without one are left
		// out; filter conditions are appended with AND because WHERE is already present.
		sql += createContentBackupSchedulesWhereQuery(filters);

		if (!count) {
			// All rows are type 1, so a "type" sort orders by the feature value instead of s.type.
			if ("type".equals(sortOrder)) {
				//special case - the second value is selected
				sql += " ORDER BY d.value "+(sortAscending?"ASC":"DESC");
			}
			else {
				sql +=getSchedulesOrderBy(sortAscending, sortOrder);
			}
		}

		log.trace("SQL: "+sql);
		final Query q = em.createQuery(sql);
		// Bound as a Short, as required for the comparison with s.type.
		q.setParameter("type", Short.valueOf((short) 1));
		// In count mode the query gets neither ORDER BY nor paging.
		if (!count) {
			if (start>0) {
				q.setFirstResult(start);
			}
			if (pageSize>0) {
				q.setMaxResults(pageSize);
			}
		}

		return q;
	}

	/**
	 * Build the WHERE queries for the content backup scheduler
	 */
	private String createContentBackupSchedulesWhereQuery(
			List<FilterTO> filters) {
		// Like createSchedulesWhereQuery, except that "type" filters on the feature value and the
		// result is appended with AND.
		if (filters==null || filters.isEmpty()) {
			return "";
		}

		//if the filters are specified, we will use them
		List<String> orConditions = new ArrayList<String>();
		for (FilterTO f : filters) {
			List<String> andConditions = new ArrayList<String>();
			for (String key : f.keySet()) {
				String value = f.get(key);
				//the type filter refers to the feature stored in the schedule data
				if ("type".equals(key)) {
					//special case: we need to specify the second value
					if (value!=null && !value.isEmpty() && !"all".equals(value)) {
						andConditions.add("d.value='"+escapeJpqlString(value)+"'" );
					}
				}
				else {
					parseSchedulerKeyValue(key, value, andConditions);
				}
			} //for all keys
			switch(andConditions.size()) {
			case 0: {
				//nothing to do
				break;
			}
			case 1: {
				//just add the one condition as a AND condition
				orConditions.add(andConditions.get(0));
				break;
			}
			default: {
				//brackets and combine with AND
				String orCondition = "";
				for (String cond : andConditions) {
					orCondition += (orCondition.isEmpty()?"":" AND ")+cond;
				}
				orConditions.add("("+orCondition+")");
				break;
			}
			}
		} //for all filters
		//and now combine all the OR conditions
		switch(orConditions.size()) {
		case 0: {
			return "";
		}
		case 1: {
			return " AND "+orConditions.get(0);
		}
		default: {
			String orCondition = "";
			for (String cond : orConditions) {
				orCondition += (orCondition.isEmpty()?"":" OR ")+cond;
			}
			// The OR groups are wrapped in parentheses because they follow the join conditions
			// with AND; without them an OR would escape the join and type restriction.
			return " AND ("+orCondition+")";
		}
		}
	}

	/**
	 * Null or empty values add nothing. "type" must parse as a short and is otherwise logged and
	 * ignored; "state" accepts only "1" (true) or "0" (false).
	 */
	private void parseSchedulerKeyValue(String key, String value, List<String> andConditions) {
		if (value==null || value.isEmpty()) {
			return;
		}
		if ("type".equals(key)) {
			try {
				Short type = Short.parseShort(value);
				andConditions.add("s.type="+type);
			}
			catch (NumberFormatException e) {
				log.error(e.getMessage(), e);
			}
		}
		else if ("name".equals(key)) {
			// The column is lowercased but the escaped value is used as given.
			andConditions.add("LOWER(s.name) LIKE '"+SQLHelper.escapeStringAndWildcards(value)+"'");
		}
		else if ("state".equals(key)) {
			if ("0".equals(value) || "1".equals(value)) {
				boolean running = "1".equals(value); 
				andConditions.add("s.enabled="+running);
			}
		}
	}

	/**
	 * Runs the count form of the content backup query with no sorting; the Long result is narrowed
	 * to int.
	 */
	@Override
	public int getContentBackupSchedulesCount(List<FilterTO> filters) {
		log.trace("entering("+filters+")");
		//create the query with count enabled
		final Query q = createContentBackupSchedulesQuery(true, filters, 0, 0, false, "");
		final Long count = (Long) q.getResultList().get(0);
		final int result = count.intValue();
		log.trace("leaving "+result);
		return result;
	}

	/**
	 * Returns the ids of all schedules in no specified order.
	 */
	@Override
	public List<Long> getAllScheduleIDs() {
		log.trace("entering");
		String sql = "SELECT s.id FROM Schedules s";
		List<Long> ret = em.createQuery(sql).getResultList();
		log.trace("leaving "+ret.size());
		return ret;
	}

	/**
	 * Unlike the list methods, a missing id, unknown type or missing feature propagates to the
	 * caller instead of being logged.
	 */
	@Override
	public CATSchedulerTO getSchedule(long schedulerId, boolean loadContentData) throws Exception {
		log.trace("entering("+schedulerId+","+loadContentData+")");
		HashMap<String, List<String>> data;
		Schedules s = findSchedule(schedulerId);
		data = getScheduleData(schedulerId, null);
		CATSchedulerTO ret = parseScheduleAndDataToTO(s, data, loadContentData);
		log.trace("leaving "+ret);
		return ret;
	}

	/**
	 * Returns true only to the caller that sets the flag, and false when it is already set.
	 */
	@Override
	@Transactional(value="txManager")
	public boolean getSchedulerLock(long schedulerId) throws NotFoundException {
		log.trace("entering("+schedulerId+")");
		Schedules s = findSchedule(schedulerId);
		// Refreshing with PESSIMISTIC_WRITE reloads the row and holds a database write lock until
		// the transaction ends, so two concurrent callers cannot both see the flag as false.
		em.refresh(s, LockModeType.PESSIMISTIC_WRITE);
		if (s.isLocked()) {
			//already locked
			log.trace("Schedule is already locked");
			return false;
		}
		//set the lock and finish
		s.setLocked(true);
		log.trace("Set lock");
		em.merge(s);
		log.trace("leaving");
		return true;
	}

}
