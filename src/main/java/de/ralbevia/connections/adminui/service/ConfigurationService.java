/*
 * Declares reads and writes of the configuration documents behind the admin UI: properties,
 * schedulers, MIME and restricted file types, dictionaries, moderation settings, widgets,
 * navigation groups, event handlers and raw XML documents. Lock state travels between calls:
 * loadProperties returns a LockInformation that saveProperties and saveAdvancedProperties take
 * back, and checkOut hands out an LCConfigFileReaderUpdater that checkIn receives again. Many
 * update methods return a String and report problems through ConfigurationDocumentException and
 * ConfigurationInvalidException.
 */
package de.ralbevia.connections.adminui.service;

import com.ibm.websphere.management.exception.ConnectorException;

import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.exceptions.ConfigRepositoryAccessException;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationDocumentException;
import de.ralbevia.connections.adminui.service.exceptions.ConfigurationInvalidException;
import de.ralbevia.connections.adminui.service.impl.LCConfigFileReaderUpdater;
import de.ralbevia.connections.adminui.service.impl.LockInformation;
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
import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.naming.NamingException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Service Interface for the remote access to the WebSphere AdminConfig object
 *
 */
public interface ConfigurationService extends AbstractJMXService {

	/**
	 * The returned LockInformation is the value that saveProperties or saveAdvancedProperties
	 * expect, which ties the load and the save of one property set together.
	 */
	public LockInformation loadProperties(List<ConfigurationProperty> properties);

	public List<FeatureTO> loadServices();

	/**
	 * Counterpart of checkOut: takes the updater that checkOut returned, together with the target
	 * path and the same LockInformation.
	 */
	public String checkIn(LCConfigFileReaderUpdater s, String filePath,
			LockInformation lockInfo) throws ConfigurationDocumentException;

	/**
	 * Declares the generic Exception besides the specific ones, so a caller must catch Exception
	 * to handle every failure.
	 */
	public String saveProperties(List<ConfigurationProperty> properties,
			LockInformation lockInfo) throws ConfigurationDocumentException,
			ConfigurationInvalidException, AmbiguousConnectionException, Exception;

	public List<ConfigurationPropertyTO> getNotificationChannels(List<ConfigurationProperty> properties, String type);

	public List<StatisticsFileTO> getStatisticsFiles() throws IOException, AmbiguousConnectionException;

	public String updateStatisticsFile(List<StatisticsFileTO> commands, ConfigurationFile file) throws ConfigurationDocumentException, ConfigurationInvalidException, IOException, AmbiguousConnectionException;

	public List<SchedulerTO> getSchedulers();

	public HashMap<String, ConfigurationProperty> getDynamicMapping();

	public List<ConfigurationPropertyTO> loadLanguageSelectorProperties(
			List<ConfigurationProperty> properties);

	public String updateScheduler(SchedulerTO schedulerTO) throws ConfigurationDocumentException;

	public RestrictedFileTypesTO getRestrictedFileTypes();

	public String updateRestrictedFileTypes(String app, RestrictedFileTypesTO restrictedFileTypes, ConfigurationFile file) throws ConfigurationDocumentException, ConfigurationInvalidException;

	public List<MimeTypeTO> getMimeTypes(boolean includeActive);

	/**
	 * The change comes as three lists (added, edited and removed) rather than the full new set, so
	 * an edit is described as a difference from what getMimeTypes returns.
	 */
	public String updateMimeTypes(List<MimeTypeTO> added,
			List<MimeTypeTO> edited, List<MimeTypeTO> removed, ConfigurationFile file)
			throws ConfigurationDocumentException, ConfigurationInvalidException;

	public DictionaryTO getDictionary();

	/**
	 * The caller owns the StringBuilder, so the implementation can append messages that remain
	 * available after the call, next to the returned map of scheduler lists keyed by String.
	 */
	public Map<String, List<SchedulerTO>> getSchedulerTasks(List<ConfigurationGroupTO> schedulerGroupTO, StringBuilder log) throws AmbiguousConnectionException;

	public String updateDictionary(DictionaryTO dictionary) throws ConfigurationDocumentException, ConfigurationInvalidException;

	public String findReportStructureWidget(
			XPathConfigurationProperty property, boolean forceReload) throws ConfigurationDocumentException, ConfigurationInvalidException, IOException, SAXException, AmbiguousConnectionException;

