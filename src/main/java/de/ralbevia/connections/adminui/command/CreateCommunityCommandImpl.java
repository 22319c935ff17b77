/*
 * Creates a community through a REST client and reports the outcome in a return value instead of
 * throwing. The execute method validates the name and builds a CommunityTO whose type defaults to
 * "private" and whose members hold the optional owner. It then sends the community to the server.
 * On success it writes a change-log entry and adds the owner through the member-role command,
 * appending that step's outcome to the message. Every failure, from validation to the server call,
 * is caught and turned into the result message.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.connections.adminui.command.members.AssignMemberRoleCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.communities.CreateCommunityCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CreateCommunityCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommand;
import de.ralbevia.connections.adminui.shared.command.members.AssignMemberRoleCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CreateCommunityCommandImpl implements Procedure<CreateCommunityCommand, CreateCommunityCommandReturnValue> {
	@Autowired
	private CommunitiesAdminServiceMBeanService communitiesAdminService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	@Autowired
	@Qualifier("communitiesModelService")
	private CommunitiesModelService communitiesModelService;
	@Autowired
	@Qualifier("restServiceFactory")
	private RestServiceFactory restServiceFactory;
	/**
	 * Used only after a successful creation, to give the owner the "owner" role on the new
	 * community.
	 */
	@Autowired
    private AssignMemberRoleCommandImpl<CommunityTO> assignMemberRoleCommandImpl;

	private Log log = LogFactory.getLog(getClass());

	@Override
	public CreateCommunityCommandReturnValue execute(CreateCommunityCommand command) {

		// Created before the try so every path, including the outer catch, returns this object
		// rather than propagating an exception.
		CreateCommunityCommandReturnValue result = new CreateCommunityCommandReturnValue();
		try {
			// A null or empty name is rejected before any REST call.
			if(command.getCommunityName()==null||command.getCommunityName().isEmpty()){
				// Caught by the outer catch below, so the caller receives this text as the result
				// message.
				throw new Exception("Please set a community name!!");
			}
            // A REST client is built per call from the model service.
            CommunitiesRestService rest = restServiceFactory.createCommunitiesRestService(communitiesModelService);

			CommunityTO c = new CommunityTO();
			c.setName(command.getCommunityName());
            // Stays "private" unless the command supplies a non-empty type.
            c.setType("private"); // default
            MemberTO owner = command.getOwner();
            // With an owner, members holds exactly that one entry. Without one, it stays empty and
            // the owner step below is skipped.
            if(owner!=null){
                c.getMembers().add(owner);
            }
            // Example: a type of "public" replaces the default, while "" or null keeps "private".
            if(command.getType()!=null&&!command.getType().isEmpty()){
                c.setType(command.getType());
            }
            // The new community is looked up by the uuid in the returned location, so one of the
            // same name is never taken for it. Null means the server did not create it.
            CommunityTO created = rest.createCommunity(c, null, false);
			
			if(created != null){
				result.setCommunity(created);
				String message = "Community \""+command.getCommunityName()+"\" was created";
				// The change log records the creation before the owner step runs, so a failed
				// owner assignment never removes this entry.
				applicationLoggingService.logChanges(command.getLogDescription(), command.getApplicationLogUser(), new Date(), command.getComment(), message);

				// This inner try keeps an owner failure from undoing a successful creation. The
				// result is still marked successful, with a note appended.
				try {
					// owner is dereferenced next. This check stands in for owner != null because
					// members were filled only from owner above.
					if(c.getMembers().size()>0)
					{
						owner.setRole("owner");
					
	                    // Targets the community returned by the server, not the local c, with the
	                    // owner as the only member.
	                    AssignMemberRoleCommand<CommunityTO> comm = new AssignMemberRoleCommand<CommunityTO>();
	                    comm.setMode(AssignMemberRoleCommand.MODE_ADD_MEMBERS);
	                    comm.setApplicationLogDescription(command.getLogDescription());
						comm.setApplicationLogUser(command.getApplicationLogUser());
						comm.setComment("Add owner to newly created community");
	                    comm.getFeatures().add(result.getCommunity());
	                    comm.getMembers().add(owner);
	                    
						AssignMemberRoleCommandReturnValue memberRet = assignMemberRoleCommandImpl.execute(comm);
						String err = memberRet.getError();
						// An empty error string means the owner role was assigned.
						if(err.isEmpty()){
							// Example result: Community "Sales" was created with owner "..." where
							// the owner text is its string form.
							message +=" with owner \""+command.getOwner()+"\".";
						} else {
							message +=". CAT could not add the owner "+command.getOwner()+", however. Please try that manuall in the details view.";
						}
					}
				} catch (Exception e) {
					log.error("Could not add owner "+owner+" to community "+result.getCommunity(),e);
					message +=". CAT could not add the owner "+command.getOwner()+", however. Please try that manuall in the details view.";
				}

				
				result.setMessage(message);
				log.info(message);
				// This is set even when the owner could not be added. The message is the only sign
				// of that.
				result.setSuccessful(true);
			} else {
				
				String message = ("Could not create community "+command.getCommunityName()+" but the MBean did not return an error message.");
				log.error(message);
				result.setMessage(message);
				result.setSuccessful(false);
			}
		} catch (Throwable e) {
			log.error(e.getMessage(),e);
			result.setMessage(e.getMessage());

		}
		return result;
	}


	
}
