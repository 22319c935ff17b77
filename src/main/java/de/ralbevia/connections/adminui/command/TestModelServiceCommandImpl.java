/*
 * Runs admin-UI diagnostics and returns each outcome as an HTML string in a
 * TestModelServiceCommandReturnValue. execute switches on the command mode and sends the request
 * to one path: a raw JPQL or native query against a feature's model service, an LDAP lookup, a
 * per-feature model service test class, a query check for every entity in the persistence XML, a
 * check that command and service beans exist, or a JSON round trip of shared classes. The injected
 * model services are shared by all paths, and the unit or feature name picks which one is used.
 * findAllClasses scans the classpath for the bean and serialization checks.
 * createJSONSerializableInstance builds sample values ("test", 3, true, Date(1000)) that the
 * round-trip check later compares against. Any exception that escapes a mode is logged and
 * rethrown by execute as a SharedException.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.background.BackgroundProcess;
import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.impl.Constants;
import de.ralbevia.connections.adminui.connectionsmodel.service.impl.FilesModelServiceImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.ActivitiesModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.BlogsModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.BookmarksModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.CommunitiesModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.FilesModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.ForumsModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.HomepageModelServiceTests;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.IModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.ProfilesModelServiceTest;
import de.ralbevia.connections.adminui.connectionsmodel.service.test.WikisModelServiceTest;
import de.ralbevia.connections.adminui.service.AdminService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.BeanService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ExportService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.JPAConnectionService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.LoggingService;
import de.ralbevia.connections.adminui.service.MetricsService;
import de.ralbevia.connections.adminui.service.ModerationModelService;
import de.ralbevia.connections.adminui.service.PluginService;
import de.ralbevia.connections.adminui.service.SearchService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.WebsphereService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.service.utils.VMMClient;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.command.TestModelServiceCommand;
import de.ralbevia.connections.adminui.shared.command.TestModelServiceCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.IsNotJsonSerializableField;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;
import org.springframework.util.SystemPropertyUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Prototype scope makes the Spring container create a new instance each time this bean is
 * requested.
 */
