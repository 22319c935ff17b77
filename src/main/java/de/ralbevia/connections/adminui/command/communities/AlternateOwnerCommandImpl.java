/*
 * Makes one member the alternate owner of every community owned by another member through the
 * communities admin MBean, then records the change in the application log. The result is marked
 * successful only when both calls return without an exception.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.communities.CommunitiesAdminServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.communities.AlternateOwnerCommand;
import de.ralbevia.connections.adminui.shared.command.communities.AlternateOwnerCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup of this bean.
 */
@Service
@Scope("prototype")
public class AlternateOwnerCommandImpl implements Procedure<AlternateOwnerCommand, AlternateOwnerCommandReturnValue> {

  @Autowired
  private CommunitiesAdminServiceMBeanService communitiesAdminServiceMBeanService;

  @Autowired
  private ApplicationLoggingService applicationLoggingService;

  @Override
  public AlternateOwnerCommandReturnValue execute(final AlternateOwnerCommand command) throws SharedException {
    final AlternateOwnerCommandReturnValue result = new AlternateOwnerCommandReturnValue();
    try {
      // The replace flag is passed as the text "true" or "false", and the last argument is the
      // fixed value "default".
      this.communitiesAdminServiceMBeanService
              .addAlternateOwner(
                command.getOwner().getMemberId(),
                command.getAlternateOwner().getMemberId(),
                Boolean.toString(command.isReplaceOwner()),
                "default");
      // The ternary plus the "ing" suffix yields either "replacing" or "adding" in the log
      // sentence.
      this.applicationLoggingService
              .logChanges("Communities - Manage",
                      command.getApplicationLogUser(),
                      command.getApplicationLogDate(),
                      command.getComment(),
                      command.getAlternateOwner().getName() +
                              " has been made the alternate owner for all communities of "
                              + command.getOwner().getName() + " by "
                              + (command.isReplaceOwner() ? "replac" : "add") + "ing them.");
      result.setSuccess(true);
    } catch (final Exception e) {
      // Any exception skips setSuccess and is only printed to standard output; no error message is
      // put on the result.
      System.out.println (" ~*~*~> AddAlternateOwner failed: " + e.getMessage());
      e.printStackTrace();
    }

    return result;
  }
}
