/*
 * Reads and writes the highlights-page model held in the XCC database, using native SQL on one
 * shared JPA entity manager. getHighlightsPageConfig loads a container row and assembles its
 * widgets, content streams, entries, items, properties and HTML file content into a tree of
 * transfer objects. setContainerMetadata, addXccWidget and deactivateAllXccWidgets write container
 * settings and widget trees back to a target page. Writes are meant to run between
 * beginTransaction and endTransaction or abortTransaction, which share the entity manager's single
 * transaction and hand it between callers with wait and notifyAll. New rows take ids from the
 * sequence table, which createWidget reads once, advances in memory for each inserted row and
 * writes back at the end.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.XCCModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.DatabaseService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.DatabaseServiceFactory;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.xcc.XccFileStorage;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.xcc.nativ.Container;
import de.ralbevia.connections.adminui.xcc.nativ.Container_widget;
import de.ralbevia.connections.adminui.xcc.nativ.Contentstream;
import de.ralbevia.connections.adminui.xcc.nativ.Contentstream_entry;
import de.ralbevia.connections.adminui.xcc.nativ.Entry;
import de.ralbevia.connections.adminui.xcc.nativ.Entry_item;
import de.ralbevia.connections.adminui.xcc.nativ.Item;
import de.ralbevia.connections.adminui.xcc.nativ.Template;
import de.ralbevia.connections.adminui.xcc.nativ.Widget;
import de.ralbevia.connections.adminui.xcc.nativ.Widget_contentstream;
import de.ralbevia.connections.adminui.xcc.nativ.Widget_xccfilestorage;
import de.ralbevia.connections.adminui.xcc.nativ.Widget_xccproperty;
import de.ralbevia.connections.adminui.xcc.nativ.Xccfilestorage;
import de.ralbevia.connections.adminui.xcc.nativ.Xccproperty;
import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;
import de.ralbevia.connections.adminui.xcc.to.AbstractTO;
import de.ralbevia.connections.adminui.xcc.to.ContainerTO;
import de.ralbevia.connections.adminui.xcc.to.ContentStreamTO;
import de.ralbevia.connections.adminui.xcc.to.EntryTO;
import de.ralbevia.connections.adminui.xcc.to.ItemTO;
import de.ralbevia.connections.adminui.xcc.to.XccPropertyTO;
import de.ralbevia.connections.adminui.xcc.to.XccWidgetTO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Registered as a singleton, so one instance and one entity manager serve all callers. Every
 * public method is synchronized on this instance, which keeps callers from using the entity
 * manager at the same time. The instance is also the monitor that beginTransaction waits on.
 */
@Service("xCCModelService")
@Scope("singleton")
public class XCCModelServiceImpl implements XCCModelService {

	protected static Log log = LogFactory.getLog(XCCModelServiceImpl.class);

	
	/**
	 * Created lazily by initEntitymanager on first use and kept for the life of the service; every
	 * query and the transaction methods go through it.
	 */
	protected EntityManager em;

	// The caller whose transaction is open on em; only that caller rolls it back.
	private Thread transactionThread;

	/**
	 * Injected for the persistence unit named xcc and used only to create em.
	 */
	@PersistenceUnit(unitName="xcc")
	private EntityManagerFactory entityManagerFactory;

	/**
	 * Read only by replaceColumnValue, to fetch the restHostnameAndProtocol setting.
	 */
	@Autowired
	SystemControlService applicationModelService;
	
	/**
	 * Cache of that setting. The empty string marks it as not yet loaded, so the lookup happens on
	 * the first relative URL replacement and is reused after that.
	 */
	private String connectionsHostname = "";
	
	protected DatabaseService ds = DatabaseServiceFactory.getXCCDatabaseService();
		
	/**
	 * Every public entry point except endTransaction and abortTransaction calls this first; those
	 * two rely on an entity manager already created by an earlier call.
	 */
	private void initEntitymanager(){
		if (em==null){
			em = entityManagerFactory.createEntityManager();
		}		
	}
	
