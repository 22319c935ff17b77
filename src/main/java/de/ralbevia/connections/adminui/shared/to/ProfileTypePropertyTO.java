/*
 * Describes one property of a profile type: whether it can be written, whether it is hidden,
 * optional rich-text and full-text-index flags, a name-table mapping and the owning type, with the
 * parent's name serving as its reference. The rich-text and full-text values each have a companion
 * "Set" flag. equals compares a value only when its flag is set, and toHTMLString shows it only
 * then, so a value whose flag is false plays no part. Serialization writes and reads every field
 * under its own name, flags included.
 */
package de.ralbevia.connections.adminui.shared.to;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.Arrays;
import java.util.List;

public class ProfileTypePropertyTO extends AbstractTO
{

  private static final long serialVersionUID = -3104016681837887716L;

  private String updatability;
  /**
   * These two known values for updatability are not enforced; the field is a free string and
   * nothing here checks it against them.
   */
  public static final String UPDATABILITY_READ = "read";
  public static final String UPDATABILITY_WRITE = "readwrite";

  private boolean hidden;
  /**
   * richTextSet marks whether richText holds a real value; fullTextIndexedSet plays the same part
   * for fullTextIndexed.
   */
  private boolean richTextSet = false;
  private boolean richText;
  private boolean fullTextIndexedSet = false;
  private boolean fullTextIndexed;
  private String mapToNameTable;
  /**
   * Choices listed for mapToNameTable, which is not validated against them; Arrays.asList gives a
   * fixed-size list, so add or remove on it throws.
   */
  public static final List<String> MAP_TO_NAME_TABLE = Arrays.asList(new String[] {
      "none", "surname", "givenName"
  });
  private String profileType;

  @Override
  public ProfileTypePropertyTO clone()
  {
    ProfileTypePropertyTO clone = new ProfileTypePropertyTO();
    try
    {
      // Copying goes through the parent's copy with false; if that throws SharedException, the
      // stack trace is printed and the new, still empty instance is returned instead of failing.
      return super
          .copy(
              clone, false);
    }
    catch (SharedException e)
    {
      e
          .printStackTrace();
    }
    return clone;

  }

  @Override
  public JSONObject getJSONMap(boolean includeChildren) throws SharedException
  {
    JSONObject ret = super.getJSONMap(includeChildren);

    ret.addProperty("fullTextIndexed",
        JSONSerializer
            .parseObjectToJSON(fullTextIndexed, false));

    ret.addProperty("fullTextIndexedSet",
        JSONSerializer
            .parseObjectToJSON(fullTextIndexedSet, false));

    ret.addProperty("hidden",
        JSONSerializer
            .parseObjectToJSON(hidden, false));

    ret.addProperty("mapToNameTable",
        JSONSerializer
            .parseObjectToJSON(mapToNameTable, false));

    ret.addProperty("profileType",
        JSONSerializer
            .parseObjectToJSON(profileType, false));

    ret.addProperty("richText",
        JSONSerializer
            .parseObjectToJSON(richText, false));

    ret.addProperty("richTextSet",
        JSONSerializer
            .parseObjectToJSON(richTextSet, false));

    ret.addProperty("updatability",
        JSONSerializer
            .parseObjectToJSON(updatability, false));

    return ret;
  }

  @Override
  public void initializeFromJson(JSONObject json)
  {
    super.initializeFromJson(json);
    fullTextIndexed = json.getProperty("fullTextIndexed")
        .getBoolean();

    fullTextIndexedSet = json.getProperty("fullTextIndexedSet")
        .getBoolean();

    hidden = json.getProperty("hidden")
        .getBoolean();

    mapToNameTable = json.getProperty("mapToNameTable")
        .getString();

    profileType = json.getProperty("profileType")
        .getString();

    richText = json.getProperty("richText")
        .getBoolean();

    richTextSet = json.getProperty("richTextSet")
        .getBoolean();

    updatability = json.getProperty("updatability")
        .getString();
  }

