/*
 * Reads and rewrites the stat entries under /config/stats in the DOM document held by the
 * inherited doc field. getStatisticsFiles turns each stat element into a StatisticsFileTO carrying
 * its file name, sample count and field list, and it uses the file name as the uid.
 * updateStatisticsFiles takes a map keyed by current file name. It removes stats whose name is
 * absent from the map, rewrites stats whose name is present, and appends any map entries left over
 * as new stats. The caller's map is modified along the way. XPath failures are logged rather than
 * thrown.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.shared.to.StatisticsFileTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LCStatisticsFileReaderUpdater extends LCConfigFileReaderUpdater 
{


	public LCStatisticsFileReaderUpdater(File inputFile, String[] validators, boolean nameSpaceAware) {
		super(inputFile, validators, nameSpaceAware);
	}
	
	public LCStatisticsFileReaderUpdater(InputStream inputStream) throws SAXException, IOException {
		super(inputStream);
	}



	public List<StatisticsFileTO> getStatisticsFiles()
	{
		Element config = doc.getDocumentElement();

		List<StatisticsFileTO> fileList = new ArrayList<StatisticsFileTO>();
		try {
			NodeList files = XPathAPI.selectNodeList(config, "/config/stats/stat", doc);

			
			for (int i = 0 ; i < files.getLength() ; i++)
			{
				Node file = files.item(i);
				NodeList children = file.getChildNodes();
				
				// Children are keyed by node name, so a later sibling with the same name replaces
				// an earlier one, and whitespace text nodes collect under a name that is never
				// looked up.
				Map<String, Node> childMap = new HashMap<String, Node>();
				for (int j = 0 ; j < children.getLength() ; j++)
					childMap.put(children.item(j).getNodeName(), children.item(j));
				
				//Now go over fields
				List<String> fields = new ArrayList<String>();
				// Only element children named field count, and each one contributes the text of
				// its first child, so <fields><field>cpu</field><field>mem</field></fields> yields
				// [cpu, mem].
				NodeList fieldNodes = childMap.get("fields").getChildNodes();
				for (int j = 0 ; j < fieldNodes.getLength() ; j++)
				{
					Node field = fieldNodes.item(j);
					if (field.getNodeName().equals("field"))
					{
						Node fieldValue = field.getFirstChild();
						fields.add(fieldValue.getNodeValue());
					}
				}
				
				StatisticsFileTO fileTO = new StatisticsFileTO();
				fileTO.setFileName(childMap.get("file").getFirstChild().getNodeValue());
				// Non-numeric samples text throws NumberFormatException, which the
				// TransformerException handler below does not catch.
				fileTO.setSamples(Integer.parseInt((childMap.get("samples").getFirstChild().getNodeValue())));
				fileTO.setFields(fields);
				fileTO.setUid(fileTO.getFileName());
				
				fileList.add(fileTO);
			}
		} catch (TransformerException e) {
			// On an XPath failure the entries collected so far are still returned.
			log.error(e.getMessage(), e);
		}
		
		return fileList;
	}

	
	/**
	 * The file and samples elements each get an empty text node so that later
	 * getFirstChild().setNodeValue calls have a node to write into; fields stays childless for
	 * mergeFields to fill.
	 */
	private Node createEmptyStat()
	{
		Element stat = doc.createElement("stat");
		for (String name : new String[] {"file", "samples", "fields"})
		{
			Element child = doc.createElement(name);
			if (!name.equals("fields"))
				child.appendChild(doc.createTextNode(""));
			stat.appendChild(child);
		}
		return stat;
	}

	public void updateStatisticsFiles(Map<String, StatisticsFileTO> updatedFilesMap)
	{
		
					
		try {
			Element config = doc.getDocumentElement();
			NodeList files = XPathAPI.selectNodeList(config, "/config/stats/stat", doc);
			Node stats = XPathAPI.selectSingleNode(config, "/config/stats", doc);

			
			for (int i = 0 ; i < files.getLength() ; i++)
			{
				Node file = files.item(i);
				NodeList children = file.getChildNodes();
				
				Map<String, Node> childMap = new HashMap<String, Node>();
				for (int j = 0 ; j < children.getLength() ; j++)
					childMap.put(children.item(j).getNodeName(), children.item(j));
				
				String fileName = childMap.get("file").getFirstChild().getNodeValue();
				
				// The lookup uses the name stored in the document, so a TO whose own file name
				// differs renames the existing entry instead of creating a new one.
				StatisticsFileTO updateFile = updatedFilesMap.get(fileName);
				if (updateFile == null)
					stats.removeChild(file);
				else
				{
					if (!updateFile.getFileName().equals(fileName))
						childMap.get("file").getFirstChild().setNodeValue(updateFile.getFileName());
					childMap.get("samples").getFirstChild().setNodeValue(updateFile.getSamples()+"");
					
					
					Node modifiedFile = mergeFields(updateFile.getFields(), file);
					// The stat node is swapped for mergeFields' result, keeping its position among
					// the other stats.
					stats.replaceChild(modifiedFile, file);
					
					
					// Dropping each matched key leaves only unmatched entries in the map, and the
					// loop below appends those as new stats.
					updatedFilesMap.remove(fileName);
				}
			}
		
			
			for (String key : updatedFilesMap.keySet())
			{
				StatisticsFileTO newFile = updatedFilesMap.get(key);
				// New entries copy the first stat's structure, including its fields, before their
				// values are overwritten; with no stat present an empty one is built.
				Node fileClone = files.getLength() > 0 ? files.item(0).cloneNode(true) : createEmptyStat();
				
				NodeList children = fileClone.getChildNodes();
				
				Map<String, Node> childMap = new HashMap<String, Node>();
				for (int j = 0 ; j < children.getLength() ; j++)
					childMap.put(children.item(j).getNodeName(), children.item(j));
				
				
				childMap.get("file").getFirstChild().setNodeValue(newFile.getFileName());
				childMap.get("samples").getFirstChild().setNodeValue(newFile.getSamples()+"");
				
				fileClone = mergeFields(newFile.getFields(), fileClone);
				
				stats.appendChild(fileClone);
			}
			
			// Runs once, after all removals, replacements and appends under stats are finished.
			cleanupTextNodes(stats);
			
			
		} catch (TransformerException e) {
			log.error(e.getMessage(), e);
		}
		
	}
	

	

	
	

}