	/**
	 * Builds the full in-memory tree for one community's highlights page through a series of
	 * native queries, each joined back to this container's widgets. Rows are then linked to their
	 * parents by id through maps, and a row whose parent is not found is dropped. Throws
	 * NotFoundException if no container matches.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized ContainerTO getHighlightsPageConfig(String communityUuid) throws NotFoundException {
		log.trace("entering("+communityUuid+")");
		initEntitymanager();
		
		// The container is matched on its name column against the community UUID and must have
		// COMMUNITY=1; if several rows match, only the first is used.
		String containerQuery = "SELECT "+XccTable.ALL_COLUMNS_STRING(Container.ALL_COLUMNS, "c")
		   						+" FROM "+Container.TABLE
		   						+" WHERE "+Container.COMMUNITY+"=1 AND "+Container.CONTAINERNAME+"=?1";
		
		log.trace("Container-Query: "+containerQuery);
		List<Object[]> containers = em.createNativeQuery(containerQuery)
									.setParameter(1, communityUuid)
									.getResultList();	
		
		if (containers.size()==0){
			throw new NotFoundException("Highlights Page");
		}
		
		ContainerTO c = new ContainerTO();
		XccTable.parseResultToTO(containers.get(0), Container.instance, c);
		
		// Resolves the selected template's TEMPLATEID as the grid number; with no matching
		// template the page falls back to grid 1.
		String gridQuery = "SELECT "+Template.TEMPLATEID+" from "+Template.TABLE+" where "+Template.ID+"="+c.columns.get(Container.SELECTEDTEMPLATE_ID);
		List<Integer> gridIds = em.createNativeQuery(gridQuery, Integer.class).getResultList();
		if (gridIds.size()>0){
			c.gridNumber = gridIds.get(0);
		}else{
			c.gridNumber = 1;
		}
		
		// The CSS file name comes from the file-storage row the container points to, with
		// custom.css as the fallback when no row is found.
		String cssQuery = "SELECT "+Xccfilestorage.FILE_NAME+" from "+Xccfilestorage.TABLE+" where "+Xccfilestorage.FS_PK+"="+c.columns.get(Container.CSSFILE_FS_PK);
		List<String> filenames = em.createNativeQuery(cssQuery, String.class).getResultList();
		if (filenames.size()>0){
			c.cssFilename = filenames.get(0);
		}else{
			c.cssFilename = "custom.css";
		}
		
		// Shared tail for the following queries, restricting rows to widgets linked to this
		// container.
		String containerIdJoin = " join "+Container_widget.TABLE+" on "+Widget.ID+"="+Container_widget.WIDGET_ID 
				+ " where "+Container_widget.CONTAINER_CONTAINER_ID+"="+c.id;

		String widgetQuery = "SELECT "+XccTable.ALL_COLUMNS_STRING(Widget.ALL_COLUMNS, "w")+" FROM "+Widget.TABLE
							+containerIdJoin;
							
		List<Object[]> widgets = em.createNativeQuery(widgetQuery)
									.getResultList(); 
		
		// Widgets are keyed by id so that later queries returning a widget id can attach their
		// rows to the right widget.
		for (Object[] w : widgets){
			XccWidgetTO widget = new XccWidgetTO();
			XccTable.parseResultToTO(w, Widget.instance, widget);
			c.widgets.put(widget.id, widget);
		}
		// This first pass only maps file primary keys to widget ids; the content itself is loaded
		// below as XccFileStorage entities.
		String fileQuery = "SELECT "+Xccfilestorage.FS_PK
						+","+Widget.ID+" from "+Xccfilestorage.TABLE
						+" join "+Widget_xccfilestorage.TABLE+" on "+Xccfilestorage.FS_PK+"="+Widget_xccfilestorage.FILE_FS_PK
						+" join "+Widget.TABLE+" on "+Widget.ID+"="+Widget_xccfilestorage.WIDGET_ID
						+ containerIdJoin;
		List<Object[]> filecontents = em.createNativeQuery(fileQuery).getResultList();
		
		// Keyed by the file key as a string, which matches the string form of getFs_pk used in the
		// lookup below.
		HashMap<String, String> fcToWidgetid = new HashMap<String, String>();
		for (Object[] fc : filecontents){
			String widgetId = fc[1]+"";
			String pk = fc[0]+"";
			fcToWidgetid.put(pk, widgetId);
		}
		
		if (fcToWidgetid.size()>0){
			// The key set's toString, for example [12, 15], is turned into the IN list (12, 15).
			fileQuery = "Select c from XccFileStorage c where c.fs_pk in "
								+fcToWidgetid.keySet().toString().replace('[', '(').replace(']', ')'); 
			
			// A failure while loading file content is logged, and the page is still returned
			// without HTML content.
			try{
				List<XccFileStorage> results = em.createQuery(fileQuery).getResultList();			
				for (XccFileStorage fs : results){
					String pk = fs.getFs_pk()+"";
					String widgetId = fcToWidgetid.get(pk);
					if (widgetId == null){
						//Should never happen!
						continue;
					}
					 
					XccWidgetTO w = c.widgets.get(widgetId);
					if (w==null){
						//Should never happen!
						continue;
					}
					try{
						// Stored bytes are decoded as UTF-8, the same charset createWidget uses
						// when writing them.
						w.fileContent = new String(fs.getContent(), "UTF-8");
					}catch(UnsupportedEncodingException e){
						log.error(e.getMessage(), e);
					}
				}
			}catch(Exception e){
				log.error("Could not load HTML widget file content: "+e.getMessage(), e);
			}				
		}	
		
		// The widget id is selected after the content-stream columns, so it sits at index
		// Contentstream.ALL_COLUMNS.size() in each row.
		String csQuery = "SELECT "+XccTable.ALL_COLUMNS_STRING(Contentstream.ALL_COLUMNS, "cs")+", "+Widget.ID
						+" FROM "+Contentstream.TABLE
						+" join "+Widget_contentstream.TABLE+" on "+Contentstream.ID+"="+Widget_contentstream.CONTENTSTREAM_ID
						+" join "+Widget.TABLE+" on "+Widget_contentstream.WIDGET_ID+"="+Widget.ID
						+ containerIdJoin;
		
		List<Object[]> contentStreams = em.createNativeQuery(csQuery).getResultList();
		
		// Kept flat by content-stream id, so entries and items can be attached without walking the
		// widget map.
		HashMap<String, ContentStreamTO> contentStreammap = new HashMap<String, ContentStreamTO>();
		for (Object[] cs : contentStreams){
			ContentStreamTO to = new ContentStreamTO();
			XccTable.parseResultToTO(cs, Contentstream.instance, to);
			
			to.widgetId = cs[Contentstream.ALL_COLUMNS.size()]+"";
			XccWidgetTO w = c.widgets.get(to.widgetId);
			if (w!=null){
				w.contentStreams.put(to.id, to);
			}
			contentStreammap.put(to.id, to);
		}
	
		if (!contentStreammap.isEmpty()){
			String csIn = contentStreammap.keySet().toString().replace('[', '(').replace(']', ')');
			// The stream-id condition is part of the join, so only entries and items of this
			// page's streams are returned.
			String csJoin = " join "+Contentstream_entry.TABLE+" on "
					+Contentstream_entry.ENTRY_ID+"="+Entry.ID
					+" AND "+Contentstream_entry.CONTENTSTREAM_ID+" IN "+csIn;
			
			String entriesQuery = "SELECT "+XccTable.ALL_COLUMNS_STRING(Entry.ALL_COLUMNS, "e")
					+","+Contentstream_entry.CONTENTSTREAM_ID+" FROM "+Entry.TABLE 
					+csJoin;
			
			List<Object[]> entries = em.createNativeQuery(entriesQuery).getResultList();
	
			for (Object[] e : entries){
				EntryTO entry = new EntryTO();
				XccTable.parseResultToTO(e, Entry.instance, entry);
				entry.contentStreamId = e[Entry.ALL_COLUMNS.size()]+"";
	
				ContentStreamTO cs = contentStreammap.get(entry.contentStreamId);
				if (cs != null){
					cs.entries.put(entry.id, entry);
				}
			}
	
			// Two extra trailing columns are selected: the stream id at ALL_COLUMNS.size() and the
			// entry id one place after it. An item is kept only if both its stream and its entry
			// were loaded.
			String itemsQuery = "SELECT "+XccTable.ALL_COLUMNS_STRING(Item.ALL_COLUMNS, "i")+","+Contentstream_entry.CONTENTSTREAM_ID+","+Entry.ID
					+" FROM "+Item.TABLE 
					+" join "+Entry_item.TABLE+" on "+Item.ID+"="+Entry_item.ITEMS_ID
					+" join "+Entry.TABLE+" on "+Entry_item.ENTRY_ID +" = "+Entry.ID
					+csJoin;
			
			List<Object[]> items = em.createNativeQuery(itemsQuery).getResultList();
	
			for (Object[] i : items){
				ItemTO item = new ItemTO();
				XccTable.parseResultToTO(i, Item.instance, item);
				
				String csId = i[Item.ALL_COLUMNS.size()]+"";
				String entryId = i[Item.ALL_COLUMNS.size()+1]+"";
				
				ContentStreamTO cs = contentStreammap.get(csId);
				if (cs != null){				
					EntryTO e = cs.entries.get(entryId);
					if (e != null){
						e.items.add(item);
					}
				}
			}
		}
		// Properties carry their widget id as a trailing column and are appended to that widget's
		// property list.
		String xccPropertyQuery = "SELECT "+XccTable.ALL_COLUMNS_STRING(Xccproperty.ALL_COLUMNS, "xp")
				+","+Widget.ID+" from "+Xccproperty.TABLE
				+" join "+Widget_xccproperty.TABLE+" on "+Xccproperty.ID+"="+Widget_xccproperty.XCCPROPERTY_ID
				+" join "+Widget.TABLE+" on "+Widget.ID+"="+Widget_xccproperty.WIDGET_ID
				+ containerIdJoin;
		List<Object[]> widgetProperties = em.createNativeQuery(xccPropertyQuery).getResultList(); 
		for (Object[] wp : widgetProperties){
			XccPropertyTO prop = new XccPropertyTO();
			XccTable.parseResultToTO(wp, Xccproperty.instance, prop);
			prop.widgetId = wp[Xccproperty.ALL_COLUMNS.size()]+"";
			
			XccWidgetTO w = c.widgets.get(prop.widgetId);
			if (w!=null){
				w.xccProperties.add(prop);
			}
		}
		
		log.trace("leaving\n"+c);
		return c;
	}

	
	/**
	 * Copies page settings from source onto the existing container row of targetHighlight with a
	 * single UPDATE. An internal source's stored ids are copied as they are. An external source is
	 * resolved by CSS file name and grid number against this database, and a setting that cannot
	 * be resolved is left out of the update.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized void setContainerMetadata(ContainerTO targetHighlight, ContainerTO source, boolean sourceIsInternal) throws Exception {
		log.trace("entering("+targetHighlight+","+source+")");
		initEntitymanager();
		
		HashMap<String, String> columnsToUpdate = new HashMap<String, String>();
		
		if (sourceIsInternal){//Internal sources copy the CSS reference; external ones look it up by file name, defaulting to "custom.css"
			columnsToUpdate.put(Container.CSSFILE_FS_PK, source.columns.get(Container.CSSFILE_FS_PK));
		}else{
			String cssFilename = source.cssFilename;
			if (cssFilename == null){
				cssFilename = "custom.css";
			}
			String cssSelect = "SELECT "+Xccfilestorage.FS_PK+" from "+Xccfilestorage.TABLE+" where "+Xccfilestorage.FILE_NAME+"=?1";
			List<Integer> fspks = em.createNativeQuery(cssSelect, Integer.class).setParameter(1, cssFilename).getResultList();
			if (fspks.size()>0){
				columnsToUpdate.put(Container.CSSFILE_FS_PK, fspks.get(0)+"");
			}
		}
		if (sourceIsInternal){
			columnsToUpdate.put(Container.SELECTEDTEMPLATE_ID, source.columns.get(Container.SELECTEDTEMPLATE_ID));
		}else{
			String gridName = source.gridNumber+"";
			if (gridName != null){
				String gridSelect = "SELECT "+Template.ID+" from "+Template.TABLE+" where "+Template.TEMPLATEID+"="+gridName;
				List<Integer> g = em.createNativeQuery(gridSelect, Integer.class).getResultList();
				if (g.size()>0){
					columnsToUpdate.put(Container.SELECTEDTEMPLATE_ID, g.get(0)+"");
				}
			}
		}
		// These four columns are copied as they are from the source in both cases, including null
		// values.
		List<String> columns = Arrays.asList(Container.READRESTRICTED, Container.SHOWACTIVITYSTREAM, Container.SHOWRIGHTCOL, Container.TEMPLATE);
		for (String column : columns){
			columnsToUpdate.put(column, source.columns.get(column));
		}
		// The template container id is only meaningful within the same database, so only an
		// internal source sets it.
		if (sourceIsInternal){
			columnsToUpdate.put(Container.TEMPLATECONTAINERID, source.columns.get(Container.TEMPLATECONTAINERID));
		}
		
		StringBuilder sqlStatement = new StringBuilder("UPDATE "+Container.TABLE+" SET ");
		
		boolean first = true;
		List<String> parameters = new ArrayList<String>();
		// Non-null values are bound as numbered parameters in the order they are added, and nulls
		// are written inline. Example: values a, null, b give X=?1,Y=null,Z=?2, with parameters
		// holding a and b.
		for (String column : columnsToUpdate.keySet()){
			String value = columnsToUpdate.get(column);
			if (first){
				first = false;				
			}else{
				sqlStatement.append(",");
			}
			if (value != null){
				parameters.add(value);
				sqlStatement.append(column + "=?" + parameters.size());
			}else{
				sqlStatement.append(column + "=" + value);
			}
		}
		sqlStatement.append(" WHERE "+Container.CONTAINER_ID+"="+targetHighlight.id);
		
		String sql = sqlStatement.toString();
		log.trace(sql);
		Query updateQuery = em.createNativeQuery(sql);
		for (int i = 0; i < parameters.size(); i++){
			updateQuery.setParameter(i+1, parameters.get(i));
		}
		int result = updateQuery.executeUpdate();
		log.info("update highlights page: "+result);
		// Exactly one changed row is expected, because the statement targets a single container
		// id.
		if (result != 1){
			throw new Exception("Update query did not find a row to update!");
		}		
		log.trace("leaving");
	}

	
	/**
	 * Copies one source widget and its subtree onto the target page. A navigation widget replaces
	 * the target's existing navigation, and an inactive source navigation is skipped entirely.
	 * Target widgets with the same name are renamed with an _old suffix before the copy is
	 * inserted, so the new widget keeps the source name.
	 */
	@Override
	public synchronized void addXccWidget(ContainerTO targetHighlight, XccWidgetTO widget, CommunityTO targetCommunity, CopyProcessOldToNewHandler oldToNewHandler) throws Exception {
		log.debug("entering("+targetHighlight.id+","+widget+")");
		initEntitymanager();

		if (isNavigationWidget(widget)){//Navigations require special handling
			// -1 is the XCCINDEX value that deactivateAllXccWidgets writes.
			if ("-1".equals(widget.columns.get(Widget.XCCINDEX))){//old widget is not active - do not perform any changes
				log.info("Source navigation widget is inactive. Do not do anything.");
				return;
			}
			XccWidgetTO targetNavigation = null;
			// Only the first navigation widget found on the target is removed.
			for (XccWidgetTO w : targetHighlight.widgets.values()){
				if (isNavigationWidget(w)){
					targetNavigation = w;
					break;
				}
			}
			if (targetNavigation != null){//delete old navigation on target highlights page
				log.trace("Target page has navigation - delete it.");
				deleteWidget(targetNavigation);
				log.debug("Deleted navigation widget.");
			}
		}
			
		String widgetName = widget.columns.get(Widget.NAME);
		if (widgetName != null){//ensure that no two widgets share the same name			
			// The rename is done in the database only; the target's in-memory TO keeps the old
			// name.
			for (XccWidgetTO target : targetHighlight.widgets.values()){				
				if (widgetName.equals(target.columns.get(Widget.NAME))){
					String sqlString = "UPDATE "+Widget.TABLE+" SET "+Widget.NAME+"=?1 WHERE "+Widget.ID+"="+target.id;
					em.createNativeQuery(sqlString).setParameter(1, widgetName+"_old").executeUpdate();
					log.trace("Renamed widget with duplicate name.");
				}				
			}
		}

		// Works on a copy so the source tree is not changed; createWidget then sets the new ids on
		// the copy's objects.
		XccWidgetTO replaced = replaceOldToNewData(widget, targetCommunity.getName(), targetHighlight.columns.get(Container.CONTAINERNAME), oldToNewHandler);
		
		createWidget(targetHighlight.id, replaced);
		log.debug("leaving");
	}

