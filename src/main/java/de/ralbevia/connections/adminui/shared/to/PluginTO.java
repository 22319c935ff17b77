/*
 * Carries one plugin's descriptive data as JSON between client and server: a name, a version,
 * license text, whether its requirements are met, a required version string and a list of required
 * plugin names. getJSONMap writes each field under a fixed key after the parent's properties, and
 * initializeFromJson reads the same keys back, so a key renamed in one method must be renamed in
 * the other. The static initializeFromJSON wraps that read for callers holding an untyped JSON
 * value.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PluginTO extends AbstractTO
{

  private static final long serialVersionUID = -4686487829182654886L;
  /**
   * String fields start as empty strings and requirementsMatched as true, so a newly built
   * instance serializes without null values.
   */
  private String gwtName = "";
  private String version = "";
  private String licenseKeyInformation = "";
  private boolean requirementsMatched = true;
  private String requiredCATVersion = "";
  /**
   * The setter stores the caller's list itself, not a copy, so later changes to that list show up
   * here and in the JSON produced.
   */
  private List<String> requiredPlugins = new ArrayList<String>();

  /**
   * Returns null for anything that is not a JSONObject; unlike the factories of the other transfer
   * objects here, it does not check the ___className property.
   */
  public static PluginTO initializeFromJSON(JSON json)
  {
    if ( json instanceof JSONObject )
    {
      PluginTO ret = new PluginTO();
      ret.initializeFromJson((JSONObject)json);
      return ret;
    }
    return null;
  }

  @Override
  public void initializeFromJson(JSONObject json)
  {
    // The parent reads its shared properties first, and this class then fills only its own keys.
    super
        .initializeFromJson(json);

    gwtName = json.getProperty("gwtName")
        .getString();
    version = json.getProperty("version")
        .getString();

    licenseKeyInformation = json.getProperty("licenseKeyInformation")
        .getString();

    requirementsMatched = json.getProperty("requirementsMatched")
        .getBoolean();

    requiredCATVersion = json.getProperty("requiredCATVersion")
        .getString();

    // requiredPlugins is replaced only when the property is an array; otherwise the current list,
    // empty on a new instance, is kept.
    JSON req = json.getProperty("requiredPlugins");
    if ( req instanceof JSONArray )
    {
      requiredPlugins = ((JSONArray)req).getStringList();
    }
  }

  @Override
  public JSONObject getJSONMap(boolean includechildren) throws SharedException
  {
    JSONObject ret = super
        .getJSONMap(includechildren);

    ret.addProperty("gwtName",
        JSONSerializer
            .parseObjectToJSON(gwtName, false));

    ret.addProperty("version",
        JSONSerializer
            .parseObjectToJSON(version, false));

    ret.addProperty("licenseKeyInformation",
        JSONSerializer
            .parseObjectToJSON(licenseKeyInformation, false));

    ret.addProperty("requirementsMatched",
        JSONSerializer
            .parseObjectToJSON(requirementsMatched, false));

    ret.addProperty("requiredCATVersion",
        JSONSerializer
            .parseObjectToJSON(requiredCATVersion, false));

    ret.addProperty("requiredPlugins",
        JSONSerializer
            .parseObjectToJSON(requiredPlugins, false));

    return ret;
  }

  public void setGwtName(String gwtName)
  {
    this.gwtName = gwtName;
  }

  public String getGwtName()
  {
    return gwtName;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getVersion()
  {
    return version;
  }

  public void setLicenseKeyInformation(String licenseKeyInformation)
  {
    this.licenseKeyInformation = licenseKeyInformation;
  }

  public String getLicenseKeyInformation()
  {
    return licenseKeyInformation;
  }

  public void setRequirementsMatched(boolean requirementsMatched)
  {
    this.requirementsMatched = requirementsMatched;
  }

  public boolean isRequirementsMatched()
  {
    return requirementsMatched;
  }

  public void setRequiredCATVersion(String requiredCATVersion)
  {
    this.requiredCATVersion = requiredCATVersion;
  }

  public String getRequiredCATVersion()
  {
    return requiredCATVersion;
  }

  public void setRequiredPlugins(List<String> requiredPlugins)
  {
    this.requiredPlugins = requiredPlugins;
  }

  public List<String> getRequiredPlugins()
  {
    return requiredPlugins;
  }
}