	/**
	 * Returns nothing, so its results can reach the caller only through the passed
	 * ApplicationViewTO.
	 */
	public void getBlogsConfigurationProperties(ApplicationViewTO blogs) throws AmbiguousConnectionException;

	public boolean updateBlogsConfigurationProperties(List<ConfigurationPropertyTO> properties) throws AmbiguousConnectionException;

	public String updateOrCreateAdvancedProfileProperties(List<XPathConfigurationProperty> advancedProperties) throws Exception;

	public String setProfileTypeSettings(List<ConfigurationGroupTO> groups,
			ConfigurationFile configFile) throws Exception;

	public List<ConfigurationGroupTO> getProfileTypeSettings(List<ConfigurationGroup> groups, ConfigurationFile configFile, List<String> prefixes) throws Exception;

	public List<FlagCategoryTO> getContentModerationFlagCategories();

	public String updateContentModerationFlagCategories(List<FlagCategoryTO> categories) throws Exception;

	/**
	 * Both port checks answer with a boolean but fail through different exceptions: the SOAP check
	 * only through ConfigRepositoryAccessException, the bootstrap check through naming, SQL, JMX
	 * object-name and connector exceptions.
	 */
	public boolean checkSOAPPorts() throws ConfigRepositoryAccessException;

	public boolean checkBootstrapPorts() throws NamingException, SQLException, MalformedObjectNameException, ConnectorException;

	public RestrictedFileTypesTO getWikisRestrivtedFileTypes();

	public List<ConfigurationGroupTO> loadContentFlaggingReviewers(String prefix) throws TransformerException;

	public String manageReviewers(ArrayList<ConfigurationGroupTO> reviewerProperties, String prefix) throws TransformerException, IOException, SAXException, ConfigurationDocumentException, ConfigurationInvalidException;

	public List<ConfigurationGroupTO> loadFeatureModerationGroups(String prefix);

	public String saveFeatureModerationGroups(List<ConfigurationPropertyTO> moderationGroups, String prefix) throws Exception;

	public String cancelAllTasks() throws AmbiguousConnectionException;

	public String saveAdvancedProperties(List<ConfigurationProperty> properties, LockInformation lockInfo) throws ConfigurationDocumentException, ConfigurationInvalidException, Exception;

	public RestrictedFileTypesTO getActivitiesRestrictedFileTypes(String prefix);

	public List<WidgetTO> getWidgets(String className) throws Exception;

	public void updateWidgets(byte type, List<WidgetTO> widgets) throws Exception;

	public void saveLanguageSelector(List<ConfigurationPropertyTO> languageSelectorProperties) throws Exception;

	/**
	 * Declares no checked exception, unlike checkIn, which can fail with
	 * ConfigurationDocumentException.
	 */
	public LCConfigFileReaderUpdater checkOut(ConfigurationFile file, LockInformation lockInfo);

	public List<NotificationFeatureTO> loadNotificationFollows();

	public String loadContextRoot(String oid);

	public List<MobileNavigationGroupTO> loadMobileNavigationGroups() throws Exception;

	public void saveMobileNavigationGroups(List<MobileNavigationGroupTO> groups) throws Exception;

	public List<EventHandlerTO> loadEventHandlers() throws Exception;

	public void saveEventHandlers(boolean validate, List<EventHandlerTO> eventHandlers) throws Exception;

	public List<ConfigurationPropertyTO> loadFilePreviewFileextensions() throws Exception;

	/**
	 * Updates two properties in one call, one for file extensions and one for preview types, both
	 * of the ConfigurationPropertyTO type that loadFilePreviewFileextensions returns in a list.
	 */
	public void saveFilePreviewFileextensions(ConfigurationPropertyTO fileextensionsPropertyTOForUpdate,
			ConfigurationPropertyTO previewtypesPropertyTOForUpdate) throws Exception;

	/**
	 * Returns the whole XML document as a DOM tree for a cell path; saveXmlConfigurationDocument
	 * writes a DOM Document to a cell path, so a read-modify-write round trip uses the same path
	 * for both calls.
	 */
	public org.w3c.dom.Document loadXmlConfigurationDocument(String cellPath) throws Exception;

	public void saveXmlConfigurationDocument(String cellPath, org.w3c.dom.Document document) throws Exception;
}
