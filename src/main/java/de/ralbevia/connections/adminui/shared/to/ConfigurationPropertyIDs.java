/*
 * Collects string keys of configuration properties as constants, which an interface makes
 * implicitly public, static and final. The first group names mail settings, including the
 * "mail.smtp.*" keys, and the second names activity notification settings under
 * "notification.activities".
 */
package de.ralbevia.connections.adminui.shared.to;

/**
 * Lists the id's for properties we're interested in.
 */
public interface ConfigurationPropertyIDs {

    String NOTIFICATION_USEJAVAMAILPROVIDER = "usejavamailprovider";
    String NOTIFICATION_GLOBALSENDEREMAILADDRESS = "globalSenderEmailAddress";
    String NOTIFICATION_MAXRECIPIENTS = "maxRecipients";
    String NOTIFICATION_SMTPJNDILOOKUPURL = "smtpjndilookupurl";
    String NOTIFICATION_AUTHENTRY = "authentry";
    String NOTIFICATION_MAILDEBUG = "mail.debug";
    String NOTIFICATION_MAILSMTPCONNECTIONTIMEOUT = "mail.smtp.connectiontimeout";
    String NOTIFICATION_MAILSMTPTIMEOUT = "mail.smtp.timeout";
    /**
     * Both port keys contain "port", so a property with either name is sorted into the advanced
     * list by ConfigurationGroupTO.getBasicProperties; the other keys in this group contain none
     * of "server", "cluster" or "port".
     */
    String NOTIFICATION_MAILSMTPPORT = "mail.smtp.port";
    String NOTIFICATION_MAILSMTPSOCKETFACTORYPORT = "mail.smtp.socketFactory.port";
    String NOTIFICATION_MAILSMTPSOCKETFACTORYCLASS = "mail.smtp.socketFactory.class";
    String NOTIFICATION_MAILSMTPSOCKETFACTORYFALLBACK = "mail.smtp.socketFactory.fallback";

    /**
     * Keys come in sender/enable pairs per case (general, error, autocomplete, create,
     * add-member); the images-prefix key has no pair and also ends in ".sender".
     */
    String NOTIFICATION_ACTIVITIES_NOTIFY_SENDER = "notification.activities.sender";
    String NOTIFICATION_ACTIVITIES_NOTIFY_ENABLE = "notification.activities.enable";
    String NOTIFICATION_ACTIVITIES_ERROR_SENDER = "notification.activities.error.sender";
    String NOTIFICATION_ACTIVITIES_ERROR_ENABLE = "notification.activities.error.enable";
    String NOTIFICATION_ACTIVITIES_AUTOCOMPLETE_SENDER = "notification.activities.autocomplete.sender";
    String NOTIFICATION_ACTIVITIES_AUTOCOMPLETE_ENABLE = "notification.activities.autocomplete.enable";
    String NOTIFICATION_ACTIVITIES_CREATE_SENDER = "notification.activities.create.sender";
    String NOTIFICATION_ACTIVITIES_CREATE_ENABLE = "notification.activities.create.enable";
    String NOTIFICATION_ACTIVITIES_ADDMEMBER_SENDER = "notification.activities.add-member.sender";
    String NOTIFICATION_ACTIVITIES_ADDMEMBER_ENABLE = "notification.activities.add-member.enable";
    String NOTIFICATION_ACTIVITIES_IMAGES_PREFIX_URL = "notification.activities.images-prefix.sender";

}
