/*
 * Declares administration of an OAuth 2.0 registry of providers, clients and gadget bindings, with
 * records passed back as String-to-String maps. Clients name their provider through a prvdr
 * argument, and gadget bindings are scoped by client ID, so lookups and counts run from provider
 * to client to binding. The browse methods page with offset and limit, and the matching count
 * methods give the totals needed to size those pages. Register and bind calls return a String,
 * while delete and unbind calls report through a boolean.
 */
package de.ralbevia.connections.adminui.service.oauth;

import java.util.List;
import java.util.Map;

public interface NewsOAuth2ConsumerService {

    /**
     * MBean operation to browse the OAuth 2.0 "provider" collection.
     *
     * @param offset
     * @param limit
     * @return List of HashMap[provider properties]
     */
    public List<Map<String, String>> browseProvider(int offset, int limit);

    public Map<String, String> findProvider(String prvdrLoginAttr);

    public int countProvider();

    public String registerProvider(
            String assertAudienceExpr
            , String assertSubjectExpr
            , String entityDesc
            , String entityId
            , String entityName
            , String entityUrl);

    public boolean deleteProvider(String clntId);

    /**
     * Counts the clients of the provider named by prvdr, giving the total for paging browseClient
     * with the same prvdr.
     */
    public int countClient(String prvdr);

    public List<Map<String, String>> browseClient(String prvdr, int offset, int limit);

    public Map<String, String> findClient(String clntId);

    public String registerClient(
            String clntId
            , String clntScrt
            , String callbackUrls
            , String entityDesc
            , String entityId
            , String entityName
            , String entityUrl
            , String prvdr);

    public boolean deleteClient(String clntId);

    /**
     * unbindGadget later takes the client ID and a wdgtBindId, not the widget ID or URI given
     * here.
     */
    public String bindGadget(
            String clntId
            , String tmpltBindTypeExpr
            , String wdgtId
            , String wdgtUri);

    public boolean unbindGadget(String clntId, String wdgtBindId);

    /**
     * Pages the bindings of one client, filtered by a tmpltBindTypeExpr like the one bindGadget
     * accepts. countGadgetBinding takes the same two filters to give the total.
     */
    public List<Map<String, String>> browseGadgetBinding(
            String clntId, String tmpltBindTypeExpr, int offset, int limit);

    public int countGadgetBinding(String clntId, String tmpltBindTypeExpr);

    /**
     * The two find methods locate a single binding within a client, by wdgtUri or by wdgtId,
     * matching the two widget values passed to bindGadget.
     */
    public Map<String, String> findGadgetBindingByUri(String clntId, String wdgtUri);

    public Map<String, String> findGadgetBindingByWidgetId(String clntId, String wdgtId);

    /**
     * purge all token data from the datastore.
     *
     */
    public void purgeAllTokens();

}
