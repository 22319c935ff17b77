/*
 * Removes one user from every community they belong to. The user is identified by member id under
 * the "default" directory, and the change is then recorded in the application log. Success is set
 * only after both calls return. Any exception, including a missing user, is only logged, and the
 * unchanged result is returned normally.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.communities.RemoveAllCommunitiesCommand;
import de.ralbevia.connections.adminui.shared.command.communities.RemoveAllCommunitiesCommandReturnValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RemoveAllCommunitiesCommandImpl implements Procedure<RemoveAllCommunitiesCommand, RemoveAllCommunitiesCommandReturnValue>
{
	@Autowired
	private CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	private Log log = LogFactory.getLog(getClass());

	@Override
	public RemoveAllCommunitiesCommandReturnValue execute(final RemoveAllCommunitiesCommand command)
			throws SharedException
	{
		RemoveAllCommunitiesCommandReturnValue result = new RemoveAllCommunitiesCommandReturnValue();
		try 
		{
			// A missing user is turned into an exception so that it takes the same catch path as
			// service failures.
			if (command.getUser() == null)
				throw new Exception("Please set a user to remove.");

			communitiesAdminServiceMBeanService.removeAllMembershipByDirectoryUuid(command.getUser().getMemberId(), "default");
			// The change log entry is written only after the removal call returned, so a failed
			// removal is never logged as a change.
			applicationLoggingService.logChanges("Communities - Manage",
					command.getApplicationLogUser(), command.getApplicationLogDate(),
					command.getComment(), command.getUser().getName()
					+ " has been removed from all communities they were either Member or Owner of.");
			
			result.setSuccess(true);

		}
		catch (Exception e)
		{
			// The exception is not copied into the result, so callers see only that success was
			// never set.
			log.error(e.getMessage(), e);
		}

		return result;
	}

}
