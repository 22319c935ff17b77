/*
 * Reads and edits XML configuration files by copying each one out of the configuration repository
 * over the JMX connection from getConnection(), working on the local copy through a reader/updater
 * object, and copying it back. checkOut and createFile download a file into one shared temporary
 * directory and record the repository digest in a LockInformation under the file name. checkIn
 * validates the local file against the XSD beside it and sends it back with that digest, then
 * stores the new digest. Write methods run checkout, edit, saveDoc, validate, checkIn and close in
 * that order, while read methods only check out, read and close. saveProperties needs the
 * LockInformation returned by an earlier loadProperties and refuses files whose digest changed in
 * between.
 */
package de.ralbevia.connections.adminui.service.impl;

import com.ibm.websphere.management.exception.ConnectorException;

import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.Feature;
import de.ralbevia.connections.adminui.openjpa.model.XPathCommentableConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ServerServicesLogResourceBundle;
import de.ralbevia.connections.adminui.service.exceptions.ConfigRepositoryAccessException;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationDocumentException;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationInvalidException;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.DictionaryTO;
import de.ralbevia.connections.adminui.shared.to.EventHandlerTO;
import de.ralbevia.connections.adminui.shared.to.FeatureTO;
import de.ralbevia.connections.adminui.shared.to.FlagCategoryTO;
import de.ralbevia.connections.adminui.shared.to.MimeTypeTO;
import de.ralbevia.connections.adminui.shared.to.MobileNavigationGroupTO;
import de.ralbevia.connections.adminui.shared.to.NotificationFeatureTO;
import de.ralbevia.connections.adminui.shared.to.RestrictedFileTypesTO;
import de.ralbevia.connections.adminui.shared.to.SchedulerTO;
import de.ralbevia.connections.adminui.shared.to.StatisticsFileTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.jmx.BreakPoint;
import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;
import de.ralbevia.connections.jmx.was.exceptions.DocumentChangedException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.naming.NamingException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Spring service bean whose public methods run in the "txManager" transaction. Each method picks
 * one configuration file, either by name through applicationModelService or from the properties
 * passed in, and hands the XML work to a reader/updater created by one of the checkOut variants.
 * The temporary directory and the name-to-property cache are instance fields, so they are shared
 * by every call made on this bean.
 */
@SuppressWarnings("unchecked")
@Transactional("txManager")
@Service("configurationService")
public class ConfigurationServiceImpl extends AbstractJMXServiceImpl implements ConfigurationService {

	/**
	 * The logger is not final: setLog swaps it for another Log instance.
	 */
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Resource bundle key whose text becomes the message of the RuntimeException that the loader
	 * methods throw when they wrap a failure.
	 */
	private static final String EXCEPTION_MSG = "error.ConfigurationServiceImpl";
	private final ServerServicesLogResourceBundle bdl = ServerServicesLogResourceBundle.INSTANCE;

	/**
	 * Cache from property name to the property object last read by getNotificationChannels or
	 * loadLanguageSelectorProperties. Both methods write to it inside
	 * synchronized(dynamicMapping). A later entry with the same name replaces the earlier one, and
	 * getDynamicMapping hands out this same map.
	 */
	private HashMap<String, ConfigurationProperty> dynamicMapping = new HashMap<String, ConfigurationProperty>();

	@Autowired
	protected ApplicationModelService applicationModelService;
	
	@Autowired
	private ActivitiesModelService activitiesModelService;

	/**
	 * Local working directory shared by all checkouts. createFile creates it on first use and
	 * again whenever it no longer exists, and checkIn tries to delete it after each check-in.
	 */
	private File dir;

	private HashMap<Long, ConfigurationFile> localFilesMap = new HashMap<Long, ConfigurationFile>();


