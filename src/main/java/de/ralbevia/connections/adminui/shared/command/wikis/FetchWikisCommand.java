/*
 * Requests wikis through the generic feature-fetch base class, adding a mode byte and an optional
 * single wiki to what that class already transfers. The two protected overrides are the hooks that
 * write and read these extra fields under the keys mode and wiki, so both must use the same key
 * names.
 */
package de.ralbevia.connections.adminui.shared.command.wikis;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

@CommandBean("fetchWikisCommandImpl")
public class FetchWikisCommand extends AbstractFetchFeaturesCommand<WikiTO, FetchWikisCommandReturnValue> {

   public static final byte MODE_SUBMIT_FILTER = 0;
   public static final byte MODE_GET_POLICIES = 1;
   public static final byte MODE_LOAD_CHILDREN = 2;

   private static final long serialVersionUID = 8488542476303086752L;

   /**
    * Defaults to -1, which matches none of the MODE_ constants, so a command whose mode is never
    * set carries no recognised mode.
    */
   private byte mode = -1;
   private WikiTO wiki;

   public void setMode(byte mode) {
      this.mode = mode;
   }

   public byte getMode() {
      return this.mode;
   }

   @Override
   protected void initializeAdditionalJSONProperties(JSONObject json) {
      // Read without a presence check; the keys must match those written in
      // getAdditionalJSONProperties.
      this.mode = json.getProperty("mode").getByte();
      this.wiki = WikiTO.initializeFromJSON(json.getProperty("wiki"));
   }

   @Override
   protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
      // Both extra fields are serialized with includechildren false.
      ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
      ret.addProperty("wiki", JSONSerializer.parseObjectToJSON(this.wiki, false));
   }

   @Override
   public FetchWikisCommandReturnValue getCommandReturnValueInstance() {
      return new FetchWikisCommandReturnValue();
   }

   public WikiTO getWiki() {
      return wiki;
   }

   public void setWiki(WikiTO wiki) {
      this.wiki = wiki;
   }
}
