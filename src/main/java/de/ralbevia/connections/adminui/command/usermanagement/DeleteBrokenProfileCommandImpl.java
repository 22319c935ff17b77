/*
 * Deletes the records of selected broken profiles through the background DAO and reports failures
 * in the returned value rather than as an exception. Each member in the command's list gets up to
 * two delete calls on the broken-profiles process type, first by the "guid" field and member id,
 * then keyed by the member id alone. Error strings from the DAO are collected per member, and an
 * exception stops the loop and replaces them with one message.
 */
package de.ralbevia.connections.adminui.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.usermanagement.DeleteBrokenProfileCommand;
import de.ralbevia.connections.adminui.shared.command.usermanagement.DeleteBrokenProfileCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class DeleteBrokenProfileCommandImpl implements Procedure<DeleteBrokenProfileCommand, DeleteBrokenProfileCommandReturnValue> {

    private Log log= LogFactory.getLog(getClass());

    @Autowired
    private BackgroundProcessService backgroundProcessService;
    @Autowired
    private BackgroundDAO backgroundDAO;

    @Override
    public DeleteBrokenProfileCommandReturnValue execute(DeleteBrokenProfileCommand command) throws SharedException {
        this.log.trace("entering");
        DeleteBrokenProfileCommandReturnValue ret=new DeleteBrokenProfileCommandReturnValue();
        try{
            // If the command holds no list, the loop throws, and the catch below turns that into
            // the "Could not delete profiles" message.
            List<MemberTO> delete=command.getUsers();
            // An empty list deletes nothing and returns no error.
            for ( MemberTO m : delete ) {
                // The second delete runs only if the first one reports no error for the same
                // member.
                String error=this.backgroundDAO.delete(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES, "guid", m.getMemberId());
                if( !error.isEmpty() ) {
                    // Errors accumulate across members, each preceded by "<br>". An exception
                    // later replaces this text and skips the remaining members.
                    ret.setErrorMessage( ret.getErrorMessage()+"<br>"+error );
                } else {
                    // Here the member id takes the place of the field name and the value is null,
                    // unlike the first call's "guid" and id.
                    error=this.backgroundDAO.delete(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES, m.getMemberId(), null);
                    if( !error.isEmpty() ) {
                        ret.setErrorMessage( ret.getErrorMessage()+"<br>"+error );
                    }
                }
            }
        } catch( Exception e ) {
            this.log.error(e.getMessage(), e);
            ret.setErrorMessage("Could not delete profiles: "+e.getMessage());
        }
        this.log.trace("leaving");
        // Exceptions from the loop are returned in ret as messages, so the caller gets no
        // SharedException from this method.
        return ret;
    }

}
