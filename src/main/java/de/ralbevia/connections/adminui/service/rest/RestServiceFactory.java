package de.ralbevia.connections.adminui.service.rest;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;

/*
 * Class description:
 * Factory of Rest services
 * 
 */
public interface RestServiceFactory {

	
	/**
	 * Create a new ACtivities REST-Service with credentals from the DB!
	 * @return
	 * @throws Exception
	 */
	public ActivitiesRestService createActivitiesRestService() throws Exception ;

	
	/**
	 * Create a new Blogs REST-Service with credentals from the DB!
	 * @return
	 * @throws Exception
	 */
	public BlogsRestService createBlogsRestService() throws Exception;

	
	/**
	 * Create a new Communities REST-Service with credentals from the DB!
	 * @param communitiesModelService
	 * @return
	 * @throws Exception
	 */
	public CommunitiesRestService createCommunitiesRestService(CommunitiesModelService communitiesModelService) 
			throws Exception;
	
	
	/**
	 * Create a new Files REST-Service with credentals from the DB!
	 * @return
	 * @throws Exception
	 */
	public FilesRestService createFilesRestService() throws Exception;
	

	/**
	 * Create a new Forums REST-Service with credentals from the DB!
	 * @return
	 * @throws Exception
	 */
	public ForumsRestService createForumsRestService() throws Exception;
	

	/**
	 * Create a new Profiles REST-Service with credentals from the DB!
	 * @return
	 * @throws Exception
	 */
	public ProfilesRestService createProfilesRestService() throws Exception;
	

	/**
	 * Create a new Wikis REST-Service with credentals from the DB!
	 * @return
	 * @throws Exception
	 */
	public WikisRestService createWikisRestService() throws Exception;
		
	
	/**
	 * Use form-based authentication?
	 * @param useFormBased
	 */
	public void setUseFormBased(boolean useFormBased);
	
	
	/**
	 * Set form-based login specifics to a non-standard value.
	 * @param loginUrl
	 * @param usrname_parameter
	 * @param pwd_parameter
	 */
	public void setFormbasedLoginSpecifics(String loginUrl, String usrname_parameter, String pwd_parameter);
}