	/**
	 * Builds a detached copy of the widget tree for the target. Every level copies its column map,
	 * PAGE is set to the target container name, and ids are left for createWidget to assign. Entry
	 * source-container and community ids must map exactly through the handler, while item HTML and
	 * source ids may also be rewritten as URLs.
	 */
	private XccWidgetTO replaceOldToNewData(XccWidgetTO widget, String targetCommunityName, String targetContainerName, CopyProcessOldToNewHandler oldToNewHandler) {
		XccWidgetTO targetNavigation = new XccWidgetTO();
		targetNavigation.columns.putAll(widget.columns);
		targetNavigation.columns.put(Widget.PAGE, targetContainerName);
		
		// The first stream gets key -1 and the next -2, and each stream's entries start again at
		// -1.
		int csIndex = -1;//we use negative index numbers to prevent possible collisions with actual (positive index numbers) from prior entries
		for (ContentStreamTO cs : widget.contentStreams.values()){
			ContentStreamTO targetCs = new ContentStreamTO();
			targetCs.columns.putAll(cs.columns);
			targetNavigation.contentStreams.put(""+(csIndex--), targetCs);
						
			int entryIndex = -1;
			for (EntryTO entry : cs.entries.values()){
				EntryTO targetEntry = new EntryTO();
				targetEntry.columns.putAll(entry.columns);
				targetCs.entries.put(""+(entryIndex--), targetEntry);				
								
				replaceColumnValue(Entry.SRCCONTAINERID, targetEntry, oldToNewHandler, false);
				boolean replacedSourceCommunity = replaceColumnValue(Entry.COMMID, targetEntry, oldToNewHandler, false);
				// The display name follows the community id only when that id was actually mapped
				// to a new one.
				if (replacedSourceCommunity){
					targetEntry.columns.put(Entry.SRCNAME, targetCommunityName);
				}
					
				for (ItemTO item : entry.items){
					ItemTO targetItem = new ItemTO();
					targetItem.columns.putAll(item.columns);
					targetEntry.items.add(targetItem);
										
					replaceColumnValue(Item.SRCHTML, targetItem, oldToNewHandler, true);
					replaceColumnValue(Item.SRCID, targetItem, oldToNewHandler, true);
				}
			}			
		}
		
		for (XccPropertyTO prop : widget.xccProperties){
			XccPropertyTO targetProp = new XccPropertyTO();
			targetProp.columns.putAll(prop.columns);
			targetNavigation.xccProperties.add(targetProp);
		}
		
		targetNavigation.fileContent = widget.fileContent;
		
		return targetNavigation;
	}

	
	/**
	 * Inserts the widget and its whole subtree with native SQL, taking each new id from a locally
	 * advanced copy of the sequence value and linking each row through its relation table right
	 * after inserting it. Example: starting from sequence 100, a widget with one stream holding
	 * one entry with one item gets ids 101, 102, 103 and 104, and a property would then get 105.
	 * The last value used is written back at the end.
	 */
	@SuppressWarnings("unchecked")
	private void createWidget(String containerid, XccWidgetTO widget) throws UnsupportedEncodingException {
		log.trace("entering");
		
		int sequence_value = getSequenceValue();
				
		sequence_value = insertIntoTable(sequence_value, Widget.TABLE(null), Widget.ID(null), "w", Widget.ALL_COLUMNS, Widget.STRING_COLUMNS, widget);
		// The returned value is the id just inserted, which the child rows and relation rows need.
		widget.id = sequence_value+"";
		
		insertIntoRelation(Container_widget.TABLE(""), Container_widget.CONTAINER_CONTAINER_ID(null), containerid, Container_widget.WIDGET_ID(null), widget.id);
		
		for (ContentStreamTO stream : widget.contentStreams.values()){
			sequence_value = insertIntoTable(sequence_value, Contentstream.TABLE(null), Contentstream.ID(null), "cs",  Contentstream.ALL_COLUMNS, Contentstream.STRING_COLUMNS, stream);
			stream.id = sequence_value+"";
			stream.widgetId = widget.id;
			
			insertIntoRelation(Widget_contentstream.TABLE(null),  Widget_contentstream.CONTENTSTREAM_ID(null), stream.id, Widget_contentstream.WIDGET_ID(null), widget.id);
			
			for (EntryTO entry : stream.entries.values()){
				sequence_value = insertIntoTable(sequence_value, Entry.TABLE(null), Entry.ID(null), "e", Entry.ALL_COLUMNS, Entry.STRING_COLUMNS, entry);
				entry.id = sequence_value+"";
				entry.contentStreamId = stream.id;
				
				insertIntoRelation(Contentstream_entry.TABLE(null), Contentstream_entry.CONTENTSTREAM_ID(null), stream.id, Contentstream_entry.ENTRY_ID(null), entry.id);
				
				for (ItemTO item : entry.items){
					sequence_value = insertIntoTable(sequence_value, Item.TABLE(null), Item.ID(null), "i", Item.ALL_COLUMNS, Item.STRING_COLUMNS, item);
					item.id = sequence_value+"";
										
					insertIntoRelation(Entry_item.TABLE(null), Entry_item.ENTRY_ID(null), entry.id, Entry_item.ITEMS_ID(null), item.id);
					}				
			}						
		}
		for (XccPropertyTO prop : widget.xccProperties){
			sequence_value = insertIntoTable(sequence_value, Xccproperty.TABLE(null), Xccproperty.ID(null), "xp", Xccproperty.ALL_COLUMNS, Xccproperty.STRING_COLUMNS, prop);
			prop.id = sequence_value+"";
			prop.widgetId = widget.id;
			
			insertIntoRelation(Widget_xccproperty.TABLE(null), Widget_xccproperty.WIDGET_ID(null), widget.id, Widget_xccproperty.XCCPROPERTY_ID(null), prop.id);			
		}
		
		// File content takes the next sequence value as its key and is persisted as an entity
		// rather than by a native insert. The flush makes the row exist before the relation insert
		// below refers to it.
		if (widget.fileContent != null){//create file content
			XccFileStorage xfs = new XccFileStorage();
			sequence_value++;
			xfs.setFs_pk(sequence_value);
			byte[] content = widget.fileContent.getBytes("UTF-8");
			xfs.setContent(content);
			xfs.backupindex = 0;
			xfs.created = 0L;
			xfs.isBackup = 0;
			xfs.lastmod = 0L;
			xfs.length = content.length;
			// Example: page Home and widget name Nav give the file name .HomeNav.html.
			xfs.filename = "."+widget.columns.get(Widget.PAGE)+widget.columns.get(Widget.NAME)+".html";
			
			em.persist(xfs);
			em.flush();
			log.trace("Written file content.");
			
			insertIntoRelation(Widget_xccfilestorage.TABLE(null), Widget_xccfilestorage.FILE_FS_PK(null), (sequence_value)+"", Widget_xccfilestorage.WIDGET_ID(null), widget.id);
		}
		
		// Stores the highest id used, so the next read of the sequence starts after it.
		String sql = "UPDATE XCC.OPENJPA_SEQUENCE_TABLE set "+"SEQUENCE_VALUE="+sequence_value+" WHERE ID=0";
		em.createNativeQuery(sql).executeUpdate();
		
		log.trace("leaving");		
	}


