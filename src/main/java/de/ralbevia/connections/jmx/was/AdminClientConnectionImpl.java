/*
 * Connects to a WebSphere administrative server through an AdminClient over SOAP and finds one
 * ConfigRepository MBean, whose cell key then anchors later lookups. Configuration files under the
 * cell's LotusConnections-config folder are extracted into a working directory. They are written
 * back together with the digest returned at checkout. Other calls find LotusConnections,
 * scheduler, web module, application and AdminOperations MBeans through ObjectName patterns built
 * in the client's domain, and invoke them on one server or on all matching ones. The constructor's
 * connect step must succeed first, because the methods rely on the client and repository name it
 * stores.
 */
package de.ralbevia.connections.jmx.was;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.management.repository.DocumentDigest;
import com.ibm.websphere.management.repository.RepositoryInputStream;
import com.ibm.websphere.scheduler.TaskStatus;
import com.ibm.ws.management.application.client.MapRolesToUsers;

import de.ralbevia.connections.jmx.BreakPoint;
import de.ralbevia.connections.jmx.JmxConnection;
import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;
import de.ralbevia.connections.jmx.was.exceptions.DocumentChangedException;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class AdminClientConnectionImpl implements JmxConnection {

    /** provide all logging facilities for the remote side	 */
    protected Log log = LogFactory.getLog(this.getClass());

    /** the current connecting object to the deployment manager	 */
    private AdminClient client;

    /*	entries for establishing connections */
    private String wasInstance;
    /**
     * When user is null, no credentials are sent and security stays off; password is only used
     * together with user.
     */
    private String user;
    private String password;
    /**
     * When host is null, connect sends neither host nor port, so the port value is then ignored.
     */
    private String host;
    private int port;
    
    /**
     * Name of the ConfigRepository MBean chosen in connect; its cell key property builds
     * repository paths in getFilePosition and scopes lookups in getService and
     * invokeJmxOnAllNodes.
     */
    private ObjectName configRepository;

    /*	establish the connection to the WebSphere instance	 */
    public AdminClientConnectionImpl( String instance, String user, String password, String host, int port ) throws AmbiguousConnectionException {
        this.wasInstance = instance;
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;

        // connect runs during construction, so a failed or ambiguous lookup surfaces as a
        // constructor exception and no half-connected instance is returned.
        connect( );
    }

    private void connect( ) throws AmbiguousConnectionException {

        Properties connectProps = new Properties();
        // Only the SOAP connector type is requested.
        connectProps.setProperty( "type", "SOAP" );
        if ( host != null ) {
            connectProps.setProperty( "port", Integer.toString( port ) );
            connectProps.setProperty( "host", host );
        }
        if ( user != null ) {
            connectProps.setProperty( "username", user );
            connectProps.setProperty( "password", password );
            connectProps.setProperty( "securityEnabled", "true" );
        }

        try {
            this.client = AdminClientFactory.createAdminClient( connectProps );		
            
            Set<ObjectName> objects;
            // Without an instance pattern the deployment manager's repository is searched, e.g.
            // WebSphere:name=repository,type=ConfigRepository,process=dmgr,* when the domain is
            // WebSphere; otherwise the caller's string is used unchanged as the ObjectName
            // pattern.
            if ( wasInstance == null ) {
                objects = getObject( "name", "repository",  "type", "ConfigRepository", "process", "dmgr" );
            } else {
                objects = this.client.queryNames( new ObjectName( wasInstance ), null );
            }

            // With more than one match the choice is left to the caller, who gets the full names
            // of all candidates in the exception.
            if ( objects.size( ) > 1 ) {
                Set<String> instances = new HashSet<String>(  );
                for (ObjectName name : objects) {
                    instances.add( name.toString( ) );
                }
                throw new AmbiguousConnectionException( instances );
            } else if ( objects.size( ) == 0) {
                // This ConnectorException is caught by the handler below, so an empty result
                // reaches the caller as an AmbiguousConnectionException with no candidate names,
                // the same as a failed connection.
                throw new ConnectorException("No ConfigRepository found. Set the deployment manager hostname and bootstrap port.");
            }
            configRepository = objects.iterator( ).next( );
        } catch ( MalformedObjectNameException e ) {
            throw new RuntimeException( "could not wasinstance", e );
        } catch ( ConnectorException e ) {
            throw new AmbiguousConnectionException( null );
        } catch ( NullPointerException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Builds the pattern domain:key1=value1,key2=value2,* from alternating key and value arguments
     * and returns every registered name that matches; the trailing * leaves other key properties
     * open. For example getObject("type", "AppManagement") with domain WebSphere queries
     * WebSphere:type=AppManagement,*, and no arguments give domain:*.
     */
    private Set<ObjectName> getObject( String... args ) throws ConnectorException, MalformedObjectNameException {
        StringBuffer buf = new StringBuffer( client.getDomainName( ) );
        buf.append( ':' );
        for (int i = 0; i < args.length; i++) {
            buf.append( args[ i ] );
            // The index advances twice per pass, once for the key and once for its value; a key
            // left without a value at the end is appended with no equals sign.
            i++;

            if ( args.length > i ) {
                buf.append( '=' ).append( args[ i ] );
            }
            buf.append( ',' );
        }
        buf.append( "*" );
        ObjectName o = new ObjectName( buf.toString( ) );
        return client.queryNames( o, null );
    }

    @Override
    public Object checkOutConfiguration( String configFileName, String[] validation, File workingDirectory ) {
        // Validation files are extracted before the configuration file, all from the same cell
        // folder into the same working directory; only the configuration file's digest is
        // returned.
        String filePosition = getFilePosition( );
        if (validation != null) {
            for ( String valName : validation ) {
              extractFile( filePosition + valName, valName, workingDirectory );
            }
        }
        DocumentContentSource documentcontentsource = extractFile( filePosition + configFileName, configFileName, workingDirectory );
        // The digest identifies the repository version that was extracted and is what
        // checkInConfiguration expects as its digest argument.
        return documentcontentsource.getDocument( ).getDigest( );
    }

    @Override
    public Object checkInConfiguration( File input, String configFileName, Object digest ) throws DocumentChangedException {

        try {
            // The local file's content becomes the new document body; the target path is rebuilt
            // from the cell folder and the given file name.
            RepositoryInputStream repositoryInputStream = new RepositoryInputStream(  input );
            Document document = new Document(getFilePosition() + configFileName, (DocumentDigest) digest);
            // Overwrite is set so that the modify call replaces the existing document.
            document.setOverwrite(true);
            DocumentContentSource documentContentSource = new DocumentContentSource(document, repositoryInputStream);

            log.trace( "Input file '" + input.getAbsolutePath( ) + "' exists? " + input.exists( )  );
            BreakPoint.stop( );
            // The repository's modify operation takes the content source and returns the
            // document's new digest, which a later check-in would need. Any failure here is
            // logged, and the method then returns null.
            DocumentDigest digestResult = ( DocumentDigest ) client.invoke( configRepository, "modify", new Object[] { documentContentSource }, new String[]{ "com.ibm.websphere.management.repository.DocumentContentSource" } );
            log.trace( "AdminClientConnectionImpl.checkInConfiguration() digestResult: " + digestResult );
            return digestResult;
        } catch ( Exception e ) {
            log.error( e.getMessage( ), e );
        }
        return null;
    }

    /**
    * generic method to look up one of the LotusConnections MBeans
    */
    private ObjectName getService(String mBean) {
        // Pairs the MBean name with type LotusConnections and the repository's cell, so only beans
        // in the connected cell match; when several match, the set's first element is used.
        String args[] = { "name", mBean, "type", "LotusConnections", "cell", this.configRepository.getKeyProperty( "cell" ) };
        try {
            Set<ObjectName> ergs = getObject( args );
            if (ergs.size( ) == 0) {
                throw new RuntimeException( "mBean could not be found: " + mBean );
            }

            return ergs.iterator( ).next( );
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException( "Malformed object name for " + args, e );
        } catch (ConnectorException e) {
            throw new RuntimeException( "mBean " + mBean + " connector exception", e );
        }
    }

    /**
     * Looks up the named LotusConnections MBean in the connected cell and invokes the operation;
     * checked JMX failures are wrapped in RuntimeException together with the bean name.
     */
    @Override
    public Object invokeJmx( String mBeanName, String method, Object[] parameter, String[] signature ) {
        ObjectName erg = getService( mBeanName );

        try {
            return client.invoke( erg, method, parameter, signature );
        } catch (InstanceNotFoundException e) {
            throw new RuntimeException( mBeanName + " not available", e );
        } catch (MBeanException e) {
            throw new RuntimeException( mBeanName + " exception", e );
        } catch (ReflectionException e) {
            throw new RuntimeException( mBeanName + " reflection exception", e );
        } catch (ConnectorException e) {
            throw new RuntimeException( mBeanName + " connector exception", e );
        } catch (RuntimeMBeanException e) {
            // A runtime exception thrown inside the MBean is rethrown unwrapped, so callers see
            // the server's own exception type.
            if ( e.getTargetException( ) != null) {
                throw e.getTargetException( );
            } else {
                throw e;
            }
        }

    }

    private DocumentContentSource extractFile( String filePosition, String fileName, File workingDirectory ) {
        DocumentContentSource documentcontentsource;
        try {
            // The repository's extract operation returns a content source for the given repository
            // path; checkOutConfiguration later reads its digest.
            documentcontentsource = ( DocumentContentSource ) this.client.invoke( configRepository, "extract", new Object[] { filePosition }, new String[] { "java.lang.String" } );
        } catch ( InstanceNotFoundException e ) {
            throw new RuntimeException( "configRepository not available", e );
        } catch ( MBeanException e ) {
            throw new RuntimeException( "configRepository exception", e );
        } catch ( ReflectionException e ) {
            throw new RuntimeException( "configRepository reflection exception", e );
        } catch ( ConnectorException e ) {
            throw new RuntimeException( "configRepository connector exception", e );
        }

        // The file is written under workingDirectory with the given file name, replacing any
        // content already there.
        File destination = new File( workingDirectory, fileName );
        try {
            // createNewFile only creates the file if it is missing; an existing file is kept and
            // then checked for write access.
            destination.createNewFile( );
            if ( !destination.canWrite( ) ) {
                throw new RuntimeException( "Targetfile " + destination.getAbsolutePath( ) + " has no write access." );
            }
            // copy closes both the repository stream and the new file stream.
            copy( documentcontentsource.getSource( ), new FileOutputStream( destination ), filePosition );
            return documentcontentsource;
        } catch ( IOException e ) {
            throw new RuntimeException( "error writing file " + destination, e );
        }
    }

    /**
     * Builds the repository folder for the connected cell, e.g.
     * cells/Cell01/LotusConnections-config/ for cell Cell01; callers append the file name
     * directly.
     */
    private String getFilePosition( ) {
        String cell = configRepository.getKeyProperty( "cell" );
        StringBuffer filePosition = new StringBuffer( "cells/" );
        filePosition.append( cell );
        filePosition.append( "/LotusConnections-config/" );
        return filePosition.toString( );
    }

    /**
    * copy a file from an inputstream to an outputstream
    */
    private void copy( InputStream in, OutputStream out, String debugName ) {
        try {
            // Reads in 512-byte chunks until read returns -1; a read of zero bytes writes nothing
            // and the loop continues.
            byte[] puffer = new byte[ 512 ];
            int len = in.read( puffer );
            while ( len >= 0 ) {
                out.write( puffer, 0, len );
                len = in.read( puffer );
            }
            in.close( );
            out.close( );
        } catch ( IOException e ) {
            throw new RuntimeException( "error while copying file " + debugName, e );
        } finally {
            // The finally block closes both streams also when reading or writing fails, so no file
            // handle stays open; IOExceptions from these closes are dropped.
            closeQuietly( in );
            closeQuietly( out );
        }
    }

    /**
     * Closes the stream and ignores any IOException.
     */
    private static void closeQuietly( Closeable c ) {
        try {
            c.close( );
        } catch ( IOException e ) {
            // already reported or irrelevant
        }
    }

    /* (non-Javadoc)
     * @see de.ralbevia.connections.jmx.JmxConnection#getMBeanAttributes(java.lang.String[])
     */
    public HashMap<String,String> getMBeanAttributes(String[] attrArray){
    	// Failures are printed rather than thrown, so callers get an empty or partial map instead
    	// of an exception.
    	HashMap<String,String> attrs = new HashMap<String, String>();
    	try {
			// Reads from the BlogsAdmin LotusConnections bean in the connected cell; getService
			// throws if none exists.
			ObjectName objectName = getService("BlogsAdmin");
			if (objectName != null){
				// The server returns only the attributes it could read, so names that fail are
				// missing from the result map.
				AttributeList blogOs = client.getAttributes(objectName, attrArray);

				for (int i = 0; i< blogOs.size();i++){
					if ( blogOs.get(i) instanceof Attribute){
						String name = ((Attribute)blogOs.get(i)).getName();
						Object rawValue = ((Attribute)blogOs.get(i)).getValue();
						// Null values stay null in the map; others are stored in their toString
						// form.
						String value = rawValue == null ? null : rawValue.toString();
						attrs.put(name, value);
					}
				}
			}
		} catch (ConnectorException e) {
			e.printStackTrace();
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
    	return attrs;
    }
    
    /* (non-Javadoc)
     * @see de.ralbevia.connections.jmx.JmxConnection#updateMBeanAttributes(java.util.Map)
     */
    public HashMap<String,String> updateMBeanAttributes(Map<String, Object> map){
    	HashMap<String,String> attrs = new HashMap<String, String>();
    	// Each map entry becomes one Attribute, with its value passed as given.
    	AttributeList attrList = new AttributeList();
    	for (String name : map.keySet() ){
    		attrList.add(new Attribute(name,map.get(name)));
    	}    	
    	
    	try {
			ObjectName objectName = getService("BlogsAdmin");
			if (objectName != null){
				// setAttributes returns the attributes that were actually set, so the result lists
				// only those, with their values as strings.
				AttributeList blogOs = client.setAttributes(objectName, attrList);

				for (int i = 0; i< blogOs.size();i++){
					if ( blogOs.get(i) instanceof Attribute){
						String name = ((Attribute)blogOs.get(i)).getName();
						Object rawValue = ((Attribute)blogOs.get(i)).getValue();
						String value = rawValue == null ? null : rawValue.toString();
						attrs.put(name, value);
					}
				}
			}
		} catch (ConnectorException e) {
			e.printStackTrace();
		} catch (InstanceNotFoundException e) {
			e.printStackTrace();
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
    	return attrs;
    }

    /** 
     * This gives a list of all Scheduler Services. Each service may have multiple schedules defined in it.
     */
	public HashMap<String,List<HashMap<String,Object>>> findSchedulerTasks() {	    	   
	    	HashMap<String,List<HashMap<String,Object>>> tasksMap = new HashMap<String,List<HashMap<String,Object>>>();
	    	try {
	    		
		    	// The wildcard matches every scheduler bean whose name starts with
		    	// Scheduler_scheduler, on any node or process.
		    	String objectName = "WebSphere:type=WASScheduler,name=Scheduler_scheduler*,*";
		    	Set<ObjectInstance> queryMBeans = client.queryMBeans(new ObjectName(objectName),null );
		    	log.trace("Returned " + queryMBeans.size()+ " results");
		    	// Iterate through all schedulers. They all should be grouped by name (even those from different nodes).
		    	for (ObjectInstance object : queryMBeans){
		    		ArrayList<HashMap<String,Object>> schedulerTasks = new ArrayList<HashMap<String,Object>>();
		    		String mBeanName = object.getObjectName().getKeyProperty("name");
		    		String node = object.getObjectName().getKeyProperty("node");
		    		try{
			    		// Asks each scheduler for the tasks matching the name pattern % with the
			    		// integer arguments 0 and 500; the signature strings must match the bean's
			    		// declared parameter types for the call to resolve.
			    		TaskStatus[] taskStatusSet = (TaskStatus[]) client.invoke(object.getObjectName(), "findTasksByName", new Object[]{"%",0,500}, new String[] {"java.lang.String","java.lang.Integer","java.lang.Integer"});
			    		for (TaskStatus taskStatus : taskStatusSet){
							String name = taskStatus.getName();
							// The repeatInterval entry is filled from the task's creation time,
							// converted to a string.
							String repeatInterval = taskStatus.getTimeCreated().toString();
							int status =taskStatus.getStatus();
							Date nextFireTime = taskStatus.getNextFireTime();
							
							HashMap<String,Object> values = new HashMap<String,Object>();
							values.put("name", name);
							values.put("repeatInterval",repeatInterval);
							values.put("status", status);
							values.put("nextFireTime", nextFireTime);
							// Each task map records the node key of the scheduler bean it came
							// from, since lists from different nodes are merged below.
							values.put("node",node);
							schedulerTasks.add(values);	
						}
		    		} catch (Exception e){
		    			log.error(e.getMessage(),e);
		    			
		    			// A scheduler that cannot be queried contributes one map with error and
		    			// message keys instead of task maps, so the failure shows up in the
		    			// result.
		    			HashMap<String,Object> errorMap = new HashMap<String,Object>();
		    			errorMap.put("error", "Could not load schedulers of application '"+mBeanName+"'");
		    			errorMap.put("message",e.getMessage());
		    			schedulerTasks.add(errorMap);
		    		}
		    		
		    		/** place the list of scheduled tasks into a map, grouped by scheduler name */
		    		log.trace("MBean Name: "+ mBeanName+ ", node: "+node);
		    		// Strips the 20-character prefix Scheduler_scheduler. to get the grouping key,
		    		// e.g. Scheduler_scheduler.Blogs becomes Blogs. A matched name shorter than
		    		// that prefix throws, and the outer catch then returns the map built so far.
		    		mBeanName = mBeanName.substring("Scheduler_scheduler.".length());
		    		// Schedulers of the same name on different nodes share one list: the first
		    		// one's list is stored and later ones are appended to it.
		    		List<HashMap<String, Object>> list = tasksMap.get(mBeanName);
		    		if ( list == null){
		    			tasksMap.put(mBeanName, schedulerTasks);		    			
		    		} else {
		    			list.addAll(schedulerTasks);
		    		}
		    	}	    		
		    } catch (Exception e){
		    	log.error(e.getMessage(),e);
		    }
		return tasksMap; 		
	}
	
	/**
	 * This cancels all tasks registered in the scheduler service.
	 */
	public String cancelAllTasks( ) {
    	log.info("entering( )");
    	// The result collects one HTML line per scheduler that failed; an empty string means no
    	// failure was caught.
    	String result = new String();
    	try {

	    	String objectName = "WebSphere:type=WASScheduler,name=Scheduler_scheduler*,*";
	    	Set<ObjectInstance> queryMBeans = client.queryMBeans(new ObjectName(objectName),null );
	    	// Iterate through all schedulers.
	    	for (ObjectInstance object : queryMBeans){
	    		try{
		    		// Uses the same task query as findSchedulerTasks, then cancels each task by
		    		// its id with the boolean argument true.
		    		TaskStatus[] taskStatusSet = (TaskStatus[]) client.invoke(object.getObjectName(), "findTasksByName", new Object[]{"%",0,500}, new String[] {"java.lang.String","java.lang.Integer","java.lang.Integer"});
		    		for (TaskStatus taskStatus : taskStatusSet){
		    			log.trace("AdminClientConnectionImpl.cancelAllTasks() canceling the task: " + taskStatus.getName( ));
			    		TaskStatus invoke = (TaskStatus) client.invoke(object.getObjectName(), "cancel", new Object[]{taskStatus.getTaskId(),true},new String[] {"java.lang.String","java.lang.Boolean"});
			    		if (invoke != null){
		    				log.trace("AdminClientConnectionImpl.cancelAllTasks() res: " + invoke.getClass() );
		    			}
		    		}
	    		} catch (Exception e){
	    			log.error(e.getMessage(),e);
	    			// A failure stops the remaining cancellations on that scheduler only; the loop
	    			// goes on with the next scheduler.
	    			result += "Could not cancel task " +object.getObjectName( )+ ": "+ e.getMessage()+"<br>";
	    		}
	    	}	    		
	    } catch (Exception e){
	    	// A failed scheduler query ends the whole run; its message is appended without a line
	    	// break.
	    	result += e.getMessage();
	    	log.error(e.getMessage(),e);
	    }
	    log.trace("leaving("+result+")");
	    return result;
	}	
	
	/**
     * determine the context root of the Connections modules
     */
	public HashMap<String,String> getConnectionsModuleContextRoots(List<String> modules){
		log.trace("entering");
		HashMap<String,String> ret = new HashMap<String, String>();
		DocumentBuilder build;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness and validation are turned off, and neither DTD grammar, external
			// DTD nor external entities are loaded, so parsing reads only the descriptor string
			// passed in.
			dbf.setFeature("http://xml.org/sax/features/namespaces", false);
			dbf.setFeature("http://xml.org/sax/features/validation", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			build = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			log.error("Could not create the XML parser...");
			// If the parser cannot be configured, the method returns null rather than an empty
			// map.
			return null;
		}
		
		// for each Connections module
		for (String webModule : modules) {
			// first get the name of the Application to which the Module belongs
			String appName = "";

			// Only a failure to find the application name is recorded in the result, as its error
			// message; later failures are logged and leave the module without an entry.
			try {
				appName = getApplicationNameForWebModule(webModule);
			} catch (Exception e) {
				ret.put(webModule, e.getMessage());
				continue;
			}

			// Now get the Application JMX bean
			ObjectName onJ2EE;
			try {
				// Looks up the J2EEApplication bean by the application name; the first match is
				// used.
				Set<ObjectName> temp = getObject("type", "J2EEApplication", "name", appName);
				if (temp == null || temp.isEmpty()) {
					throw new Exception("Returned null");
				}
				onJ2EE = temp.iterator().next();
			} catch (Exception e) {
				log.error("Could not load the J2EE Application...", e);
				continue;
			} 
			
			// On the Application bean, invoke the 'getDeploymentDescriptor' method
			String deploymentDescriptor;
			try {
				// The descriptor comes back as an XML string from the bean's
				// getDeploymentDescriptor operation.
				deploymentDescriptor = (String) client.invoke(onJ2EE, "getDeploymentDescriptor", new Object[0], new String[0]);
			} catch (Exception e) {
				log.error("Could not invoke the J2EE Application bean for the deployment descriptor!", e);
				continue;
			}
			
			// parse the deployment descriptor into an XML document
			try {
				// The string is encoded with the platform default charset before parsing.
				org.w3c.dom.Document doc = build.parse(new ByteArrayInputStream(deploymentDescriptor.getBytes()));
				// select all the "application/module/web" elements
				NodeList mods = XPathAPI.selectNodeList(doc, "application/module/web");
				if (mods == null) {
					throw new Exception("Nodelist 'application/module/web/web-uri' is null!");
				}
				// now we look for the web element whose web-uri matches the module
				int i;
				// i is declared outside the loop so that afterwards i equal to the node count
				// means no web-uri matched; a break leaves i below it.
				for (i = 0; i < mods.getLength(); i++) {
					Node weburi = XPathAPI.selectSingleNode(mods.item(i), "web-uri");
					// Module names must equal the web-uri text exactly, e.g. blogs.war matches
					// only a web-uri of blogs.war.
					if (weburi.getTextContent().equals(webModule)) {
						// read the context root of the matching web element
						Node contextroot = XPathAPI.selectSingleNode(mods.item(i), "context-root");
						
						ret.put(webModule, contextroot.getTextContent());
						break;
					}
				}
				
				if (i == mods.getLength()) {
					log.info("Could not find the context root of "+webModule+" in deploymentdescriptor: \n" + deploymentDescriptor);
				}
				
			} catch (Exception e) {
				log.error("Could not parse the deployment descriptor '"+deploymentDescriptor+".", e);
			} 
		}
		
		return ret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.ralbevia.connections.jmx.JmxConnection#getConnectionsModuleBuildNumbers()
	 */
	public HashMap<String,String> getConnectionsModuleBuildNumbers() {
		log.trace("entering");
		// Every name in MODULES ends up with a value: either its build version or the error
		// message of the step that failed.
		HashMap<String, String> ret = new HashMap<String, String>();
		
		// for each module name we provide, get where it is deployed on which node, and get its MBean
		for (String webModule : MODULES) {
			ObjectName onModule = null;
			try {
				// retrieve the web module object.
				onModule = getWebModule(webModule);
			} catch (Exception e) {
				String error = "Problem retrieving the web module " + webModule + ": " + e.getMessage();
				log.error(error, e);
				ret.put(webModule, error);
				continue;
			} 
			
			// Now retrieve the application bean  belonging to the module bean.
			ObjectName onApplication = null;
			String applicationName = null;
			try {
				applicationName = onModule.getKeyProperty("Application");
				if (applicationName == null) {
					throw new Exception("No application name found.");
				}
				// The application is found by name with any other key properties, e.g.
				// WebSphere:type=Application,name=Blogs,*; the first match supplies the version.
				onApplication = new ObjectName(client.getDomainName() + ":type=Application,name="+applicationName+",*");
				Set<ObjectName> queryMBeans = client.queryNames(onApplication, null);
				if (queryMBeans == null || queryMBeans.isEmpty()) {
					throw new Exception("Could not find the application '" + applicationName + "'.");
				}
				onApplication = queryMBeans.iterator().next();
			} catch (Exception e) {
				String error = "Problem retrieving the application belonging to web module "+webModule+": "+e.getMessage();
				log.error(error, e);
				ret.put(webModule, error);
				continue;
			}
			
			// from the application object we get the WAR version
			try {
				// getImplementationVersion on the application bean gives the build string reported
				// for the module; a null return is recorded as an error.
				Object version = client.invoke(onApplication, "getImplementationVersion", new Object[0], new String[0]);
				if (version == null) {
					throw new Exception("Returned null.");
				}
				String buildVersion = (String) version;
				ret.put(webModule, buildVersion);
			} catch (Exception e) {
				String error = "Problem reading the build version of application " + applicationName + ": " + e.getMessage();
				log.error(error, e);
				ret.put(webModule, error);
			}
			
		}
		log.trace("leaving");
		return ret;
	}
	
	private ObjectName getWebModule(String webModule) throws Exception{	
		// Matches every WebModule bean with exactly that name on any node or server.
		String searchQuery = client.getDomainName() + ":type=WebModule,name=" + webModule;
		ObjectName onModule = new ObjectName(searchQuery + ",*");
		Set<ObjectName> queryMBeans = client.queryNames(onModule, null);
		// could be found?
		if (queryMBeans == null || queryMBeans.isEmpty()) {
			throw new Exception("Could not find the module.");
		}
		log.trace("Found "+queryMBeans.size()+" matches for '"+webModule+"'.");
		// With several matches, beans on a server other than dmgr win over those on the deployment
		// manager. Non-dmgr beans are keyed by their Application property, so duplicates of one
		// application collapse to the last one seen, and which entry the HashMap yields first is
		// not fixed.
		if (queryMBeans.size() > 1) {
			HashMap<String, ObjectName> nonDMGR = new HashMap<String, ObjectName>();
			List<ObjectName> dMGR = new ArrayList<ObjectName>();
			for (ObjectName o : queryMBeans) {
				if (o.getKeyProperty("Server").equals("dmgr")) {
					// we have a module deployed on the dmgr
					dMGR.add(o);
				}
				else {
					// module deployed on a real node
					nonDMGR.put(o.getKeyProperty("Application"), o);
				}
			}
			if (! nonDMGR.isEmpty()) {
				// now get the first module in that list
				onModule = nonDMGR.values().iterator().next();
			} else {
				// Only dmgr copies exist, so the first of them in set order is used.
				onModule = dMGR.get(0);
			}
		} else {
			onModule = queryMBeans.iterator().next();
		}
		return onModule;
	}
	
	/**
	 * checks for a mbean with the given name, whether it exists
	 * @param mBeanName the name of the Connections MBean
	 * @throws Exception if no bean with this name exists
	 * @return true if at least one bean with this name exists
	 */
	public boolean checkConnectionsMBeanAvailability(String mBeanName) throws Exception{    	
    	// The query has no cell key, so beans of that name in any cell count.
    	String[] args= {"name", mBeanName, "type", "LotusConnections"};
	        
        Set<ObjectName> set = getObject( args );        
        // Returns true for one or more matches; an empty set throws.
        if (set.size() >= 1) {
        	return true;
        } else if (set.size() == 0) {
        	throw new Exception("No Connections MBean with name '"+mBeanName+"' found.");
        }
        return false;
    }

	/** 
	 * This method returns the value of a WebSphere variable, or null if it could not be resolved.
	 */
	public String getWebSphereVariable(String variableName) {
    	log.trace("entering(" + variableName+")");
    	try {
    		// Need to query for the AdminOperations object as there might be some unexpected wrappers.
			ObjectName queryName = new ObjectName( "WebSphere:*,type=AdminOperations" );
			// The first AdminOperations bean found is used.
			Set<?> objs = client.queryNames( queryName, null );
			if (!objs.isEmpty()) {
				ObjectName objectName = (ObjectName)objs.iterator().next();
				String operationName = "expandVariable";
				String[] signature = new String[] { "java.lang.String" };
				// The variable is wrapped as ${name}, e.g. USER_INSTALL_ROOT becomes
				// ${USER_INSTALL_ROOT}, and passed to expandVariable.
				String[] params = new String[] { "${" + variableName + "}" }; 
		        String value = (String)client.invoke(objectName, operationName, params, signature);
		        // An unresolvable variable comes back unchanged, so a result equal to the input
		        // string is treated as unresolved and mapped to null.
		        if (value != null && value.equals(params[0])) {
		        	return null;	// the value could not be resolved
		        }
		        return value;
			} else {
				log.error("Could not find AdminOperations.");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return null;
    }

    /**
	 * This method traverses all defined methods on a Service interface.
	 * And compares this with the available methods on the corresponding MBean
	 * @param mbeanServiceClass the service interface to compare
	 */
    public String checkConnectionsMBeanMethods(Class<?> mbeanServiceClass, String mBeanName){
    	// Compares each public method of the interface with the first LotusConnections bean of
    	// that name in any cell. It returns an empty string when every method has a match;
    	// otherwise it returns a report of the unmatched methods followed by all bean operations.
    	String[] args= {"name", mBeanName, "type", "LotusConnections"};
    	
    	try {
	    	Set<ObjectName> set = getObject( args );
	    	if (set == null || set.isEmpty() ) {
	    		throw new Exception("No Connections MBeans found with name '"+mBeanName+"'.");
	    	}
	        MBeanInfo info = client.getMBeanInfo(set.iterator().next());
	        
	        // create a map containing the available methods
	        MBeanOperationInfo[] operations = info.getOperations();
	        if (operations == null) {
	        	throw new Exception("MBean '"+mBeanName+"' has null operations!");
	        }
	        // all operations of the MBean are contained 
	        HashMap<String, List<MBeanOperationInfo>> mbeanMethods = new HashMap<String, List<MBeanOperationInfo>>();
            StringBuilder mbeanMethodString = new StringBuilder();

	        // Operations are grouped by name so overloads can be compared one by one, while each
	        // signature also goes into the listing used in the report.
	        for (MBeanOperationInfo op : operations) {
	        	List<MBeanOperationInfo> list = mbeanMethods.get(op.getName());
	        	if (list == null) {
	        		list = new ArrayList<MBeanOperationInfo>();
	        		mbeanMethods.put(op.getName(), list);
	        	}
	        	list.add(op);
                mbeanMethodString.append(parseMBeanMethodSignature(op));
	        }
	        
	        StringBuilder notImplemented = new StringBuilder();
	        for (Method m : mbeanServiceClass.getMethods()) {
	        	List<MBeanOperationInfo> list = mbeanMethods.get(m.getName());
	        	
	        	if (list != null) {
	        		boolean found = false;
	        		for (MBeanOperationInfo op : list) {
	        			// A match needs the same return type name and the same parameter type
	        			// names in order, compared as strings with Class.getName; e.g. String
	        			// getName(int) matches an operation returning java.lang.String with one
	        			// parameter of type int.
	        			if ( ! op.getReturnType().equals(m.getReturnType().getName())) {
	        				continue;
	        			}
	        			MBeanParameterInfo[] mbeanParams = op.getSignature();
	        			Class<?>[] interfaceParams = m.getParameterTypes();
	        			
	        			// A different parameter count rules out this overload, and the next one
	        			// with the same name is tried.
	        			if (mbeanParams.length != interfaceParams.length) {
	        				continue;
	        			}
	        			boolean same = true;
	        			for (int i = 0; i < mbeanParams.length; i++) {
	        				if (! mbeanParams[i].getType().equals(interfaceParams[i].getName())) {
	        					same = false;
	        					break;
	        				}
	        			}
	        			found = same;
	        			if (found) {
	        				break;
	        			}
	        		}
	        		if ( ! found) {
	        			notImplemented.append(m.toGenericString() + "\n");
	        		}
	        	} else {
	        		// No bean operation has this name at all.
	        		notImplemented.append(m.toGenericString() + "\n");
	        	}
	        }

	        if (notImplemented.length() == 0) {
	        	return "";
	        }  else {
            return "Following methods of interface '" + mbeanServiceClass.getName() + "' do not have an equivalent in MBean '" + mBeanName + "':\n" + notImplemented.toString() + "\n\nAvailable MBean methods: \n" + mbeanMethodString.toString();
            }
        
        } catch(Exception e) {
            log.error(e.getMessage(), e);
            return "Unexpected exception: " + e.getMessage();
        }
    }

    /**
     * Formats an operation as return type, name and parameters, e.g. void set( int count ).
     * deleteCharAt removes the last comma, or for an operation without parameters the space after
     * the opening parenthesis, which the closing part adds back as void reset( ).
     */
    private static String parseMBeanMethodSignature(MBeanOperationInfo op) {
        StringBuilder mbeanMethodString = new StringBuilder();
        mbeanMethodString.append(op.getReturnType() + " " + op.getName() + "( ");
        for (MBeanParameterInfo sig : op.getSignature()) {
            mbeanMethodString.append(sig.getType() + " " + sig.getName() + ",");
        }
        mbeanMethodString.deleteCharAt(mbeanMethodString.length()-1);
        mbeanMethodString.append(" )\n");

        return mbeanMethodString.toString();
    }

    /*
	 * This method invokes a method on all available MBeans. This is only of interest in a clustered environment
	 */
	public Object[] invokeJmxOnAllNodes(String mBeanName, String method, Object[] parameter, String[] signature) {
		// Unlike invokeJmx, every matching bean in the connected cell is invoked, one per node or
		// server.
		String args[] = { "name", mBeanName, "type", "LotusConnections", "cell", configRepository.getKeyProperty( "cell" ) };
		try {
			Set<ObjectName> ergs = getObject( args );
			if (ergs.size( ) == 0) {
				throw new RuntimeException( "mBean could not be found: " + mBeanName );
			}
	
			// The array holds one slot per bean plus one: with two beans, ret[0] and ret[1] hold
			// their results or caught exceptions and ret[2] the String[2] of their node names,
			// both in the set's iteration order.
			Object[] ret = new Object[ergs.size( ) + 1];
			String[] nodeNames = new String[ergs.size()];
			
			int i = 0;
			for (ObjectName o : ergs) {
				try {
					nodeNames[i] = o.getKeyProperty("node");
					ret[i] = client.invoke( o, method, parameter, signature );
				} catch (Exception e) {
					// A failure on one node is stored in its slot and does not stop the others.
					ret[i] = e;
				}
				i++;
			}
			ret[i] = nodeNames;
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException("Error invoking Connections MBean " + mBeanName +" with method "+method+": ", e);
		}
	}
		    
    /**
  	 * This method returns a list of methods for each MBean
  	 */
	public HashMap<String,List<String>> getConnectionsMBeanMethods() throws Exception {
		log.trace("entering");
		HashMap<String,List<String>> ret =new HashMap<String,List<String>>();
		
        // Queries all LotusConnections beans of the domain, in every cell.
        Set<ObjectName> mbeans = getObject( "type", "LotusConnections" );
        log.trace("Found "+mbeans.size()+" MBeans.");
        
        for (ObjectName o : mbeans) {
            MBeanInfo info = client.getMBeanInfo(o);
            
            List<String> methods = new ArrayList<String>();
			// Keys combine the bean's class name and name key, so beans of the same name on
			// several nodes share one key and the last one processed replaces the earlier list.
			ret.put(info.getClassName() + " (" + o.getKeyProperty("name") + ")", methods);
			MBeanOperationInfo[] ops = info.getOperations();
			for (MBeanOperationInfo op : ops) {
				methods.add(parseMBeanMethodSignature(op));
			}
		}
		return ret;
	}
  
	public List<String> getAllSearchNodes() throws Exception {
		log.trace("entering");
		Set<ObjectName> searchServices = getObject( "name", "SearchService", "type", "LotusConnections" );
		
		List<String> ret = new ArrayList<String>();
		for (ObjectName o : searchServices) {
			String node = o.getKeyProperty("node");
			String cell = o.getKeyProperty("cell");
			String process = o.getKeyProperty("process");
			// This backslash-separated cell, node and process form is what the five-argument
			// invokeJmx splits to address one server.
			ret.add(cell+"\\"+node+"\\"+process);
		}
		log.trace("leaving "+ret.size());
		return ret;
	}

	@Override
	public Object invokeJmx(String mBeanName, String cell_node_name, String method, Object[] parameter, String[] signature) {
		// A null server path falls back to the cell-scoped lookup by name.
		if ( cell_node_name == null ) {
			return invokeJmx( mBeanName, method, parameter, signature );
		}
		
		// The regex matches one backslash; the path needs at least three parts, or indexing throws
		// and is wrapped like any other failure.
		String[] cellNode = cell_node_name.split("[\\\\]");
		try {
			// This query has no type key, so any bean with this name on that exact server matches;
			// exactly one is required.
			Set<ObjectName> mbeans = getObject("name", mBeanName, "cell", cellNode[0], "node", cellNode[1], "process", cellNode[2]);
			if ( mbeans == null || mbeans.isEmpty()) {
				throw new Exception("No MBean of that name registered for cell "+cellNode[0]+", node "+cellNode[1]+", server "+cellNode[2]);
			} else if ( mbeans.size() > 1) {
				throw new Exception("Multiple MBeans '"+mBeanName+"' registered for server " + cell_node_name);
			}
			ObjectName on = mbeans.iterator().next();
		
			return client.invoke(on, method, parameter, signature);
		} catch (Exception e) {
			throw new RuntimeException("Could not invoke " + mBeanName + "."+method+" on node " + cell_node_name, e);
		}		
	}

    /**
	 * This method retrieves the application name given a specific web module
	 */
	private String getApplicationNameForWebModule(String webModule) throws Exception {
		// Resolves the module with getWebModule, including its preference for non-dmgr beans, and
		// returns its J2EEApplication key property, which is null if that key is absent.
		log.trace( "entering("+webModule+")" );
		ObjectName onModule = null;
		try {
			// retrieve the web module object.
			onModule = getWebModule(webModule);
		} catch (Exception e) {
			String error = "Problem retrieving the web module " + webModule + ": " + e.getMessage();
			log.error(error, e);
			throw new Exception(error);		
		} 
		
		return onModule.getKeyProperty("J2EEApplication");
	}
	
	public HashMap<String, List<String>> getUserToRoleMapping(String webmodule) throws Exception {
		log.trace("entering("+webmodule+")");
		// The first AppManagement bean found is used.
		Set<ObjectName> appManagementObjects = getObject("type", "AppManagement");
		if (appManagementObjects == null || appManagementObjects.isEmpty()) {
			throw new Exception("Could not retrieve the 'AppManagement' object.");
		}
		else {
			ObjectName onAppManagement = appManagementObjects.iterator().next();
			String appName = getApplicationNameForWebModule(webmodule);
			// Asks for the application's info with an empty Hashtable and an empty string as
			// further arguments; the result must be a List.
			Object appInfo = client.invoke(onAppManagement, "getApplicationInfo", new Object[]{appName, new Hashtable<String,String>(), ""}, new String[]{"java.lang.String", "java.util.Hashtable", "java.lang.String"});
			if ( ! (appInfo instanceof List<?>)) {
				throw new Exception("The application information for '"+appName+"' is not a List. It is " + (appInfo == null ? "null" : appInfo.getClass()));
			}
			log.trace("appInfo is "+appInfo.getClass().getName());
			@SuppressWarnings("unchecked")
			List<Object> appInfoList = (List<Object>) appInfo;
			// The sixth element of that list is expected to be the role mapping; a list with fewer
			// than six elements throws here.
			Object mapToRoleObject = appInfoList.get(5);
			log.trace("MapToRole class: " + mapToRoleObject.getClass());
			if ( ! (mapToRoleObject instanceof MapRolesToUsers)) {
				throw new Exception("The sixth application info object is not the user-to-role map!");
			} else {
				MapRolesToUsers mapUserToRole = (MapRolesToUsers) mapToRoleObject;
				// The task data is a table whose first row holds column names.
				String[][] rolemap = mapUserToRole.getTaskData();
				int role = 0;
				int users = 0;
				int groups = 0;
				// Scans the header row for the role column and keeps its index.
				for (int i = 0; i < rolemap[0].length; i++) {
					String key = rolemap[0][i];
					if ("role".equals(key)) {
						role = i;
					}
				}
				
				return null;
			}
		}		
	}
}