@Service
@Scope("prototype")
public class TestModelServiceCommandImpl implements
		Procedure<TestModelServiceCommand, TestModelServiceCommandReturnValue> {

	/**
	 * HTML fragment placed in result cells when a check fails; SUCCESS below is its counterpart
	 * for passing checks.
	 */
	public static final String FAILURE = "<b style='color:red'>failed</b>";

	private static final String SUCCESS = "<b style='color:green'>success</b>";

	/**
	 * Static so the static helpers findAllClasses and createJSONSerializableInstance can log as
	 * well.
	 */
	protected static Log log = LogFactory
			.getLog(TestModelServiceCommandImpl.class);

	@Autowired
	protected ActivitiesModelService ams;

	@Autowired
	protected BlogsModelService bms;

	/**
	 * Declared as the base service type but selected by bean name; the model-services mode casts
	 * it to CommunitiesModelService, so the bean must implement that interface or the cast fails
	 * and execute reports a SharedException.
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	protected AbstractDatabaseAccessService cms;

	@Autowired
	protected BookmarksModelService boms;

	/**
	 * The qualifier selects the bean by name; testCATServices also checks a second bean name for
	 * some of these interfaces, such as cloudProfilesModelService.
	 */
	@Autowired
	@Qualifier("filesModelService")
	protected FilesModelService fms;

	@Autowired
	protected ForumModelService foms;

	@Autowired
	protected HomepageModelService hms;

	@Autowired
	@Qualifier("profilesModelService")
	protected ProfilesModelService pms;

	/**
	 * Looks up beans by name for the command and service implementation checks.
	 */
	@Autowired
	protected BeanService beanService;

	@Autowired
	protected WikisModelService wms;

	/**
	 * Used only by executeLdapTest.
	 */
	@Autowired
	private LdapService ldapService;

	@Autowired
	protected ApplicationModelService appModelService;

	/**
	 * Each mode writes its outcome into ret through setResult, except that an unknown query
	 * feature returns early. Any exception thrown inside the switch is logged and wrapped in a
	 * SharedException.
	 */
	@Override
	public TestModelServiceCommandReturnValue execute(
			TestModelServiceCommand command) throws SharedException {
		log.trace("entering");

		TestModelServiceCommandReturnValue ret = new TestModelServiceCommandReturnValue();

		try {

			// The mode constants come from TestModelServiceCommand, and there is exactly one case
			// group per supported mode.
			switch (command.getMode()) {
			// Both query modes share this block. Inside it the mode picks executeNativeQuery or
			// executeQuery, and the query text comes from getJpaQuery in both cases.
			case TestModelServiceCommand.MODE_JPQL_QUERY: // jpa
			case TestModelServiceCommand.MODE_NATIVE_QUERY: // sql
			{
				List<? extends Object> tester1 = null;
				// Features are matched case-insensitively. A null feature throws a
				// NullPointerException here, which the outer catch turns into a SharedException.
				if (command.getFeature().equalsIgnoreCase("activities")) {
					// Native queries ask for Object[] rows, so printList can render one table cell
					// per column.
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? ams
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : ams
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("blogs")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? bms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : bms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("communities")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? cms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : cms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("bookmarks")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? boms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : boms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("files")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? fms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : fms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("forums")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? foms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : foms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("homepage")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? hms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : hms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("profiles")) {
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? pms
							.executeNativeQuery(Object[].class,
									command.getJpaQuery()) : pms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("wikis")) {
					// wikis are queried with Object as result type
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? wms
							.executeNativeQuery(Object.class,
									command.getJpaQuery()) : wms
							.executeQuery(command.getJpaQuery()));
				} else if (command.getFeature().equalsIgnoreCase("CAT")) {
					// "CAT" routes to the application model service. executeSqlStatement instead
					// matches the lowercase unit name "cat" with a case-sensitive comparison.
					tester1 = ((command.getMode() == TestModelServiceCommand.MODE_NATIVE_QUERY) ? appModelService
							.executeNativeQuery(Object[].class,
									command.getJpaQuery())
							: appModelService.executeQuery(command
									.getJpaQuery()));
				}

				// Null means no feature matched, or the chosen service returned null. The method
				// returns at once and skips the closing trace log.
				if (tester1 == null) {
					ret.setResult("Could not test in feature '"
							+ command.getFeature() + "'...");
					return ret;
				}

				// printList renders the rows as an HTML table with a header taken from the first
				// row.
				ret.setResult(printList(tester1));

			}
				break;
			// LDAP mode reuses the query field as the LDAP search string and the feature field as
			// a serialized member.
			case TestModelServiceCommand.MODE_LDAP: // ldap
				ret.setResult(executeLdapTest(command.getJpaQuery(),
						command.getFeature()));
				break;

			// Builds the test class that matches the feature and runs all of its checks through
			// testModelService.
			case TestModelServiceCommand.MODE_MODEL_SERVICES: // jpa test class
			{
				IModelServiceTest tester2 = null;

				if (command.getFeature().equalsIgnoreCase("activities")) {
					tester2 = new ActivitiesModelServiceTest(ams);
				} else if (command.getFeature().equalsIgnoreCase("blogs")) {
					tester2 = new BlogsModelServiceTest(bms);
				} else if (command.getFeature().equalsIgnoreCase("communities")) {
					// The communities service is held under its base type, so it is cast here to
					// the interface the test class needs.
					tester2 = new CommunitiesModelServiceTest(
							(CommunitiesModelService) cms);
				} else if (command.getFeature().equalsIgnoreCase("bookmarks")) {
					tester2 = new BookmarksModelServiceTest(boms);
				} else if (command.getFeature().equalsIgnoreCase("files")) {
					tester2 = new FilesModelServiceTest(fms);
				} else if (command.getFeature().equalsIgnoreCase("forums")) {
					tester2 = new ForumsModelServiceTest(foms);
				} else if (command.getFeature().equalsIgnoreCase("homepage")) {
					tester2 = new HomepageModelServiceTests(hms);
				} else if (command.getFeature().equalsIgnoreCase("profiles")) {
					tester2 = new ProfilesModelServiceTest(pms);
				} else if (command.getFeature().equalsIgnoreCase("wikis")) {
					tester2 = new WikisModelServiceTest(wms);
				}

				// Unlike the query modes, an unknown feature here breaks out of the switch, so the
				// closing trace log still runs. "CAT" has no tester in this mode.
				if (tester2 == null) {
					ret.setResult("Could not find a tester for '"
							+ command.getFeature() + "'.");
					break;
				}

				List<IModelServiceTest.TestResult> result = tester2.testModelService();

				ret.setResult(parseResultList(result));

			}
				break;

			case TestModelServiceCommand.MODE_JPA_PERSISTENCE: // test configuration file
				// Reads the persistence XML through Constants and checks every class it declares.
				testPersistenceXml(ret, Constants.getPersistenceXmlInputStream());
				break;

			case TestModelServiceCommand.MODE_COMMAND: // test CAT implementation
				// Checks command classes for bean implementations, and then checks the service
				// beans.
				testCATCommandImplementations(ret);
				break;

			case TestModelServiceCommand.MODE_JSON_SERIALIZATION: // test CAT json serialization
				testCATJsonSerialization(ret);
				break;

			// Any mode value without a case is reported as text rather than thrown.
			default:
				ret.setResult("Command mode '" + command.getMode()
						+ "' is unknown.");
				break;
			}

		} catch (Exception e) {

			// The full exception goes to the log, while the client receives only the message text
			// inside the SharedException.
			log.error(e.getMessage(), e);
			throw new SharedException("",
					"An unexpected exception happened: " + e.getMessage());
		}

		log.trace("leaving");

		return ret;
	}

	/**
	 * 
	 * @param ldapSearchString
	 *            search string to execute in LDAP, skipped if null or empty.
	 * @param memberTOtoSearchFor
	 *            member to look up the LDAP uid for, skipped if null.
	 */
	private String executeLdapTest(String ldapSearchString, String memberTOtoSearchFor) {

		// Both parameters are optional and independent: each section that runs appends its own
		// text to the response, whether it succeeds or fails.
		log.trace("entering(" + ldapSearchString + "," + memberTOtoSearchFor + ")");

		StringBuilder response = new StringBuilder();
		
		// set Logging manager to debug to get more info from the LDAPService 
		VMMClient.setDebug(true);
		
		// A failed search is added to the response text instead of being thrown, so the member
		// lookup below still runs.
		if (ldapSearchString != null && !ldapSearchString.isEmpty()) {
			try {				
				response.append("Result for searching '" + ldapSearchString + "' in LDAP:\n"
						+ ldapService.executePersonAccountSearchString(ldapSearchString));				
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				response.append("Could not find '" + ldapSearchString + "' in LDAP:\n" + e.getMessage());
			}
		}
		
		
		// Parses the member string, finds uids by the member's id under the "profGuid" key, loads
		// those users and asks LDAP for the uid of the first one. An empty uid list throws on
		// purpose, so the message lands in the response.
		if (memberTOtoSearchFor != null) {
			try {
				MemberTO member = MemberTO.getMemberTOFromString(memberTOtoSearchFor);

				List<String> uids = pms.getUserDetails("profGuid", member.getMemberId(), true);
				if (uids.isEmpty()) {
					throw new Exception("No match found for GUID '"
							+ member.getMemberId() + "'.");
				}
				List<MemberTO> members = pms.getUsers(uids);
				// If getUsers returns an empty list, get(0) throws IndexOutOfBoundsException,
				// which the catch below reports like any other failure.
				MemberTO detailsMember = members.get(0);

				response.append("Found LDAP uid for " + detailsMember.getName() + ": "
						+ ldapService.getLDAPUid(detailsMember, true));
				
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				response.append("Could not search for user '" + memberTOtoSearchFor + "':\n" + e.getMessage());
			}
		}
		
		// Turns the debug switch off again once both sections have run. Each section catches its
		// own exceptions, so this point is reached after any failure inside them.
		VMMClient.setDebug(false);

		return response.toString();
	}

	/**
	 * Builds one three-column row per persistence unit: the unit name, the simple names of its
	 * classes, and a status for each class. The caller supplies the stream.
	 */
	protected void testPersistenceXml(
			TestModelServiceCommandReturnValue ret,
			InputStream persistenceXml) {

		log.trace("entering");

		try {

			// Each array holds the unit name, the class names joined by <br>, and the status texts
			// joined by <br>.
			List<String[]> results = new ArrayList<String[]>();

			Document doc = XMLParsingClass.parseXMLFeed(persistenceXml);

			// The absolute XPath matches only persistence-unit elements directly under the
			// persistence root.
			NodeList persistenceUnits = XPathAPI.selectNodeList(doc,
					"/persistence/persistence-unit");

			for (int i = 0; i < persistenceUnits.getLength(); i++) {

				Element persistenceUnit = (Element) persistenceUnits.item(i);
				// Columns start as empty strings so the += appends below do not produce the text
				// "null".
				String[] result = new String[3];

				// name
				String name = persistenceUnit.getAttribute("name");
				log.info("Testing '" + name + "'");
				result[0] = name;
				result[1] = "";
				result[2] = "";

				// The relative path selects the class child elements of this unit only.
				NodeList tables = XPathAPI.selectNodeList(persistenceUnit,
						"class");

				log.info("Found " + tables.getLength() + " classes.");

				for (int j = 0; j < tables.getLength(); j++) {
					
					// table class
					String tableClass = tables.item(j).getTextContent();

					// The simple name is used in the JPQL FROM clause; for example "a.b.Entity"
					// becomes "Entity".
					String className = tableClass;
					if (tableClass.contains(".")) {
						className = tableClass.substring(tableClass
								.lastIndexOf('.') + 1);
					}
					// The name is added before the try block so that every class gets one line in
					// column two and one line in column three, even when its check fails.
					result[1] += className;
					result[1] += "<br>";
					try {

						/*
						 * Demo statement: SELECT t.prop1, t.prop2 FROM Entity t
						 */
						
						String sqlStatement = createSelectAllSqlStatement(tableClass);

						// The unit name decides which model service runs the statement. An unknown
						// unit throws, and only this class is marked as failed.
						List<Object> sqlResult = executeSqlStatement(name,
								sqlStatement);
						if (sqlResult == null) {
							throw new Exception("Result list is null!");
						}

						// If the field query passes but the entity query fails, the cell reads
						// "success individual, failed<br>".
						result[2] += (SUCCESS + " individual, ");

						// JPA statement
						sqlStatement = "SELECT t FROM " + className + " t";

						// The second check selects whole entities by their simple name.
						sqlResult = executeSqlStatement(name, sqlStatement);
						if (sqlResult == null) {
							throw new Exception("Result list is null!");
						}

						result[2] += (SUCCESS + " all<br>");

					} catch (Exception e) {
						log.error(tableClass + ": " + e.getMessage(), e);
						result[2] += (FAILURE + "<br>");
					}
				}

				results.add(result);
			}

			// Every unit becomes one table row in document order.
			ret.setResult(printStringArrayList(results));

		} catch (Exception e) {
			// Parse or XPath errors become the result text, so this mode never throws to execute.
			log.error(e.getMessage(), e);
			ret.setResult("Could not test: " + e.getMessage());
		}

	}

	/**
	 * Names are persistence unit names compared case-sensitively; for example "dogear" goes to the
	 * bookmarks service and "forum" to the forums service. Every statement goes through
	 * executeQuery, including the field-list statement.
	 */
	private List<Object> executeSqlStatement(String persistenceUnit,
			String sqlStatement) throws Exception {

		List<Object> sqlResult = null;

		if (persistenceUnit.equals("cat")) {
			sqlResult = appModelService.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("activities")) {
			sqlResult = ams.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("blogs")) {
			sqlResult = bms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("dogear")) {
			sqlResult = boms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("communities")) {
			sqlResult = cms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("files")) {
			sqlResult = fms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("forum")) {
			sqlResult = foms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("homepage")) {
			sqlResult = hms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("profiles")) {
			sqlResult = pms.executeQuery(sqlStatement);
		} else if (persistenceUnit.equals("wikis")) {
			sqlResult = wms.executeQuery(sqlStatement);
		} else {
			throw new Exception("Unknown persistence unit '" + persistenceUnit
					+ "'");
		}
		return sqlResult;
	}

	/**
	 * Creates a sql statement selecting all columns.
	 */
	private String createSelectAllSqlStatement(String tableClass)
			throws ClassNotFoundException {

		log.trace("entering(" + tableClass + ")");

		// The fully qualified name from the persistence XML must be loadable. A
		// ClassNotFoundException goes to the caller's per-class catch.
		Class<?> table = Class.forName(tableClass);

		StringBuilder b = new StringBuilder("SELECT ");

		boolean first = true;
		// Only fields declared on this class are considered, so fields inherited from superclasses
		// are never selected.
		for (Field f : table.getDeclaredFields()) {

			// skip the pcStateManager and pcDetachedState fields
			if (f.getName().equals("pcStateManager")
					|| f.getName().equals("pcDetachedState")) {
				continue;
			}

			// do not select relationships and lobs
			if (f.isAnnotationPresent(JoinColumn.class)
					|| f.isAnnotationPresent(JoinColumns.class)
					|| f.isAnnotationPresent(ManyToOne.class)
					|| f.isAnnotationPresent(OneToMany.class)
					|| f.isAnnotationPresent(ManyToMany.class)
					|| f.isAnnotationPresent(OneToOne.class)
					|| f.isAnnotationPresent(Lob.class)) {
				continue;
			}

			// Do not list static properties
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}

			// For example, fields id and name on a.b.Entity give "SELECT t.id, t.name FROM Entity
			// t".
			b.append((first ? "" : ", ") + "t." + f.getName());
			first = false;
		}

		// first is still true when every field was skipped; the statement then becomes "SELECT t
		// FROM Entity t".
		if (first) {
			// if there are no columns, select the entity itself
			b.append("t");
		}

		// lastIndexOf returns -1 for a name without dots, so substring(0) keeps the whole name.
		b.append(" FROM "
				+ tableClass.substring(tableClass.lastIndexOf('.') + 1) + " t");

		String ret = b.toString();

		log.trace("leaving " + ret);

		return ret;
	}

	/**
	 * Writes one table row per array and one cell per element, in list order. An empty list
	 * produces an empty table.
	 */
	private String printStringArrayList(List<String[]> l) {

		StringBuilder ret = new StringBuilder("<table border='1'>");

		for (String[] s : l) {
			ret.append("<tr>");

			for (String k : s) {
				ret.append("<td>" + k + "</td>");
			}

			ret.append("</tr>");
		}

		ret.append("</table>");

		return ret.toString();
	}

	/**
	 * Null and empty results are handled first, because the header reads element 0.
	 */
	private String printList(List<? extends Object> tester1) {

		if (tester1 == null) {
			return "Returned null";
		}
		if (tester1.isEmpty()) {
			return "No results have been returned.";
		}

		// print html to show
		StringBuilder ret = new StringBuilder("<div># results: "
				+ tester1.size() + "</div><table border='1px'>");

		// print header (first line)
		Object o = tester1.get(0);
		ret.append("<tr>");
		// For array rows the header shows the runtime class of each cell in the first row, or
		// "null" for a null cell. Later rows are not checked against it.
		if (o instanceof Object[]) {
			for (Object cell : (Object[]) o) {
				ret.append("<th>").append(
						(cell == null) ? "null" : cell.getClass()
								.getSimpleName()).append("</th>");
			}
		} else {
			ret.append("<th>" + o.getClass().getSimpleName() + "</th>");
		}
		ret.append("</tr>");

		// now print actual data. we assume they all have the same glob-type.
		for (Object row : tester1) {
			ret.append("<tr>");

			if (row instanceof Object[]) {
				for (Object cell : (Object[]) row) {
					
					// Starting from "" and concatenating turns a null cell into the text "null"
					// instead of throwing.
					String text = "";
					
					// check if we have to process binaries
					if (cell instanceof byte[]) {
						// Binary cells are turned into UUID strings by the files service helper,
						// not printed as array references.
						text =  FilesModelServiceImpl.convertUuidObjectToUUIDString(cell); 
					} else {
						text = text + cell;
					}
					
					ret.append("<td>").append(text).append("</td>");
				}
			} else {
				// Non-array rows, as in the wikis query, are written through toString directly
				// into the row.
				ret.append(row.toString());
			}

			ret.append("</tr>");
		}

		ret.append("</table>");

		String list = ret.toString();

		// The full HTML is logged only at trace level.
		log.trace(list);

		return list;
	}

	/**
	 * Builds one row per test result with the columns Method, Success, Message and Error. A null
	 * result becomes a row containing the text "null".
	 */
	private String parseResultList(List<IModelServiceTest.TestResult> testModelService) {

		// Method | Success | Message | Error
		StringBuilder build = new StringBuilder(
				"<table border='1'><tr><th>Method</th><th>Success</th><th>Message</th><th>Error</th></tr>");

		for (IModelServiceTest.TestResult r : testModelService) {

			if (r == null) {
				build.append("<tr>null</tr>");
				continue;
			}

			build.append("<tr>");

			// Method
			build.append("<td>" + r.getMethodName() + "( ");

			boolean isFirst = true;
			// Parameters are separated by commas and strings are quoted; for example a method getX
			// called with "abc" and 5 shows as getX( "abc", 5 ).
			for (Object o : r.getParams()) {
				// comma
				build.append((isFirst ? "" : ", ")
						// value
						+ ((o instanceof String) ? ("\"" + o + "\"") : o));

				// next
				if (isFirst) {
					isFirst = false;
				}
			}
			build.append(" )</td>");

			// Success
			build.append("<td><div style='color:"
					+ (r.isSuccess() ? "green;'>yes" : "red;'>no") + "</div></td>");

			// Message
			build.append("<td>" + r.getMessage() + "</td>");

			// error
			Throwable error = r.getError();
			build.append("<td>");
			// The error cell stays empty when the test produced no throwable.
			if (error != null) {
				build.append(printError("", error));
			}
			build.append("</td>");

			// final line of result
			build.append("</tr>");
		}

		build.append("</table>");

		return build.toString();
	}

	/**
	 * Prints the message and at most 10 stack frames at each level, then recurses into the cause
	 * with the prefix "Caused by: ". For example, 25 frames give 10 list items plus "... [15
	 * more]".
	 */
	private String printError(String preface, Throwable error) {

		StringBuilder build = new StringBuilder(preface);

		// if there is an error show it
		build.append(error.getMessage());

		build.append("<ul>");

		// build a stack output of the error
		int i = 0;
		int length = error.getStackTrace().length;
		// i keeps its value after the loop, so the check below knows how many frames were left
		// out.
		for (; i < 10 && i < length; i++) {
			StackTraceElement e = error.getStackTrace()[i];
			build.append("<li>" + e.toString() + "</li>");
		}

		// if we have not showed the complete stack trace
		if (i < length) {
			build.append("<li>... [" + (length - i) + " more]</li>");
		}

		build.append("</ul>");

		Throwable cause = error.getCause();

		// Recursion stops at the first throwable whose getCause returns null.
		if (cause != null) {
			build.append(printError("Caused by: ", cause));
		}

		return build.toString();
	}

	/**
	 * Scans every classpath root for .class files under the package and its subpackages, then
	 * loads each one and keeps those assignable to classToImplement. The type itself and any
	 * subinterfaces are kept as well.
	 */
	public static <T> List<Class<? extends T>> findAllClasses(
			String basePackage, Class<T> classToImplement) throws IOException,
			ClassNotFoundException {

		ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
		// PathMatchingResourcePatternResolver is a ResourceLoader, so this cast always holds. The
		// factory reads class names from the bytecode.
		MetadataReaderFactory factory = new CachingMetadataReaderFactory(
				(ResourceLoader) resourcePatternResolver);

		List<Class<? extends T>> candidates = new ArrayList<Class<? extends T>>();
		String packageResourcePath = ClassUtils
				.convertClassNameToResourcePath(SystemPropertyUtils
						.resolvePlaceholders(basePackage));

		String packageSearchPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX
				+ packageResourcePath + "/**/*.class";

		Resource[] resources = resourcePatternResolver
				.getResources(packageSearchPath);

		for (Resource resource : resources) {

			if (resource.isReadable()) {

				MetadataReader metadataReader = factory
						.getMetadataReader(resource);

				String className = metadataReader.getClassMetadata()
						.getClassName();

				try {
					// Class.forName also initializes the class, so static initializers of every
					// scanned class run here.
					Class c = Class.forName(className);

					try {
						// asSubclass throws ClassCastException when the class is not assignable,
						// and that exception serves as the filter.
						c.asSubclass(classToImplement);
						// If the class has not been excluded, add it to the
						// list of implementing classes.
						candidates.add(c);
					} catch (ClassCastException cast) {
						log.info("Class " + className
								+ " is not a "
								+ classToImplement.getSimpleName() + " class.");
					}
				} catch (Throwable e) {
					// class files that cannot be loaded are logged and skipped
					log.error(e);
				}
			}
		}

		return candidates;
	}

	/**
	 * Lists every Command type in the shared command package. For each one it shows whether it is
	 * a JSONCommand and whether a Procedure bean exists under the name in its CommandBean
	 * annotation. The services table is then appended, and the result is set once at the end.
	 */
	private void testCATCommandImplementations(
			TestModelServiceCommandReturnValue returnValue) throws IOException,
			ClassNotFoundException {

		List<Class<? extends Command>> commandClasses = findAllClasses(
				"de.ralbevia.connections.adminui.shared.command",
				Command.class);

		StringBuilder ret = new StringBuilder(
				"<table border='1'>"
						+ "<tr><th>Class</th><th>JSON</th><th>Implementation</th></tr>");

		for (Class<? extends Command> c : commandClasses) {

			ret.append("<tr>");
			ret.append("<td>" + c.getSimpleName() + "</td>");

			boolean jsonCommand = false;
			try {
				// asSubclass is used only as a type test; a ClassCastException means the JSON
				// column shows the cross icon.
				c.asSubclass(JSONCommand.class);
				jsonCommand = true;
			} catch (ClassCastException e) {
				log.info("Class " + c + " is not a JSON command.");
			}

			ret.append("<td><i class=\"fa "
					+ (jsonCommand ? "fa-check" : "fa-cross") + "\"></i></td>");

			// Interfaces and abstract classes need no bean of their own; only concrete classes are
			// looked up.
			if (c.isInterface()) {
				// interfaces cannot be tested
				ret.append("<td>Interface</td>");
			} else if ((c.getModifiers() & Modifier.ABSTRACT) == Modifier.ABSTRACT) {
				// abstract classes need no implementation
				ret.append("<td>" + SUCCESS + " (abstract class)</td>");
			} else {

				CommandBean annotation = c.getAnnotation(CommandBean.class);

				if (annotation != null) {

					// The annotation value is used as the bean name and must resolve to a
					// Procedure.
					String beanName = annotation.value();
					try {
						beanService.getBean(beanName, Procedure.class);
						ret.append("<td>" + SUCCESS + "</td>");
					} catch (Exception e) {
						log.error("No implementation for " + c + ": " + e);
						ret.append("<td>" + FAILURE + ": no implementation. "
								+ e.getMessage() + "</td>");
					}

				} else {
					ret.append("<td>" + FAILURE
							+ ": no CommandBean annotation present!</td>");
				}
			}

			ret.append("</tr>");

		}

		ret.append("</table>");

		// The services table goes into the same builder below the commands table, so both appear
		// in one result.
		testCATServices(ret);
		returnValue.setResult(ret.toString());
	}

	/**
	 * Maps bean names to the type each bean must have; several names share one type, such as the
	 * four BackgroundProcess beans. A failed lookup is written into the table instead of being
	 * thrown.
	 */
	private void testCATServices(StringBuilder ret) {

		HashMap<String, Class> beanToClassMapping = new HashMap<String, Class>();

		beanToClassMapping.put("profilesModelService", ProfilesModelService.class);
		beanToClassMapping.put("cloudProfilesModelService", ProfilesModelService.class);
		beanToClassMapping.put("activitiesModelService", ActivitiesModelService.class);
		beanToClassMapping.put("blogsModelService", BlogsModelService.class);
		beanToClassMapping.put("bookmarksModelService", BookmarksModelService.class);
		beanToClassMapping.put("communitiesModelService", CommunitiesModelService.class);
		beanToClassMapping.put("cloudCommunitiesModelService", CommunitiesModelService.class);
		beanToClassMapping.put("filesModelService", FilesModelService.class);
		beanToClassMapping.put("forumModelService", ForumModelService.class);
		beanToClassMapping.put("homepageModelService", HomepageModelService.class);
		beanToClassMapping.put("wikisModelService", WikisModelService.class);
		beanToClassMapping.put("adminService", AdminService.class);
		beanToClassMapping.put("applicationLoggingService", ApplicationLoggingService.class);
		beanToClassMapping.put("applicationModelService", ApplicationModelService.class);
		beanToClassMapping.put("loggingService", LoggingService.class);
		beanToClassMapping.put("systemControlService", SystemControlService.class);
		beanToClassMapping.put("restServiceFactory", RestServiceFactory.class);
		beanToClassMapping.put("cloudRestServiceFactory", RestServiceFactory.class);
		beanToClassMapping.put("backgroundProcessService", BackgroundProcessService.class);
		beanToClassMapping.put("backgroundDAO", BackgroundDAO.class);
		beanToClassMapping.put("brokenProfiles", BackgroundProcess.class);
		beanToClassMapping.put("fileReport", BackgroundProcess.class);
		beanToClassMapping.put("copyWikiPages", BackgroundProcess.class);
		beanToClassMapping.put("copyCommunity", BackgroundProcess.class);
		beanToClassMapping.put("configurationService", ConfigurationService.class);
		beanToClassMapping.put("contentDirectoryService", ContentDirectoryService.class);
		beanToClassMapping.put("importService", ImportService.class);
		beanToClassMapping.put("jPAConnectionService", JPAConnectionService.class);
		beanToClassMapping.put("ldapService", LdapService.class);
		beanToClassMapping.put("loadService", LoadService.class);
		beanToClassMapping.put("metricsService", MetricsService.class);
		beanToClassMapping.put("moderationModelService", ModerationModelService.class);
		beanToClassMapping.put("pluginService", PluginService.class);
		beanToClassMapping.put("searchService", SearchService.class);
		beanToClassMapping.put("websphereService", WebsphereService.class);
		beanToClassMapping.put("exportService", ExportService.class);

		ret.append("<h1>Services</h1>");
		ret.append("<table border='1'>"
				+ "<tr><th>Class</th><th>Beanname</th><th>Implementation</th></tr>");
		// HashMap key order decides the row order, so rows do not follow the order of the put
		// calls above.
		for (String commandBean : beanToClassMapping.keySet()) {

			Class c = beanToClassMapping.get(commandBean);

			ret.append("<tr>");
			ret.append("<td>" + c.getSimpleName() + "</td>");
			ret.append("<td>" + commandBean + "</td>");

			try {
				beanService.getBean(commandBean, c);
				ret.append("<td>" + SUCCESS + "</td>");
			} catch (Exception e) {
				log.error("No implementation for " + c + ": " + e.getMessage(), e);
				ret.append("<td>" + FAILURE + ": no implementation. " + e.getMessage() + "</td>");
			}

			ret.append("</tr>");
		}

		ret.append("</table>");
	}

	/**
	 * For each concrete JSONSerializable class in the shared package, this fills every
	 * serializable field with a sample value and serializes the instance. It then checks the
	 * "___className" property, restores a second instance from the JSON and compares the fields.
	 * Problems are written into the class's table row.
	 */
	private void testCATJsonSerialization(
			TestModelServiceCommandReturnValue result) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, SharedException {

		List<Class<? extends JSONSerializable>> serializable = findAllClasses(
				"de.ralbevia.connections.adminui.shared",
				JSONSerializable.class);

		StringBuilder ret = new StringBuilder(
				"<table border='1'><tr><th>Class</th><th>Abstract</th><th>Serializable"
						+ "</th></tr>");
		for (Class<? extends JSONSerializable> c : serializable) {

			// Interfaces are skipped without a table row, while abstract classes below still get
			// one.
			if (c.isInterface()) {
				log.info("Class " + c + " is an interface.");
				continue;
			}

			log.info("Testing " + c + "...");

			ret.append("<tr><td>" + c.getName() + "</td>");

			if ((c.getModifiers() & Modifier.ABSTRACT) == Modifier.ABSTRACT) {
				ret.append("<td><i class='fa fa-check'></td><td>Could not be checked.</td></tr>");
				continue;
			}

			JSONSerializable instance;
			JSONSerializable copy;
			try {
				// Both instances need a no-argument constructor. Exceptions other than the two
				// caught here leave this method, and execute reports them as a SharedException.
				instance = (JSONSerializable) c.newInstance();
				copy = (JSONSerializable) c.newInstance();
			} catch (IllegalAccessException | InstantiationException e) {
				ret.append("<td></td><td>Could not be checked.</td></tr>");
				continue;
			}

			ret.append("<td></td><td>");

			// Only fields declared on the class itself are checked; inherited fields are not
			// filled or compared.
			Field[] fields = c.getDeclaredFields();
			List<Field> fieldsToCheck = new ArrayList<Field>();
			for (Field f : fields) {

				try {

					// check if it's static
					if ((f.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
						log.trace("Field " + f + " is static.");
						continue;
					}

					// check if is inteded for serialization
					if (f.isAnnotationPresent(IsNotJsonSerializableField.class)) {
						log.trace("Field " + f
								+ " is not designed for serialization.");
						continue;
					}

					// create an instance to check the serialization with
					Object fieldValue = createJSONSerializableInstance(
							f.getType(), f.getGenericType());
					// A null value means the field type is not supported by
					// createJSONSerializableInstance, so the field is reported and left out of the
					// comparison.
					if (fieldValue == null) {
						ret.append(f + ": " + FAILURE + " - could not create an instance for "
								+ f.getType() + "<br>");
						continue;
					}

					// set the value
					f.setAccessible(true);
					f.set(instance, fieldValue);

					// Only fields that received a sample value are compared after the round trip.
					fieldsToCheck.add(f);

					log.trace("Created instance " + fieldValue + " for field "
							+ f);

				} catch (Exception e) {
					log.error(f + ": " + e.getMessage(), e);

					ret.append(f + ": " + FAILURE
							+ " - no instance could be created: "
							+ e.getMessage() + ".<br>");
				}

			}

			// serialize
			JSONSerializer.JSONObject map = instance.getJSONMap(false);

			// check that the class name property has the correct value
			JSONSerializer.JSON className = map.getProperty("___className");
			// A wrong class name is reported, but the round trip still continues for the remaining
			// fields.
			if (!c.getName().equals(className.getString())) {

				ret.append(FAILURE
						+ " - Please set the KEY_CLASS_NAME (___className) property!<br>");
			}

			// restore the copied value
			copy.initializeFromJson(map);

			// check if fields were serialized
			for (Field f : fieldsToCheck) {
				try {
					Object copiedValue = f.get(copy);

					// These strings match the sample values from createJSONSerializableInstance.
					// For example Long 3L prints "3", Double 3d prints "3.0", and a primitive int
					// field filled from (byte) 3 prints "3".
					boolean success = "test".equals(copiedValue)
							|| "3".equals(copiedValue + "")
							|| "3.0".equals(copiedValue + "")
							|| "true".equals(copiedValue + "");

					if (!success) {
						// Containers pass when they are non-empty, dates pass when they hold 1000
						// ms, and any non-null nested JSONSerializable passes without a deeper
						// check.
						if (copiedValue instanceof Collection) {
							success = !((Collection) copiedValue).isEmpty();
						} else if (copiedValue instanceof Map) {
							success = !((Map) copiedValue).isEmpty();
						} else if (copiedValue instanceof Date) {
							success = ((Date) copiedValue).getTime() == 1000;
						} else if (copiedValue instanceof JSONSerializable) {
							success = true;
						}
					}

					if (!success) {
						ret.append(f + ": " + FAILURE
								+ " - was not serialized.<br>");
						log.error(f + ": copied value="
								+ copiedValue);
					}

					log.info("Field " + f + " was "
							+ (success ? "" : "NOT ") + "serialized.");
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					ret.append(f + ": " + FAILURE + " - " + e.getMessage());
				}

			}

			ret.append("</td>");

			log.info(c + " testing complete.");

			ret.append("</tr>");
		}

		ret.append("</table>");

		result.setResult(ret.toString());
	}

	/**
	 * Builds a fixed sample value for a field type, recursing into generic collection and map
	 * arguments. It returns null for types it cannot build, such as char or Object.
	 */
	public static Object createJSONSerializableInstance(Class clazz,
			Type genericParameterizedClass) throws InstantiationException,
			IllegalAccessException {

		// Instances we know we can construct
		if (clazz == String.class) {
			return "test";
		}

		// char is not in this list, so char fields fall through to the final null.
		boolean isNumber = Number.class.isAssignableFrom(clazz)
				|| clazz == byte.class || clazz == int.class
				|| clazz == short.class || clazz == long.class
				|| clazz == double.class || clazz == float.class;

		if (isNumber) {
			if (clazz == Integer.class) {
				return 3;
			} else if (clazz == Long.class) {
				return 3L;
			} else if (clazz == Double.class) {
				return 3d;
			} else if (clazz == Short.class) {
				return (short) 3;
			} else if (clazz == Float.class) {
				return 3f;
			}
			// Primitive numeric types and other Number types, such as BigDecimal, get a Byte.
			// Field.set widens a Byte into primitive int, long, float and double fields.
			return (byte) 3;
		}

		if (clazz == Boolean.class || clazz == boolean.class) {
			return true;
		}

		// Lists become an ArrayList and other collections a HashSet, each holding one sample
		// element. For example, List<String> gives ["test"].
		if (Collection.class.isAssignableFrom(clazz)) {
			Collection ret = null;

			if (List.class.isAssignableFrom(clazz)) {
				ret = new ArrayList();
			} else {
				ret = new HashSet();
			}

			// The generic type must be a ParameterizedType whose arguments are plain classes. A
			// raw type or a nested generic argument makes these casts throw ClassCastException,
			// which the caller records as a failed field.
			Type parameter = ((ParameterizedType) genericParameterizedClass)
					.getActualTypeArguments()[0];
			// recursively handle parameter
			ret.add(createJSONSerializableInstance((Class) parameter, parameter));

			return ret;
		} else if (Map.class.isAssignableFrom(clazz)) {

			// Holds one entry built from the key and value arguments; for example Map<String,
			// Integer> gives {"test"=3}.
			Map ret = new HashMap();

			Type keyParam = ((ParameterizedType) genericParameterizedClass)
					.getActualTypeArguments()[0];
			Type valueParam = ((ParameterizedType) genericParameterizedClass)
					.getActualTypeArguments()[1];

			Object key = createJSONSerializableInstance((Class) keyParam,
					keyParam);
			Object value = createJSONSerializableInstance((Class) valueParam,
					valueParam);

			ret.put(key, value);

			return ret;
		} else if (Date.class.isAssignableFrom(clazz)) {
			// One second after the epoch, which is the value the round-trip check expects for
			// dates.
			return new Date(1000);
		} else if (AbstractTO.class == clazz) {

			// Only the exact AbstractTO type gets here; a BlogTO is used as a concrete instance of
			// it.
			BlogTO share = new BlogTO();

			return share;
		} else if (JSONSerializable.class.isAssignableFrom(clazz)) {
			// Other serializable types are built through their no-argument constructor. An
			// abstract type throws InstantiationException to the caller.
			return clazz.newInstance();
		}

		// Could not construct instance
		log.info("ERROR: Class " + clazz + " could not create an instance.");
		return null;
	}

}
