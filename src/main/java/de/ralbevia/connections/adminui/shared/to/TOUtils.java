/*
 * Indexes a configuration group's properties by name so they can be looked up directly.
 */
package de.ralbevia.connections.adminui.shared.to;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static Util Methoden für TO Objekte
 */
public class TOUtils {

  /**
   * Hilfsmethode um eine ConfigurationPropertyTO Map aus einem ConfigurationGroupTO zu
   * generieren.
   */
  public static Map<String, ConfigurationPropertyTO> getConfigurationPropertyTOsMap(ConfigurationGroupTO group) {
    // A null property list gives an empty map; when two properties share a name, the later one in
    // the list replaces the earlier, since HashMap.put overwrites.
    Map<String, ConfigurationPropertyTO> map = new HashMap<String, ConfigurationPropertyTO>();
    List<ConfigurationPropertyTO> properties = group.getProperties();
    if (null != properties) {
      Iterator<ConfigurationPropertyTO> iterator = properties.iterator();
      while (iterator.hasNext()) {
        ConfigurationPropertyTO next = iterator.next();
        map.put(next.getName(), next);
      }
    }
    return map;
  }

}
