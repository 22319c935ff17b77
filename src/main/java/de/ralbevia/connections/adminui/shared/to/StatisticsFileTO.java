/*
 * Records a statistics file's name, its sample count and its list of field names, and round-trips
 * them through getJSONMap and initializeFromJson under the keys FileName, samples and fields.
 * clone builds an independent copy by hand instead of using the parent's copy, and
 * equals(StatisticsFileTO) compares the name, the sample count and the field lists as sets.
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

public class StatisticsFileTO extends AbstractTO
{

  private static final long serialVersionUID = 5119491400657310935L;
  private String FileName;
  private int samples;
  private List<String> fields;

  @Override
  public JSONObject getJSONMap(boolean includeChildren) throws SharedException
  {
    JSONObject ret = super.getJSONMap(includeChildren);

    ret.addProperty("FileName",
        JSONSerializer
            .parseObjectToJSON(FileName, false));

    ret.addProperty("fields",
        JSONSerializer
            .parseObjectToJSON(fields, false));

    ret.addProperty("samples",
        JSONSerializer
            .parseObjectToJSON(samples, false));

    return ret;
  }

  @Override
  public void initializeFromJson(JSONObject json)
  {
    super
        .initializeFromJson(json);

    FileName = json.getProperty("FileName")
        .getString();

    samples = json.getProperty("samples")
        .getInt();

    // fields is assigned only when the property is an array; otherwise it keeps its earlier value,
    // which is null on a new instance.
    JSON field = json.getProperty("fields");

    if ( field instanceof JSONArray )
    {
      fields = ((JSONArray)field).getStringList();
    }
  }

  /**
   * Returns null for non-JSONObject input and throws a RuntimeException when ___className is not
   * this class's fully qualified name.
   */
  public static StatisticsFileTO initializeFromJSON(JSON object)
  {
    if ( object instanceof JSONObject )
    {
      String classname = ((JSONObject)object).getProperty("___className")
          .getString();

      String targetClassname = StatisticsFileTO.class.getName();

      if ( targetClassname.equals(classname) )
      {
        StatisticsFileTO ret = new StatisticsFileTO();
        ret.initializeFromJson((JSONObject)object);
        return ret;
      }
      else
      {
        throw new RuntimeException(object + " ist kein StatisticsFileTO objekt");
      }
    }
    return null;
  }

  public String getFileName()
  {
    return FileName;
  }

  public void setFileName(String fileName)
  {
    FileName = fileName;
  }

  public int getSamples()
  {
    return samples;
  }

  public void setSamples(int samples)
  {
    this.samples = samples;
  }

  public List<String> getFields()
  {
    return fields;
  }

  public void setFields(List<String> fields)
  {
    this.fields = fields;
  }

  @Override
  public StatisticsFileTO clone()
  {
    // Copies the field list into a new ArrayList so that edits to the clone's list leave this one
    // untouched, which requires fields to be non-null. Of the parent's data, only the uid, the
    // name and the two timestamps are carried over.
    StatisticsFileTO clone = new StatisticsFileTO();
    clone
        .setFields(new ArrayList<String>(this.fields));
    clone
        .setUid(getUid());
    clone
        .setSamples(samples);
    clone
        .setFileName(FileName);
    clone
        .setCreationDateLong(getCreationDateLong());
    clone
        .setLastModifiedLong(getLastModifiedLong());
    clone
        .setName(getName());

    return clone;
  }

  /**
   * Overloads Object.equals rather than overriding it, so it is chosen only when the argument's
   * static type is StatisticsFileTO. Field names are checked for containment in both directions,
   * which ignores order and duplicates, so [a, a, b] equals [b, a]. FileName and both field lists
   * must be non-null.
   */
  public boolean equals(StatisticsFileTO compareTo)
  {
    if ( !this.FileName
        .equals(compareTo.getFileName()) )
    {
      return false;
    }

    if ( this.samples != compareTo
        .getSamples() )
    {
      return false;
    }

    for ( String field : this.fields )
    {
      if ( !compareTo
          .getFields()
          .contains(
              field) )
      {
        return false;
      }
    }

    for ( String field : compareTo
        .getFields() )
    {
      if ( !this.fields
          .contains(
              field) )
      {
        return false;
      }
    }

    return true;
  }

}
