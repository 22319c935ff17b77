/*
 * Holds one of three value pairs: a DialogBox with a UserManagementCommand, a DialogBox with a
 * UserTagCommand, or an update-argument map with a boolean flag. Each constructor fills only its
 * own pair through the setters. The getters for any other pair return null, or false for the flag,
 * unless a setter fills them later.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import com.google.gwt.user.client.ui.DialogBox;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;

import java.util.HashMap;

public class UserManagementPopupReturnValue implements CommandReturnValue {
    
    private static final long serialVersionUID = 1454263629500475246L;
    
    private UserManagementCommand userManagementCommand;
    private DialogBox popupToClose;
    private UserTagCommand userManagementTagCommand;
    private HashMap<String, String> updateUserArgs;
    /**
     * False unless the first constructor or setUpdateUserByEmail sets it.
     */
    private boolean updateUserByEmail;

    public UserManagementPopupReturnValue(boolean updateUserByEmail, HashMap<String, String> updateUserArgs) {
        this.setUpdateUserArgs(updateUserArgs);
        this.setUpdateUserByEmail(updateUserByEmail);
    }

    /**
     * Leaves userManagementTagCommand and updateUserArgs null and updateUserByEmail false.
     */
    public UserManagementPopupReturnValue(DialogBox popupToClose, UserManagementCommand userManagementCommand) {
        this.setPopupToClose(popupToClose);
        this.setUserManagementCommand(userManagementCommand);
    }
    
    /**
     * The UserTagCommand parameter is stored in userManagementTagCommand, not
     * userManagementCommand, so getUserManagementCommand returns null for instances built here.
     */
    public UserManagementPopupReturnValue(DialogBox popupToClose, UserTagCommand userManagementCommand) {
        this.setPopupToClose(popupToClose);
        this.setUserManagementTagCommand(userManagementCommand);
    }
    
    // Getter and setter
    
    public void setUserManagementCommand(UserManagementCommand userManagementCommand) {
        this.userManagementCommand = userManagementCommand;
    }

    public UserManagementCommand getUserManagementCommand() {
        return userManagementCommand;
    }

    public void setPopupToClose(DialogBox popupToClose) {
        this.popupToClose = popupToClose;
    }

    public DialogBox getPopupToClose() {
        return popupToClose;
    }

    public void setUserManagementTagCommand(UserTagCommand userManagementTagCommand) {
        this.userManagementTagCommand = userManagementTagCommand;
    }

    public UserTagCommand getUserManagementTagCommand() {
        return userManagementTagCommand;
    }

    public void setUpdateUserArgs(HashMap<String, String> updateUserArgs) {
        this.updateUserArgs = updateUserArgs;
    }

    /**
     * Returns the stored map itself, so a caller's changes alter this object's arguments.
     */
    public HashMap<String, String> getUpdateUserArgs() {
        return updateUserArgs;
    }

    public void setUpdateUserByEmail(boolean updateUserByEmail) {
        this.updateUserByEmail = updateUserByEmail;
    }

    public boolean isUpdateUserByEmail() {
        return updateUserByEmail;
    }

}