	/**
	 * Inserts one row for tableTO and returns the sequence value after this row's id was taken.
	 * Column values are read from the TO under keys formed as alias, a dot and the column name.
	 * The id column is overwritten with the next sequence value, non-null string columns are bound
	 * as parameters, and all other values, including null, are written as literals.
	 */
	private int insertIntoTable(int sequence_value, String tableName, String tableIdColumn, String tableDefaultChar,  List<String> tableAllColumns, List<String> tableStringColumns, AbstractTO tableTO) {
		log.trace("entering("+tableName+" ("+sequence_value+"): "+tableTO);
				
		List<String> columns = new ArrayList<String>(tableAllColumns);
		
		List<String> values = new ArrayList<String>(columns.size());
		List<String> parameters = new ArrayList<String>();
		
		for (String col : columns){
			String value = tableTO.columns.get(tableDefaultChar+"."+col);
			if (tableIdColumn.equals(col)){
				// Pre-increment: with sequence_value 100 the row gets id 101, and 101 is returned.
				value = (++sequence_value)+"";
			}
			if (value != null && tableStringColumns.contains(col)){
				parameters.add(value);
				values.add("?"+parameters.size());
			}else{
				// A missing value becomes the text null, which SQL reads as NULL.
				values.add(value+"");
			}
		}
		String sqlWidget = getNativeInsert(tableName, columns, values);
		Query insertQuery = em.createNativeQuery(sqlWidget);
		for (int i = 0; i < parameters.size(); i++){
			insertQuery.setParameter(i+1, parameters.get(i));
		}
		int result = insertQuery.executeUpdate();
		log.trace(tableName+": "+result);
		
		return sequence_value;
	}
	