	/**
	 * Fills in the value of every given property from its configuration file and returns the
	 * digests of the files it read. Properties are grouped per file so each file is checked out
	 * and parsed only once. The returned LockInformation is what saveProperties later compares
	 * against. Any failure is logged by message and rethrown as a RuntimeException that wraps the
	 * cause.
	 */
	@Override
	@Transactional("txManager")
	public LockInformation loadProperties(List<ConfigurationProperty> properties) {
		if (log.isDebugEnabled())
			log.debug("loadProperties: " + (properties == null ? "ERROR: properties null"
					: properties.size()));
		try {
			LockInformation lockInformation = new LockInformation();
			// Properties without a configuration file are dropped here, so their values stay as
			// they were.
			Map<ConfigurationFile, List<XPathConfigurationProperty>> filePropertiesMap = mapPropertiesToFiles(properties);
			for (ConfigurationFile file : filePropertiesMap.keySet()) {
				// The digest of each file is stored in the one lockInformation under the file
				// name, so the returned object covers every file that was touched.
				LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
				List<XPathConfigurationProperty> list = filePropertiesMap.get(file);
				for (XPathConfigurationProperty prop : list) {
					String erg = null;
					// Language selector entries are not read here and end with a null value;
					// loadLanguageSelectorProperties reads them from the file instead.
					if(!prop.getName().contains("languageSelector.lang")){
						// Commentable properties pass their comment XPath as an extra first
						// argument to getNode, ahead of the element XPath and value selector.
						if(prop instanceof XPathCommentableConfigurationProperty){
							erg = xmlHandler.getNode(((XPathCommentableConfigurationProperty) prop).getXPathCommentExpression(),prop.getXPathExpression(), prop.getXPathValue());
						} else {
							erg = xmlHandler.getNode(prop.getXPathExpression(), prop.getXPathValue());
						}
					}
					// The value is always overwritten, so a missing node leaves the property null
					// rather than keeping an older value.
					prop.setValue(erg);
					log.trace(bdl.getString("trace.ConfigurationServiceImpl.loadingPropertyValue",
							new Object[] { prop.getName(), prop.getValue() }));
					// When the wikiMacrosEnabled node is absent, it is added with the default
					// value and the local copy is saved and then validated. saveDoc must run first
					// because validate reads the file from disk. Nothing is checked in here, so
					// only the local copy changes.
					if (prop.getName().equals("main.admin.wikis.configure.userInterface.wikiMacrosEnabled") && erg == null) {
						try {
							xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), "", prop.getDefaultValue(), false, "", 0);
							xmlHandler.saveDoc();
							validate(xmlHandler.getFile());
							prop.setValue(prop.getDefaultValue());
							
						} catch(Exception e) {
							// Any failure in the insert, save or validation lands here and leaves
							// the property value as an empty string rather than null.
							log.trace("WikiMacros do not pass validation => assumed that CR1 is not installed");
							prop.setValue("");
						}
					}
				}
				// The handler is closed only after all properties of its file have been read.
				xmlHandler.close();
			}
			log.trace("leaving");
			return lockInformation;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG), e);
		}
	}

	/**
	 * Groups properties by the uid of their configuration file instead of by object identity, so
	 * two ConfigurationFile instances with the same uid share one list. The first instance seen
	 * becomes the map key, and the properties keep their input order within each list. Properties
	 * whose config file is null are skipped, and an empty input gives an empty map. The order of
	 * files follows HashMap iteration.
	 */
	private HashMap<ConfigurationFile, List<XPathConfigurationProperty>> mapPropertiesToFiles(
			List<ConfigurationProperty> properties) {
		log.trace("enter");
		HashMap<Long, List<XPathConfigurationProperty>> filesIdToConfigProperties = new HashMap<Long, List<XPathConfigurationProperty>>();
		HashMap<Long, ConfigurationFile> filesUidMap = new HashMap<Long, ConfigurationFile>();

		for (ConfigurationProperty configurationProperty : properties) {

			// Both branches yield an XPathConfigurationProperty. Any other property type fails
			// here with a ClassCastException.
			XPathConfigurationProperty xpathProp = (configurationProperty instanceof XPathCommentableConfigurationProperty) ? (XPathCommentableConfigurationProperty) configurationProperty
					: (XPathConfigurationProperty) configurationProperty;
			if (xpathProp.getConfigFile() == null)
				continue;
			Long uid = xpathProp.getConfigFile().getUid();
			// The first property for a uid also records which ConfigurationFile instance stands
			// for that uid.
			if (!filesIdToConfigProperties.containsKey(uid)) {
				filesUidMap.put(uid, xpathProp.getConfigFile());
				ArrayList<XPathConfigurationProperty> props = new ArrayList<XPathConfigurationProperty>();
				props.add(xpathProp);
				filesIdToConfigProperties.put(uid, props);
			} else {
				List<XPathConfigurationProperty> list = filesIdToConfigProperties.get(uid);
				list.add(xpathProp);
			}
		}

		// The final map is keyed by ConfigurationFile, so lookups in it rely on that class's
		// equals and hashCode.
		HashMap<ConfigurationFile, List<XPathConfigurationProperty>> result = new HashMap<ConfigurationFile, List<XPathConfigurationProperty>>();
		for (Long fileUid : filesUidMap.keySet()) {
			ConfigurationFile key = filesUidMap.get(fileUid);
			List<XPathConfigurationProperty> value = filesIdToConfigProperties.get(fileUid);
			result.put(key, value);
		}
		log.trace("leaving, #configFiles: " + result.size());
		return result;
	}

	/**
	 * Downloads the file and wraps the local copy in a general reader/updater, passing the
	 * comma-separated validator list as an array. IO failures and connection ambiguity become
	 * RuntimeExceptions. An AmbiguousConnectionException with null instances means no repository
	 * was found; otherwise several were found and are listed in the message.
	 */
	protected LCConfigFileReaderUpdater checkOut(ConfigurationFile file, LockInformation lockInformation,
			boolean nameSpaceAware) {
		try {
			File doc = createFile(file, lockInformation);
			return new LCConfigFileReaderUpdater(doc, file.getValidators().split(","), nameSpaceAware);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException("error checkout file " + file, e);
		} catch (AmbiguousConnectionException e) {
			if (e.getInstances() == null)
				throw new RuntimeException(
						"No ConfigRepository found. Please make sure the DeploymentManager host name and bootstrap port are set correctly.");
			throw new RuntimeException("Multiple ConfigRepositories found on the deployment manager: " + e.getInstances());
		}
	}

	/**
	 * Like checkOut, but builds the widgets-specific handler and lets AmbiguousConnectionException
	 * reach the caller unchanged; only IOException is wrapped.
	 */
	private LCWidgetsConfigFileReaderUpdater checkOutWidgetsConfig(ConfigurationFile file, LockInformation lockInformation,
            boolean nameSpaceAware) throws AmbiguousConnectionException {
    try {
        File doc = createFile(file, lockInformation);
        return new LCWidgetsConfigFileReaderUpdater(doc, file.getValidators().split(","), nameSpaceAware);
    }
    catch (IOException e) {
        throw new RuntimeException("error checkout file " + file, e);
    }
}  
        
	/**
	 * Builds the profiles-specific reader and lets both IOException and
	 * AmbiguousConnectionException reach the caller.
	 */
	private LCProfilesConfigFileReader checkOutProfilesReader(ConfigurationFile file, LockInformation lockInformation,
			boolean nameSpaceAware) throws IOException, AmbiguousConnectionException {
		File doc;
		doc = createFile(file, lockInformation);
		return new LCProfilesConfigFileReader(doc, file.getValidators().split(","), nameSpaceAware);
	}

	/**
	 * Builds the statistics handler. The nameSpaceAware argument is not used, and the handler is
	 * always created with true.
	 */
	private LCStatisticsFileReaderUpdater checkOutStatisticsReader(ConfigurationFile file, LockInformation lockInformation,
			boolean nameSpaceAware) throws IOException, AmbiguousConnectionException {
		File doc;
		doc = createFile(file, lockInformation);
		return new LCStatisticsFileReaderUpdater(doc, file.getValidators().split(","), true);
	}

	/**
	 * Makes sure the working directory exists, has the repository copy the file there, and records
	 * the returned digest under the file's full name, replacing any digest already stored for that
	 * name. The returned File is the directory plus the last path segment of the name. For
	 * example, "./LotusConnections-config.xml" gives "LotusConnections-config.xml". For a name
	 * without "/", lastIndexOf returns -1, so the whole name is used.
	 */
	protected File createFile(ConfigurationFile file, LockInformation lockInformation) throws IOException, AmbiguousConnectionException {
		
        if (dir == null || !dir.exists()) {	
        	
			// A non-empty contentTransferDirectory system control value moves the working
			// directory under that path. Otherwise the operating system's temporary directory is
			// used.
			String tempFileDir = applicationModelService.getSystemControlValue("contentTransferDirectory");
        	
        	if(tempFileDir!= null && !tempFileDir.isEmpty()){
        		// create temp folder in contentTransferDirectory 
        		dir = new File(tempFileDir + "/temp" + '/' + "cat" + System.currentTimeMillis(),"");
        		
        		// mkdirs creates the timestamped folder and any missing parents. The delete before
        		// it only matters if a file or empty folder already occupies the path.
        		dir.delete();
        		dir.mkdirs();
        		
        	} else {
        		
        		// create temp folder in OS temp dir
        		dir = File.createTempFile("cat", "");
        		// createTempFile reserves a unique name by creating an empty file. Deleting that
        		// file and calling mkdirs turns the same name into a directory.
        		dir.delete();
        		dir.mkdirs();
        	}
        }
		
		// The digest returned by the repository is the token that checkIn hands back later.
		Object digest = getConnection().checkOutConfiguration(file.getName(), file.getValidators().split(","), dir);
		lockInformation.getLockObjects().put(file.getName(), digest);
		File doc = new File(dir, file.getName().substring(file.getName().lastIndexOf("/") + 1));
		return doc;
	}

	/**
	 * Public entry point that uses the file's own namespace-awareness flag. The caller owns the
	 * returned handler and must close it, and must call checkIn with the same lockInformation to
	 * write changes back.
	 */
	@Override
	@Transactional("txManager")
	public LCConfigFileReaderUpdater checkOut(ConfigurationFile file, LockInformation lockInformation) {
		return checkOut(file, lockInformation, file.isNameSpaceAware());
	}

	/**
	 * Validates an XML file against a schema in the same directory whose name is the file name
	 * with "xml" replaced by "xsd". For example, "mobile-config.xml" is checked against
	 * "mobile-config.xsd". String.replace changes every occurrence of "xml" in the name. The
	 * method throws if the schema cannot be loaded or the document does not conform.
	 */
	public void validate(File file) throws Exception {
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		File fdir = file.getParentFile();
		String validatorFile = file.getName().replace("xml", "xsd");
		File schemaLocation = new File(fdir, validatorFile);

		Schema schema = factory.newSchema(schemaLocation);
		Validator validator = schema.newValidator();
		Source source = new StreamSource(file);
		validator.validate(source);
		log.trace(file.getName() + " passed validation by " + validatorFile);
	}

	/**
	 * Validates the edited local file and, if it passes, sends it back to the repository together
	 * with the digest taken at checkout. A validation failure is returned as a message string and
	 * nothing is sent. A successful check-in returns "" and stores the new digest under fileName,
	 * so the same lockInformation can serve a later save. DocumentChangedException becomes
	 * CATCONF003. Callers treat a non-empty result as an error.
	 */
	@Override
	public String checkIn(LCConfigFileReaderUpdater xmlHandler, String fileName, LockInformation lockInformation)
	throws ConfigurationDocumentException
	{
		
		File file = xmlHandler.getFile();
		// Only used to build the error text; validate derives the schema name the same way.
		String validatorFile = file.getName().replace("xml", "xsd");
		
		
		try {
			validate(file);
		} catch (Exception ex) {
			String error = file.getName() + " failed validation by " + validatorFile + " because : " + ex.getMessage();
			log.trace(error);
			log.error(ex.getMessage(), ex);
			// On validation failure the handler stays open and the lock is unchanged; the caller
			// is responsible for closing it.
			return error;
		}
		
        
		BreakPoint.stop();
		Object digest;
		try {
			// The digest stored by the earlier checkout under fileName is sent back with the file.
			digest = getConnection().checkInConfiguration(xmlHandler.getFile(), fileName,
					lockInformation.getLockObjects().get(fileName));

			// The handler is closed before the directory removal below. File.delete removes a
			// directory only when it is empty; when it remains, createFile keeps reusing it.
			xmlHandler.close();
			BreakPoint.stop();
			// remove temp folder in contentTransferDirctory
			if(dir != null && dir.exists()) dir.delete();
			
			// A null digest means the connection reported the check-in as failed. The message is
			// returned and the stored lock is left untouched.
			if (digest == null)
				return "Checkin failed. See Log for Exception.";
			
		} catch(DocumentChangedException e){
			// The repository reported that the document changed after checkout. The caught
			// exception is not attached to the new one.
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + fileName);
		} catch (AmbiguousConnectionException ace) {
			if (ace.getInstances() == null)
				throw new RuntimeException(
						"No ConfigRepository found. Please make sure the DeploymentManager host name and bootstrap port are set correctly.");
			throw new RuntimeException("Multiple ConfigRepositories found on the deployment manager: " + ace.getInstances());
        } 
		if (log.isDebugEnabled())
			log.debug(bdl.getString("debug.ConfigurationServiceImpl.saveProperties.filecheckedin") + fileName);
		// Storing the new digest lets a second save in the same session compare against the
		// version just written.
		lockInformation.getLockObjects().put(fileName, digest);
		return "";
	}

	/**
	 * Saves regular (non-advanced) properties; see the private overload.
	 */
	@Override
	@Transactional("txManager")
	public String saveProperties(List<ConfigurationProperty> properties, LockInformation lockInformation)
			throws Exception
	{
		return saveProperties(properties, lockInformation, false);
	}
	
	/**
	 * Writes the given properties in two phases. First, each file is checked out again and its
	 * fresh digest must equal the one in lockInformation, otherwise CATCONF003 is thrown; the
	 * properties are then applied, saved and validated locally. If anything in this phase fails,
	 * every handler opened so far is closed and nothing is checked in. Second, each file is
	 * checked in, and the messages returned by checkIn are concatenated without separators, with
	 * "" meaning every file succeeded.
	 */
	@Transactional("txManager")
	private String saveProperties(List<ConfigurationProperty> list, LockInformation lockInformation, boolean advanced)
			throws Exception
	{

		Map<ConfigurationFile, List<XPathConfigurationProperty>> files = mapPropertiesToFiles(list);

		Map<ConfigurationFile, LCConfigFileReaderUpdater> filesToUpdate = new HashMap<ConfigurationFile, LCConfigFileReaderUpdater>();
		try {
		for (ConfigurationFile file : files.keySet()) {
			// A file with no digest in lockInformation was never read through loadProperties in
			// this session, so it is rejected as CATCONF002 before being checked out.
			if (lockInformation.getLockObjects().get(file.getName()) == null) {
				throw new ConfigurationDocumentException("CATCONF002", "Lockinformation missing for file " + file.getName());
			}
			// A separate LockInformation receives the fresh digest so that the caller's original
			// digest is still there to compare against.
			LockInformation fileLockInformation = new LockInformation();
			if (log.isDebugEnabled())
				log.debug(bdl.getString("debug.ConfigurationServiceImpl.saveProperties.filecheckout") + file.getName());
			LCConfigFileReaderUpdater xmlHandler = checkOut(file, fileLockInformation, file.isNameSpaceAware());
			// The handler is registered before the digest comparison, so a mismatch still gets it
			// closed by the catch block below.
			filesToUpdate.put(file, xmlHandler);

			Object newLock = fileLockInformation.getLockObjects().get(file.getName());
			Object oldLock = lockInformation.getLockObjects().get(file.getName());
			// Example: loadProperties stored digest A; another admin checked in the file, so this
			// checkout returns B; A and B differ and the save is refused.
			if (!newLock.equals(oldLock))
				throw new ConfigurationDocumentException("CATCONF003", "file was modified since last read: " + file.getName());

			filesToUpdate.put(file, xmlHandler);

			// The advanced flag picks the helper: regular updates change existing nodes, while
			// advanced updates may add nodes.
			if(!advanced)
				helpSaveRegularProperties(xmlHandler, file, files);
			else
				helpSaveAdvancedProperties(xmlHandler, file, files);

			BreakPoint.stop();
			xmlHandler.saveDoc();
			// Validation runs here, before any file is checked in, so an invalid file stops the
			// save while nothing has been written to the repository yet.
			xmlHandler.validate();

		}

		} catch (Exception e) {
			for (LCConfigFileReaderUpdater openHandler : filesToUpdate.values())
				openHandler.close();
			throw e;
		}
		String errors = "";
		// By now every file has been edited and validated. A check-in failure aborts the loop, but
		// files that were checked in before it stay written.
		for (Iterator iterator = filesToUpdate.keySet().iterator(); iterator.hasNext();) {
			ConfigurationFile file = (ConfigurationFile) iterator.next();
			LCConfigFileReaderUpdater xmlHandler = filesToUpdate.get(file);
			String fileName = file.getName();
			try {
				BreakPoint.stop();
				String error = checkIn(xmlHandler, fileName, lockInformation);
				xmlHandler.close();
				errors += error;
			} catch (ConfigurationDocumentException e) {
				// The rethrown exception names the file being checked in but does not carry the
				// caught cause.
				throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + fileName);
			}
		}
		return errors;
	}
	
	
	/**
	 * Saves the language selector settings and other properties of LotusConnections-config.xml in
	 * one checkout. A null list is rejected and an empty list does nothing. Regular properties are
	 * guarded by comparing the value the client last saw with the file's current value, not by a
	 * digest. A non-empty check-in message is thrown as a plain Exception.
	 */
	@Override
	public void saveLanguageSelector(List<ConfigurationPropertyTO> configProps) throws Exception{
		
		if(configProps == null){
			throw new RuntimeException("Null list is not allowed.");
		}
		
		if(configProps.isEmpty()){
			return;
		}
	
		
		List<ConfigurationPropertyTO> regularProps = new ArrayList<ConfigurationPropertyTO>();
		List<ConfigurationPropertyTO> langs = new ArrayList<ConfigurationPropertyTO>();
		
		for(ConfigurationPropertyTO p : configProps){
			log.trace("Save config-prop " + p.getName());
			// Any name containing "languageSelector.lang" is treated as a language entry; all such
			// entries are passed together to updateLanguages.
			if(p.getName().contains("languageSelector.lang")){
				langs.add(p);
			} else {
				regularProps.add(p);
			}
		}
		
		// TODO create for loop if multipe files to modify
		ConfigurationFile file = applicationModelService.getFileByName("./LotusConnections-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		String newValue = "";
		
		// Regular props
		for (ConfigurationPropertyTO p: regularProps) {
			newValue = p.getNewValue().getValue();
			String xPath = p.getXpath();
			String xPathValue = p.getXPathValue();
			// Example: the client loaded "true" and the file now holds "false". The save stops
			// before any node is changed, because another change happened since the client read
			// the file.
			if(!p.getValue().equals(xmlHandler.getNode(xPath, xPathValue))){
				throw new Exception(p.getName() + ": LotusConnections-config.xml has been changed in the meantime!");
			}
			xmlHandler.updateNode(xPath, xPathValue, newValue); 
		}
		
		// Language entries are written only after all regular nodes have been updated on the same
		// document.
		if(!langs.isEmpty()){
			xmlHandler.updateLanguages(langs);
		}
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			if(error != null && !error.isEmpty()){
				throw new Exception(error);
			}
			return;

		} catch (ConfigurationDocumentException e) {
			// Check-in and parse failures are rethrown with fixed codes and the file name; the
			// caught exception is not attached.
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Applies the new values of one file's properties to its DOM. Commentable properties go
	 * through the five-argument updateNode, and the first argument is true exactly when the value
	 * is null. Other properties go through the three-argument updateNode. Language entries are set
	 * aside and not written here. After the loop, the JavaMail provider property, if present,
	 * drives one extra update.
	 */
	private void helpSaveRegularProperties(LCConfigFileReaderUpdater xmlHandler, ConfigurationFile file,
			Map<ConfigurationFile, List<XPathConfigurationProperty>> files) throws Exception {
		
		XPathConfigurationProperty helpVar = null;
		List<XPathCommentableConfigurationProperty> languages = new ArrayList<XPathCommentableConfigurationProperty>();
		for (XPathConfigurationProperty prop : files.get(file)) {
			if( prop instanceof XPathCommentableConfigurationProperty){
				// Language selector entries are skipped here; saveLanguageSelector handles them.
				if(prop.getName().contains("languageSelector.lang")){
					languages.add((XPathCommentableConfigurationProperty) prop);
					continue;
				}
				
				try {
					xmlHandler.updateNode(
							((null==prop.getValue())? true : false),
							((XPathCommentableConfigurationProperty) prop).getXPathCommentExpression(),
							prop.getXPathExpression(), 
							prop.getXPathValue(), 
							prop.getValue()
					);
					
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// The property name is added to the message so the caller can tell which entry
					// failed.
					throw new Exception("Could not save property " + prop.getName() + ": " + e.getMessage(), e);
				}
				
			} else {
				xmlHandler.updateNode(prop.getXPathExpression(), prop.getXPathValue(), prop.getValue());
				
				// Matching requires both this exact XPath and a config file named exactly
				// "notification-config.xml". If several properties match, the last one seen is
				// used.
				if (prop.getXPathExpression().equals("/config/channelConfigs/emailChannelConfig/useJavaMailProvider")
						&& prop.getConfigFile().getName().equals("notification-config.xml")) {
					helpVar = prop;
				}
			}
		}
		// keep the smtpJNDILookup comment in line with the JavaMail provider setting
		if (helpVar != null) {
			xmlHandler.updateCommentNotification("/config/channelConfigs/emailChannelConfig/smtpJNDILookup", 
					"/config/channelConfigs/emailChannelConfig/comment()", helpVar.getValue());
		}
	}
	
	/**
	 * Builds the notification channel list for one subgroup. For every XPath property, the
	 * handler's getNodes returns a list of generated properties. These are converted to transfer
	 * objects and cached in dynamicMapping. Lists from properties whose name contains ".enable" or
	 * ".sender" are kept, with a later list replacing an earlier one. Any failure is wrapped in a
	 * RuntimeException.
	 */
	@Override
	public List<ConfigurationPropertyTO> getNotificationChannels(List<ConfigurationProperty> configs, String subgroup) {
		if (log.isDebugEnabled())
			log.debug("loadProperties");
		try {
			List<ConfigurationPropertyTO> returnValues = new ArrayList<ConfigurationPropertyTO>();
			HashMap<String, List<ConfigurationPropertyTO>> configProperties = new HashMap<String, List<ConfigurationPropertyTO>>();
			LockInformation lockInformation = new LockInformation();
		
			Map<ConfigurationFile, List<XPathConfigurationProperty>> files = new HashMap<ConfigurationFile, List<XPathConfigurationProperty>>();
			for (ConfigurationProperty config : configs) {
				// Properties that are not XPath-based are ignored.
				if (config instanceof XPathConfigurationProperty) {
					if (log.isDebugEnabled())
						log.debug(bdl.getString("debug.ConfigurationServiceImpl.loadingProperty") + config.getName());
					XPathConfigurationProperty xpathProp = (config instanceof XPathCommentableConfigurationProperty) ? (XPathCommentableConfigurationProperty) config
							: (XPathConfigurationProperty) config;
					// The file entity is fetched again by uid, and that instance becomes the
					// grouping key.
					ConfigurationFile file = (ConfigurationFile) applicationModelService.getEntityInstance(ConfigurationFile.class, xpathProp.getConfigFile().getUid()); 
					List<XPathConfigurationProperty> list = files.get(file);
					if (list == null) {
						list = new ArrayList<XPathConfigurationProperty>();
						files.put(file, list);
					}
					list.add(xpathProp);
				}
			}
			for (ConfigurationFile file : files.keySet()) {
				LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
				List<XPathConfigurationProperty> list = files.get(file);
				for (XPathConfigurationProperty prop : list) {
					List<ConfigurationPropertyTO> ergs= new ArrayList<ConfigurationPropertyTO>();
					List<ConfigurationProperty> configurationProperties = new ArrayList<ConfigurationProperty>();
					
					// getNodes receives the template property and the subgroup and returns the
					// matching properties, or null; a null list yields no entries.
					configurationProperties = xmlHandler.getNodes(prop, subgroup);
					
					if(configurationProperties != null){
						for (ConfigurationProperty configurationProperty : configurationProperties) {
							ConfigurationPropertyTO configurationPropertyTO= new ConfigurationPropertyTO();
							configurationPropertyTO.setDescription(configurationProperty.getDescription());
							configurationPropertyTO.setName(configurationProperty.getName());
							configurationPropertyTO.setNewValue(configurationPropertyTO.getNewValue());
							configurationPropertyTO.setUid(configurationProperty.getUid().toString());
							configurationPropertyTO.setDefaultValues(configurationProperty.getDefaultValues());
							configurationPropertyTO.setValue(configurationProperty.getValue());
							configurationPropertyTO.setLabel(configurationProperty.getLabel());
							configurationPropertyTO.setType(configurationProperty.getType());
							
							
							ergs.add(configurationPropertyTO);
							synchronized (dynamicMapping) {
								dynamicMapping.put(configurationProperty.getName(), configurationProperty);
							}
						}
						
						// A name containing ".enable" is checked first, so a name that also
						// contains ".sender" is filed under "enable".
						if(prop.getName().contains(".enable"))
							configProperties.put("enable", ergs);
						else if (prop.getName().contains(".sender"))
							configProperties.put("sender", ergs);
						
						xmlHandler.close();
					}
				}
			}
			// The result alternates enable and sender entries up to the shorter list. Example: 3
			// enable and 2 sender entries give enable0, sender0, enable1, sender1, and the third
			// enable entry is left out. If either list is missing, the result is empty.
			if(configProperties.get("enable") != null && configProperties.get("sender") != null){
				for(int i = 0; i< Math.min( configProperties.get("enable").size(), configProperties.get("sender").size()); i++){
					returnValues.add(configProperties.get("enable").get(i));
					returnValues.add(configProperties.get("sender").get(i));
				}
			}
			
			return returnValues;
		} catch (Exception e) {
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG), e);
		}
	}
	
	/**
	 * Comments out the report structure widget when comment is true, and restores it otherwise, in
	 * the profiles configuration file of the given property. It then saves, validates and checks
	 * in, returning checkIn's message, where "" means success. Check-in failures become CATCONF003
	 * and parse failures CATCONF001, in both cases without the original exception.
	 */
	@Override
	public String findReportStructureWidget(XPathConfigurationProperty configurationProperty, boolean comment) throws ConfigurationDocumentException, ConfigurationInvalidException, IOException, SAXException, AmbiguousConnectionException{
		if (log.isDebugEnabled())
			log.debug("findProperties");
		
		LockInformation lockInformation = new LockInformation();
		
		// The file entity is reloaded by uid rather than taken from the property.
		ConfigurationFile file = (ConfigurationFile) applicationModelService.getEntityInstance(ConfigurationFile.class, configurationProperty.getConfigFile().getUid());
		LCProfilesConfigFileReader xmlHandler = checkOutProfilesReader(file, lockInformation, file.isNameSpaceAware());
		
		if(comment){
			xmlHandler.findAndCommentReportStructureWidget(configurationProperty);
		} else {
			xmlHandler.findAndUncommentReportStructureWidget(configurationProperty);
		}
	
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Read-only: checks out the profiles file, lets the reader complete the given groups for the
	 * listed profile types, and closes it. The digest is discarded.
	 */
	@Override
	public List<ConfigurationGroupTO> getProfileTypeSettings(List<ConfigurationGroup> groups,
			ConfigurationFile configurationFile, List<String> types) throws Exception {
		LockInformation lockInformation = new LockInformation();
		LCProfilesConfigFileReader xmlHandler = checkOutProfilesReader(configurationFile, lockInformation, configurationFile.isNameSpaceAware());
		List<ConfigurationGroupTO> groupsCompleted = xmlHandler.getProfileTypeSettings(groups, types);
		xmlHandler.close();
		return groupsCompleted;
	}

	/**
	 * Writes all given profile type groups through the profiles reader, then saves, validates and
	 * checks in. It returns checkIn's message and remaps the two document exceptions to CATCONF003
	 * and CATCONF001.
	 */
	@Override
	public String setProfileTypeSettings(List<ConfigurationGroupTO> groups, ConfigurationFile file) throws Exception{
			try {
				LockInformation lockInformation = new LockInformation();
				LCProfilesConfigFileReader xmlHandler = checkOutProfilesReader(file, lockInformation, file.isNameSpaceAware());
				xmlHandler.setProfileTypeSettings(groups);
				xmlHandler.saveDoc();
				xmlHandler.validate();
				String error = checkIn(xmlHandler, file.getName(), lockInformation);
				xmlHandler.close();
				return error;
			} catch (ConfigurationDocumentException e) {
				throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
			} catch (ConfigurationInvalidException e) {
				throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
			}
		
	}

	/**
	 * Lists the statistics file entries from oa-config.xml using the statistics handler.
	 * Connection ambiguity and IO failures reach the caller.
	 */
	@Override
	public List<StatisticsFileTO> getStatisticsFiles() throws IOException, AmbiguousConnectionException {
		ConfigurationFile file = applicationModelService.getFileByName("oa-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCStatisticsFileReaderUpdater xmlHandler = checkOutStatisticsReader(file, lockInformation, file.isNameSpaceAware());
		List<StatisticsFileTO> result = xmlHandler.getStatisticsFiles();
		xmlHandler.close();
		return result;
	}
	
	/**
	 * Applies the given statistics entries, keyed by uid, to the file. A duplicate uid keeps the
	 * last entry. Both caught exception types are rethrown as ConfigurationDocumentException
	 * CATCONF003, so a parse failure also reports as a failed check-in.
	 */
	@Override
	public String updateStatisticsFile(List<StatisticsFileTO> updatedFiles, ConfigurationFile file) throws ConfigurationDocumentException, IOException, AmbiguousConnectionException {
		LockInformation lockInformation = new LockInformation();
		LCStatisticsFileReaderUpdater xmlHandler = checkOutStatisticsReader(file, lockInformation, false);
		Map<String,StatisticsFileTO> fileMap = new HashMap<String,StatisticsFileTO>();
		for(StatisticsFileTO updatedFile: updatedFiles){
			fileMap.put(updatedFile.getUid(),updatedFile);
		}
		xmlHandler.updateStatisticsFiles(fileMap);
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		}
	}

	/**
	 * Read-only view of the restricted file types in files-config.xml.
	 */
	@Override
	public RestrictedFileTypesTO getRestrictedFileTypes() {
		ConfigurationFile file = applicationModelService.getFileByName("files-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		RestrictedFileTypesTO restrictedFileTypesTOs = xmlHandler.getRestrictedFileTypes();
		xmlHandler.close();
		return restrictedFileTypesTOs;
	}

	/**
	 * Same read as getRestrictedFileTypes, but from wikis-config.xml.
	 */
	@Override
	public RestrictedFileTypesTO getWikisRestrivtedFileTypes() {
		ConfigurationFile file = applicationModelService.getFileByName("wikis-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		RestrictedFileTypesTO restrictedFileTypesTOs = xmlHandler.getRestrictedFileTypes();
		xmlHandler.close();
		return restrictedFileTypesTOs;
	}
	
	/**
	 * Activities and forums keep restricted types in a different structure, so they use
	 * updateActivitiesRestrictedFileTypes, while every other feature uses
	 * updateRestrictedFileTypes. When the update method reports an error, the handler is closed
	 * and that message is returned; the file is neither saved nor checked in.
	 */
	@Override
	public String updateRestrictedFileTypes(String feature,RestrictedFileTypesTO updateFiles, ConfigurationFile file)
			throws ConfigurationDocumentException, ConfigurationInvalidException {
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		String updateError = "";
		
		if (!feature.equals("activities") && !feature.equals("forums")) {
			updateError = xmlHandler.updateRestrictedFileTypes(updateFiles);
		} else {
			updateError = xmlHandler.updateActivitiesRestrictedFileTypes(updateFiles);
		}
		if (updateError != "") {
			xmlHandler.close();
			return updateError;
		}

		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}

	/**
	 * true reads mime-files-config.xml, and false reads mime-wikis-config.xml.
	 */
	@Override
	public List<MimeTypeTO> getMimeTypes(boolean files) {
		ConfigurationFile file = applicationModelService.getFileByName(files?"mime-files-config.xml":"mime-wikis-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<MimeTypeTO> mimeTypeTOs = xmlHandler.getMimeTypes();
		xmlHandler.close();
		return mimeTypeTOs;
	}
	
	/**
	 * Applies MIME type changes in the order delete, create, update, all on one checked-out copy,
	 * and then does one save and check-in. Each step runs only when its list is non-empty. New and
	 * updated entries are keyed by uid, so a repeated uid keeps the last entry.
	 */
	@Override
	public String updateMimeTypes(List<MimeTypeTO> deletedMimeTypes, List<MimeTypeTO> newMimeTypes, List<MimeTypeTO> updatedMimeTypes, ConfigurationFile file)
			throws ConfigurationDocumentException, ConfigurationInvalidException {
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<String> deletedTypes = new ArrayList<String>();
		for(MimeTypeTO updatedFile: deletedMimeTypes){
			deletedTypes.add(updatedFile.getUid());
		}
		if(!deletedTypes.isEmpty()){
			xmlHandler.deleteMimeTypes(deletedTypes);
		}
		
		Map<String,MimeTypeTO> newTypesMap = new HashMap<String,MimeTypeTO>();
		for(MimeTypeTO updatedFile: newMimeTypes){
			newTypesMap.put(updatedFile.getUid(),updatedFile);
		}
		if(!newTypesMap.isEmpty()){
			xmlHandler.createMimeTypes(newTypesMap);
		}
		
		Map<String,MimeTypeTO> updatedTypesMap = new HashMap<String,MimeTypeTO>();
		for(MimeTypeTO updatedFile: updatedMimeTypes){
			updatedTypesMap.put(updatedFile.getUid(),updatedFile);
		}
		if(!updatedTypesMap.isEmpty()){
			xmlHandler.updateMimeTypes(updatedTypesMap);
		}
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Reads the dictionary settings from search-config.xml.
	 */
	@Override
	public DictionaryTO getDictionary() {
		ConfigurationFile file = applicationModelService.getFileByName("search-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		DictionaryTO dictionaryTOs = xmlHandler.getDictionarys();
		xmlHandler.close();
		return dictionaryTOs;
	}

	/**
	 * Replaces the dictionary settings in search-config.xml and returns checkIn's message, where
	 * "" means success.
	 */
	@Override
	public String updateDictionary(DictionaryTO updatedDictionary)
			throws ConfigurationDocumentException, ConfigurationInvalidException {
		ConfigurationFile file = applicationModelService.getFileByName("search-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		xmlHandler.updateDictionary(updatedDictionary);
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Reads the scheduler entries from oa-config.xml.
	 */
	@Override
	public List<SchedulerTO> getSchedulers() {
		ConfigurationFile oaconfig = applicationModelService.getFileByName("oa-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(oaconfig, lockInformation, oaconfig.isNameSpaceAware());
		List<SchedulerTO> result = xmlHandler.getSchedulerData();
		xmlHandler.close();
		
		return result;
	}
	
	/**
	 * Returns the live cache itself, not a copy, so its contents change as the loader methods run.
	 */
	@Override
	public HashMap<String, ConfigurationProperty> getDynamicMapping() {
		
		return dynamicMapping;
	}
	
	/**
	 * Writes one scheduler entry to oa-config.xml. A check-in failure and a validation failure are
	 * both rethrown as ConfigurationDocumentException CATCONF003, with different messages.
	 */
	@Override
	public String updateScheduler(SchedulerTO scheduler) throws ConfigurationDocumentException {
		ConfigurationFile oaconfig = applicationModelService.getFileByName("oa-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(oaconfig, lockInformation, oaconfig.isNameSpaceAware());
		xmlHandler.updateScheduler(scheduler);
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, oaconfig.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + oaconfig.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationDocumentException("CATCONF003", "validate failed for " + oaconfig.getName());
		}
	}

	/**
	 * Reads the language selector settings from LotusConnections-config.xml, always in
	 * non-namespace-aware mode. A commentable property named exactly "languageSelector.lang"
	 * expands into the list returned by getLanguages. Plain XPath properties contribute one entry
	 * when their node has a value. All results are flattened into one list of transfer objects and
	 * cached in dynamicMapping. Failures become RuntimeExceptions.
	 */
	@Override
	public List<ConfigurationPropertyTO> loadLanguageSelectorProperties(
			List<ConfigurationProperty> configProps) {
		if (log.isDebugEnabled()){
			log.debug("loadLanguageSelectorProperties");
		}
		try {
			
			List<ConfigurationPropertyTO> returnValues = new ArrayList<ConfigurationPropertyTO>();
			LockInformation lockInformation = new LockInformation();
			
			ConfigurationFile file = applicationModelService.getFileByName("./LotusConnections-config.xml");
			LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, false);
			
			for(ConfigurationProperty prop : configProps){
				String erg = null;
				List<ConfigurationProperty> langProps = null;
				
				// The commentable check must come first: XPathCommentableConfigurationProperty is
				// also an XPathConfigurationProperty and would otherwise take the plain branch.
				if(prop instanceof XPathCommentableConfigurationProperty){
					if(prop.getName().equals("languageSelector.lang")){
						langProps = xmlHandler.getLanguages((XPathCommentableConfigurationProperty)prop);
						log.trace(langProps.size() + " languages found");
					}
				} else if(prop instanceof XPathConfigurationProperty) {
					erg = xmlHandler.getNode(((XPathConfigurationProperty)prop).getXPathExpression(), ((XPathConfigurationProperty)prop).getXPathValue());
				}
			
			
				// A property whose node was not found is left out of the result, and its stored
				// value is not touched.
				if(erg!=null){
					prop.setValue(erg);
					ConfigurationPropertyTO configurationPropertyTO= new ConfigurationPropertyTO();
					configurationPropertyTO.setDescription(prop.getDescription());
					configurationPropertyTO.setName(prop.getName());
					configurationPropertyTO.setNewValue(configurationPropertyTO.getNewValue());
					configurationPropertyTO.setUid(prop.getUid().toString());
					// The uid is set both as a string and as the numeric id.
					configurationPropertyTO.setId(prop.getUid());
					configurationPropertyTO.setDefaultValues(prop.getDefaultValues());
					configurationPropertyTO.setValue(prop.getValue());
					configurationPropertyTO.setLabel(prop.getLabel());
					configurationPropertyTO.setType(prop.getType());
					configurationPropertyTO.setXpath(((XPathConfigurationProperty)prop).getXPathExpression());
					configurationPropertyTO.setXPathValue(((XPathConfigurationProperty)prop).getXPathValue());
					if(prop instanceof XPathCommentableConfigurationProperty){
						configurationPropertyTO.setCommented(((XPathCommentableConfigurationProperty)prop).isCommented());
					}
					returnValues.add(configurationPropertyTO);
					synchronized (dynamicMapping) {
						dynamicMapping.put(prop.getName(), prop);
					}
				}
				
				// Each language entry becomes its own transfer object after the template
				// property's own entry, if that entry exists.
				if(langProps != null){ 
					for(ConfigurationProperty configurationProperty : langProps){
						ConfigurationPropertyTO configurationPropertyTO= new ConfigurationPropertyTO();
						configurationPropertyTO.setDescription(configurationProperty.getDescription());
						configurationPropertyTO.setName(configurationProperty.getName());
						configurationPropertyTO.setNewValue(configurationPropertyTO.getNewValue());
						configurationPropertyTO.setId(configurationProperty.getUid());
						configurationPropertyTO.setUid(configurationProperty.getUid().toString());
						
						configurationPropertyTO.setDefaultValues(configurationProperty.getDefaultValues());
						configurationPropertyTO.setValue(configurationProperty.getValue());
						configurationPropertyTO.setLabel(configurationProperty.getLabel());
						configurationPropertyTO.setType(configurationProperty.getType());
						configurationPropertyTO.setXpath(((XPathConfigurationProperty)configurationProperty).getXPathExpression());
						configurationPropertyTO.setXPathValue(((XPathConfigurationProperty)configurationProperty).getXPathValue());	
						if(configurationProperty instanceof XPathCommentableConfigurationProperty){
							configurationPropertyTO.setCommented(((XPathCommentableConfigurationProperty)configurationProperty).isCommented());
						}
						returnValues.add(configurationPropertyTO);
						synchronized (dynamicMapping) {
							dynamicMapping.put(configurationProperty.getName(), configurationProperty);
						}
					}
				}

				if (log.isTraceEnabled())
					log.trace(bdl.getString("trace.ConfigurationServiceImpl.loadingPropertyValue",
								new Object[] { prop.getName(), prop.getValue() }));
			}
		    xmlHandler.close();
			return returnValues;
		} catch (Exception e) {
			throw new RuntimeException(bdl.getString(EXCEPTION_MSG), e);
		}
	}
		
	/**
	 * Reads the current MBean attribute values for every property name in all groups of the view
	 * in one connection call. It writes them back into the matching transfer objects in place.
	 * Names that are not returned keep their old value, and returned names with no matching
	 * property are ignored.
	 */
	@Override
	public void getBlogsConfigurationProperties(ApplicationViewTO applicationViewTO)
			throws AmbiguousConnectionException {
		
		List<String> properties = new ArrayList<String>();
		
		for (ConfigurationGroupTO configurationGroupTO : applicationViewTO.getConfigurationGroupTOs()) {
			for (ConfigurationPropertyTO configurationPropertyTO : configurationGroupTO.getProperties()) {
				properties.add(configurationPropertyTO.getName());
			}
		}
		String[] array = properties.toArray(new String[properties.size()]);
		HashMap<String, String> attrs = getConnection().getMBeanAttributes(array);
		for (String name : attrs.keySet()) {
			ConfigurationPropertyTO configurationProperty = applicationViewTO.getConfigurationGroupPropertyByName(name);
			if (configurationProperty != null)
				configurationProperty.setValue(attrs.get(name));
		}
		
		
	
	}

	/**
	 * For each group, loads the model group and its file values (the digests are discarded) and
	 * indexes it by title. It then turns each scheduler task reported by the connection into a
	 * SchedulerTO. A task map with an "error" entry adds an HTML paragraph to errorBuilder and is
	 * skipped. The interval is looked up only when a group's title equals the task's feature name.
	 */
	@Override
	public Map<String, List<SchedulerTO>> getSchedulerTasks(List<ConfigurationGroupTO> groups, StringBuilder errorBuilder) throws AmbiguousConnectionException {

		HashMap<String, ConfigurationGroup> configurationGroups = new HashMap<String, ConfigurationGroup>();
		for (ConfigurationGroupTO configurationGroupTO : groups) {
			ConfigurationGroup configurationGroup = applicationModelService.getConfigurationGroup(configurationGroupTO.getName());
			loadProperties(configurationGroup.getProperties());
			configurationGroups.put(configurationGroup.getTitle(),configurationGroup);
		}
		
		Map<String, List<SchedulerTO>> schedulerTasks = new HashMap<String, List<SchedulerTO>>();
		HashMap<String, List<HashMap<String, Object>>> findSchedulerTasks = getConnection().findSchedulerTasks();
		for (String featureName: findSchedulerTasks.keySet()) {
			ArrayList<SchedulerTO> tasks = new ArrayList<SchedulerTO>();
			ConfigurationGroup configurationGroup = configurationGroups.get(featureName);
			
			for (HashMap<String, Object> valuesMap : findSchedulerTasks.get(featureName)) {
				String error = (String) valuesMap.get("error");
				if (error != null) {
					// Example: error "E1" with message "not found" appends "<p>E1 - not
					// found</p>".
					errorBuilder.append("<p>" + error + " - " +  valuesMap.get("message") + "</p>");
					continue;
				}
				SchedulerTO schedulerTO = new SchedulerTO();
				schedulerTO.setName(valuesMap.get("name").toString());
				
				if (configurationGroup != null) {
					schedulerTO.setInterval(findPropertyByXpath(configurationGroup.getProperties(),schedulerTO));
				}
				
				// The next fire time becomes the auto-completion period text and is highlighted
				// when it is overdue; see formatDate.
				String autoCompletePeriod = formatDate((Date) valuesMap.get("nextFireTime"));
				schedulerTO.setAutoCompletionPeriod(autoCompletePeriod);
				schedulerTO.setDescription(valuesMap.get("status").toString());
				// String concatenation turns a null node into the text "null".
				schedulerTO.setScope(valuesMap.get("node")+"");
				tasks.add(schedulerTO);
			}
			schedulerTasks.put(featureName,tasks);
		}
		return schedulerTasks;
	}
	
	/**
	 * Formats a date as yyyy/MM/dd HH:mm:ss and wraps it in red bold HTML when it lies more than
	 * 60 seconds in the past. Example: a date of 10:00:00 checked at 10:01:30 is 90 seconds old
	 * and is highlighted. A null date gives "null". A new SimpleDateFormat is made per call
	 * because that class is not thread-safe.
	 */
	private String formatDate(Date date){
		if (date == null)
			return "null";
		SimpleDateFormat  fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String ret = fmt.format(date);
		if (date.getTime() + 60000 < new Date().getTime())
			return ("<b style='color:red'>" + ret + "</b>");
		return ret;
	}
	/**
	 * Delegates to the connection and returns its result text unchanged.
	 */
	@Override
	public String cancelAllTasks() throws AmbiguousConnectionException{
		return getConnection().cancelAllTasks();
	}
	
	
	/**
	 * Returns the value of the first property whose XPath expression contains the scheduler's name
	 * and whose value selector equals "interval" ignoring case. A missing value or no match gives
	 * "". Every entry of the list is cast to XPathConfigurationProperty.
	 */
	public String findPropertyByXpath(List<ConfigurationProperty> list, SchedulerTO schedulerTO){
		
		for (ConfigurationProperty configurationProperty : list) {
			XPathConfigurationProperty xPathConfigurationProperty = (XPathConfigurationProperty) configurationProperty;
			if(xPathConfigurationProperty.getXPathExpression().contains(schedulerTO.getName()) && xPathConfigurationProperty.getXPathValue().equalsIgnoreCase("interval"))
			return xPathConfigurationProperty.getValue() == null ? "" : xPathConfigurationProperty.getValue();
		}
		return "";
	}
	
	/**
	 * Converts each transfer object with a non-empty value into a typed MBean attribute by its
	 * type string: string, integer, double or boolean, compared ignoring case; other types are
	 * skipped. After the update, each name/value pair returned by the connection is appended to
	 * the caller's list as a new transfer object, so the list must be modifiable. The method
	 * always returns true.
	 */
	@Override
	public boolean updateBlogsConfigurationProperties(
			List<ConfigurationPropertyTO> properties)
			throws AmbiguousConnectionException {
		
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		for (ConfigurationPropertyTO configurationPropertyTO : properties) {
			// Empty values are skipped, so an empty field never overwrites an attribute.
			if(!configurationPropertyTO.getValue().equals("")){
				// Integer and Double parsing throws NumberFormatException on text that is not
				// numeric. new Boolean(s) is true only for "true" in any letter case.
				if(configurationPropertyTO.getType().equalsIgnoreCase("string"))
					attributes.put(configurationPropertyTO.getName(), configurationPropertyTO.getValue());					
				else if (configurationPropertyTO.getType().equalsIgnoreCase("integer"))
				attributes.put(configurationPropertyTO.getName(), new Integer(configurationPropertyTO.getValue()));
				else if (configurationPropertyTO.getType().equalsIgnoreCase("double"))
					attributes.put(configurationPropertyTO.getName(), new Double(configurationPropertyTO.getValue()));
				else if (configurationPropertyTO.getType().equalsIgnoreCase("boolean"))
					attributes.put(configurationPropertyTO.getName(), new Boolean(configurationPropertyTO.getValue()));
				}
		}
		
		HashMap<String, String> updateMBeanAttributes = getConnection().updateMBeanAttributes(attributes);
		
		for (String name : updateMBeanAttributes.keySet()) {
			ConfigurationPropertyTO configurationPropertyTO = new ConfigurationPropertyTO();
			configurationPropertyTO.setName(name);
			configurationPropertyTO.setValue(updateMBeanAttributes.get(name));
			properties.add(configurationPropertyTO);
		}
		
		return true;

}
	/**
	 * Writes all given advanced profile properties into the file of the first one; the list must
	 * not be empty, since get(0) is read first. The method returns checkIn's message and remaps
	 * the two document exceptions to CATCONF003 and CATCONF001.
	 */
	@Override
	public String updateOrCreateAdvancedProfileProperties(
			List<XPathConfigurationProperty> advancedProperties) throws Exception {
		if (log.isDebugEnabled())
			log.debug("findProperties");
		
		LockInformation lockInformation = new LockInformation();
		
		ConfigurationFile file = advancedProperties.get(0).getConfigFile();
		LCProfilesConfigFileReader xmlHandler = checkOutProfilesReader(file, lockInformation, file.isNameSpaceAware());
		xmlHandler.updateOrCreateAdvancedProfileProperties(advancedProperties);
	
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;

		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
		
	}

	/**
	 * Reports whether getConnection() returns a connection. Any exception while obtaining it
	 * becomes a ConfigRepositoryAccessException, and the result is false only when the connection
	 * is null.
	 */
	@Override
	public boolean checkSOAPPorts() throws ConfigRepositoryAccessException {

		boolean connected = false;
		
		try {
			connected = getConnection()!=null;	
			return connected;
		} catch(Exception e) {
			throw new ConfigRepositoryAccessException("", "Connection to the adminClient could not be establisched.");			
		}
	}

	/**
	 * Delegates the bootstrap port check to the activities model service.
	 */
	@Override
	public boolean checkBootstrapPorts() throws NamingException, SQLException, MalformedObjectNameException, ConnectorException {
		return activitiesModelService.checkBootstrapPorts();
	}

	/**
	 * Reads the content flagging reviewers for one feature from contentreview-config.xml.
	 */
	@Override
	public List<ConfigurationGroupTO> loadContentFlaggingReviewers(String feature) throws TransformerException {
		ConfigurationFile file = applicationModelService.getFileByName("contentreview-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<ConfigurationGroupTO> result = xmlHandler.getContentFlaggingReviewers(feature);
		xmlHandler.close();
		return result;
	}
	
	/**
	 * For each flag group, collects the values of its properties named "email" and replaces that
	 * flag's reviewers for the feature, using the lower-cased feature name. Example: feature
	 * "Blogs" is written as "blogs". All groups are applied to one checkout before a single save
	 * and check-in.
	 */
	@Override
	public String manageReviewers(ArrayList<ConfigurationGroupTO> reviewers, String feature) throws TransformerException, IOException, SAXException, ConfigurationDocumentException, ConfigurationInvalidException {
		
		ConfigurationFile file = applicationModelService.getFileByName("contentreview-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		
			for (ConfigurationGroupTO flag : reviewers) {
				ArrayList<String> emails = new ArrayList<String>();
				for (ConfigurationPropertyTO review : flag.getProperties()){
					if(review.getName().equals("email")){
					emails.add(review.getValue());
					}
				}
				xmlHandler.manageReviewers(emails, flag.getName(), feature.toLowerCase());
			}
			
			try {
				xmlHandler.saveDoc();
				xmlHandler.validate();
				String error = "";
				error = checkIn(xmlHandler, file.getName(), lockInformation);
				xmlHandler.close();
				return error;

			} catch (ConfigurationDocumentException e) {
				throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
			} catch (ConfigurationInvalidException e) {
				throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
			}
	}
	
	/**
	 * Reads the content moderation flag categories from contentreview-config.xml.
	 */
	@Override
	public List<FlagCategoryTO> getContentModerationFlagCategories() {
		ConfigurationFile file = applicationModelService.getFileByName("contentreview-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		if(xmlHandler == null){
			log.error("Contentreview-config.xml couldn't be checked out.");
			return null;
		}
		List<FlagCategoryTO> result = xmlHandler.getContentModerationFlagCategories();
		xmlHandler.close();
		
		return result;
		
	}
	
	/**
	 * The message returned by the update call is replaced by checkIn's result, so only the
	 * check-in outcome is returned.
	 */
	@Override
	public String updateContentModerationFlagCategories(List<FlagCategoryTO> flagCategories)
			throws Exception {
		
		LockInformation lockInformation = new LockInformation();
		ConfigurationFile file = applicationModelService.getFileByName("contentreview-config.xml");
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		String debug = xmlHandler.updateContentModerationFlagCategories(flagCategories);
				
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			debug = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return debug;
		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Reads the moderation groups of one feature; a null result is logged and still returned to
	 * the caller.
	 */
	@Override
	public List<ConfigurationGroupTO> loadFeatureModerationGroups(String feature){
		
		ConfigurationFile file = applicationModelService.getFileByName("contentreview-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<ConfigurationGroupTO> result = xmlHandler.getFeatureModerationGroups(feature);
		xmlHandler.close();
		
		if(result == null) {
			log.error("Could not load the moderation for feature " + feature + ".");
		}
		
		return result;
	}
	
	/**
	 * Writes the changed moderation properties to contentreview-config.xml and returns checkIn's
	 * message.
	 */
	@Override
	public String saveFeatureModerationGroups(List<ConfigurationPropertyTO> changedProps, String feature) throws Exception {
		
		LockInformation lockInformation = new LockInformation();
		ConfigurationFile file = applicationModelService.getFileByName("contentreview-config.xml");
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		xmlHandler.updateFeatureModerationGroup(changedProps);
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String error = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			return error;
		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	
	/**
	 * Same two-phase save as saveProperties, but each file is written through
	 * helpSaveAdvancedProperties.
	 */
	@Override
	public String saveAdvancedProperties(List<ConfigurationProperty> list, LockInformation lockInformation) 
	throws Exception
	{
		return saveProperties(list, lockInformation, true);
	}

	/**
	 * Writes each advanced property with saveAdvancedPropertyNode, choosing the extra arguments by
	 * property name or file. Branches are tested in order and the first match wins. Named
	 * properties pass a namespace prefix, a path inside the file and true, while the generic
	 * branch passes an empty path and false. A false result from the handler stops the save with a
	 * ConfigurationInvalidException that names the property.
	 */
	private void helpSaveAdvancedProperties(LCConfigFileReaderUpdater xmlHandler, ConfigurationFile file,
			Map<ConfigurationFile, List<XPathConfigurationProperty>> files) throws ConfigurationInvalidException{

		
		for(XPathConfigurationProperty prop: files.get(file)){
		
			// Uses "/config/verboseLogging" as the path argument and 0 as the last argument.
			if(prop.getName().equalsIgnoreCase("main.admin.search.configure.other.includeInactiveProfs")) {				
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/verboseLogging", 0)){
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property \'" + "includeInactiveProfiles\'" );					
				}
			}
			
			else if(prop.getName().equalsIgnoreCase("news.mailin.addressAffixType") || prop.getName().equals("news.mailin.addressAffix")) {
				// Check LengtH of Address Affix if the user modified it!
				if(prop.getName().equals("news.mailin.addressAffix") &&
						prop.getValue().length() > 28) {
					// The affix is checked before anything is written. Example: a 29-character
					// value is rejected, and 28 characters are accepted.
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "The address affix is too long. It may have 28 characters at the most.");
				}
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/mailin/replyto/replytoAddressFormat/domain", 1)){
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());					
				}
			}
			
			else if( prop.getName().equalsIgnoreCase("main.admin.communities.configure.enablePublicCommunities")) {
					// This property is written with the "comm" prefix and "/config/tagCloud" as
					// the path.
					if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "comm", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/tagCloud", 1)){						
						throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());						
					}
			}
			else if (prop.getName().equalsIgnoreCase("main.admin.communities.configure.maxComPersonalizedUserViews")) {
							
					// If the write with "/config/orgScopeSettings" fails, a second attempt uses
					// "/config/versionStamp". The exception is thrown only when both attempts
					// fail.
					if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/orgScopeSettings", 1)){						
						if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/versionStamp", 1)){						
							throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());
						}						
					}
			}
			else if (prop.getConfigFile().getName().contains("profiles-config.xml") && prop.getName().contains("advanced.")){
				
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "tns", prop.getXPathValue(), prop.getXPathExpression().replace("/config/", "/*/"), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), false, "", 1)){
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());
				}

				
			} else if(prop.getName().contains("configure.postfiltering")){				
				// Post-filtering entries pass the XPath expression as the label and an empty
				// default value.
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getXPathExpression(), prop.getDescription(), "", prop.getValue(), true, "/config/verboseLogging", 1)){
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());
				}
			} else if (prop.getName().equalsIgnoreCase("globalSettings.general.enableBadging")){				
				// Badging uses "/config/versionStamp" as the path argument and passes the XPath
				// expression as the label.
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getXPathExpression(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/versionStamp", 1)){
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());
				}
			} else if(prop.getName().equalsIgnoreCase("communties.configure.general.communityFolder")){
				// The community folder setting uses "/config/file" as the path argument.
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getXPathExpression(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), true, "/config/file", 1)){
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());
				}
			} else {
				// TODO Standard / Generic else block
				if(!xmlHandler.saveAdvancedPropertyNode(prop.getXPathExpression(), "", prop.getXPathValue(), prop.getLabel(), prop.getDescription(), prop.getDefaultValue(), prop.getValue(), false, "", 0)){
					// Reached only by the generic branch, which passes the label, false, an empty
					// path and 0.
					throw new ConfigurationInvalidException("Failure in saving advanced configuration properties", "Could not save the property " + prop.getName());
				}
			}
			
		}
	}

	/**
	 * "activities" reads oa-config.xml, and any other feature value reads forum-config.xml.
	 */
	@Override
	public RestrictedFileTypesTO getActivitiesRestrictedFileTypes(
			String feature) {
		String filename = feature.equals("activities") ? "oa-config.xml"
				: "forum-config.xml";
		ConfigurationFile file = applicationModelService
				.getFileByName(filename);
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation,
				file.isNameSpaceAware());
		RestrictedFileTypesTO restrictedFileTypesTOs = xmlHandler
				.getActivitiesRestrictedFileTypes();
		xmlHandler.close();
		return restrictedFileTypesTOs;
	}

	/**
	 * Replaces the logger used by this instance from then on.
	 */
	public void setLog(Log testLogger) {
		log = testLogger;
		
	}

    /**
     * Lists the widgets for one resource type from widgets-config.xml. Connection ambiguity
     * reaches the caller.
     */
    @Override
    public List<WidgetTO> getWidgets(String resourceType) throws AmbiguousConnectionException {
        String filename = "widgets-config.xml";
        ConfigurationFile file = applicationModelService
                .getFileByName(filename);
        LockInformation lockInformation = new LockInformation();
        LCWidgetsConfigFileReaderUpdater xmlHandler = checkOutWidgetsConfig(file, lockInformation,
                file.isNameSpaceAware());
        List<WidgetTO> ret = xmlHandler.getWidgets(resourceType);
        xmlHandler.close();
        return ret;
    }

    /**
     * Changes widgets-config.xml according to mode. Mode 0 adds the first widget. Mode 1 deletes
     * every widget after the first and then adds the first. Mode 2 deletes all listed widgets. Any
     * other mode throws before anything is saved. A non-empty check-in message is thrown as a
     * plain Exception.
     */
    @Override
    public void updateWidgets(byte mode, List<WidgetTO> widgetsToUpdate)
            throws Exception {
        String filename = "widgets-config.xml";
        ConfigurationFile file = applicationModelService
                .getFileByName(filename);
        
        LockInformation lockInformation = new LockInformation();
        LCWidgetsConfigFileReaderUpdater xmlHandler = checkOutWidgetsConfig(file, lockInformation,
                file.isNameSpaceAware());
        
        switch (mode) {
        case 0: 
            xmlHandler.addWidget(widgetsToUpdate.get(0));
            break;
            
        case 1:
            // Example: with a list of three, the entries at indexes 1 and 2 are deleted and the
            // entry at index 0 is added afterwards.
            xmlHandler.deleteWidgets(widgetsToUpdate.subList(1, widgetsToUpdate.size()));
            xmlHandler.addWidget(widgetsToUpdate.get(0));
            break;
            
        case 2:
            xmlHandler.deleteWidgets(widgetsToUpdate);
            break;
        
        default:
            throw new Exception("Don't recognize mode " + mode + " when trying to update the widgets.");
        }
        
        try {
            xmlHandler.saveDoc();
            xmlHandler.validate();
            String error = checkIn(xmlHandler, file.getName(), lockInformation);
            xmlHandler.close();
            if(error!=null && !error.isEmpty()){
                throw new Exception(error);
            }
            return;

        } catch (ConfigurationDocumentException e) {
            throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
        } catch (ConfigurationInvalidException e) {
            throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
        }
    }

    /**
     * Builds one temporary property for the hrefPathPrefix of the given service in
     * LotusConnections-config.xml and fills it through loadProperties. The value may be null when
     * the node is absent. Any failure is logged and turned into "". Example: service "blogs" gives
     * the XPath
     * "descendant::*[attribute::serviceName='blogs']/child::sloc:href/child::sloc:hrefPathPrefix".
     */
    @Override
    public String loadContextRoot(String serviceName) {
		List<ConfigurationProperty> props = new ArrayList<ConfigurationProperty>();
		ConfigurationFile file = applicationModelService.getFileByName("LotusConnections-config.xml");

        XPathConfigurationProperty cr = createXPathPropStandard(true, serviceName, "href.prefix", "", file);
		cr.setXPathExpression(cr.getXPathExpression() + "/child::sloc:href/child::sloc:hrefPathPrefix");
		cr.setType("string");
		cr.setLabel("URL Prefix");
		props.add(cr);		

		try {
			loadProperties(props);
			return props.get(0).getValue();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "";
		}
    }

    /**
     * Builds six temporary properties per feature, all pointing at LotusConnections-config.xml,
     * and collects them in one list. A single loadProperties call then fills every value.
     * loadProperties writes into the same property objects that each feature holds, so the
     * features carry the values when they are converted to transfer objects. The service name is
     * the part of the featureID after its last dot.
     */
    @Override
    public List<FeatureTO> loadServices() {


		List<ConfigurationProperty> props = new ArrayList<ConfigurationProperty>();
		List<Feature> features = applicationModelService.getFeatures();
		ConfigurationFile file = applicationModelService.getFileByName("LotusConnections-config.xml");
		for (Feature feature : features) {
			// get the service Name from the featureID
			String serviceName = feature.getFeatureID().substring(feature.getFeatureID().lastIndexOf(".") + 1);
			// The feature's property list is replaced by a fresh one, which the six properties
			// below are added to.
			feature.setProperties(new ArrayList<ConfigurationProperty>());
			
			// Create each property for LC services
			
			//****************** ENABLED ******************
			XPathConfigurationProperty p = createXPathPropStandard(true, serviceName, "enabled", "enabled", file);
			p.setType("boolean");
			p.setLabel("Enabled");
			feature.getProperties().add(p);
			
			//****************** HREF ******************
			XPathConfigurationProperty href = createXPathPropStandard(true, serviceName, "href", "href", file);
			href.setXPathExpression(href.getXPathExpression() + "/child::sloc:href/child::sloc:static");
			href.setType("string");
			href.setLabel("URL");
			feature.getProperties().add(href);

			//****************** Prefix ******************
			XPathConfigurationProperty cr = createXPathPropStandard(true, serviceName, "href.prefix", "", file);
			cr.setXPathExpression(cr.getXPathExpression() + "/child::sloc:href/child::sloc:hrefPathPrefix");
			cr.setType("string");
			cr.setLabel("URL Prefix");
			feature.getProperties().add(cr);
			
			//****************** INTER SERVICE ******************
			XPathConfigurationProperty ir = createXPathPropStandard(true, serviceName, "interService.href", "href", file);
			ir.setXPathExpression(ir.getXPathExpression() + "/child::sloc:href/child::sloc:interService");
			ir.setType("string");
			ir.setLabel("InterService URL");
			feature.getProperties().add(ir);
			
			//****************** SSL Enabled ******************
			XPathConfigurationProperty ssl = createXPathPropStandard(true, serviceName, "ssl.enabled", "ssl_enabled", file);
			ssl.setType("boolean");
			ssl.setLabel("SSL Enabled");
			feature.getProperties().add(ssl);

			//****************** SSL URL ******************
			XPathConfigurationProperty sslUrl = createXPathPropStandard(true, serviceName, "ssl.href", "ssl_href", file);
			sslUrl.setXPathExpression(sslUrl.getXPathExpression() + "/child::sloc:href/child::sloc:static");
			sslUrl.setType("string");
			sslUrl.setLabel("SSL URL");
			feature.getProperties().add(sslUrl);
			
			// add this features properties to the global list
			props.addAll(feature.getProperties());
		}

		// request the data from the file
		loadProperties(new ArrayList<ConfigurationProperty>(props));

		// convert our model to the TO objects for the client
		return new ArrayList<FeatureTO>(Convertor.convertFeatures(features));
	}

	
	private XPathConfigurationProperty createXPathPropStandard(boolean services, String serviceName, String nameSuffix,
			String xpathValue, ConfigurationFile file) {

		XPathConfigurationProperty p = new XPathConfigurationProperty();
		p.setXPathExpression(services ? "descendant::*[attribute::serviceName='" + serviceName + "']" : "/config/templates/source[@name='" + serviceName + "']");
		p.setConfigFile(file);
		p.setName(serviceName + "." + nameSuffix);
		p.setXPathValue(xpathValue);
		p.setUid(0l); // The propety has been created Set to '0' to identify
						// the property later on
		return p;
	}

	/**
	 * Loads the notification follow settings per feature from notification-config.xml. For each
	 * feature, three temporary properties are created and filled by one loadProperties call. Each
	 * property is then routed back to its feature by the text before the first dot of its name.
	 * The result order follows HashMap iteration.
	 */
	@Override
	public List<NotificationFeatureTO> loadNotificationFollows() {

		log.trace("entering()");
		List<Feature> notificationFeatures = applicationModelService.getNotificationFeatures();
		
		// create the list of notificationFeatures and add all of them to the
		// map as well. the additional properties will be added to this later
		// on, when we read in the configuration
		List<ConfigurationProperty> props = new ArrayList<ConfigurationProperty>();
		HashMap<String, NotificationFeatureTO> notificationsMap = new HashMap<String, NotificationFeatureTO>();
		@SuppressWarnings("unused")
		Convertor convertor = new Convertor();
		ConfigurationFile file = applicationModelService.getFileByName("notification-config.xml");

		for (Feature feature : notificationFeatures) {
			
			log.trace("Loading " + feature.getFeatureID());
			
			// get the service Name from the featureID
			String featureName = feature.getFeatureID().substring(feature.getFeatureID().lastIndexOf(".") + 1);

			// convert the Feature to the feature to the Transfer Object for features
			NotificationFeatureTO not = Convertor.convertNotificationFeatures(feature);
			
			// add this object to the map
			notificationsMap.put(featureName, not);

			// based on this the specific properies of the feature, load the
			// according properties from the file
			XPathConfigurationProperty enabled = createXPathPropStandard(false, featureName, "enabled", "enabled", file);
			enabled.setType("boolean");
			props.add(enabled);

			XPathConfigurationProperty defaultFollowFrequency = createXPathPropStandard(false, featureName, "defaultFollowFrequency", "defaultFollowFrequency", file);
			defaultFollowFrequency.setType("list");
			// follow frequency
			defaultFollowFrequency.setDefaultValues("NONE;INDIVIDUAL;DAILY;WEEKLY");
			defaultFollowFrequency.setAddWhenNecessary(true);
			props.add(defaultFollowFrequency);

			XPathConfigurationProperty frequencyLocked = createXPathPropStandard(false, featureName, "frequencyLocked", "frequencyLocked", file);
			frequencyLocked.setType("boolean");
			frequencyLocked.setAddWhenNecessary(true);
			props.add(frequencyLocked);
		}

		// CALL Load Properties in order to retrieve the values for the
		// properties
		loadProperties(new ArrayList<ConfigurationProperty>(props));

		// now iterate over the loaded properties and add them to the according
		// feature
		for (ConfigurationProperty prop : props) {

			// separate the properties from the function
			String featureName = prop.getName().substring(0, prop.getName().indexOf('.'));

			// get the according feature from the map
			NotificationFeatureTO featureTO = notificationsMap.get(featureName);
			
			// now set the nect feature to the according part of the feature
			if (prop.getName().contains("enabled")) {
				featureTO.setEnabled(Convertor.convertConfigurationProperty(prop));
			} else if (prop.getName().contains("defaultFollowFrequency")) {
				featureTO.setDefaultFollowFrequency(Convertor.convertConfigurationProperty(prop));
			} else if (prop.getName().contains("frequencyLocked")) {
				featureTO.setFrequencyLocked(Convertor.convertConfigurationProperty(prop));
			}
		}

		// finally return the feature to the client side
		return new ArrayList<NotificationFeatureTO>(notificationsMap.values());
	}

	/**
	 * Reads the mobile navigation groups from mobile-config.xml.
	 */
	@Override
	public List<MobileNavigationGroupTO> loadMobileNavigationGroups() throws Exception {
		
		ConfigurationFile file = applicationModelService.getFileByName("mobile-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<MobileNavigationGroupTO> result = xmlHandler.loadMobileNavigationGroups();
		xmlHandler.close();
		return result;
	}
	
	/**
	 * Writes the navigation groups and checks in. A non-empty check-in message is thrown inside
	 * the try, so it is caught just below and rethrown as CATCONF003, and the validation text
	 * reaches only the log.
	 */
	@Override
	public void saveMobileNavigationGroups(List<MobileNavigationGroupTO> groups) throws Exception {

		LockInformation lockInformation = new LockInformation();
		ConfigurationFile file = applicationModelService.getFileByName("mobile-config.xml");
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		xmlHandler.saveMobileNavigationGroups(groups);
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String debug = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			
			if(!debug.isEmpty()){
				log.error("Error saving configuration: " + debug);
				throw new ConfigurationDocumentException("", "Could not save configuration: " + debug);
			}
			
			return;
			
		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Reads the event handlers from events-config.xml.
	 */
	@Override
	public List<EventHandlerTO> loadEventHandlers() throws Exception {
		
		ConfigurationFile file = applicationModelService.getFileByName("events-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<EventHandlerTO> result = xmlHandler.loadEventHandlers();
		xmlHandler.close();
		return result;
	}
	
	/**
	 * The post flag is passed through to the handler together with the list; a non-empty check-in
	 * message ends up as CATCONF003, as in saveMobileNavigationGroups.
	 */
	@Override
	public void saveEventHandlers(boolean post, List<EventHandlerTO> handlers) throws Exception {

		LockInformation lockInformation = new LockInformation();
		ConfigurationFile file = applicationModelService.getFileByName("events-config.xml");
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		xmlHandler.saveEventHandlers(post, handlers);
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String debug = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			
			if(!debug.isEmpty()){
				log.error("Error saving configuration: " + debug);
				throw new ConfigurationDocumentException("", "Could not save configuration: " + debug);
			}
			
			return;
			
		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	/**
	 * Reads the preview file extension properties from file-preview-config.xml.
	 */
	@Override
	public List<ConfigurationPropertyTO> loadFilePreviewFileextensions() throws Exception {
		
		ConfigurationFile file = applicationModelService.getFileByName("file-preview-config.xml");
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		List<ConfigurationPropertyTO> result = xmlHandler.loadFilePreviewFileextensions();
		xmlHandler.close();
		return result;
	}
	
	/**
	 * A null transfer object is passed on as a null value for that media type.
	 */
	@Override
	public void saveFilePreviewFileextensions(ConfigurationPropertyTO photo, ConfigurationPropertyTO video) throws Exception {

		LockInformation lockInformation = new LockInformation();
		ConfigurationFile file = applicationModelService.getFileByName("file-preview-config.xml");
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		xmlHandler.saveFilePreviewFileextensions(photo == null ? null : photo.getValue(), video == null ? null : video.getValue());
		
		try {
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String debug = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			
			if(!debug.isEmpty()){
				log.error("Error saving configuration: " + debug);
				throw new ConfigurationDocumentException("", "Could not save configuration: " + debug);
			}
			
			return;
			
		} catch (ConfigurationDocumentException e) {
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
	}
	
	
	/**
	 * Returns the parsed DOM of a configuration file found by name and throws if no file has that
	 * name. The digest from this checkout is discarded, and the handler is closed before the
	 * document is returned.
	 */
	@Override
	public Document loadXmlConfigurationDocument(String fileName) throws Exception {
		
		ConfigurationFile file = applicationModelService.getFileByName(fileName);
		if(file == null){
			throw new Exception("Could not find configuration file " + fileName);
		}
		
		LockInformation lockInformation = new LockInformation();
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		Document doc = xmlHandler.doc;
		xmlHandler.close();
		return doc;
	}

	/**
	 * Replaces a configuration file with the given DOM. It checks out a fresh copy and puts the
	 * caller's document in place of the parsed one, then saves, validates and checks in against
	 * the digest of this checkout. A non-empty check-in message is rethrown as CATCONF003 by the
	 * catch below, after being logged.
	 */
	@Override
	public void saveXmlConfigurationDocument(String fileName, Document doc) throws Exception {
		log.trace("entering(" + fileName + ")");
		
		LockInformation lockInformation = new LockInformation();
		ConfigurationFile file = applicationModelService.getFileByName(fileName);
		if(file == null){
			throw new Exception("Could not find configuration file " + fileName);
		}
		LCConfigFileReaderUpdater xmlHandler = checkOut(file, lockInformation, file.isNameSpaceAware());
		
		try {
			// The caller's document must be assigned before saveDoc so that it, and not the
			// freshly checked-out content, is written to the local file.
			xmlHandler.doc = doc;
			
			xmlHandler.saveDoc();
			xmlHandler.validate();
			String debug = checkIn(xmlHandler, file.getName(), lockInformation);
			xmlHandler.close();
			
			if(!debug.isEmpty()){
				log.error("Error saving configuration: " + debug);
				throw new ConfigurationDocumentException("", "Could not save configuration: " + debug);
			}
			
		} catch (ConfigurationDocumentException e) {
			log.error(e.getMessage(), e);
			throw new ConfigurationDocumentException("CATCONF003", "checkin failed for " + file.getName());
		} catch (ConfigurationInvalidException e) {
			log.error(e.getMessage(), e);
			throw new ConfigurationInvalidException("CATCONF001", "parsing failed for " + file.getName());
		}
		
		log.trace("leaving");
	}

	
}
