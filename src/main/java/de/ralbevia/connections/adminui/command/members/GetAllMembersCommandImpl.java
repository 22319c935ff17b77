/*
 * Fetches members from the member service with the "*" pattern, converts them with the static
 * Convertor.convertMembers and returns them in the result, turning an OpenActivitiesException from
 * the service into a SharedException that carries its message.
 */
package de.ralbevia.connections.adminui.command.members;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.activities.MemberServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.members.GetAllMembersCommand;
import de.ralbevia.connections.adminui.shared.command.members.GetAllMembersCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetAllMembersCommandImpl implements Procedure<GetAllMembersCommand, GetAllMembersCommandReturnValue> {

	@Autowired
	private MemberServiceMBeanService memberServiceMBeanService;
	
	private Convertor convertor = new Convertor();
	
	@Override
	public GetAllMembersCommandReturnValue execute(GetAllMembersCommand command) throws SharedException {

		GetAllMembersCommandReturnValue result = new GetAllMembersCommandReturnValue();

		try {
			// "*" is passed as the pattern to fetchMembers; the converted list becomes the result.
			result.setMembers(Convertor.convertMembers(memberServiceMBeanService.fetchMembers("*")));
		} catch (OpenActivitiesException e) {
			e.printStackTrace();
			// Unlike the other commands, a failure here is thrown to the caller instead of being
			// set as an error message on the result. Only OpenActivitiesException is caught, so a
			// runtime exception from the service or the conversion propagates unchanged.
			throw new SharedException("", "Could not fetch the members: " + e.getMessage());
		}

		return result;
	}

}