	/**
	 * Builds INSERT INTO table (columns) VALUES (values), rendering both lists with
	 * XccTable.ALL_COLUMNS_STRING and no alias. Values are placed in the statement as given, so
	 * the caller must already have prepared placeholders and literals.
	 */
	private String getNativeInsert(String tableName, List<String> columnNames, List<String> values) {
		StringBuilder sqlWidget = new StringBuilder("INSERT INTO "+tableName+" (");
		sqlWidget.append(XccTable.ALL_COLUMNS_STRING(columnNames, null));
		sqlWidget.append(" ) VALUES (");		
		sqlWidget.append(XccTable.ALL_COLUMNS_STRING(values, null));
		sqlWidget.append(" )");
		
		return sqlWidget.toString();
	}
	
	/**
	 * Links two rows in a relation table, writing both ids as literals.
	 */
	private void insertIntoRelation(String relationName, String col1, String val1, String col2, String val2){
		List<String> columns = Arrays.asList(col1, col2);
		List<String> values = Arrays.asList(val1, val2);
		String sqlString = getNativeInsert(relationName, columns , values);
		int result = em.createNativeQuery(sqlString).executeUpdate();
		log.trace(relationName+": "+result);		
	}
	
	@SuppressWarnings("unchecked")
	private int getSequenceValue(){
		String sql = "SELECT st.SEQUENCE_VALUE FROM XCC.OPENJPA_SEQUENCE_TABLE st";
		List<Integer> result = (List<Integer>) em.createNativeQuery(sql, Integer.class).getResultList();
		return result.get(0).intValue();
	}
	
