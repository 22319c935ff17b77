/*
 * Builds the REST service objects for each application as a Spring singleton. Each create method
 * takes the server's base URL from SystemControlService, builds the service with the shared
 * profiles model service, and sets its form-based login from the factory's current settings. The
 * no-argument variants first load the run-as credentials from the database and pass element 0 as
 * user name and element 1 as password. Because the factory is a singleton, setUseFormBased and
 * setFormbasedLoginSpecifics change the login setup of every service created after the call, not
 * of services already handed out.
 */
package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.SystemControlService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/*
 * Class description:
 * 
 * Instances of RestServices can be obtained here.
 * Also deals with the difference between form-based and basic authentication...
 */
@Service("restServiceFactory")
@Scope(value="singleton")
public class RestServiceFactoryImpl implements RestServiceFactory {
	
	private Log log = LogFactory.getLog(this.getClass());
	
	@Autowired
	protected SystemControlService applicationModelService;
	
	@Autowired
	@Qualifier(value="profilesModelService")
	private ProfilesModelService profilesModelService;
	
	@Autowired
	private BlogsModelService blogsModelService;
	
	@Autowired
	private ActivitiesModelService activitiesModelService;
	
	// Signal to the REST services that they should use form-based auth:
	private boolean useFormBased = false;
	/**
	 * While null, each service logs in through the security check URL under its own context root;
	 * once set, every service type uses this one URL instead.
	 */
	private String formbasedLoginUrl = null;
	
	/**
	 * Every service type is set up with the same three steps; only the constructor and the feature
	 * code given to getContextRootLoginUrl differ, and each create method passes its own feature
	 * code.
	 */
	public ActivitiesRestService createActivitiesRestService(String username, String password) throws Exception 
	{
		String urlBase = applicationModelService.getUrlBase();
		
		ActivitiesRestService activitiesRestService = new ActivitiesRestService(urlBase, 
				username, password, profilesModelService);
		
		activitiesRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.ACTIVITIES) :
						formbasedLoginUrl, false);
	
		return activitiesRestService;
	}
	
	@Override
	public BlogsRestService createBlogsRestService() throws Exception {
		// The credentials are read from the database on every call, so a changed run-as user
		// applies to the next service created.
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createBlogsRestService(restRunAsUser[0], restRunAsUser[1]);
	}
	
	/**
	 * Blogs also need the home blog handle and the blogs model service, both looked up when the
	 * service is created.
	 */
	public BlogsRestService createBlogsRestService(String username, String password) throws Exception 
	{
		String urlBase = applicationModelService.getUrlBase();
		String homeblog = applicationModelService.getHomeblogHandle();
		
		BlogsRestService blogsRestService = new BlogsRestService(urlBase, username, password,
				homeblog, profilesModelService, blogsModelService);
		
		blogsRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.BLOGS) :
						formbasedLoginUrl, false);
	
		return blogsRestService;
	}
	
	public ForumsRestService createForumsRestService(String username, String password) throws Exception 
	{
		String urlBase = applicationModelService.getUrlBase();
		ForumsRestService forumsRestService = new ForumsRestService(urlBase, 
				username, password, profilesModelService);
		
		forumsRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.FORUMS) :
						formbasedLoginUrl, false);
		
		return forumsRestService;
	}

	public ProfilesRestService createProfilesRestService(String username, String password) throws Exception 
	{
		String urlBase = applicationModelService.getUrlBase();
		ProfilesRestService profilesRestService = new ProfilesRestService(urlBase, 
				username, password, profilesModelService);
		
		profilesRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.PROFILES) :
						formbasedLoginUrl, false);
		
		return profilesRestService;
	}

	public FilesRestService createFilesRestService(String username, String password) throws Exception 
	{
		String urlBase = applicationModelService.getUrlBase();
		FilesRestService filesRestService = new FilesRestService(urlBase, 
				username, password, profilesModelService);
		
		filesRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.FILES) :
						formbasedLoginUrl, false);
		
		return filesRestService;
	}
	
	public CommunitiesRestService createCommunitiesRestService(String username, String password,
			CommunitiesModelService communitiesModelService) throws Exception 
	{
		String urlBase = applicationModelService.getUrlBase(); 
		CommunitiesRestService communitiesRestService = new CommunitiesRestService(urlBase,
				username, password, profilesModelService, communitiesModelService);
		
		communitiesRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.COMMUNITIES) :
						formbasedLoginUrl, false);
		
		return communitiesRestService;
	}

	/**
	 * Appends the servlet form-login action j_security_check to the context root registered for
	 * the feature code.
	 */
	protected static String getContextRootLoginUrl(byte feature) {
		return UrlGetter.CONTEXT_ROOTS.get(feature) + "/j_security_check";
	}
	
	protected boolean isUseFormBased() {
		return useFormBased;
	}

	@Override
	public void setUseFormBased(boolean useFormBased) {
		// Affects only services created afterwards; each create method reads the flag once when it
		// configures the new service.
		this.useFormBased = useFormBased;
	}
	
	
	@Override
	public ActivitiesRestService createActivitiesRestService() throws Exception {
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createActivitiesRestService(restRunAsUser[0], restRunAsUser[1]);
	}


	@Override
	public WikisRestService createWikisRestService() throws Exception {
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createWikisRestService(restRunAsUser[0], restRunAsUser[1]);
	}
	
	public WikisRestService createWikisRestService(String username, String password) throws Exception
	{
		String urlBase = applicationModelService.getUrlBase(); 
		WikisRestService wikisRestService = new WikisRestService(urlBase,
				username, password, profilesModelService);
		
		wikisRestService.setUseFormbased(isUseFormBased(), 
				formbasedLoginUrl == null ? 
						getContextRootLoginUrl(UrlGetter.WIKIS) :
						formbasedLoginUrl, false);
		
		return wikisRestService;
	}


	@Override
	public ForumsRestService createForumsRestService() throws Exception {
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createForumsRestService(restRunAsUser[0], restRunAsUser[1]);
	}


	@Override
	public ProfilesRestService createProfilesRestService() throws Exception {
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createProfilesRestService(restRunAsUser[0], restRunAsUser[1]);
	}


	@Override
	public FilesRestService createFilesRestService() throws Exception {
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createFilesRestService(restRunAsUser[0], restRunAsUser[1]);
	}


	@Override
	public CommunitiesRestService createCommunitiesRestService(CommunitiesModelService communitiesModelService) throws Exception {
		String[] restRunAsUser = applicationModelService.getRestRunAsCredentialsFromDB();
		return createCommunitiesRestService(restRunAsUser[0], restRunAsUser[1], communitiesModelService);
	}

	@Override
	public void setFormbasedLoginSpecifics(String loginUrl, String usrname_parameter, String pwd_parameter) {
		// Replaces the per-feature default login URL for every service created afterwards; passing
		// null brings the default back.
		formbasedLoginUrl = loginUrl;
	}

}
