package de.ralbevia.connections.adminui.service.wikis;

import java.util.HashMap;

/**
 * Member operations keyed by external id, email or login name. Unlike the sibling wiki interfaces,
 * it does not extend AbstractJMXService.
 */
public interface WikisMemberServiceMBeanService {


       /** Updates the Status field for all members with the given status. Members with that status that are missing from the ExtId list will get updated.
     *
     * @param status
     * @return The number of members updated
     */
    public int inactivateMemberByExtId( String status );

          /**
           * Takes only a file path, with no status attributes, unlike syncMemberByExtIdExt.
           */
          public int syncAllMembersByExtId( String filePath );



    /** Updates the Status field for all members with the given status. Members with that status that are missing from the mail list will get updated.
     *
     * @param status
     * @return The number of members updated
     */
    public int inactivateMemberByEmail( String status );

   /**
      *
      * @param filePath Path to file containing list of extensions, one per line.
      * @param statusAttributes The name of the action you want to perform, such as deactivate, delete, active, etc.
      */
     public int syncMemberByExtIdExt( String filePath, HashMap <String, String> statusAttributes );


   /**
     * 
     * @param email Email Address of the user
     * @return MemberId of the users linked with the given email address
     */
    public String getMemberExtIdByEmail( String email, String filePath );

    /**
     * 
     * @param extId External ID of the user
     * @return MemberId of the users linked with the given external ID
     */
    public String getMemberExtIdByLogin( String extId );

    /**
     * Updates the External id and pofileDN for the given member match on mail address.
     * @param email The email address of the WI member
     * @param extId The external ID to update the member with
     */
    public void updateMemberExtIdByEmail(String email, String extId);

    /**
     * Updates the External id and pofileDN for the given member match on login name.
     * @param loginName The login name of the WI member
     * @param extId The external ID to update the member with
     */
     public void updateMemberExtIdByLoginName(String loginName, String extId);






}