	/**
	 * Replaces one column of a copied TO and reports whether a replacement was found; a null
	 * column or no match leaves the value as it was.
	 */
	private boolean replaceColumnValue(String columnName, AbstractTO to, CopyProcessOldToNewHandler oldToNewHandler, boolean replaceUrls){
		String oldValue = to.columns.get(columnName);
		if (oldValue == null){
			return false;
		}
		String replaceValue = null;
		//Logic for replacement strategy: 
		//  (1) If replaceUrls == false, then a value is replaced only it there is an exact match (we use this for IDs, GUIDs, usernames 
		//		(these things must be known by the handler; a failed replacement means that we have not found a matching new user, file, folder, ...));
		//	(2) If replaceUrls == true, then we try to find an exact match first, if this is not possible, then we try to find a regex match.
		if (replaceUrls){
			replaceValue = oldToNewHandler.replaceUrls(oldValue, false);			
			// A relative result starting with a slash is prefixed with the configured host and
			// protocol, which is fetched once and then cached in connectionsHostname.
			if (replaceValue!=null && !replaceValue.isEmpty() && replaceValue.charAt(0)=='/'){//XCC does not store the connections base url (Navigation entries example) 
				if (connectionsHostname.isEmpty()){
					connectionsHostname = applicationModelService.getSystemControlValue("restHostnameAndProtocol");					
				}
				replaceValue = connectionsHostname+replaceValue;
			}
		}else{
			replaceValue = oldToNewHandler.getNewValue(oldValue);
		}
		if (replaceValue != null){
			to.columns.put(columnName, replaceValue);
			return true;
		}else{
			log.trace("Could not find a replacement for "+oldValue);
			return false;
		}
	}
	
