/*
 * Spring singleton service that starts the admin application and loads its configuration model
 * from the bundled initialdata.xml. initializeApplication drives startup in stages: datasource
 * check, table migration, a version check that leads to a first-time import or a drop-and-restart,
 * license and system-info setup, then navigation. It reports each outcome through the
 * InitAccessCommandReturnValue rather than by throwing. The import path parses the XML with one
 * shared DocumentBuilder, and importData runs the entity imports inside one programmatic
 * transaction in dependency order, because later sections look up earlier ones by name. System
 * information is either refreshed from the application server or reloaded from the database, and
 * is kept in static fields of SystemInfo, UrlGetter and CATLicenseKeyController.
 */
package de.ralbevia.connections.adminui.service.impl;

import com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandlerFactory;

import de.ralbevia.connections.adminui.CATAuthorityGranter;
import de.ralbevia.connections.adminui.CATLicenseKeyController;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.exceptions.ImportInitialDataXmlException;
import de.ralbevia.connections.adminui.openjpa.model.ApplicationView;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationFile;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.Feature;
import de.ralbevia.connections.adminui.openjpa.model.XPathCommentableConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.service.AdminService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.DataSourceAccessException;
import de.ralbevia.connections.adminui.service.JPAConnectionService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.WebsphereService;
import de.ralbevia.connections.adminui.service.exceptions.ConfigRepositoryAccessException;
import de.ralbevia.connections.adminui.service.exceptions.EncodePasswordException;
import de.ralbevia.connections.adminui.service.exceptions.WSMappingCATCallbackException;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommand;
import de.ralbevia.connections.adminui.shared.command.basics.InitAccessCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.SystemControlTO;
import de.ralbevia.connections.adminui.utils.impersonation.AbstractImpersonationHelper;
import de.ralbevia.connections.jmx.BreakPoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered as the singleton bean "adminService", so the instance fields below, including the
 * importStarted and reloadSystemInfo flags, are shared by every caller.
 */
@Service("adminService")
@Scope("singleton")
public class AdminServiceImpl implements AdminService
{
    /**
     * XML attribute names read from each property element in initialdata.xml; each is looked up on
     * the element's own attributes, and an absent attribute yields null, which mostly leaves the
     * matching entity field as it was.
     */
    private final static String XPATHCOMMENTABLECONFIGURATIONPROPERTY_XPATHCOMMENTEXPRESSION = "xpathCommentExpression";

    private final static String XPATHCONFIGURATIONPROPERTY_NAME = "name";

    private final static String XPATHCONFIGURATIONPROPERTY_TYPE = "type";

    private final static String XPATHCONFIGURATIONPROPERTY_DEFAULTVALUES = "defaultValue";

    private final static String XPATHCONFIGURATIONPROPERTY_SELECTEDVALUE = "selectedValue";

    private final static String XPATHCONFIGURATIONPROPERTY_CONFIGFILE = "configFile";

    private final static String XPATHCONFIGURATIONPROPERTY_XPATHVALUE = "xpathValue";

    private final static String XPATHCONFIGURATIONPROPERTY_XPATHEXPRESSION = "xpathExpression";

    private final static String XPATHCONFIGURATIONPROPERTY_LABEL = "label";

    private final static String XPATHCONFIGURATIONPROPERTY_CONNECTIONSVERSION = "connectionsVersion";

    private final static String XPATHCONFIGURATIONPROPERTY_ADD_NECESSARY = "addWhenNecessary";

    private final static String XPATHCONFIGURATIONPROPERTY_REMOVE_DEFAULT = "removeForDefaultValue";

    private final static String XPATHCONFIGURATIONPROPERTY_RELATIVE_NODE = "referenceNode";

    private final static String XPATHCONFIGURATIONPROPERTY_RELATION_TO_RELATIVE_NODE = "relationToReferenceNode";

    private final static String XPATHCONFIGURATIONPROPERTY_REMOVE_ENTIRENODE = "removeEntireNode";

    /**
     * Persistence context of unit "cat"; every import reads and writes entities through it, so
     * lookups by name can see entities persisted earlier in the same import.
     */
    @PersistenceContext(unitName = "cat")
    protected EntityManager em;

    /**
     * Drives the single programmatic transaction that wraps the whole import in importData.
     */
    @Autowired
    @Qualifier("txManager")
    private PlatformTransactionManager transactionManager;

    /**
     * Tables removed by dropTables, in this order; each name is upper-cased before it is passed to
     * appModelService.dropTable, for example "catuser" becomes "CATUSER".
     */
    List<String> CAT_DB_TABLES = Arrays.asList("appview",
        "appview_configprop",
        "BACKGROUND_DATA",
        "BACKGROUND_PROCESSES",
        "catloghistory",
        "catuser",
        "configgroup",
        "configgroup_configprop",
        "configprop",
        "configurationfile",
        "feature",
        "feature_configprop",
        "featureextinfo",
        "FILE_REPORT",
        "PLUGIN",
        "PLUGIN_VIEW",
        "sysControl",
        "systemControl",
        "xpathcommentableconfigprop",
        "xpathconfigurationproperty",
        "USERMANAGEMENTTIMESTAMP");

    /**
     * Set on the first importData call before any work is done, and the shown code never resets
     * it, so a later call on this singleton returns false without importing, whether or not the
     * first one succeeded.
     */
    private boolean importStarted = false;
    
    protected static Log log = LogFactory.getLog(AdminServiceImpl.class);

    // =========================================
    // dependency injection via Spring framework
    // =========================================
    @Autowired
    protected ApplicationModelService appModelService;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    @Autowired
    protected LdapService ldapService;

    @Autowired
    protected ProfilesModelService profilesModelService;

    @Autowired
    protected BackgroundProcessService backgroundProcessService;

    @Autowired
    private WebsphereService websphereService;

    @Autowired
    private JPAConnectionService jpaConnectionService;
    
    @Autowired
    private ConfigurationService configurationService;
    
    @Autowired
    private RestServiceFactory restServiceFactory;

    /**
     * Set after a first-time import so that the next loadSystemInfo refreshes from the server
     * instead of reading stored values; loadSystemInfo clears it again.
     */
    private boolean reloadSystemInfo;

    /**
     * Shared parser for initialdata.xml, built once in the static block with default factory
     * settings, so it is not namespace aware and getElementsByTagName matches plain tag names.
     */
    private static DocumentBuilder BUILDER;

    private static boolean cleanTemporaryFileDirectory = false;

