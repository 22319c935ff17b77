/*
 * Bundles system control settings for transfer as JSON: a bootstrap port, a flag for checking SOAP
 * ports, a URL, a license validation message, two run-as user names and a nested
 * ApplicationViewTO. getJSONMap adds each one under its field name after the parent's properties,
 * and initializeFromJson reads the same keys, so the key strings in the two methods must stay in
 * step. The nested object is written through JSONSerializer and rebuilt by
 * ApplicationViewTO.initializeFromJSON, so its JSON layout is set by that class.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;

public class SystemControlTO extends AbstractTO implements IsSerializable, Serializable
{

  private static final long serialVersionUID = 6544988057263660592L;
  private ApplicationViewTO applicationViewTO;
  /**
   * The port is kept as text and is neither parsed nor checked here.
   */
  private String bootstrapPort;
  private boolean checkSOAPPorts;
  private String dmgrUrl;
  private String licenseKeyValidationMessage;
  private String restRunAsUser;
  private String runAsUser;

  @Override
  public JSONObject getJSONMap(boolean includeChildren) throws SharedException
  {
    JSONObject ret = super
        .getJSONMap(includeChildren);

    ret.addProperty("bootstrapPort",
        JSONSerializer
            .parseObjectToJSON(bootstrapPort, false));

    ret.addProperty("checkSOAPPorts",
        JSONSerializer
            .parseObjectToJSON(checkSOAPPorts, false));

    ret.addProperty("dmgrUrl",
        JSONSerializer
            .parseObjectToJSON(dmgrUrl, false));

    ret.addProperty("licenseKeyValidationMessage",
        JSONSerializer
            .parseObjectToJSON(licenseKeyValidationMessage, false));

    ret.addProperty("restRunAsUser",
        JSONSerializer
            .parseObjectToJSON(restRunAsUser, false));

    ret.addProperty("runAsUser",
        JSONSerializer
            .parseObjectToJSON(runAsUser, false));

    ret.addProperty("applicationViewTO",
        JSONSerializer
            .parseObjectToJSON(applicationViewTO, false));

    return ret;
  }

  @Override
  public void initializeFromJson(JSONObject json)
  {
    super
        .initializeFromJson(json);

    // Every key is read without a presence check, after the parent has taken its shared
    // properties.
    bootstrapPort = json.getProperty("bootstrapPort")
        .getString();

    checkSOAPPorts = json.getProperty("checkSOAPPorts")
        .getBoolean();

    dmgrUrl = json.getProperty("dmgrUrl")
        .getString();

    licenseKeyValidationMessage = json.getProperty("licenseKeyValidationMessage")
        .getString();

    restRunAsUser = json.getProperty("restRunAsUser")
        .getString();

    runAsUser = json.getProperty("runAsUser")
        .getString();

    // The nested object is rebuilt by its own factory, so ApplicationViewTO.initializeFromJSON
    // decides what ends up in applicationViewTO, including when the key is missing or holds no
    // object.
    JSON applicationViewTO = json.getProperty("applicationViewTO");
    this.applicationViewTO = ApplicationViewTO
        .initializeFromJSON(
            applicationViewTO);
  }

  /**
   * Returns null for non-JSONObject input and throws a RuntimeException when ___className is not
   * this class's fully qualified name, so callers must pass a map produced for this type.
   */
  public static SystemControlTO initializeFromJSON(JSON object)
  {
    if ( object instanceof JSONObject )
    {
      String classname = ((JSONObject)object).getProperty("___className")
          .getString();

      String targetClassname = SystemControlTO.class
          .getName();

      if ( targetClassname.equals(classname) )
      {
        SystemControlTO ret = new SystemControlTO();
        ret
            .initializeFromJson(
                (JSONObject)object);
        return ret;
      }
      else
      {
        throw new RuntimeException(object + " ist kein SystemControlTO objekt");
      }
    }
    return null;
  }

  /**
   * @return the applicationViewTO
   */
  public ApplicationViewTO getApplicationViewTO()
  {
    return applicationViewTO;
  }

  public String getBootstrapPort()
  {
    return bootstrapPort;
  }

  public String getDmgrUrl()
  {
    return dmgrUrl;
  }

  public String getLicenseKeyValidationMessage()
  {
    return licenseKeyValidationMessage;
  }

  public String getRestRunAsUser()
  {
    return restRunAsUser;
  }

  public String getRunAsUser()
  {
    return runAsUser;
  }

  public boolean isCheckSOAPPorts()
  {
    return checkSOAPPorts;
  }

  /**
   * @param applicationViewTO
   *          the applicationViewTO to set
   */
  public void setApplicationViewTO(ApplicationViewTO applicationViewTO)
  {
    // Stores the given object itself, so later changes to it show up in this transfer object's
    // JSON.
    this.applicationViewTO = applicationViewTO;
  }

  public void setBootstrapPort(String bootstrapPort)
  {
    this.bootstrapPort = bootstrapPort;
  }

  public void setCheckSOAPPorts(boolean checkSOAPPorts)
  {
    this.checkSOAPPorts = checkSOAPPorts;
  }

  public void setDmgrUrl(String dmgrUrl)
  {
    this.dmgrUrl = dmgrUrl;
  }

  public void setLicenseKeyValidationMessage(String licenseKeyValidationMessage)
  {
    this.licenseKeyValidationMessage = licenseKeyValidationMessage;
  }

  public void setRestRunAsUser(String restRunAsUser)
  {
    this.restRunAsUser = restRunAsUser;
  }

  public void setRunAsUser(String runAsUser)
  {
    this.runAsUser = runAsUser;
  }
}