	/**
	 * Deletes a widget and its subtree from the bottom up, using the ids in the loaded TO. Items,
	 * entries, content streams, properties and file content are each deleted before their relation
	 * rows, then the widget itself and its container link.
	 */
	private void deleteWidget(XccWidgetTO widget) {
		log.trace("entering("+widget+")");		
		for (ContentStreamTO cs : widget.contentStreams.values()){
			for (EntryTO entry : cs.entries.values()){
				// Each pair must run in this order: the child delete selects its ids from the
				// relation table, so removing the relation rows first would leave the child rows
				// behind.
				String[] delQueries = createDeleteRequests(Item.TABLE, Entry_item.TABLE, Item.ID, Entry_item.ITEMS_ID, Entry_item.ENTRY_ID, entry.id);
				int rows = em.createNativeQuery(delQueries[0]).executeUpdate();
				log.trace("Deleted "+rows+" items.");				
				rows = em.createNativeQuery(delQueries[1]).executeUpdate();
				log.trace("Deleted "+rows+" entry-items.");				
			}
			String[] delQueries = createDeleteRequests(Entry.TABLE, Contentstream_entry.TABLE, Entry.ID, Contentstream_entry.ENTRY_ID, Contentstream_entry.CONTENTSTREAM_ID, cs.id);
			int rows = em.createNativeQuery(delQueries[0]).executeUpdate();
			log.trace("Deleted "+rows+" entries.");			
			rows = em.createNativeQuery(delQueries[1]).executeUpdate();
			log.trace("Deleted "+rows+" cs-entries.");
		}				
		String[] delQueries = createDeleteRequests(Contentstream.TABLE, Widget_contentstream.TABLE, Contentstream.ID, Widget_contentstream.CONTENTSTREAM_ID, Widget_contentstream.WIDGET_ID, widget.id);
		int rows = em.createNativeQuery(delQueries[0]).executeUpdate();
		log.trace("Deleted "+rows+" contentstreams.");		
		rows = em.createNativeQuery(delQueries[1]).executeUpdate();
		log.trace("Deleted "+rows+" widget-contentstreamss.");
		
		delQueries = createDeleteRequests(Xccproperty.TABLE, Widget_xccproperty.TABLE, Xccproperty.ID, Widget_xccproperty.XCCPROPERTY_ID, Widget_xccproperty.WIDGET_ID, widget.id);
		rows = em.createNativeQuery(delQueries[0]).executeUpdate();
		log.trace("Deleted "+rows+" xccproperties.");		
		rows = em.createNativeQuery(delQueries[1]).executeUpdate();
		log.trace("Deleted "+rows+" widget-xccproperties.");
		
		delQueries = createDeleteRequests(Xccfilestorage.TABLE, Widget_xccfilestorage.TABLE, Xccfilestorage.FS_PK, Widget_xccfilestorage.FILE_FS_PK, Widget_xccfilestorage.WIDGET_ID, widget.id);
		rows = em.createNativeQuery(delQueries[0]).executeUpdate();
		log.trace("Deleted "+rows+" filecontent.");		
		rows = em.createNativeQuery(delQueries[1]).executeUpdate();
		log.trace("Deleted "+rows+" widget-xccfilestorage.");
		
		String delWidget = "DELETE FROM "+Widget.TABLE+" WHERE "+Widget.ID+"="+widget.id;
		rows = em.createNativeQuery(delWidget).executeUpdate();
		log.trace("Deleted "+rows+" widget.");
		
		delWidget = "DELETE FROM "+Container_widget.TABLE+" WHERE "+Container_widget.WIDGET_ID+"="+widget.id;
		rows = em.createNativeQuery(delWidget).executeUpdate();
		log.trace("Deleted "+rows+" container-widget.");
		log.trace("leaving");
	}

	
	
