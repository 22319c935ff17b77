/*
 * Stores each background process under its byte id, together with its state, percentage, start and
 * done dates and error text, plus the key/value result rows it produces and a table of file
 * reports. Reads and writes go through the injected EntityManager inside the class-level
 * "txManager" transaction, and the read methods narrow this to read-only. Most writers flush and
 * then clear the persistence context, so entities handed out earlier become detached and a later
 * find reloads from the database. markInterruptedTasks works differently: it runs plain SQL on a
 * JDBC connection from the database service. The process list and its count share bpConfig through
 * QueryCreator, so both apply the same filters.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.QueryCreator;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.DatabaseService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.DatabaseServiceFactory;
import de.ralbevia.connections.adminui.openjpa.model.BackgroundData;
import de.ralbevia.connections.adminui.openjpa.model.BackgroundProcesses;
import de.ralbevia.connections.adminui.openjpa.model.FileReport;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional("txManager")
public class BackgroundDAOImpl implements BackgroundDAO  {
    protected Log log = LogFactory.getLog(BackgroundDAOImpl.class);
  
    /**
     * Query settings for the background process list passed to QueryCreator. Unknown or null sort
     * keys fall back to b.id.
     */
    private static QueryCreator.Config bpConfig = new QueryCreator.Config() {

      public String[] getSelectParameter() {
        return new String[]{"b"};
      }

      public String getFrom() {
        return "BackgroundProcesses b";
      }

      // The key "visibility" sorts by the stored percentage, and "startDate" and "endDate" sort by
      // the two timestamps.
      public String getSortColumn(String sortOrder) {
        if ("state".equals(sortOrder)) {
          return "b.state";
        }
        if ("visibility".equals(sortOrder)) {
          return "b.percentage";
        }
        if ("startDate".equals(sortOrder)) {
          return "b.lastStarted";
        }
        if ("endDate".equals(sortOrder)) {
          return "b.doneDate";
        }
        return "b.id";
      }

      // Filter values are parsed as bytes before being put into the query text, so a non-numeric
      // value or one outside -128..127 throws NumberFormatException. The "type" filter matches the
      // process id.
      public List<String> parseFilter(FilterTO f) {
        List<String> ands = new ArrayList<String>();
        if (QueryCreator.hasFilter(f, "type")) {
          ands.add("b.id=" + Byte.parseByte(f.get("type")));
        }
        if (QueryCreator.hasFilter(f, "state")) {
          ands.add("b.state = " + Byte.parseByte(f.get("state")));
        }
        return ands;
      }
    };
    
	/**
	 * All JPQL in this class runs against the "cat" persistence unit through this context, while
	 * ds is used only for the raw update in markInterruptedTasks.
	 */
	@PersistenceContext(unitName = "cat")
	protected EntityManager em;
	protected DatabaseService ds = DatabaseServiceFactory.getCatDatabaseService();

	@Override
	public void saveProcessState(byte processId, byte state, String errorMessage) throws Exception {
        log.trace("entering(" + state + ", " + errorMessage + ")");
		// The process id is the primary key. A missing row is created here, so the first state
		// save for an id inserts the row instead of failing.
		BackgroundProcesses b = em.find(BackgroundProcesses.class, processId);
		if (b == null) {
			b = new BackgroundProcesses();
			b.setId(processId);
		}
		b.setState(state);
        // A null message leaves the stored error text as it was, while an empty string overwrites
        // it with an empty one.
        if (errorMessage != null) {
          // A 300-character message is stored as its first 250 characters; one of 251 to 256
          // characters is stored unchanged.
          if (errorMessage.length() > 256) {
            errorMessage = errorMessage.substring(0, 250);
          }
          b.setErrorMessage(errorMessage);
        }
		// The flush pushes the change before the method returns, so a database failure surfaces
		// here as an exception. The context is not cleared, so b stays managed.
		em.merge(b);
        log.trace("leaving");
		em.flush();
	}

	@Override
	public void saveProcessData(byte processId, HashMap<String,List<String>> data) throws Exception {
        // data must not be null, because size() is called before any check.
        log.trace("entering(" + processId + ", size: " + data.size() + ")");
        if (data.size() == 0) {
          return;
        }
        log.trace("About to save keys");
        // Each value in each key's list becomes its own row. Rows already stored for the same
        // process and key are kept, so repeated saves add rows instead of replacing them.
        for (String key:data.keySet()) {
            log.trace("Key " + key + ": " + data.get(key));
            // Keys and values are cut to 2000 characters, and a null value is stored as the text
            // "null".
            String dataKey = key.length() > 2000 ? key.substring(0, 2000) : key;
            for (String s:data.get(key)) {
                log.trace("individual value " + s);
                BackgroundData d = new BackgroundData();
                d.setKey(dataKey);
                if (s == null) {
                  s = "null";
                }
                if (s.length() > 2000) {
                  s = s.substring(0, 2000);
                }
                d.setValue(s);
                d.setProcessID(processId);
                log.trace("Save data " + dataKey + " - " + s);
                em.persist(d);
            }
        }
        // One flush after the loop writes every insert. The new entities stay managed because the
        // context is not cleared.
        em.flush();
        log.trace("leaving");
	}

	@Override
	public void saveProcessPercentage(byte processId, byte percentage) {
        log.trace("entering(" + percentage + ")");
		// Any failure is logged and swallowed, so the caller keeps running. That includes a
		// process with no row, where p is null and the setter throws.
		try {
			BackgroundProcesses p = em.find(BackgroundProcesses.class, processId);
			p.setPercentage(percentage);
			em.merge(p);
			em.flush();
			// Clearing detaches every managed entity, so the next find in this context reads the
			// current row from the database.
			em.clear();
		} catch(Exception e) {
			log.error("Could not save the current state!", e);
		}
        log.trace("leaving");
	}
	
	@Override
	public void markInterruptedTasks() {
      log.trace("entering");
      // This update bypasses the EntityManager, so BackgroundProcesses instances already cached in
      // the context do not see the new state.
      ds.executeMultipleStatements(new DatabaseService.DatabaseStatementsCommand() {
          @Override
          public void processError(Exception e) {
            log.error(e.getMessage(), e);
          }

          @Override
            public void processConnection(Connection conn) throws Exception {
              StringBuilder sb = new StringBuilder();
              // Every row left in state 1 (running) or 2 (stopping) is set to 3 (stopped).
              // startProcess refuses to start a process only while its stored state is running or
              // stopping.
              sb.append("UPDATE BACKGROUND_PROCESSES");
              sb.append(" set STATE=3");
              sb.append(" WHERE STATE=1");
              sb.append(" OR STATE=2");
              String sqlString = sb.toString(); 
              log.trace("query: " + sqlString);
              PreparedStatement stmt = conn.prepareStatement(sqlString);
              try {
                int numberRowsUpdated = stmt.executeUpdate();
                log.trace("Updated " + numberRowsUpdated + " rows.");
              } finally {
                stmt.close();
              }
            }
        });
      log.trace("leaving");
    }	
	
    @Override
    @Transactional(value = "txManager", readOnly = true)
	public List<String> getDetails(byte processId, String key) {
        log.trace("entering(" + processId + "," + key + ")");
        List<String> ret = new ArrayList<String>();
        // The key is bound as a parameter. String.valueOf turns a null key into the text "null",
        // so only rows stored with that literal key match.
        String sqlString = "SELECT s.value FROM BackgroundData s WHERE s.process.id=:processId AND s.key=:key";
        Query q = em.createQuery(sqlString);
        q.setParameter("processId", processId);
        q.setParameter("key", String.valueOf(key));
        // Only String elements are kept, so null entries in the result are dropped.
        List<?> result = q.getResultList();
        if (result != null) {
            for (Object o:result) {
                if (o instanceof String) {
                    ret.add((String)o);
                }
            }
        }
        log.trace("leaving " + ret.size());
        return ret;
	}

	@Override
    @Transactional(value = "txManager", readOnly = true)
	public HashMap<String, List<String>> getDetails(byte processId, List<String> detailsKeys, List<String> nonDetailsKeys) {
        log.trace("entering(" + processId + ", " + detailsKeys + ", " + nonDetailsKeys +")");
        // With both lists given, detailsKeys minus nonDetailsKeys becomes an IN list and the
        // exclusions are dropped. For example, [a,b] and [b] give key IN ('a'). With only
        // nonDetailsKeys, a NOT IN list is used, and with neither, every row of the process is
        // returned.
        String keys = "";
        if (detailsKeys != null) {
          if (nonDetailsKeys != null) {
            //at first parse properties to remove accidently added properties to default disply ones
            detailsKeys.removeAll(nonDetailsKeys);
            nonDetailsKeys = null;
          }
          for (String s:detailsKeys) {
              // Keys are inlined as quoted literals with single quotes doubled, so O'Neil becomes
              // 'O''Neil'.
              keys += (keys.isEmpty() ? "" : ",") + "'" + String.valueOf(s).replace("'", "''") + "'";
          }
        }
        
        String keyString = "";
        if (nonDetailsKeys != null) {
          for (String s:nonDetailsKeys) {
              keyString += (keyString.isEmpty() ? "" : ",") + "'" + String.valueOf(s).replace("'", "''") + "'";
          }
        }

        String sqlString = "SELECT s FROM BackgroundData s WHERE s.process.id=:processId";
        if (!keyString.isEmpty()) {
          sqlString += " AND s.key NOT IN (" + keyString + ")";
        }
        if (!keys.isEmpty()) {
          sqlString += " AND s.key IN (" + keys + ")";
        }
        Query q = em.createQuery(sqlString);
        q.setParameter("processId", processId);
        // The rows are grouped by key, with values kept in query order within each list. The order
        // of the keys in the HashMap is unspecified.
        List<BackgroundData> resultList = q.getResultList();
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        for (BackgroundData b:resultList) {
            List<String> list = ret.get(b.getKey());
            if (list == null) {
                list = new ArrayList<String>();
                ret.put(b.getKey(), list);
            }
            list.add(b.getValue());
        }
        log.trace("leaving " + ret.size());
        return ret;
	}

	@Override
	public int deleteAllProcessData(byte processId) {
	    // A bulk JPQL delete skips the persistence context, so the clear afterwards drops any
	    // BackgroundData instances that are now stale. The return value is the number of deleted
	    // rows.
	    String sql = "DELETE FROM BackgroundData x WHERE x.process.id=:processId";
	    Query q = em.createQuery(sql);
		q.setParameter("processId", processId);
		int ret = q.executeUpdate();
		em.flush();
		em.clear();
		return ret;
	}

	@Override
	public BackgroundProcesses createProcess(byte processId) {
		// This resets the row to stopped with 0 percent, a start time of now and no done date.
		// merge overwrites an existing row with this id, where persist would fail on the duplicate
		// key.
		BackgroundProcesses b = new BackgroundProcesses();
		b.setId(processId);
		b.setState(BackgroundProcessTO.STATE_WAS_STOPPED);
		b.setPercentage((byte)0);
		b.setLastStarted(new Timestamp(new Date().getTime()));
		b.setDoneDate(null);
		// The returned instance is the managed copy, but the clear below detaches it before it is
		// returned.
		BackgroundProcesses ret = em.merge(b);
		em.flush();
		em.clear();
		return ret;
	}

	@Override
	@Transactional(value = "txManager", readOnly = true)
	public <T> T find(Class<T> clazz, Object key) {
		// Returns null when no row has this key, and getProcessState relies on that.
		return em.find(clazz, key);
	}

	@Override
	@Transactional(value = "txManager", readOnly = true)
	public long getBrokenProfilesCount() {
		// Broken profiles are stored as data of process 0 under the key "guid".
		log.trace("entering");
		// A JPQL COUNT yields a Long, which is why the single result is cast to it.
		String sqlQuery = "SELECT count(d.key) FROM BackgroundData d WHERE d.process.id=:processId AND d.key='guid'";
		Query q = em.createQuery(sqlQuery);
		q.setParameter("processId", BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES);
		return (Long) q.getSingleResult();
	}

	@Override
	@Transactional(value = "txManager", readOnly = true)
	public List<String> getBrokenProfiles(int start, int pageSize) {
        log.trace("entering(start:"+start+", pageSize:"+pageSize+")");
		String sqlQuery = "SELECT d.value FROM BackgroundData d WHERE d.process.id=:processId AND d.key='guid'";
		Query q = em.createQuery(sqlQuery);
		q.setParameter("processId", BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES);
		// A start of 0 or less reads from the first row, and a pageSize of 0 or less means no
		// limit. Paging follows the database's order, because the query has no ORDER BY.
		if (start > 0) {
			q.setFirstResult(start);
		}
		if (pageSize > 0) {
			q.setMaxResults(pageSize);
		}
		List<String> guids = new ArrayList<String>(q.getResultList());
		return guids;
	}

	@Override
	public void saveProcessDoneDate(byte processId, Timestamp timestamp) {
        log.trace("Entering(" + processId + ", " + timestamp + ")");
        // The process row must already exist, for example from createProcess or saveProcessState.
        // Otherwise b is null and setDoneDate throws.
        BackgroundProcesses b = find(BackgroundProcesses.class, processId);
        b.setDoneDate(timestamp);
		em.merge(b);
	    em.flush();
	    em.clear();
	}

	@Override
	public void saveFileReports(List<FileReportTO> fileReports) {
	    log.trace("Entering(size=" + (fileReports != null ? fileReports.size() : 0) + ")");
	    
	    // fileReports must not be null here, even though the log line above tolerates null.
	    for (FileReportTO f:fileReports) {
	        FileReport rep = new FileReport();
	        rep.setDistinguishedName(f.getDistinguishedName());
	        rep.setEmail(f.getEmail());
	        rep.setFeature(f.getFeature());
	        // The TO's state is stored as the entity's fileType, its type as userType and its
	        // profUid as uid. convert applies the reverse mapping.
	        rep.setFileType(f.getState());
	        rep.setGuid(f.getGuid());
	        rep.setName(f.getName());
	        rep.setSurname(f.getSurname());
	        rep.setNumberFiles(f.getNumberFiles());
	        rep.setTotalSize(f.getTotalFileSize());
	        rep.setUserType(f.getType());
	        rep.setUid(f.getProfUid());
	        em.persist(rep);
	    }
	    em.flush();
	    em.clear();
    }

    @Override
    public void clearFileReportTable() {
        log.trace("entering");
        // This deletes every file report of every user. Unlike the other bulk deletes, it neither
        // flushes nor clears.
        Query q = em.createQuery("DELETE FROM FileReport");
        int results = q.executeUpdate();
        log.trace("Deleted " + results + " rows from FileReport.");
    }

    @Override
    public List<FileReportTO> getFileReports(FilterTO filter, int start, int pageSize, boolean sortAscending, String sortOrder) {
        log.trace("entering(" + filter + ", start:" + start + ", ps:" + pageSize + ", asc?" + sortAscending + ", order:" + sortOrder + ")");
        StringBuilder sqlString = new StringBuilder("SELECT f");
        // Sorting by name selects LOWER(givenname) as an alias, so the order ignores case. The
        // rows then arrive as Object[] instead of entities.
        if (sortOrder != null && !sortOrder.isEmpty() && sortOrder.equals("name")) {
           sqlString.append(", LOWER(f.givenname) AS orderBy");
        }
        sqlString.append(" FROM FileReport f");
        String where = parseFileReportFilterTO(filter);
        if (!where.isEmpty()) {
            sqlString.append(" WHERE " + where);
        }
        // A null or empty sortOrder adds no ORDER BY. Any other value except "name", including
        // "guid", orders by f.guid.
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sqlString.append(" ORDER BY ");
            if (sortOrder.equals("name")) {
              sqlString.append("orderBy");
            } else if (sortOrder.equals("guid")) {
              sqlString.append("f.guid");
            } else {
              sqlString.append("f.guid");
            }
            sqlString.append(sortAscending ? " ASC" : " DESC");
        }
        
        log.trace("SQL: " + sqlString.toString());
        Query q = em.createQuery(sqlString.toString());
        // As with the broken-profile paging, values of 0 or less disable the offset and the limit.
        if (start > 0) {
            q.setFirstResult(start);
        }
        if (pageSize > 0) {
            q.setMaxResults(pageSize);
        }
        List<FileReportTO> ret = new ArrayList<FileReportTO>();
        List<Object>result = q.getResultList();
        // Handles both row shapes: a plain entity, or an array when the name alias is selected.
        for (Object o:result) {
            if (o instanceof FileReport) {
                ret.add(convert((FileReport)o));
            } else if (o instanceof Object[]) {
              Object[] row = (Object[])o;
              if (row[0] instanceof FileReport) {
                ret.add(convert((FileReport)row[0]));
              }
            } else {
                log.trace("unknown class " + o.getClass().getName());
            }
        }
        log.trace("leaving " + ret.size());
        return ret;
    }
	
	/**
	 * The TO uid is taken from the entity id. The entity's uid goes to profUid.
	 */
	private static FileReportTO convert(FileReport o) {
	    FileReportTO ret = new FileReportTO();
	    ret.setName(o.getName());
	    ret.setSurname(o.getSurname());
	    ret.setUid(o.getId() + "");
	    ret.setEmail(o.getEmail());
	    ret.setFeature(o.getFeature());
	    ret.setState(o.getFileType());
	    ret.setType(o.getUserType());
	    ret.setNumberFiles(o.getNumberFiles());
	    ret.setTotalFileSize(o.getTotalSize());
	    ret.setGuid(o.getGuid());
	    ret.setDistinguishedName(o.getDistinguishedName());
	    ret.setProfUid(o.getUid());
	    return ret;
	}

	/**
	 * The filter must not be null. A state is used only if it is 0 or 1. A type of 3 matches
	 * userType 0 or 1; any other parsed type is matched as given. Parsing first means only numbers
	 * reach the query text.
	 */
	private String parseFileReportFilterTO(FilterTO filter) {
        log.trace("entering(" + filter + ")");
        List<String> andParts = new ArrayList<String>();
        String state = filter.get("state");
        if (state != null && !state.isEmpty()) {
            // A non-numeric or out-of-range state throws NumberFormatException. A state that
            // parses but is neither 0 nor 1, such as 5, adds no condition.
            byte bState = Byte.parseByte(state);
            if (bState == FileReportTO.TYPE_FILE_ACTIVE || bState == FileReportTO.TYPE_FILE_DELETED) {
              andParts.add("f.fileType=" + state);
            }
        }
        String type = filter.get("type");
        if (type != null && !type.isEmpty()) {
            byte bType = Byte.parseByte(type);
            if (bType == FileReportTO.TYPE_USER) {
              andParts.add("(f.userType=1 OR f.userType=0)");
            } else {
              andParts.add("f.userType=" + type);
            }
        }
        
        // The conditions are joined with AND. For example, state "1" and type "3" give
        // f.fileType=1 AND (f.userType=1 OR f.userType=0), and an empty filter gives "", so no
        // WHERE is added.
        StringBuilder ret = new StringBuilder();
        for (String part:andParts) {
            ret.append(ret.length() == 0 ? "" : " AND ");
            ret.append(part);
        }
        return ret.toString();
    }

	@Override
	public byte getProcessState(byte processId) {
        log.trace("entering(" + processId + ")");
		BackgroundProcesses b = find(BackgroundProcesses.class, processId);
		if (b == null) {
            log.trace("leaving empty");
			// -1 marks a process without a row. startProcess treats it like any state that is not
			// running and goes ahead.
			return -1;
		}
		byte ret = b.getState();
		log.trace("ret " + ret);
		return ret;
	}
	
	   @Override
	    public String delete(byte processId, String key, String value) {
        // A null key or value leaves out that condition. With both null, every row of the process
        // is deleted, as in deleteAllProcessData but without flush or clear.
        String sql = "DELETE FROM BackgroundData x WHERE x.process.id=:processId";
        if (key != null) {
          sql+=" AND x.key=:key";
        }
        if (value != null) {
            sql+=" AND x.value=:value";    
        }
        log.trace("sql: " + sql);
        Query q = em.createQuery(sql);
        q.setParameter("processId", processId);
        if (key != null) {
          q.setParameter("key", key);
        }
        if (value != null) {
          q.setParameter("value", value);
        }
        int ret = q.executeUpdate();
        log.trace("deleted " + ret + " items");
        // The deleted count is only logged, and the result is always an empty string.
        return "";
	      
        }

    /**
     * A null done date or start date is rendered as the text "null". lastModifiedLong is 0 when
     * there is no start date.
     */
    @Override
    public List<BackgroundProcessTO> getBackgroundProcesses(
        List<FilterTO> filters, int start, int pagesize, boolean sortAscending,
        String sortOrder) {
      log.trace("entering(" + filters + "," + start + "," + pagesize + ","
          + sortAscending + "," + sortOrder);
      List<BackgroundProcessTO> ret = new ArrayList<BackgroundProcessTO>();
      // getBackgroundProcessesCount passes the same bpConfig, so the list and the count apply
      // identical filters to the same entity.
      Query q = QueryCreator.getQuery(filters, start, pagesize, sortAscending,
          sortOrder, false, bpConfig, em);
      List<BackgroundProcesses> result = q.getResultList();
      for (BackgroundProcesses o : result) {
        BackgroundProcessTO p = new BackgroundProcessTO();
        ret.add(p);
        // Both uid and type come from the row id, because each process has exactly one row keyed
        // by its id.
        p.setUid(o.getId() + "");
        p.setType(o.getId());
        p.setState(o.getState());
        p.setProgressPercentage(o.getPercentage());
        // String concatenation renders the timestamps in Timestamp.toString format.
        p.setDoneDate(o.getDoneDate() + "");
        p.setError(o.getErrorMessage());
        p.setLastModifiedLong(o.getLastStarted() != null ? o.getLastStarted()
            .getTime() : 0);
        p.setLastStartDate(o.getLastStarted() + "");
      }
      log.trace("leaving " + ret.size());
      return ret;
    }

    @Override
    public int getBackgroundProcessesCount(List<FilterTO> filters) {
      Query q = QueryCreator.getQuery(filters, 0, -1, true, "", true,
          bpConfig, em);
      // The first result is read as the count, so QueryCreator must return at least one row here.
      // For example, three matching processes give [3L], which is returned as 3.
      Long count = (Long)q.getResultList().get(0);
      int result = count.intValue();
      log.trace("leaving " + result);
      return result;
    }
}
