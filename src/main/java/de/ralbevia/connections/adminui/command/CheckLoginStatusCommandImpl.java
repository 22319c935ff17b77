/*
 * Answers a login status check with an empty PopupReturnValue; the command's content is ignored,
 * so a normal return is the whole answer.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.CheckLoginStatusCommand;
import de.ralbevia.connections.adminui.shared.command.PopupReturnValue;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class CheckLoginStatusCommandImpl implements Procedure<CheckLoginStatusCommand, PopupReturnValue>{

    @Override
    public PopupReturnValue execute(CheckLoginStatusCommand command) throws SharedException {
        return new PopupReturnValue();
    }

}