    static
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            BUILDER = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            // If no parser can be built, class initialisation fails, so the bean cannot be created
            // at all instead of failing later at import time.
            throw new RuntimeException("cannot initialize document builder", e);
        }

    }

    /**
     * Imports a parsed initialdata.xml and returns true only when the import ran, committed and
     * passed testImport. Sections run in dependency order. Configuration files come first because
     * properties resolve their configFile by name. Plain and XPath properties come next because
     * groups, views and features resolve ConfigurationPropertyRef names. Groups precede views
     * because views resolve ConfigurationGroupRef names. Any failure other than
     * ImportInitialDataXmlException is logged and rethrown as one, and the finally block rolls
     * back whenever the transaction did not reach commit.
     */
    @Override
	public synchronized boolean importData(Document doc) throws ImportInitialDataXmlException
    {
        boolean importedSuccesfully=false;
        TransactionStatus transaction = null;
        try
        {
            log.trace("entering");
            if (!importStarted)
            {
                importStarted = true;
                // A null definition asks the transaction manager for its defaults; this same
                // status object is committed below or rolled back in finally.
                transaction = transactionManager.getTransaction(null);

                Element root = doc.getDocumentElement();
                importConfigFiles(root);
                importConfigurationProperties(root);
                importPathCommentableConfigurationProperties(root);
                importGroups(root);
                importApplicationViews(root);
                importFeatureViews(root);
                transactionManager.commit(transaction);
                // Runs after the commit and requires at least one ApplicationView; its plain
                // Exception reaches the generic catch and becomes an
                // ImportInitialDataXmlException.
                testImport();
                importedSuccesfully=true;
                log.trace("Successfully imported new initialdata.xml");
            }
            else
            {
                log.trace("Import has already started.");
            }
            return importedSuccesfully;
        }
        catch (ImportInitialDataXmlException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw new ImportInitialDataXmlException("", "Could not import initialdata : "+e.getMessage());
        }
        finally
        {
            // isCompleted is true after commit, so this rollback only happens when an exception
            // left the transaction open.
            if (transaction != null && !transaction.isCompleted())
            {
                transactionManager.rollback(transaction);
            }
        }

    }

    /**
     * Checks the committed import: it throws a plain Exception when the ApplicationView table
     * holds no rows, and otherwise only logs the count.
     */
    private void testImport() throws Exception
    {
        List<ApplicationView> views = (List<ApplicationView>) em.createQuery("SELECT v FROM ApplicationView v")
            .getResultList();
        if (views.size() == 0)
        {
            throw new Exception("There are no applicationviews in the database. Persistence was unsuccessful.");
        }
        log.trace("Found " + views.size() + " application views");
    }

    @Transactional(value="txManager", propagation=Propagation.REQUIRED)
    private void importConfigFiles(Element root)
    {
        log.trace("entering");
        // getSingleChild searches all descendants, so the first ConfigurationFiles element
        // anywhere under the root is used.
        Element confFiles = getSingleChild(root, "ConfigurationFiles");
        if (confFiles != null)
        {
            // Each ConfigurationFile element is persisted as a new entity without first looking up
            // an existing one by name, unlike the property, group, view and feature sections.
            NodeList list = confFiles.getElementsByTagName("ConfigurationFile");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node configFile = list.item(i);
                String name = getAttribute(configFile, "name");
                String validators = getAttribute(configFile, "validators");
                String namespaceAware = getAttribute(configFile, "namespaceAware");
                ConfigurationFile file = new ConfigurationFile();
                // validators and namespaceAware are optional; when absent the entity keeps its
                // constructor defaults. namespaceAware goes through Boolean.parseBoolean, so only
                // a case-insensitive "true" gives true.
                if (validators != null)
                {
                    file.setValidators(validators);
                }
                if (namespaceAware != null)
                {
                    file.setNameSpaceAware(Boolean.parseBoolean(namespaceAware));
                }
                file.setName(name);
                em.persist(file);

            }

            // Flushing writes the new files to the database before importConfigurationProperties
            // looks them up by name in setConfigFile.
            em.flush();
        }
        log.trace("leaving");

    }

    /**
     * Returns the first element with the given tag among all descendants of elem in document
     * order, not only among direct children, or null when there is none.
     */
    private Element getSingleChild(Element elem, String tag)
    {
        NodeList list = elem.getElementsByTagName(tag);
        if (list != null && list.getLength() > 0)
        {
            return (Element) list.item(0);
        }
        return null;
    }

    /**
     * Builds or updates an XPathConfigurationProperty from one XML element. If propList holds an
     * existing entity, the first one is reused, so attributes missing from the XML keep their
     * stored values; otherwise a new entity is filled. Each group of setters sits in its own try
     * block, so a failure is logged and only skips the rest of that block. The config file set at
     * the end is a new ConfigurationFile carrying only the name; importConfigurationProperties
     * replaces it with the persisted entity through setConfigFile.
     */
    public static XPathConfigurationProperty parseXPathConfigProperty(Node propNode, List<XPathConfigurationProperty> propList) {

        String name = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_NAME);
        String xpathexp = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_XPATHEXPRESSION);
        String xpathval = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_XPATHVALUE);
        String configFile = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_CONFIGFILE);
        String type = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_TYPE);
        String defaultValues = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_DEFAULTVALUES);
        String label = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_LABEL);
        String connectionsVersion = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_CONNECTIONSVERSION);
        String defaultValue = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_SELECTEDVALUE);
        String addNecessary = getAttribute(propNode,XPATHCONFIGURATIONPROPERTY_ADD_NECESSARY);
        String removeDefault = getAttribute(propNode,XPATHCONFIGURATIONPROPERTY_REMOVE_DEFAULT);
        String relativeNode = getAttribute(propNode,XPATHCONFIGURATIONPROPERTY_RELATIVE_NODE);
        String relationToRelativeNode = getAttribute(propNode,XPATHCONFIGURATIONPROPERTY_RELATION_TO_RELATIVE_NODE);
        String deleteEntireNode = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_REMOVE_ENTIRENODE);

        // A missing xpathExpression or configFile is only logged; parsing continues and the
        // property is still returned.
        if (xpathexp == null || configFile == null)
        {
            log.trace("Could not find XPathExpression or ConfigFile for property " + name);
        }
        XPathConfigurationProperty prop = new XPathConfigurationProperty();
        if (propList == null)
        {
            log.trace("There is no configuration property with name " + name + " in the DB table.");
        }
        else if (propList.size() > 0)
        {
            prop = propList.get(0);
        }
        prop.setName(name);

        try {
            // Only description children whose language attribute is exactly "en" count. Newlines
            // and tabs are stripped and all English parts are concatenated, e.g. "Max size" and
            // "\n\t in MB" give "Max size in MB".
            NodeList descriptionList = ((Element) propNode).getElementsByTagName("description");
            StringBuffer descriptionBuffer = new StringBuffer();
            if (descriptionList != null)
            {
                for (int j = 0; j < descriptionList.getLength(); j++)
                {
                    Node descNode = descriptionList.item(j);
                    String langCode = getAttribute(descNode, "language");
                    String textContent = descriptionList.item(j).getTextContent();
                    textContent = textContent.replace("\n","");
                    textContent = textContent.replace("\t","");
                    if (!textContent.equals("") && "en".equals(langCode))
                    {
                        descriptionBuffer.append(textContent);
                    }
                }
                String description = descriptionBuffer.toString();
                // A concatenated description over 250 characters throws here and is caught below,
                // so this property's description is left unchanged rather than truncated.
                if (description != null && description.length() > 250)
                {
                    throw new RuntimeException("The description length of property '"+name+"' is longer than 250. Description: " + description);
                }
                // getElementsByTagName never returns null, so whenever the length check passes a
                // stored description is overwritten, with an empty string if the XML has no
                // English description.
                prop.setDescription(description);
            }

            if (deleteEntireNode != null)
            {
                prop.setDescription(deleteEntireNode);
            }
        } catch (Exception e) {
            log.error(name+" - Set descriptions: " + e.getMessage(), e);
        }

        try {
            if (xpathexp != null)
            {
                prop.setXPathExpression(xpathexp);
            }

            // Without a label attribute, the text of nested label elements is used; the loop
            // overwrites on each match, so the last label element wins.
            if (label == null)
            {
                NodeList labelList = ((Element) propNode).getElementsByTagName("label");
                if (labelList != null)
                {
                    for (int j = 0; j < labelList.getLength(); j++)
                    {

                        label = labelList.item(j).getTextContent();
                    }
                }
            }

            if (label != null)
            {
                // A label over 250 characters throws inside this try block, so the XPath value,
                // type, default values, connectionsVersion, both flags and the reference-node
                // settings below are not applied to this property; the error is only logged.
                if (label.length() > 250) {
                    throw new RuntimeException("Label of Property "+name+" is longer than 250 chars.");
                }
                prop.setLabel(label);
            }
            if (xpathval != null)
            {
                prop.setXPathValue(xpathval);
            }
            if (type != null)
            {
                prop.setType(type);
            }

            if (defaultValues != null)
            {
                prop.setDefaultValues(defaultValues);
            }

            if(defaultValue != null)
            {
                prop.setDefaultValue(defaultValue);
            }

            // Set unconditionally, so a missing connectionsVersion attribute clears a stored value
            // to null.
            prop.setConnectionsVersion(connectionsVersion);

            // Both flags default to false when the attribute is missing. They use
            // Boolean.parseBoolean, so any text other than a case-insensitive "true" also gives
            // false.
            boolean addWhenNecessary = false;
            if (addNecessary != null)
            {
                addWhenNecessary = Boolean.parseBoolean(addNecessary);
            }
            prop.setAddWhenNecessary(addWhenNecessary);


            boolean removeForDefault = false;
            if (removeDefault != null)
            {
                removeForDefault = Boolean.parseBoolean(removeDefault);
            }
            prop.setRemoveWhenDefault(removeForDefault);

            if (relativeNode != null)
            {
                prop.setRelativeNodeXPath(relativeNode);
            }


            // Only the exact text "BEFORE" in relationToReferenceNode makes this true; "before",
            // any other value or a missing attribute gives false.
            prop.setBeforeRelativeNode("BEFORE".equals(relationToRelativeNode));
        } catch (Exception e) {
            log.error(name+" - Set the XPathProperty props: " + e.getMessage(), e);
        }


        try {
            ConfigurationFile f = new ConfigurationFile();
            f.setName(configFile);
            prop.setConfigFile(f);
        } catch (Exception e) {
            log.error("Could not set temporary config-file " + configFile);
        }
        return prop;
    }


    /**
     * Upserts properties by name in two passes: XPathConfigurationProperty elements go through
     * parseXPathConfigProperty, then ConfigProp elements become plain ConfigurationProperty
     * entities. Failures while setting the config file, merging, or in any ConfigProp step are
     * rethrown as ImportInitialDataXmlException, which aborts importData and leads to its
     * rollback. A failed lookup query in the first pass is only logged and yields a new entity.
     */
    @Transactional(value="txManager", propagation=Propagation.REQUIRED)
    private void importConfigurationProperties(Element root) throws ImportInitialDataXmlException
    {
        log.trace("entering");
        Element props = getSingleChild(root, "ConfigurationProperties");
        if (props != null)
        {
            NodeList list = props.getElementsByTagName("XPathConfigurationProperty");
            if (list == null) log.trace("NodeList 'XPathConfigurationProperty' doesn't exist.");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node propNode = list.item(i);

                String name = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_NAME);
                String configFile = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_CONFIGFILE);
                List<XPathConfigurationProperty> propList = null;
                try
                {
                    // The lookup by name decides between update and insert: a match is updated in
                    // place by parseXPathConfigProperty, and an empty result makes it build a new
                    // entity.
                    propList = em.createQuery("select p from XPathConfigurationProperty p where p.name = :name")
                        .setParameter("name", name).getResultList();
                } catch (Exception e) {
                    log.error("Select XPathConfigurationProperty by name "+name+"\n" + e.getMessage(), e);
                }
                XPathConfigurationProperty prop = parseXPathConfigProperty(propNode, propList);
                try {
                    // Replaces the name-only ConfigurationFile from parseXPathConfigProperty with
                    // the persisted file of that name; a name with no stored file is only logged
                    // by setConfigFile.
                    setConfigFile(configFile, prop);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new ImportInitialDataXmlException("", "Could not set configfile '"+configFile+"' for property '"+name+"': "+e.getMessage());
                }
                try {
                    // merge returns a managed copy that is not kept here; for an existing entity
                    // it writes the changes, for a new one it inserts a row.
                    em.merge(prop);
                    log.trace("Save " + name);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new ImportInitialDataXmlException("", "Could not persist property '"+name+"': "+e.getMessage());
                }
            }

            // Second pass over plain ConfigProp elements, which carry only name, type, label, the
            // two flags and descriptions, with no XPath or config-file attributes.
            list = props.getElementsByTagName("ConfigProp");
            if (list == null) log.trace("NodeList 'ConfigurationProperty' doesn't exist.");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node propNode = list.item(i);
                String name = getAttribute(propNode, "name");
                String type = getAttribute(propNode, "type");
                String label = getAttribute(propNode, "label");
                String addNecessary = getAttribute(propNode,"addWhenNecessary");
                String removeDefault = getAttribute(propNode,"removeForDefaultValue");
                List<ConfigurationProperty> propList = null;
                try
                {
                    propList = em.createQuery("select p from ConfigurationProperty p where p.name = :name")
                        .setParameter("name", name).getResultList();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new ImportInitialDataXmlException("", "Select ConfigurationProperty by name "+name+": "+e.getMessage());
                }
                ConfigurationProperty prop = new ConfigurationProperty();
                if (propList == null)
                    log.trace("There is no configuration property with name " + name + " in the DB table.");
                if (propList.size() > 0)
                {
                    prop = propList.get(0);
                }

                prop.setName(name);

                try {
                    // Same English-only description rule as parseXPathConfigProperty, but here an
                    // over-long description aborts the whole import instead of only being logged.
                    NodeList descriptionList = ((Element) propNode).getElementsByTagName("description");
                    StringBuffer descriptionBuffer = new StringBuffer();
                    if (descriptionList != null)
                    {
                        for (int j = 0; j < descriptionList.getLength(); j++)
                        {
                            Node descNode = descriptionList.item(j);
                            String langCode = getAttribute(descNode, "language");
                            String textContent = descriptionList.item(j).getTextContent();
                            textContent = textContent.replace("\n","");
                            textContent = textContent.replace("\t","");
                            if (!textContent.equals("") && "en".equals(langCode))
                            {
                                descriptionBuffer.append(textContent);
                            }
                        }
                        String description = descriptionBuffer.toString();
                        if (description != null && description.length() > 250)
                        {
                            throw new RuntimeException("The description length of property '"+name+"' is longer than 250. Description: " + description);
                        }
                        prop.setDescription(description);
                    }
                } catch (Exception e) {
                    log.error(name+" - Set descriptions: " + e.getMessage(), e);
                    throw new ImportInitialDataXmlException("", "Property "+name+": could not set description - "+e.getMessage());
                }

                try {
                    // Same label rule as parseXPathConfigProperty: the attribute first, otherwise
                    // the last nested label element. A label over 250 characters aborts the
                    // import.
                    if (label == null)
                    {
                        NodeList labelList = ((Element) propNode).getElementsByTagName("label");
                        if (labelList != null)
                        {
                            for (int j = 0; j < labelList.getLength(); j++)
                            {

                                label = labelList.item(j).getTextContent();
                            }
                        }
                    }

                    if (label != null)
                    {
                        if (label.length() > 250) {
                            throw new RuntimeException("Label of Property "+name+" is longer than 250 chars.");
                        }
                        prop.setLabel(label);
                    }
                    if (type != null)
                    {
                        prop.setType(type);
                    }

                    boolean addWhenNecessary = false;
                    if (addNecessary != null)
                    {
                        addWhenNecessary = Boolean.parseBoolean(addNecessary);
                    }
                    prop.setAddWhenNecessary(addWhenNecessary);


                    boolean removeForDefault = false;
                    if (removeDefault != null)
                    {
                        removeForDefault = Boolean.parseBoolean(removeDefault);
                    }
                    prop.setRemoveWhenDefault(removeForDefault);
                } catch (Exception e) {
                    log.error(name+" - Set the XPathProperty props: " + e.getMessage(), e);
                    throw new ImportInitialDataXmlException("", "Could not set config of property "+name+": "+e.getMessage());
                }

                try {
                    em.merge(prop);
                    log.trace("Save " + name);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new ImportInitialDataXmlException("", "Could not merge property '"+name+"': "+e.getMessage());
                }
            }
        }
        else
        {
            log.trace("Child 'Configuration Properties' nicht gefunden");
        }
        log.trace("leaving");
    }

    /**
     * Upserts ConfigurationGroup entities by name. Each group's property list is rebuilt from its
     * ConfigurationPropertyRef children, so refs removed from the XML drop out of the group. A ref
     * whose property is not in the database is logged and skipped. It runs after both property
     * imports so those lookups can succeed.
     */
    @Transactional(value="txManager", propagation=Propagation.REQUIRED)
    private void importGroups(Element root)
    {
        log.trace("entering");
        Element groups = getSingleChild(root, "ConfigurationGroups");
        if (groups != null)
        {
            NodeList list = groups.getElementsByTagName("ConfigurationGroup");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node groupNode = list.item(i);
                String name = getAttribute(groupNode, "name");
                String title = getAttribute(groupNode, "title");
                List<ConfigurationGroup> groupList = em.createQuery("select g from ConfigurationGroup g where g.name = :name")
                    .setParameter("name", name).getResultList();
                ConfigurationGroup group = new ConfigurationGroup();
                if (groupList.size() > 0)
                {
                    group = groupList.get(0);
                }
                group.setTitle(title);
                group.setName(name);
                // Replacing the list rather than appending keeps a re-import from doubling the
                // group's properties.
                group.setProperties(new ArrayList<ConfigurationProperty>());
                // getElementsByTagName searches all descendants of the group element, so refs
                // nested deeper inside it are included too.
                NodeList propList = ((Element) groupNode).getElementsByTagName("ConfigurationPropertyRef");
                for (int j = 0; j < propList.getLength(); j++)
                {
                    Node prop = propList.item(j);
                    String propName = getAttribute(prop, "name");
                    if (propName != null)
                    {
                        List<ConfigurationProperty> searchPropList = em.createQuery("select p from ConfigurationProperty p where p.name = :name")
                            .setParameter("name", propName).getResultList();
                        if (searchPropList.size() > 0)
                        {
                            group.getProperties().add(searchPropList.get(0));
                        }
                        else
                        {
                            log.error("Could not find property " + propName);
                        }
                    }
                }
                // A new group is inserted here; a group loaded by the query is already managed, so
                // its changes are written when the transaction flushes or commits.
                em.persist(group);
            }

        }
        log.trace("leaving");
    }

    /**
     * Upserts XPathCommentableConfigurationProperty entities by name from the same
     * ConfigurationProperties section. Unlike parseXPathConfigProperty, it has no description
     * handling, no length checks and no try blocks, so any exception reaches importData and aborts
     * the import. Attributes that are absent leave an existing entity's values unchanged.
     */
    @Transactional(value="txManager", propagation=Propagation.REQUIRED)
    private void importPathCommentableConfigurationProperties(Element root)
    {
        log.trace("entergin");
        Element props = getSingleChild(root, "ConfigurationProperties");
        if (props != null)
        {
            NodeList list = props.getElementsByTagName("XPathCommentableConfigurationProperty");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node propNode = list.item(i);
                String name = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_NAME);
                String xpathcommentexp = getAttribute(propNode, XPATHCOMMENTABLECONFIGURATIONPROPERTY_XPATHCOMMENTEXPRESSION);
                String xpathexp = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_XPATHEXPRESSION);
                String xpathval = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_XPATHVALUE);
                String configFile = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_CONFIGFILE);
                String type = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_TYPE);
                String defaultValues = getAttribute(propNode, XPATHCONFIGURATIONPROPERTY_DEFAULTVALUES);

                List<XPathCommentableConfigurationProperty> propList = em
                    .createQuery("select p from XPathCommentableConfigurationProperty p where p.name = :name")
                    .setParameter("name", name).getResultList();
                XPathCommentableConfigurationProperty prop = new XPathCommentableConfigurationProperty();
                if (propList.size() > 0)
                {
                    prop = propList.get(0);
                }

                prop.setName(name);

                // check all labels and set the intl value if present
                NodeList labelList = ((Element) propNode).getElementsByTagName("label");
                if (labelList != null)
                {
                    for (int j = 0; j < labelList.getLength(); j++)
                    {
                        // Every label element sets the label, so the text of the last one is kept,
                        // whatever its language.
                        prop.setLabel(labelList.item(j).getTextContent());
                    }
                }

                if (xpathcommentexp != null)
                {
                    prop.setXPathCommentExpression(xpathcommentexp);
                }
                if (xpathexp != null)
                {
                    prop.setXPathExpression(xpathexp);
                }
                if (xpathval != null)
                {
                    prop.setXPathValue(xpathval);
                }
                if (type != null)
                {
                    prop.setType(type);
                }

                if (defaultValues != null)
                {
                    prop.setDefaultValues(defaultValues);
                }

                // Resolves the config file by name against the files imported earlier; a null or
                // unknown name is only logged, and the property is persisted without a newly
                // linked file.
                setConfigFile(configFile, prop);

                em.persist(prop);

            }
        }

        log.trace("leaving");

    }

    /**
     * Links prop to the persisted ConfigurationFile whose name equals configFile, taking the first
     * match if several exist. A null name, or a name without a stored file, is logged as an error
     * and leaves prop's current config file untouched.
     */
    private void setConfigFile(String configFile, XPathConfigurationProperty prop)
    {
        log.trace("entering(" + configFile + "," + prop.getName() + ")");
        if (configFile != null)
        {
            List<ConfigurationFile> fileList = em.createQuery("select f from ConfigurationFile f where f.name = :name")
                .setParameter("name", configFile).getResultList();
            if (fileList.size() > 0)
            {
                prop.setConfigFile(fileList.get(0));
            }
            else
            {
                log.error(
                    "There is not ConfigFile object for '" + configFile + "'. Please check property '" + prop.getName()
                        + "' whether this is the correct config-file.");
            }

        }
        else
        {
            log.error("ConfigFile null is not allowed! Check property " + prop.getName());
        }
    }

    /**
     * Upserts ApplicationView entities keyed by their id attribute. Properties and groups are
     * rebuilt from the view's ref children, and each linked group also gets its back-reference set
     * to this view. The view is persisted first; its title, role string and style are then filled
     * in and merged, so those fields land in the same transaction.
     */
    @Transactional(value="txManager", propagation=Propagation.REQUIRED)
    private void importApplicationViews(Element root)
    {
        log.trace("entering");
        Element views = getSingleChild(root, "ApplicationViews");
        if (views != null)
        {
            NodeList list = views.getElementsByTagName("ApplicationView");
            for (int i = 0; i < list.getLength(); i++)
            {
                Node viewNode = list.item(i);
                String viewId = getAttribute(viewNode, "id");
                String sysVersion = getAttribute(viewNode, "sysVersion");
                String appVersion = getAttribute(viewNode, "appVersion");
                List<ApplicationView> viewList = em.createQuery("select v from ApplicationView v where v.viewId = :viewId")
                    .setParameter("viewId", viewId).getResultList();
                ApplicationView view = new ApplicationView();
                if (viewList.size() > 0)
                {
                    view = viewList.get(0);
                }
                view.setViewId(viewId);
                view.setSysVersion(sysVersion);
                view.setAppVersion(appVersion);
                // Both collections are replaced, so after a re-import the view holds exactly the
                // refs in the XML and no leftovers from earlier imports.
                view.setProperties(new ArrayList<ConfigurationProperty>());
                view.setGroups(new ArrayList<ConfigurationGroup>());
                NodeList propList = ((Element) viewNode).getElementsByTagName("ConfigurationPropertyRef");
                for (int j = 0; j < propList.getLength(); j++)
                {
                    Node prop = propList.item(j);
                    String propName = getAttribute(prop, "name");
                    if (propName != null)
                    {
                        List<ConfigurationProperty> searchPropList = em
                            .createQuery("select p from ConfigurationProperty p where p.name = :name")
                            .setParameter("name", propName).getResultList();
                        if (searchPropList.size() > 0)
                        {
                            ConfigurationProperty property = searchPropList.get(0);
                            view.getProperties().add(property);
                        }
                        else
                        {
                            log.error("could not find property " + propName);
                        }
                    }
                }

                NodeList groupList = ((Element) viewNode).getElementsByTagName("ConfigurationGroupRef");
                for (int j = 0; j < groupList.getLength(); j++)
                {
                    Node groupName = groupList.item(j);
                    String propName = getAttribute(groupName, "name");
                    if (propName != null)
                    {
                        List<ConfigurationGroup> searchGroupsList = em
                            .createQuery("select p from ConfigurationGroup p where p.name = :name")
                            .setParameter("name", propName).getResultList();
                        if (searchGroupsList.size() > 0)
                        {
                            ConfigurationGroup group = searchGroupsList.get(0);
                            view.getGroups().add(group);
                            // Sets the back-reference on the group; if several views reference the
                            // same group, the view processed last is the one the group keeps.
                            group.setApplicationView(view);
                        }
                        else
                        {
                            log.error("Could not find group " + propName);
                        }
                    }
                }
                em.persist(view);
                log.trace("Stored appview " + view.getViewId());

                NodeList labelList = ((Element) viewNode).getElementsByTagName("label");

                // Any label with a langCode attribute sets the title, whatever the language, and
                // each match overwrites the previous one, so the last such label wins; labels
                // without langCode are ignored.
                for (int j = 0; j < labelList.getLength(); j++)
                {
                    Node labelNode = labelList.item(j);
                    String langCode = getAttribute(labelNode, "langCode");
                    if (langCode != null)
                    {
                        String name = labelNode.getTextContent();
                        view.setTitle(name);
                    }

                }

                NodeList roleList = ((Element) viewNode).getElementsByTagName("role");

                // Role texts are joined with semicolons, e.g. roles "admin" and "reader" give
                // "admin;reader", and the result is cut to its first 250 characters.
                StringBuilder roleBuilder = new StringBuilder();
                for (int j = 0; j < roleList.getLength(); j++)
                {
                    Node roleNode = roleList.item(j);

                    String name = roleNode.getTextContent();

                    roleBuilder.append(roleBuilder.length() == 0?"":";");
                    roleBuilder.append(name);

                }
                if (roleBuilder.length() <= 250) {
                    view.setRole(roleBuilder.toString());
                } else {
                    view.setRole(roleBuilder.substring(0, 250));
                }

                Node fontAwesome;
                try
                {
                    // The relative XPath "fontAwesome" selects a direct child element of the view;
                    // when present, its text becomes the view style, and an XPath error is only
                    // logged.
                    fontAwesome = XPathAPI.selectSingleNode(viewNode, "fontAwesome");
                    if (fontAwesome != null)
                    {
                        String fontAwe = fontAwesome.getTextContent();
                        view.setViewStyle(fontAwe);
                    }
                }
                catch (TransformerException e)
                {
                    log.error(e.getMessage(),e);
                }

                // Merging after the earlier persist writes the title, role and style that were set
                // after the view was first stored.
                em.merge(view);
            }
        }
        log.trace("leaving");
    }

    /**
     * Upserts Feature entities keyed by their id attribute. The label comes from the first label
     * element whose langCode is "en", and the property list is rebuilt from
     * ConfigurationPropertyRef children. Unknown property names are skipped without a log entry.
     * Every exception is logged and wrapped in a RuntimeException, which importData turns into an
     * ImportInitialDataXmlException.
     */
    @Transactional(value="txManager", propagation=Propagation.REQUIRED)
    public void importFeatureViews(Element root)
    {
        log.trace("entering, root "+root.getNodeName());
        try
        {
            // Unlike getSingleChild, this XPath only matches a Features element that is a direct
            // child of root.
            Element views = (Element) XPathAPI.selectSingleNode(root, "Features");
            if (views != null)
            {
                NodeList list = views.getElementsByTagName("Feature");
                if (list == null)
                {
                    log.trace("Could not find any 'Feature'-Nodes in the 'Features' element. Return: null");
                    return;
                }
                log.trace("Found " + list.getLength() + " Features.");
                for (int i = 0; i < list.getLength(); i++)
                {
                    Node viewNode = list.item(i);
                    String featureID = getAttribute(viewNode, "id");

                    NodeList labels = ((Element) viewNode).getElementsByTagName("label");
                    // Element.getAttribute returns an empty string for a missing langCode, so the
                    // comparison is null-free. With no English label, the feature's label is set
                    // to the empty string.
                    String label = "";
                    for (int j = 0; j < labels.getLength(); j++)
                    {
                        Element l = (Element) labels.item(j);
                        if (l.getAttribute("langCode").equals("en"))
                        {
                            label = l.getTextContent();
                            break;
                        }

                    }

                    List<Feature> viewList = em.createQuery("select v from Feature v where v.featureID = :featureID")
                        .setParameter("featureID", featureID).getResultList();
                    Feature feature = new Feature();
                    if (viewList.size() > 0)
                    {
                        feature = viewList.get(0);
                    }
                    feature.setFeatureID(featureID);

                    feature.setLabel(label);
                    feature.setProperties(new ArrayList<ConfigurationProperty>());
                    NodeList propList = ((Element) viewNode).getElementsByTagName("ConfigurationPropertyRef");
                    for (int k = 0; k < propList.getLength(); k++)
                    {
                        Node prop = propList.item(k);
                        String propName = getAttribute(prop, "name");
                        if (propName != null)
                        {
                            List<ConfigurationProperty> searchPropList = em
                                .createQuery("select p from ConfigurationProperty p where p.name = :name")
                                .setParameter("name", propName).getResultList();
                            if (searchPropList.size() > 0)
                            {
                                ConfigurationProperty property = searchPropList.get(0);
                                feature.getProperties().add(property);
                            }
                        }
                    }

                    em.persist(feature);
                    log.trace("Stored feature " + featureID);

                }
            }
            else
            {
                log.trace("Did not find node 'Features' in initialdata.xml");
            }

        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw new RuntimeException("Could not import features: " + e.getMessage(), e);
        }
        log.trace("leaving");
    }


    /**
     * Returns the attribute's text, or null both when the attribute is missing and when the node
     * has no attribute map, as with text nodes.
     */
    private static String getAttribute(Node node, String attribute)
    {

        NamedNodeMap map = node.getAttributes();
        if (map != null)
        {
            Node attr = map.getNamedItem(attribute);
            if (attr != null)
            {
                return attr.getNodeValue();
            }
        }
        else
        {
            log.trace("Node " + node + " does not have attributes.");
        }
        return null;
    }

    /**
     * Drops each table in CAT_DB_TABLES through appModelService, one at a time. A failure is
     * logged and the loop moves on, so one missing table does not stop the rest. The names of the
     * tables actually dropped are joined with ", " for the change log, e.g. "appview, catuser". On
     * normal completion it returns an empty string, so the outcome is visible only in the logs.
     */
    @Override
    public String dropTables() throws SQLException
    {
        log.trace("entering");

        String droppedTables = "";
        for (String table : CAT_DB_TABLES)
        {
            try
            {
                appModelService.dropTable(table.toUpperCase());
                droppedTables += ((droppedTables.isEmpty()) ? "" : ", ") + table;
            }
            catch (Exception e)
            {
                log.error("Could not drop table " + table + ". Reason: " + e.getMessage());
            }
        }
        // The entry lists only the tables that were dropped; it is written even when none were.
        applicationLoggingService.logChanges("Application", "System_Generated", new Date(), "", "Drop tables " + droppedTables);

        log.trace("leaving");
        return "";
    }

    /**
     * Runs the startup sequence for one logged-in user, reporting progress through ProgressState
     * and results through returnValue. Several stages end the method early: no datasource access,
     * a failed table migration, a version change that triggers drop-and-restart, and an unexpected
     * error while initializing system parameters. Errors in the version stage and the navigation
     * stage are recorded, but the following stages still run. MBean-related failures turn into a
     * response that carries the stored connection settings so the user can correct them.
     */
    @Override
    public void initializeApplication(InitAccessCommand command, InitAccessCommandReturnValue returnValue, String version, String releaseDate, boolean skipDropTablesOnInitialImport)
    {
        log.info("Initialize CAT version "+version);

        // Set before any check, so the version is in SystemInfo even when initialization stops
        // early.
        SystemInfo.setCatVersion(version);

        ProgressState.setProgressMessage(command.getLoggedInUser(),"Checking datasource access...");
        log.info("Checking datasource access...");
        boolean hasDataSourceAccess=false;
        try
        {
            // check if sql connection is working
            hasDataSourceAccess = checkCatDataSourceAccess();

            // checkCatDataSourceAccess returns true whenever it returns normally, so failures in
            // practice arrive through the catch blocks below.
            if (!hasDataSourceAccess)
            {
                String errorMessage = "No JDBC connection could be established.";
                log.error(errorMessage);
                returnValue.setErrorMessage(errorMessage);
                return;
            }

        }
        catch (DataSourceAccessException e)
        {
            // The caller gets the exception message without the prefix; only the log carries the
            // prefixed text.
            returnValue.setErrorMessage(e.getMessage());
            String errorMessage = "Could not access the datasources: " + e.getMessage();
            log.error(errorMessage,e);
            return;
        }
        catch (Exception e)
        {
            String errorMessage = "An unexpected error occurred while checking the availability of the datasources: " + e.getMessage();
            log.error(errorMessage,e);
            returnValue.setErrorMessage(errorMessage);
            return;
        }
        ProgressState.addProgressMessage(command.getLoggedInUser(),"Connected to all datasources.");
        log.info("Connected to datasources.");


        log.info("Checking for tables to be migrated...");
        try
        {
            appModelService.migrateLogEntries(command.getLoggedInUser());
            // A non-empty return string is the migration's error text; an empty string means
            // success.
            String migrateSystemControl = appModelService.migrateSystemControlTable(command.getLoggedInUser());
            if (!migrateSystemControl.isEmpty())
            {
                returnValue.setErrorMessage("Could not migrate old SystemControl table: "+migrateSystemControl);
                return;
            }

        }
        catch (Exception e)
        {
            String errorMessage = "An error occurred during the migration of the old tables: " + e.getMessage();
            log.error(errorMessage, e);
            returnValue.setErrorMessage(errorMessage);

            // reload the window only on the first attempt to prevent endless loops
            if (!command.isRepeat()) {
                returnValue.setReloadWindow(true);
            }
            return;
        }
        log.info("Migration of tables complete.");


        ProgressState.addProgressMessage(command.getLoggedInUser(),"Checking CAT version...");
        log.info("Checking CAT version...");

        try {
            if (appModelService.isInitialStartUp()) {
                // this case means that the application has been deployed the first time
                ProgressState.addProgressMessage(command.getLoggedInUser(), "Importing new CAT version...");
                log.info("Import initialdata.xml...");
                // importInitialData returns false when importData skipped the work because an
                // import had already started, and this is treated as a failed import.
                if (!importInitialData()) {
                    throw new ImportInitialDataXmlException("", "Could not import initialdata.xml. Please check the server logs on TRACE level for more information.");
                }
                log.info("Import initialdata.xml complete.");

                // check, if dmgr values are already set
                checkDmgrSettings();

                updateRunAsUser();

                // set new cat version in SystemControl-Table
                appModelService.setSystemControlKeyValue("catVersion", version);
                reloadSystemInfo = true;

                ProgressState.addProgressMessage(command.getLoggedInUser(),"Importing new CAT version complete.");
            }
            else
            {
                // the version stored in DB differs from the current version of CAT
                // then drop all tables and restart CAT
                if (skipDropTablesOnInitialImport == false && !appModelService.getSystemControlValue("catVersion").equals(version)) {
                    // Reached only on a later start, when skipDropTablesOnInitialImport is false
                    // and the stored catVersion differs from version. The method then ends, so no
                    // later stage runs against the tables about to be dropped.
                    log.info("Old CAT version detected: drop old tables before installing new CAT.");
                    dropAndRestart(returnValue, version);
                    return;
                }
            }

        }
        catch (WSMappingCATCallbackException e)
        {
            // Failures while reading or encoding the admin credential in updateRunAsUser end up
            // here; the user gets the stored MBean settings back together with the message.
            setNoMBeanAccess(returnValue, e.getMessage());
        }
        catch (EncodePasswordException e)
        {
            setNoMBeanAccess(returnValue, e.getMessage());
        }
        catch (Exception e)
        {
            // Any other version-stage error is recorded, and unlike the earlier stages,
            // initialization continues.
            returnValue.setErrorMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }

        ProgressState.addProgressMessage(command.getLoggedInUser(),"Checking CAT version complete.");
        log.info("Checking CAT version complete.");



        ProgressState.addProgressMessage(command.getLoggedInUser(),"Initializing system parameters...");
        log.info("Initializing system parameters...");
        try
        {
            // if there are any background tasks setted to 'running', set them to 'interrupted'
            backgroundProcessService.markInterruptedTasks();

            // The encoded license key is stored under "sysdata"; when it is missing, an empty key
            // is passed on and the user gets a validation message, which a demo-key message below
            // can replace.
            String encodedLicenseKey = appModelService.getSystemControlValue("sysdata");
            if (encodedLicenseKey == null || encodedLicenseKey.isEmpty()) {
                returnValue.setValidationMessage("Could not find a license key in the database.");
                encodedLicenseKey = "";
            }

            // Runs before checkLicenseKeyWarnings and CATAuthorityGranter.init, which read
            // CATLicenseKeyController's static fields and license information afterwards.
            CATLicenseKeyController.init(encodedLicenseKey, appModelService.getLCUserCount(), releaseDate);

            if (CATLicenseKeyController.getDemoKeyMessage() != null) {
                returnValue.setValidationMessage(CATLicenseKeyController.getDemoKeyMessage());
            }

            // loadSystemInfo first re-reads the stored check date and then decides again between
            // refreshing from the server and loading from the database.
            if (SystemInfo.lastCheckIsOlderThanOneMonth())
            {
                loadSystemInfo();
            }
            log.info("Connections version: " + SystemInfo.ConnectionsVersion.getMajorConnectionsVersion());

            checkLicenseKeyWarnings(returnValue);

            // Empties the temp directory only on the first call after bean creation.
            cleanTemporaryFileDirectory();

            // retrieve applicationviews from DB
            HashMap<String,ApplicationViewTO> views = appModelService.getApplicationViews();

            // Initialized with the user, roles, views and license information;
            // parseSystemControlToReturnValue later reads CATAuthorityGranter.getAuthorities for
            // the same user, so this step must come before navigation.
            CATAuthorityGranter.init(command.getLoggedInUser(), command.getRoles(),views,CATLicenseKeyController.getLicenseKeyInformation());

            returnValue.setCatTitle(appModelService.getSystemControlValue("cat_title"));
        }
        catch (ConnectException e)
        {
            // A ConnectException from loadSystemInfo means the server could not be reached; the
            // stored MBean settings are returned, and initialization continues with the navigation
            // stage.
            setNoMBeanAccess(returnValue, e.getMessage());
        }
        catch (Exception e)
        {
            returnValue.setErrorMessage(e.getMessage());
            log.error(e.getMessage(), e);
            return;
        }
        ProgressState.addProgressMessage(command.getLoggedInUser(),"Initializing system parameters complete.");
        log.info("Initializing system parameters complete.");



        ProgressState.addProgressMessage(command.getLoggedInUser(),"Loading navigation...");
        log.info("Loading navigation...");
        try
        {
            parseParametersForNavigation(command, returnValue, releaseDate, version);
            ProgressState.addProgressMessage(command.getLoggedInUser(),"Loading navigation complete.");
            log.info("Loading navigation complete.");
        }
        catch (ConfigRepositoryAccessException e)
        {
            // A configuration repository failure marks MBean access as unavailable and returns the
            // stored host and ports, like setNoMBeanAccess but without run-as user, password or
            // error message.
            returnValue.setMBeanAccess(false);
            returnValue.setBootstrapPort(appModelService.getSystemControlValue("dmgrBootstrapPort"));
            returnValue.setDmgrHostName(appModelService.getSystemControlValue("dmgrUrl"));
            returnValue.setDmgrSoapPort(appModelService.getSystemControlValue("dmgrSoapPort"));

            log.error(e.getMessage(),e);
        }
        catch (Exception e)
        {
            String errorMessage = "Unexpected error occurred during checking of CAT Version: " + e.getMessage();
            log.error(errorMessage, e);
            returnValue.setErrorMessage(errorMessage);
        }

        // The client is told about debugging only when breakpoints are enabled; otherwise the flag
        // keeps its default.
        if (BreakPoint.isBreakpointsEnabled())
        {
            returnValue.setDebuggingEnabled(true);
        }

        ProgressState.addProgressMessage(command.getLoggedInUser(),"Done.");

        log.trace("leaving");
    }

    /**
     * @PostConstruct is called by Spring
     * DO NOT CALL THIS METHOD MANUALLY!
     */
    @PostConstruct
    void PostConstruct()
    {
        // Arms the one-time temp-directory cleanup that the next initializeApplication performs.
        cleanTemporaryFileDirectory = true;
    }

    /**
     * Empties the "temp" subdirectory of the configured contentTransferDirectory once. The flag is
     * cleared before any check, so a missing setting or directory is not retried on later calls.
     * Files and subdirectories inside are deleted, but the temp directory itself is kept.
     */
    private void cleanTemporaryFileDirectory()
    {
        if (!cleanTemporaryFileDirectory) return;

        cleanTemporaryFileDirectory = false;

        log.trace("entering");
        String tmpDir = appModelService.getSystemControlValue("contentTransferDirectory");
        // only delete files, if there is an actual directory set up (otherwise it would be the current directory!)
        if (tmpDir == null || tmpDir.isEmpty())
        {
            log.info("No temporary file directory has been set.");
            return;
        }

        // For example, a contentTransferDirectory of /data/transfer gives /data/transfer/temp.
        File directory = new File(tmpDir+"/temp");
        if (!directory.exists())
        {
            log.warn("ATTENTION: The temporary file directory "+tmpDir+" does not exist. It will be created the first time a configuration file is checked out!");
            return;
        }
        // The success result is ignored, so entries that cannot be deleted stay in place without a
        // log entry.
        deleteDirectoryContent(directory);
    }

    /**
     * Deletes everything inside directory, depth first: a subdirectory is emptied recursively
     * before its own delete, since File.delete removes only empty directories. It returns false
     * when directory is not a directory or when any single delete failed, but it keeps deleting
     * the rest.
     */
    private boolean deleteDirectoryContent(File directory)
    {
        if (!directory.isDirectory())
            return false;
        boolean success = true;
        for(File f : directory.listFiles())
        {
            if (f.isDirectory()) success &= deleteDirectoryContent(f); // recursion
            success &= f.delete();
        }
        return success;
    }

    /**
     * Sets up to three warning flags on returnValue from CATLicenseKeyController values and
     * thresholds stored in system control. Each check runs only when its limit is positive and has
     * its own try block, so an unparsable threshold only disables that one warning.
     */
    private void checkLicenseKeyWarnings(InitAccessCommandReturnValue returnValue)
    {
        long currentDate = new Date().getTime();
        String licenseEnd = appModelService.getSystemControlValue("sysdataEndWarning");
        if (CATLicenseKeyController.deadlineTime > 0)
        {
            try
            {
                long days = 30;
                if (!licenseEnd.isEmpty()) days = Integer.parseInt(licenseEnd);
                // Warns when the deadline lies inside the warning window, computed in long
                // milliseconds. With the default 30 days the window is 30*24*60*60*1000 =
                // 2,592,000,000 ms, so a deadline 20 days ahead sets the warning and one 40 days
                // ahead does not.
                returnValue.setShowLicenseEndWarning(currentDate + days*24L*60L*60L*1000L > CATLicenseKeyController.deadlineTime);
            }
            catch (Exception e)
            {
                log.error("Could not load license end warning",e);
            }
        }

        String swmEnd = appModelService.getSystemControlValue("sysdataSWMWarning");
        if (CATLicenseKeyController.maintenanceTime > 0)
        {
            // initialize the maintenance window
            // if no number of SWM days has been set in the database, the prefilled 30 days are used
            try
            {
                long days = 30;
                if (!swmEnd.isEmpty()) days = Integer.parseInt(swmEnd);
                // Same window rule against maintenanceTime, e.g. a stored threshold of 60 warns
                // once that time is less than 60 days away.
                returnValue.setShowSWMEndWarning(currentDate + days*24L*60L*60L*1000L > CATLicenseKeyController.maintenanceTime);
            }
            catch (Exception e)
            {
                log.error("Could not load SWM end warning",e);
            }
        }

        String uswerWarning = appModelService.getSystemControlValue("sysdataUSerWarning");
        if (CATLicenseKeyController.userNumber > 0)
        {
            // make sure to not divide by zero otherwise the whole GUI will crash

            try
            {
                int percent = 90;
                if (!uswerWarning.isEmpty()) percent = Integer.parseInt(uswerWarning);
                // Thresholds outside 1 to 99 leave the active-user warning unset. Example: 95
                // active users of 100 licensed give 95, which exceeds the default 90 and sets the
                // warning.
                if (percent > 0 && percent < 100)
                {
                    double userpercentage = CATLicenseKeyController.activeUserNumber*100/CATLicenseKeyController.userNumber;
                    returnValue.setShowActiveUsersWarning(userpercentage > percent);
                }
            }
            catch (Exception e)
            {
                log.error("Could not load SWM end warning",e);
            }
        }
    }

    /**
     * Chooses between a full refresh from the server and loading stored values from the database,
     * then sets how REST calls authenticate. The stored last-check date goes to SystemInfo first,
     * so the age check below uses the database value. A ConnectException from refreshSystemInfo
     * propagates to initializeApplication.
     */
    private void loadSystemInfo() throws ConnectException,DataSourceAccessException
    {
        log.trace("entering");
        String lastCheckDate = appModelService.getSystemControlValue("lastSystemInfoCheck");
        SystemInfo.setLastCheckDate(lastCheckDate);

        if (reloadSystemInfo || SystemInfo.lastCheckIsOlderThanOneMonth())
        {
            // if system information are older than one month or loaded for the first time, send a request
            // to websphere to check for updates.
            // If a ConnectException occurs, it is pushed up in the stack and the methods should catch it
            log.trace("load from system");
            // Cleared before refreshing, so a failed refresh is not forced again on the next call
            // unless the stored date is still old.
            reloadSystemInfo = false;
            refreshSystemInfo();
        }
        else
        {
            log.trace("load from database");
            // load systemInfo from database
            appModelService.loadSystemInfo();
        }

        String formbased = appModelService.getSystemControlValue("restAuthenticationType");
        // Form-based REST login is the default: it is used when restAuthenticationType is missing,
        // empty or exactly "form", and any other value, such as "basic", turns it off.
        restServiceFactory.setUseFormBased(formbased == null || formbased.isEmpty() || "form".equals(formbased));

        log.info("Successfully loaded System Information.");
    }

    /**
     * Writes default deployment manager host and ports into system control, but only for keys that
     * are missing or empty, so values already configured are left untouched. It is called after a
     * first-time import.
     */
    @Transactional(value = "txManager")
    private void checkDmgrSettings()
    {
        String dmgrUrl = appModelService.getSystemControlValue("dmgrUrl");
        String dmgrBootstrapPort = appModelService.getSystemControlValue("dmgrBootstrapPort");
        String dmgrSoapPort = appModelService.getSystemControlValue("dmgrSoapPort");
        if (dmgrUrl == null || dmgrUrl.isEmpty())
        {
            appModelService.setSystemControlKeyValue("dmgrUrl","localhost");
        }
        if (dmgrBootstrapPort == null || dmgrBootstrapPort.isEmpty())
        {
            appModelService.setSystemControlKeyValue("dmgrBootstrapPort","9809");
        }
        if (dmgrSoapPort == null || dmgrSoapPort.isEmpty())
        {
            int resPort = 8879;
            appModelService.setSystemControlKeyValue("dmgrSoapPort", resPort +"");
        }
    }



    /**
     * Unlike the configuration-repository branch in initializeApplication, this response also
     * carries the stored MBean run-as user, password value and the error message.
     */
    private void setNoMBeanAccess(InitAccessCommandReturnValue returnValue, String errorMessage)
    {
        // connection failed!
        // set exact error message
        // return existing properties to let the user change them and retry
        returnValue.setMBeanAccess(false);
        returnValue.setBootstrapPort(appModelService.getSystemControlValue("dmgrBootstrapPort"));
        returnValue.setDmgrHostName(appModelService.getSystemControlValue("dmgrUrl"));
        returnValue.setDmgrSoapPort(appModelService.getSystemControlValue("dmgrSoapPort"));
        returnValue.setMbeanUser(appModelService.getSystemControlValue("mBeanRunAsUser"));
        returnValue.setMbeanUserPass(appModelService.getSystemControlValue("mBeanRunAsUserPass"));

        returnValue.setErrorMessage(errorMessage);
    }

    /**
     * Writes the new catVersion and clears deprecated_tables before dropping, then asks the client
     * for a server restart. Any error, including one from dropTables, is recorded in returnValue,
     * and in that case no restart is requested.
     */
    private void dropAndRestart(InitAccessCommandReturnValue returnValue, String version) throws SQLException {
        // update only the version in DB to new version in order to prevent another drop tables while restarting
        try
        {
            appModelService.setSystemControlKeyValue("catVersion", version);
            // reset the deprecated_tables property
            appModelService.setSystemControlKeyValue("deprecated_tables", "");
            dropTables();
            returnValue.setServerRestart(true);
        }
        catch (Exception e)
        {
            String errorMessage = "An error occurred during the dropping of tables: " + e.getMessage();
            log.error(errorMessage, e);
            returnValue.setErrorMessage(errorMessage);
        }
    }

    /**
     *
     * @return true, if the connection can be established, false if not
     * @throws DataSourceAccessException
     *      If the datasource cannot be accessed properly.
     */
    private boolean checkCatDataSourceAccess() throws DataSourceAccessException
    {
        log.trace("entering");
        // Always true when ensureDatabasesHaveConnection returns; every failure reaches the caller
        // as an exception.
        boolean hasAccess=true;
        jpaConnectionService.ensureDatabasesHaveConnection();
        return hasAccess;
    }

    /**
     * Fills roles, the demo-key flag, navigation data and the user's display name. Errors while
     * building navigation become an error message without stopping the method. The display name is
     * looked up in LDAP first, then in the profiles model, and otherwise falls back to the login
     * name; each lookup failure is only logged. When getInitialSystemControl returns null, only
     * roles and the demo-key flag are set.
     */
    private void parseParametersForNavigation(InitAccessCommand command, InitAccessCommandReturnValue returnValue, String releaseDate, String version) throws ConfigRepositoryAccessException
    {
        log.trace("entering");


        returnValue.setRoles(command.getRoles());
        returnValue.setDemoKey(CATAuthorityGranter.isDemoKey());

        SystemControlTO systemControlTO = appModelService.getInitialSystemControl(command.getLoggedInUser(),command.getRoles(),releaseDate);

        if(systemControlTO != null)
        {
            try {
                parseSystemControlToReturnValue(command.getLoggedInUser(), returnValue, systemControlTO, version);

                returnValue.setOldApplicationViews(new ArrayList<ApplicationViewTO>(appModelService.getApplicationViews().values()));
            } catch (Exception e) {
                returnValue.setErrorMessage("Could not create navigation. Reason: " + e.getMessage());
                log.error(e.getMessage(), e);
            }

            String loggedInUser = null;
            try {
                loggedInUser = ldapService.getDisplayNameFromLogin(command.getLoggedInUser());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            if (loggedInUser == null)
            {
                try {
                    loggedInUser = profilesModelService.getMemberDisplayName(command.getLoggedInUser());
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
            returnValue.setLoggedInUser(loggedInUser == null?command.getLoggedInUser():loggedInUser);

        }
        log.trace("leaving");
    }



    /**
     * Copies navigation and system data into returnValue. Each check flag is true exactly when the
     * matching stored value is non-empty, e.g. an empty dmgr URL gives checkHosts false.
     * SystemInfo and UrlGetter values come from the static state set up in the system-parameter
     * stage, so this runs after that stage.
     */
    private void parseSystemControlToReturnValue(String userName, InitAccessCommandReturnValue returnValue, SystemControlTO systemControlTO, String version)
    {
        returnValue.setApplicationView(systemControlTO.getApplicationViewTO());
        returnValue.setVersion(version);


        // license key validation message
        returnValue.setValidationMessage(systemControlTO.getLicenseKeyValidationMessage());

        returnValue.setCheckPorts(systemControlTO.isCheckSOAPPorts());
        returnValue.setCheckHosts(!systemControlTO.getDmgrUrl().equals(""));
        returnValue.setCheckBootstrapPorts(!systemControlTO.getBootstrapPort().equals(""));
        // check mBeanRunAsUser
        returnValue.setCheckRunAsMBeanUser(!systemControlTO.getRunAsUser().isEmpty());

        // check restRunAsUser
        returnValue.setCheckRunAsRestUser(!systemControlTO.getRestRunAsUser().isEmpty());

        returnValue.setAuthorities(CATAuthorityGranter.getAuthorities(userName));
        returnValue.setConnectionsVersion(SystemInfo.ConnectionsVersion);

        returnValue.setSystemInfo_catPlugin(SystemInfo.getCatDirectory()+"/plugin");
        returnValue.setSystemInfo_contentDir(SystemInfo.contentDirectories);
        returnValue.setSystemInfo_lastCheck(SystemInfo.getLastCheckDate());
        returnValue.setSystemInfo_communityWidgetDefids(SystemInfo.COMMUNITY_WIDGET_LIST);
        returnValue.setContextRoots(UrlGetter.CONTEXT_ROOTS);

        returnValue.setLastCheckDate(SystemInfo.getLastCheckDate());
    }


	/**
	 * Acts only when mBeanRunAsUser is empty. The password is stored encoded through
	 * CATLicenseKeyController.Encoder; if encoding fails, the stack trace is printed and the user
	 * name is still stored, but the password key is not written. It throws
	 * WSMappingCATCallbackException when the alias cannot be read.
	 */
	public void updateRunAsUser() throws WSMappingCATCallbackException, EncodePasswordException
    {
        // check if mBeanRunAsUser is not set
        // if it isn't, transfer connectionsAdmin in mBeanRunAsUser and mBeanRunAsUserPass
        log.trace("entering");
        if(appModelService.getSystemControlValue("mBeanRunAsUser").isEmpty()) {

            PasswordCredential cred = getConnectionsAdminUser();

            appModelService.setSystemControlKeyValue("mBeanRunAsUser", cred.getUserName());
            String password = new String(cred.getPassword());
            try
            {
                appModelService.setSystemControlKeyValue("mBeanRunAsUserPass", CATLicenseKeyController.Encoder.encodePassword(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log.trace("leaving");
    }


    /**
     * Reads a credential through JAAS. The WebSphere mapping callback handler gets the
     * authDataAlias "connectionsAdmin", a LoginContext for the "DefaultPrincipalMapping"
     * configuration logs in, and the first private credential of the resulting Subject is returned
     * as a PasswordCredential. Any failure, including an empty credential set or a credential of
     * another type, is reported as WSMappingCATCallbackException.
     */
    public PasswordCredential getConnectionsAdminUser() throws WSMappingCATCallbackException
    {
		try {
			log.trace("getConnectionsAdminUser: trying to get connectionsAdmin user from com.ibm.mapping.authDataAlias");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("com.ibm.mapping.authDataAlias", "connectionsAdmin");
			CallbackHandler callbackHandler = WSMappingCallbackHandlerFactory.getInstance().getCallbackHandler(map, null);
			LoginContext lc = new LoginContext("DefaultPrincipalMapping", callbackHandler);
			lc.login();
			Subject subject = lc.getSubject();
			Set<Object> creds = subject.getPrivateCredentials();
			PasswordCredential cred = (PasswordCredential) creds.toArray()[0];

			log.trace("mBean run As User found: " + cred.getUserName());
			return cred;
		} catch (Exception e) {
			throw new WSMappingCATCallbackException();
		}
    }


	/**
	 * Parses /initialdata.xml from the classpath with the shared BUILDER and returns importData's
	 * result. Parse and I/O errors become an ImportInitialDataXmlException with
	 * "initDataException" as its first argument; a missing resource makes parse fail and ends the
	 * same way. The stream is closed in finally, and a close error is only logged.
	 */
	private boolean importInitialData() throws ImportInitialDataXmlException
	{
		InputStream inputStream = null;
		try {
			inputStream = this.getClass().getResourceAsStream("/initialdata.xml");
			return importData(BUILDER.parse(inputStream));
		}
		catch (ImportInitialDataXmlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			log.error(e.getMessage(),e);
			throw new ImportInitialDataXmlException("initDataException", e.getMessage());
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}
		}
	}



	/**
	 * Collects system information from the application server, the database and system control
	 * into static SystemInfo, UrlGetter and AbstractImpersonationHelper fields, then persists it
	 * through appModelService.saveSystemInfo. loadSystemInfo calls it when the stored data is
	 * stale or a reload was requested. Exceptions from the server calls outside the context-root
	 * block propagate to the caller.
	 */
	@Override
	public void refreshSystemInfo() throws ConnectException,DataSourceAccessException
	{
		// Get and store BuildVersion info of all SNCON modules
		SystemInfo.ConnectionsVersion.setConnectionsModuleBuildVersions(websphereService.getConnectionsModuleVersions());


		/*
		 * Get some values from the admin console (content directories, etc.) and from the database (CAT directory,
		 * etc.) at this time, because their values are not subject to frequent change.
		 * It will save some calls to other sources later on.
		 */

		// Get content directories
		List<String> contentDirectories = SystemControlService.SYSTEM_INFO_CONTENTDIR;
		for (String dir: contentDirectories) {
			String contentDir = websphereService.getWebsphereVariable(dir);
			if (contentDir != null) {
				// The regex matches two backslashes and the replacement is one backslash, so
				// doubled separators collapse, e.g. C:\\data\\files (two backslashes each) becomes
				// C:\data\files.
				contentDir = contentDir.replaceAll("\\\\\\\\", "\\\\");
			}
			SystemInfo.setContentDirectory(dir, contentDir);
		}

		// get the type of Database
		SystemInfo.setDatabase_type(jpaConnectionService.getDatabaseType());

		// Records the refresh time as epoch milliseconds in string form.
		SystemInfo.setLastCheckDate(new Date().getTime()+"");
		SystemInfo.setCatDirectory(appModelService.getSystemControlValue("contentTransferDirectory"));

        // Each flag is true only for the exact stored string "true"; a missing or any other value
        // gives false.
        SystemInfo.setWriteToDatabase("true".equals(appModelService.getSystemControlValue("allowWriteDB")));
        AbstractImpersonationHelper.USE_ORIGINALLY_POSTED_BY = "true".equals(appModelService.getSystemControlValue("originallyPostedByInactive"));

		// Get Context Roots
        try {

            HashMap<Byte, String> contextRoots = websphereService.getConnectionsModuleContextRoots();
            for (Byte b : contextRoots.keySet()) {
                String contextRoot = contextRoots.get(b);
                // A context root is accepted only when it is non-empty and starts with '/', e.g.
                // "/files".
                if (contextRoot != null && !contextRoot.isEmpty() && contextRoot.charAt(0) == '/')
                {
    			    UrlGetter.CONTEXT_ROOTS.set(b.byteValue(), contextRoot);
                }
                else
                {
                    // if contextRoots.get(b) returns an error message or is null,
                    // then read the context root from the configuration again
                    contextRoot = loadContextRootFromXML(b);
                    // An empty fallback leaves the existing CONTEXT_ROOTS entry in place; in both
                    // fallback cases the error is logged with whatever value ends up in use.
                    if (!contextRoot.isEmpty())
                    {
            			UrlGetter.CONTEXT_ROOTS.set(b.byteValue(), contextRoot);
                    }
                    log.error("Could not read context root "+b+". The default '"+UrlGetter.CONTEXT_ROOTS.get(b.byteValue())+"' is used instead.");
                }
            }
		} catch (Exception e) {
			log.error("Could not set the context roots.", e);
		}

		// Set the names of all community widgets
        if (SystemInfo.COMMUNITY_WIDGET_LIST.isEmpty())
        {
            // The widget list is filled only while it is empty, so repeated refreshes keep the
            // first result. Index i of the stored keys pairs with index i of
            // CONNECTIONS_WIDGET_NAMES, whose default name is used when the stored value is empty.
            for (int i=0;i<SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.size();i++)
            {
                String dbValue = appModelService.getSystemControlValue(SystemControlService.SYSTEM_INFO_CONNECTIONS_WIDGETS.get(i));
                if (!dbValue.isEmpty())
                {
                    SystemInfo.COMMUNITY_WIDGET_LIST.add(dbValue);
                }
                else {
                    SystemInfo.COMMUNITY_WIDGET_LIST.add(CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.get(i));
                }
            }
        }

        // set ldap mapping
        for (int i=0;i<SystemControlService.SYSTEM_CONTROL_KEY_LDAP.size();i++) {
            // The index i of SYSTEM_CONTROL_KEY_LDAP selects the default below: 0 gives "mail", 1
            // the literal text "null" and 2 "uid", while higher indexes keep the empty or null
            // value read from the database.
            String value = appModelService.getSystemControlValue(SystemControlService.SYSTEM_CONTROL_KEY_LDAP.get(i));
            if (value == null || value.isEmpty()) {
                // initialize with default values
                switch (i)
                {
                    case 0:
                        value = "mail";
                        break;
                    case 1:
                        value = "null";
                        break;
                    case 2:
                        value = "uid";
                        break;
                    default:
                        break;
                }
            }
            SystemInfo.setLdapTdiMapping(i, value);
        }

		// Runs even when setting the context roots failed, because that block catches its own
		// exceptions.
		appModelService.saveSystemInfo();

	}

	/**
	 * Maps context-root keys 0 to 8 to a service name and asks configurationService for that
	 * service's context root, e.g. key 4 gives "files". Any other key is logged and yields an
	 * empty string, which refreshSystemInfo treats as no replacement.
	 */
	private String loadContextRootFromXML(byte contextRootKey) {
        log.trace("Loading ("+contextRootKey+")");
        String serviceName = "";
        switch (contextRootKey) {
            case 0:
                serviceName = "activities";
                break;
            case 1:
                serviceName = "blogs";
                break;
            case 2:
                serviceName = "dogear";
                break;
            case 3:
                serviceName = "communities";
                break;
            case 4:
                serviceName = "files";
                break;
            case 5:
                serviceName = "forums";
                break;
            case 6:
                serviceName = "homepage";
                break;
            case 7:
                serviceName = "profiles";
                break;
            case 8:
                serviceName = "wikis";
                break;
            default:
                log.error("Could not find a servicename for contextrootkey "+contextRootKey);
                break;
        }
        if (serviceName.isEmpty()) {
            return "";
        }
        return configurationService.loadContextRoot(serviceName);
    }
}
