/*
 * Returns the MIME type list from the configuration service, choosing which list by the command's
 * files flag; no error field is ever set here.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.files.GetMimeTypesCommand;
import de.ralbevia.connections.adminui.shared.command.files.GetMimeTypesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MimeTypeTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GetMimeTypesCommandImpl implements
        Procedure<GetMimeTypesCommand, GetMimeTypesCommandReturnValue> {

    @Autowired
    private ConfigurationService configurationService;


    @Override
    public GetMimeTypesCommandReturnValue execute(GetMimeTypesCommand command) throws SharedException {
        GetMimeTypesCommandReturnValue result = new GetMimeTypesCommandReturnValue();
        // No try/catch here: an exception from the configuration service leaves execute and
        // reaches the caller instead of being placed in the result.
        List<MimeTypeTO> mimeTypes = configurationService.getMimeTypes(command.isFiles());
        result.setMimeTypes(mimeTypes);
        return result;
    }
}
