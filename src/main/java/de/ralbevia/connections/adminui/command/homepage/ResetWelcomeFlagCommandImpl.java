/*
 * Resets the homepage welcome flag either for all members or for a chosen list of members through
 * the homepage person service, chosen by the command's mode. execute stores the command so the
 * helpers can read its application log user and comment when they write the change-log entry. Each
 * helper catches its own exceptions and puts a message on the return value; an unknown mode sets
 * an error without calling the service.
 */
package de.ralbevia.connections.adminui.command.homepage;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.homepage.HomepagePersonServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.homepage.ResetWelcomeFlagCommand;
import de.ralbevia.connections.adminui.shared.command.homepage.ResetWelcomeFlagCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ResetWelcomeFlagCommandImpl implements Procedure<ResetWelcomeFlagCommand, ResetWelcomeFlagCommandReturnValue> {

	private Log log = LogFactory.getLog(this.getClass());
	
	@Autowired
	private HomepagePersonServiceMBeanService homepagePersonService;
	@Autowired
	private ApplicationLoggingService loggingService;
	
	/**
	 * Assigned in execute before either helper runs; both helpers read the change-log user and
	 * comment from it.
	 */
	private ResetWelcomeFlagCommand command;

	/**
	 * Resets the welcomeflag as configured in the command.
	 */
	@Override
	public ResetWelcomeFlagCommandReturnValue execute(ResetWelcomeFlagCommand command) throws SharedException {
		
		ResetWelcomeFlagCommandReturnValue ret = new ResetWelcomeFlagCommandReturnValue();

		this.command = command;
		
		// No try surrounds this switch; both helpers catch their own exceptions.
		switch (command.getMode()) {
		case ResetWelcomeFlagCommand.MODE_ALL:
			resetForAll(ret);
			break;
		case ResetWelcomeFlagCommand.MODE_SELECTED:
			resetForMembers(command.getMembers(), ret);
			break;
		default:
			String error = "Don't know mode "+command.getMode()+".";
			log.error(error);
			ret.setErrorMessage(error);
			break;
		}
		
		return ret;
	}

	/**
	 * Reset the welcomeflag for the given members.
	 * @param members
	 * @param ret 
	 */
	private void resetForMembers(List<MemberTO> members, ResetWelcomeFlagCommandReturnValue ret) {
		log.trace("entering");
		
		try {
			// Collects members whose result contains one of three accepted codes; every other
			// result is appended to the return message instead.
			List<MemberTO> success = new ArrayList<MemberTO>();
			for (MemberTO m: members) {
				String result = "Could not reset the welcomeflag for "+m;
				// A non-empty email takes priority; otherwise the profile uid is tried first
				// through the login-name reset, and the login is used only as a fallback.
				if (m.getEmail() != null && !m.getEmail().isEmpty()) {
					result = homepagePersonService.resetWelcomeFlagMemberByEmail(m.getEmail());
				} else {
					result = homepagePersonService.resetWelcomeFlagMemberByLoginName(m.getProfUid());
					// Only CLFRQ0410I counts as success for this retry decision, so a result
					// holding one of the other two accepted codes still triggers the retry when a
					// login is present.
					if(!result.contains("CLFRQ0410I")) {
						// retry with the login name if the profile uid did not work
						log.trace("No success: "+result);
						if(m.getLogin() != null && !m.getLogin().isEmpty()){
							log.trace("Reset via login ID '"+m.getLogin()+"'");
							result = homepagePersonService.resetWelcomeFlagMemberByLoginName(m.getLogin());
						}
					}
				}
				// Example: for members A and B where A's result contains CLFRQ0407E and B's
				// contains none of the codes, A lands in success and B's result text is appended
				// after a <br>.
				if (result.contains("CLFRQ0410I") || result.contains("CLFRQ0407E") || result.contains("CLFRQ0409E")) { 
					success.add(m);
				} else {
					ret.setReturnMessage(ret.getReturnMessage()+"<br>"+result);
				}
				log.trace("Result: "+result);
			}
			
			String successString = "";
			for (MemberTO m: success) {
				successString += m +"<br/>";
			}
			// The success list goes in front of the failure text gathered in the loop, e.g.
			// "Successfully reset welcomeflag for members <br/><b>A<br/></b><br>" followed by B's
			// result.
			ret.setReturnMessage("Successfully reset welcomeflag for members <br/><b>"+successString+"</b><br>"+ret.getReturnMessage());
			
			// Only reached if no call in the loop threw; one exception ends the loop, skips this
			// log entry and sets an error message naming the whole member list.
			loggingService.logChanges("Homepage - Manage - ResetWelcomeFlag", 
					command.getApplicationLogUser(), new Date(), 
						command.getApplicationLogComment(), 
						"Rest welcome flag for following users: <br/><b>"+successString+"</b>");
			
		} catch (Exception e) {
			String errorMessage = "Could not reset welcomeflag members "+members+". Reason: "+e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}

		log.trace("leaving");
	}

	/**
	 * Reset the welcomeflag for all members.
	 * @param ret 
	 */
	private void resetForAll(ResetWelcomeFlagCommandReturnValue ret) {
		log.trace("entering");

		try {
			// The service's result is passed to the user unchanged as the return message, with no
			// check for success codes.
			String result = homepagePersonService.resetWelcomeFlagAllMembers();
			log.trace(result);
			ret.setReturnMessage(result);

			loggingService.logChanges("Homepage - Manage - ResetWelcomeFlag", 
					command.getApplicationLogUser(), new Date(), 
						command.getApplicationLogComment(), 
						"Rest welcome flag for all Connections users.");

		} catch (Exception e) {
			String errorMessage = "Could not reset welcomeflag for all members. Reason: "+e.getMessage();
			log.error(errorMessage, e);
			ret.setErrorMessage(errorMessage);
		}
		log.trace("leaving");
	}
}