  /**
   * Returns null for non-JSONObject input and throws a RuntimeException when ___className is not
   * this class's fully qualified name.
   */
  public static ProfileTypePropertyTO initializeFromJSON(JSON object)
  {
    if ( object instanceof JSONObject )
    {
      String classname = ((JSONObject)object).getProperty("___className")
          .getString();

      String targetClassname = ProfileTypePropertyTO.class.getName();

      if ( targetClassname.equals(classname) )
      {
        ProfileTypePropertyTO ret = new ProfileTypePropertyTO();
        ret.initializeFromJson((JSONObject)object);
        return ret;
      }
      else
      {
        throw new RuntimeException(object + " ist kein ProfileTypePropertyTO objekt");
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o)
  {
    // The parent's fields must match first; then each field of this class is checked in turn, and
    // String fields count as equal when both are null.
    if ( !super.equals(o) )
    {
      return false;
    }

    if ( !(o instanceof ProfileTypePropertyTO) )
    {
      return false;
    }
    ProfileTypePropertyTO c = (ProfileTypePropertyTO)o;

    // The flags must agree, and the value is compared only when both are true, so two instances
    // with fullTextIndexedSet false and different fullTextIndexed values are still equal.
    if ( c.fullTextIndexedSet != fullTextIndexedSet )
    {
      return false;
    }
    else if ( c.fullTextIndexedSet )
    {
      if ( c.fullTextIndexed != fullTextIndexed )
      {
        return false;
      }
    }

    if ( c.hidden != hidden )
    {
      return false;
    }

    if ( (mapToNameTable == null && c.mapToNameTable != null) || (mapToNameTable != null && !mapToNameTable.equals(c.mapToNameTable)) )
    {
      return false;
    }

    if ( (profileType == null && c.profileType != null) || (profileType != null && !profileType.equals(c.profileType)) )
    {
      return false;
    }

    // Same rule as the full-text pair: richText matters only when richTextSet is true on both
    // sides.
    if ( richTextSet != c.richTextSet )
    {
      return false;
    }
    else if ( richTextSet )
    {
      if ( richText != c.richText )
      {
        return false;
      }
    }

    if ( (updatability == null && c.updatability != null) || (updatability != null && !updatability.equals(c.updatability)) )
    {
      return false;
    }

    return true;
  }

  /**
   * An alias for the parent's name, so ref and name can never differ.
   */
  public String getRef()
  {
    return getName();
  }

  public void setRef(String ref)
  {
    setName(ref);
  }

  public String getUpdatability()
  {
    return updatability;
  }

  public void setUpdatability(String updatability)
  {
    this.updatability = updatability;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public boolean isRichTextSet()
  {
    return richTextSet;
  }

  public void setRichTextSet(boolean richTextSet)
  {
    this.richTextSet = richTextSet;
  }

  public boolean isRichText()
  {
    return richText;
  }

  public void setRichText(boolean richText)
  {
    this.richText = richText;
  }

  public boolean isFullTextIndexedSet()
  {
    return fullTextIndexedSet;
  }

  public void setFullTextIndexedSet(boolean fullTextIndexedSet)
  {
    this.fullTextIndexedSet = fullTextIndexedSet;
  }

  public boolean isFullTextIndexed()
  {
    return fullTextIndexed;
  }

  public void setFullTextIndexed(boolean fullTextIndexed)
  {
    this.fullTextIndexed = fullTextIndexed;
  }

  public String getMapToNameTable()
  {
    return mapToNameTable;
  }

  public void setMapToNameTable(String mapToNameTable)
  {
    this.mapToNameTable = mapToNameTable;
  }

  public String getProfileType()
  {
    return profileType;
  }

  public void setProfileType(String profileType)
  {
    this.profileType = profileType;
  }

  /**
   * Builds HTML lines ending in <br>; the full-text and rich-text lines appear only when their Set
   * flags are true, and the name-table line only when mapToNameTable is not null.
   */
  public String toHTMLString()
  {
    StringBuilder builder = new StringBuilder();
    builder
        .append("Name: " + getName() + "<br>");
    builder
        .append("Updatability: " + getUpdatability() + "<br>");
    builder
        .append("Hidden: " + isHidden() + "<br>");
    if ( isFullTextIndexedSet() )
    {
      builder
          .append("Fulltext Indexed: " + isFullTextIndexed() + "<br>");
    }
    if ( isRichTextSet() )
    {
      builder
          .append("Richtext: " + isRichText() + "<br>");
    }
    if ( mapToNameTable != null )
    {
      builder.append("Map to Name Table: " + getMapToNameTable() + "<br>");
    }
    return builder
        .toString();
  }
}