	/**
	 * Returns two statements for the children linked to one parent id. Index 0 deletes the
	 * children listed in the relation table for that parent, and index 1 deletes those relation
	 * rows. Example: for id 7, index 0 is DELETE FROM itemTable WHERE itemIdCol in (SELECT
	 * relationItemCol FROM relationTable WHERE relationIdCol=7).
	 */
	private String[] createDeleteRequests(String itemTable, String relationTable, String itemIdCol,	String relationItemCol, String relationIdCol, String id) {
		String whereRelation = " WHERE "+relationIdCol+"="+id;
		
		String delEntry = "DELETE FROM "+itemTable;
		delEntry = delEntry + " WHERE "+itemIdCol+" in (";
		delEntry = delEntry + "SELECT "+relationItemCol+" FROM "+relationTable+whereRelation;
		delEntry = delEntry + ")";
		
		String delRelation = "DELETE FROM "+relationTable;
		delRelation = delRelation+whereRelation;

		return new String[]{delEntry, delRelation};
	}


	/**
	 * A widget counts as navigation only when its component type is gadget and its content type is
	 * wiki; a null column gives false.
	 */
	private boolean isNavigationWidget(XccWidgetTO widget) {
		return "gadget".equals(widget.columns.get(Widget.COMPONENTTYPE)) && "wiki".equals(widget.columns.get(Widget.CONTENTTYPE));
	}
	
	
	
	/**
	 * Refuses to start when database writes are turned off in SystemInfo, then waits until no
	 * transaction is active before beginning its own.
	 */
	@Override
	public synchronized void beginTransaction() throws Exception {		
		if (!SystemInfo.isWriteToDatabase()){
			throw new Exception("Editing Highlights pages requires write access to the Connections XCC database. " +
					"The CAT administrator has disabled write access to Connections databases. " +
					"Enabling write access can be done in the CAT settings, 'Installation'. ");
		}
		
		log.trace("Begin transaction");
		initEntitymanager();
		// The entity manager and its transaction are shared, so another caller's transaction is
		// waited for instead of failing here and then rolling it back in abortTransaction.
		while (em.getTransaction().isActive()){
			// wait releases this instance's monitor, so another caller can reach endTransaction or
			// abortTransaction, whose notifyAll wakes this loop to check again.
			wait();
		}
		em.getTransaction().begin();
		transactionThread = Thread.currentThread();
	}
	
	/**
	 * Commits the transaction opened by beginTransaction under the same write check, then wakes
	 * any caller waiting there.
	 */
	@Override
	public synchronized void endTransaction() throws Exception {
		if (!SystemInfo.isWriteToDatabase()){
			throw new Exception("Editing Highlights pages requires write access to the Connections XCC database. " +
					"The CAT administrator has disabled write access to Connections databases. " +
					"Enabling write access can be done in the CAT settings, 'Installation'. ");
		}
		
		em.getTransaction().commit();
		notifyAll();
		log.info("Successfully committed transaction.");
	}
	
	
	@Override
	public synchronized void abortTransaction() {
		if (em.getTransaction().isActive() && transactionThread == Thread.currentThread()){
			em.getTransaction().rollback();
			log.info("Successfully rolled back transaction.");
		}
		// Notifies even when nothing was rolled back, so waiters in beginTransaction check
		// isActive again.
		notifyAll();
		
		log.trace("leaving");
		
	}


	/**
	 * Marks every widget linked to the target container inactive in one statement by setting
	 * XCCINDEX to -1, the value addXccWidget checks on a source navigation; the widgets are not
	 * deleted.
	 */
	@Override
	public synchronized void deactivateAllXccWidgets(ContainerTO target) throws Exception {
		log.trace("entering("+target.id+","+target.widgets.size()+")");
		initEntitymanager();
		
		String sql = "UPDATE "+Widget.TABLE;
		sql = sql +" SET "+Widget.XCCINDEX+"=-1";
		sql = sql + " WHERE "+Widget.ID+" IN (";
		sql = sql + "SELECT "+Container_widget.WIDGET_ID+" FROM "+Container_widget.TABLE+" WHERE "+Container_widget.CONTAINER_CONTAINER_ID+"="+target.id;
		sql = sql + ")";
		
		int rows = em.createNativeQuery(sql).executeUpdate();
		log.info("Updated "+rows+" widgets of highlights page "+target.columns.get(Container.CONTAINERNAME));
	}

	
}
