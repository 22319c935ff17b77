/*
 * Checks that the JDBC connections behind ten JPA persistence units can be obtained, and reports
 * which database product sits behind the "cat" unit. init builds a map from unit name to injected
 * EntityManager. ensureDatabasesHaveConnection walks that map and passes each manager to
 * establishConnectionInDifferentThreads, which schedules a Timer whose task starts probe threads.
 * Only exceptions thrown while scheduling are collected as failures, because the probes run later
 * on timer and worker threads. getDatabaseType opens a status from the shared read-only
 * definition, reads the product name from connection metadata, and rolls the status back on every
 * path.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.ContentmanagerModelService;
import de.ralbevia.connections.adminui.service.DataSourceAccessException;
import de.ralbevia.connections.adminui.service.JPAConnectionService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

@Service("jPAConnectionService")
@Scope("singleton")
public class JPAConnectionServiceImpl implements JPAConnectionService {

	/**
	 * Maximum number of probe threads per manager; each timer tick that finds no connection yet
	 * spends one.
	 */
	private static final byte RETRY_CONNECTION_TIMES = 2;
	/**
	 * Period in milliseconds between ticks: threads start at about 0 and 1000 ms, and the tick at
	 * about 2000 ms (or the first tick after a success) cancels everything.
	 */
	private static final int RETRY_CONNECTION_WAIT = 1000;

	@PersistenceContext(unitName = "cat")
	private EntityManager emCat;

	@PersistenceContext(unitName = "activities")
	private EntityManager emActivities;

	@PersistenceContext(unitName = "blogs")
	private EntityManager emBlogs;

	@PersistenceContext(unitName = "dogear")
	private EntityManager emBookmarks;

	@PersistenceContext(unitName = "communities")
	private EntityManager emCommunities;

	@PersistenceContext(unitName = "files")
	private EntityManager emFiles;

	@PersistenceContext(unitName = "forum")
	private EntityManager emForums;

	@PersistenceContext(unitName = "homepage")
	private EntityManager emHomepage;

	@PersistenceContext(unitName = "profiles")
	private EntityManager emProfiles;

	@PersistenceContext(unitName = "wikis")
	private EntityManager emWikis;

	@Autowired
	private ContentmanagerModelService contentManagerModelService;

	@Autowired
	@Qualifier("txManager")
	private PlatformTransactionManager txManager;

	/**
	 * Keys are persistence unit names; a null value is logged and skipped by
	 * ensureDatabasesHaveConnection.
	 */
	private HashMap<String, EntityManager> txManagerMap;

	/**
	 * Used only by getDatabaseType: PROPAGATION_NOT_SUPPORTED makes Spring suspend any current
	 * transaction instead of starting one, and the read-only flag and read-uncommitted level keep
	 * the metadata lookup lightweight.
	 */
	private TransactionDefinition readOnly = new TransactionDefinition() {
		@Override
		public boolean isReadOnly() {
			return true;
		}

		@Override
		public int getTimeout() {
			return 0;
		}

		@Override
		public int getPropagationBehavior() {
			return PROPAGATION_NOT_SUPPORTED;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public int getIsolationLevel() {
			return ISOLATION_READ_UNCOMMITTED;
		}
	};

	private static final Log log = LogFactory.getLog(JPAConnectionServiceImpl.class);

	@PostConstruct
	protected void init() {

		// Built in the @PostConstruct hook because the @PersistenceContext fields are still unset
		// while the constructor runs.
		txManagerMap = new HashMap<String, EntityManager>();
		txManagerMap.put("activities", emActivities);
		txManagerMap.put("blogs", emBlogs);
		txManagerMap.put("dogear", emBookmarks);
		txManagerMap.put("communities", emCommunities);
		txManagerMap.put("files", emFiles);
		txManagerMap.put("forum", emForums);
		txManagerMap.put("homepage", emHomepage);
		txManagerMap.put("wikis", emWikis);
		txManagerMap.put("profiles", emProfiles);
		txManagerMap.put("cat", emCat);
	}

	@Override
	public synchronized void ensureDatabasesHaveConnection() throws DataSourceAccessException {

		// Holds unit names whose scheduling threw, for example a null transaction manager.
		List<String> failedFeatures = new ArrayList<String>();

		for (String feature : txManagerMap.keySet()) {
			EntityManager em = txManagerMap.get(feature);

			if (em == null) {
				log.info("EntityManager " + feature + " does not exist!");
				continue;
			}

			try {
				establishConnectionInDifferentThreads(feature, em);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				failedFeatures.add(feature);
			}
		}

		if (!failedFeatures.isEmpty()) {
			// The list's toString is embedded in HTML bold tags, so two failures produce
			// "<b>[blogs, wikis]</b>".
			throw new DataSourceAccessException("", "Could not connect to datasources <b>" + failedFeatures + "</b>. Please make certain that the database is active.");
		}

	}

	/**
	 * Starts a dedicated Timer whose task launches up to RETRY_CONNECTION_TIMES threads, each of
	 * which tries to unwrap a Connection from the manager; it returns as soon as the task is
	 * scheduled and throws only when the manager or the transaction manager is null.
	 */
	private void establishConnectionInDifferentThreads(final String feature, final EntityManager em) throws Exception {

		log.trace("entering(" + feature + ")");

		if (em == null) {
			throw new Exception("Entitymanager " + feature + " is null");
		}

		if (txManager == null) {
			throw new Exception("Transaction manager is null.");
		}

		// Each call creates its own Timer and background thread, and the task ends both when it
		// finishes.
		final Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {
			// Per-task state shared between the timer thread and its probe threads;
			// foundDsConnection is volatile so a probe's success is visible to the next tick.
			private byte retries = RETRY_CONNECTION_TIMES;
			private Set<Thread> threads = new HashSet<Thread>();
			private volatile boolean foundDsConnection = false;

			@Override
			public void run() {

				log.trace("entering(" + retries + "," + foundDsConnection + ", " + threads.size() + ")");
				if ((retries > 0) && (!foundDsConnection)) {
					retries--;

					Runnable r = new Runnable() {

						@Override
						public void run() {

							// A probe that starts after an earlier one has succeeded does nothing.
							if (foundDsConnection)
								return;

							try {
								System.out.println("Connecting to DB " + feature + "...");

								// The probe only needs a non-null Connection; it is closed at once
								// because no work is done on it.
								Connection c = em.unwrap(Connection.class);
								if (c == null) {
									throw new Exception("Connection to em " + feature + " is null");
								}

								c.close();

								System.out.println("Connected to " + feature);
								foundDsConnection = true;
							} catch (Exception e) {
								// Failures are only printed; the next tick starts another probe
								// while retries remain.
								e.printStackTrace();
							}
						}
					};

					Thread t = new Thread(r);
					threads.add(t);

					log.info("Checking connection to " + feature + "...");
					t.start();

				} else {
					if (foundDsConnection) {
						log.info("Connected to " + feature);
					}
					// Probes still running when the task ends are interrupted.
					for (Thread r : threads) {
						if (r.isAlive())
							r.interrupt();
					}
					// Cancelling only the task would leave the timer thread alive, so the Timer is
					// cancelled as well.
					cancel();
					timer.cancel();
				}
			}
		};

		// A delay of 0 makes the first probe start immediately.
		timer.scheduleAtFixedRate(timerTask, 0, RETRY_CONNECTION_WAIT);

	}

	/**
	 * Determines the product of the database behind the CAT persistence unit.
	 * 
	 * @return 0 for DB2, 1 for Oracle, 2 for SQL Server, -1 otherwise
	 * @throws DataSourceAccessException
	 */
	@Override
	public byte getDatabaseType() throws DataSourceAccessException {

		try {

			if (emCat == null) {
				throw new Exception("Entitymanager CAT is null");
			}

			if (txManager == null) {
				throw new Exception("Transaction manager is null.");
			}

			// Every path below, including the early returns, reaches the rollback in finally, so
			// the status is always completed.
			TransactionStatus status = txManager.getTransaction(readOnly);
			try {
				Connection c = emCat.unwrap(Connection.class);
				if (c == null) {
					throw new Exception("Connection to emCAT is null");
				}

				DatabaseMetaData dmd = c.getMetaData();
				String databaseName = dmd.getDatabaseProductName();

				log.info("Database type: " + databaseName);
				// The checks run in this order on substrings, so a product name containing none of
				// the three falls through to DATABASE_TYPE_UNKNOWN.
				if (databaseName.contains("DB2")) {
					return SystemInfo.DATABASE_TYPE_DB2;
				}
				if (databaseName.contains("Oracle")) {
					return SystemInfo.DATABASE_TYPE_ORACLE;
				}
				if (databaseName.contains("SQL Server")) {
					return SystemInfo.DATABASE_TYPE_MSSQL;
				}
			} finally {
				txManager.rollback(status);
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Setup errors, a null connection and metadata failures all become the same exception,
			// with the cause's message appended.
			throw new DataSourceAccessException("", "Could not access the Communities database! " + e.getMessage());
		}
		return SystemInfo.DATABASE_TYPE_UNKNOWN;

	}

}
