/*
 * Creates REST service clients for one cloud instance. The instance's host and administrator
 * credentials come from the CloudInstanceTO held in the bean. The bean is prototype-scoped, so
 * each injection point gets its own instance. setCloudViewId or setCloudInstanceTO must run before
 * any create method; otherwise dereferencing the null cloudInstanceTO throws a
 * NullPointerException. Form-based login settings are accepted but ignored.
 */
package de.ralbevia.connections.cloud.server.rest.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.rest.ActivitiesRestService;
import de.ralbevia.connections.adminui.service.rest.BlogsRestService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.ForumsRestService;
import de.ralbevia.connections.adminui.service.rest.ProfilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.cloud.server.constants.CloudUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Create a rest service instance for accessing a Cloud instance
 */
@Service("cloudRestServiceFactory")
@Scope("prototype")
public class CloudRestServiceFactory implements RestServiceFactory, CloudService {

	/**
	 * Null until one of the setters assigns it; hasBeenInitialized reports this.
	 */
	protected CloudInstanceTO cloudInstanceTO;
	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Used only to look up a cloud instance by name in setCloudViewId.
	 */
	@Autowired
	protected SystemControlService applicationModelService;

	@Override
	public ActivitiesRestService createActivitiesRestService() throws Exception {
		return new ActivitiesRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null);
	}

	@Override
	public BlogsRestService createBlogsRestService() throws Exception {
		// The blogs client takes three trailing arguments, all passed as null here.
		return new BlogsRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null, null, null);
	}

	@Override
	public CommunitiesRestService createCommunitiesRestService(CommunitiesModelService communitiesModelService) throws Exception {
		// The supplied model service is passed straight through to the new client.
		return new CommunitiesRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null, communitiesModelService);
	}

	@Override
	public FilesRestService createFilesRestService() throws Exception {
		return new FilesRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null);
	}

	@Override
	public ForumsRestService createForumsRestService() throws Exception {
		return new ForumsRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null);
	}

	@Override
	public ProfilesRestService createProfilesRestService() throws Exception {
		return new ProfilesRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null);
	}

	@Override
	public WikisRestService createWikisRestService() throws Exception {
		return new WikisRestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null);
	}

	/**
	 * No-op; the setting has no effect on the clients built here.
	 */
	@Override
	public void setUseFormBased(boolean useFormBased) {
		// ignore for Cloud
	}

	/**
	 * The constant is ignored; every caller gets the same generic client.
	 */
	public RestService createRestService(byte urlGetterConstant) throws Exception {
		return createRestService();
	}

	protected RestService createRestService() throws Exception {
		return new RestService("https://" + cloudInstanceTO.getHostName(), cloudInstanceTO.getAdministratorUsername(),
				cloudInstanceTO.getAdministratorPassword(), null);
	}

	/**
	 * The name is the segment after the MainWindow.Cloud prefix, up to the next dot:
	 * MainWindow.Cloud.prod.x gives prod, and an id without a dot is used whole. The instance is
	 * fetched again only when the name differs from the held one, so repeated calls with the same
	 * id skip the lookup. A null lookup result leaves the bean uninitialized.
	 */
	public void setCloudViewId(String cloudViewId) throws Exception {
		String cloudInstanceName = CloudUtils.getCloudInstanceNameFromViewId(cloudViewId);
		if (cloudInstanceTO == null || !cloudInstanceName.equals(cloudInstanceTO.getName())) {
			cloudInstanceTO = applicationModelService.getCloudInstance(cloudInstanceName);
		}
	}

	public boolean hasBeenInitialized() {
		return cloudInstanceTO != null;
	}

	/**
	 * Replaces the held instance without checks; passing null makes hasBeenInitialized false
	 * again.
	 */
	public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO) throws Exception {
		this.cloudInstanceTO = cloudInstanceTO;
	}

	public CloudInstanceTO getCloudInstanceTO() {
		return cloudInstanceTO;
	}

	/**
	 * No-op; the login URL and parameter names are not stored.
	 */
	@Override
	public void setFormbasedLoginSpecifics(String loginUrl, String usrname_parameter, String pwd_parameter) {
		// ignore for Cloud
	}

}
