/*
 * Holds a policy's maximum size, current size and percentage used, and moves them to and from JSON
 * and CSV rows. The sizes are kept as decimal byte strings; convertToMB and calcPercentUsed parse
 * them on demand and turn failures into fallback strings instead of exceptions. getPercentUsed
 * recomputes the percentage from size and maximumSize on each call and stores it, so the
 * percentUsed field matches the sizes only after that getter has run.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PolicyTO extends AbstractTO implements IsSerializable, Serializable
{

  private static final long serialVersionUID = -6851259520279737924L;
  private String maximumSize;
  private String size;
  private String percentUsed;

  @Override
  public JSONObject getJSONMap(boolean includeChildren) throws SharedException
  {
    // The parent map is built with false whatever is passed in, so includeChildren has no effect
    // on this class's output.
    JSONObject ret = super.getJSONMap(false);

    ret.addProperty("maximumSize",
        JSONSerializer
            .parseObjectToJSON(maximumSize, false));

    ret.addProperty("size",
        JSONSerializer
            .parseObjectToJSON(size, false));

    // Writes the stored field rather than calling getPercentUsed, so the value sent is whatever
    // was last set, read from JSON or computed.
    ret.addProperty("percentUsed",
        JSONSerializer
            .parseObjectToJSON(percentUsed, false));

    return ret;
  }

  @Override
  public void initializeFromJson(JSONObject json)
  {
    super
        .initializeFromJson(json);

    maximumSize = json.getProperty("maximumSize")
        .getString();

    size = json.getProperty("size")
        .getString();

    percentUsed = json.getProperty("percentUsed")
        .getString();

  }

  public PolicyTO()
  {
  }

  public PolicyTO(String uid, String name, String maximumSize)
  {
    setUid(uid);
    setName(name);
    setMaximumSize(maximumSize);
  }

  /**
   * Returns null for non-JSONObject input and throws a RuntimeException when ___className differs
   * from this class's fully qualified name, so a map of another transfer type is rejected rather
   * than partly read.
   */
  public static PolicyTO initializeFromJSON(JSON object)
  {
    if ( object instanceof JSONObject )
    {
      String classname = ((JSONObject)object).getProperty("___className")
          .getString();

      String targetClassname = PolicyTO.class.getName();

      if ( targetClassname.equals(classname) )
      {
        PolicyTO ret = new PolicyTO();
        ret.initializeFromJson((JSONObject)object);
        return ret;
      }
      else
      {
        throw new RuntimeException(object + " ist kein PolicyTO objekt");
      }
    }
    return null;
  }

  public String getMaximumSize()
  {
    return maximumSize;
  }

  public String getMaximumSizeStringWithMB()
  {
    return convertToMB(maximumSize);
  }

  public void setMaximumSize(String maximumSize)
  {
    this.maximumSize = maximumSize;
  }

  @Override
  public String toString()
  {
    return "Policy " + getName() + ": ID " + getUid() + ", MaxSize " + maximumSize;
  }

  public static String convertToMB(String bytes)
  {
    return convertToMB(bytes, true);
  }

  /**
   * Wandelt die Bytegröße in MB um
   */
  public static String convertToMB(String bytes, boolean addMB)
  {
    try
    {

      // Any parse failure, including a null argument, lands in the catch block, which prints the
      // message to standard error and returns an empty string.
      long size = Long.parseLong(bytes);

      // size in tenths of a megabyte
      size = (long) (size / 104857.6);

      // The last digit of the tenths count becomes the decimal place: 5242880 bytes gives 50
      // tenths and "5.0 MB (5242880 bytes)", while 100000 bytes gives 0 tenths, takes the else
      // branch and becomes "0.0".
      String ret = (size) + "";
      if ( ret.length() > 1 )
      {
        String last = ret.substring(ret.length() - 1);
        ret = ret.substring(0, ret.length() - 1) + "." + last;
      }
      else
      {
        ret = "0." + ret;
      }
      if ( addMB )
      {
        ret += " MB";
        ret += " (" + bytes + " bytes)";
      }
      return ret;
    }
    catch (Exception e)
    {
      System.err.println("EXCEPTION: " + e.getMessage());
    }
    return "";
  }

  /**
   * Returns text, not a number: fixed messages when maximumSize is null or zero, "Error" when a
   * value fails to parse or size is null, otherwise the percentage with two decimals and a "%"
   * sign.
   */
  public static String calcPercentUsed(String size, String maximumSize)
  {
    try
    {
      String percentUsed = "";

      if ( maximumSize == null )
      {
        return "No policy size available";
      }

      float maxiSize = Float.parseFloat(maximumSize);
      if ( maxiSize == 0 )
      {
        return "Policy size is 0";
      }

      float siz = Float.parseFloat(size);
      float percent = 100 * siz / maxiSize;

      // The percentage is scaled by 100 and rounded so that its last two digits are the decimals:
      // size 1 of 3 gives 33.333, which rounds to 3333 and is shown as "33.33%".
      int rounded = Math.round(percent * 100);

      String roundedDigits = new String(rounded + "");

      // Values under 1% need leading zeros: 50 becomes "0.50%" and 5 becomes "0.05%".
      if ( roundedDigits.length() < 3 )
      {
        percentUsed += "0.";
        if ( roundedDigits.length() < 2 )
        {
          percentUsed += "0";
        }
        percentUsed += roundedDigits + "%";
      }
      else
      {
        String decimals = roundedDigits.substring(roundedDigits.length() - 2);

        percentUsed = roundedDigits.substring(0, roundedDigits.length() - 2) + "." + decimals + "%";
      }

      return percentUsed + "";
    }
    catch (Exception e)
    {
    }
    return "Error";
  }

  public String getSizeStringWithMB()
  {
    return convertToMB(size);
  }

  public String getSize()
  {
    return size;
  }

  public void setSize(String size)
  {
    this.size = size;
  }

  public String getPercentUsed()
  {
    // Overwrites percentUsed with a fresh calculation, discarding any value given through
    // setPercentUsed or JSON.
    percentUsed = calcPercentUsed(size, maximumSize);
    return percentUsed;
  }

  public void setPercentUsed(String percentUsed)
  {
    this.percentUsed = percentUsed;
  }

  @Override
  public List<String> getHeaderForCSV()
  {
    // The column order here must match the values produced by getObjectAsCSV.
    List<String> stringBuffer = new ArrayList<String>();

    stringBuffer
        .add("uid");
    stringBuffer
        .add("title");
    stringBuffer.add("maximum size");
    return stringBuffer;
  }

  @Override
  public List<String> getObjectAsCSV()
  {
    List<String> stringBuffer = new ArrayList<String>();

    stringBuffer
        .add(getUid());
    stringBuffer
        .add(getName());
    // The size column holds the formatted megabyte text, so an unparseable maximumSize yields an
    // empty cell.
    stringBuffer
        .add(getMaximumSizeStringWithMB());
    return stringBuffer;
  }

  /**
   * Works like initializeFromJSON except that it skips the ___className check; the two names
   * differ only in the case of "Json".
   */
  public static PolicyTO initializeFromJson(JSON property)
  {
    if ( property instanceof JSONObject )
    {
      PolicyTO ret = new PolicyTO();
      ret.initializeFromJson((JSONObject)property);
      return ret;
    }
    return null;
  }
}
