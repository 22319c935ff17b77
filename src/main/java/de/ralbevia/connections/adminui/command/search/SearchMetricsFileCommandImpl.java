/*
 * Asks the search service MBean to save its metrics into a scratch directory under the working
 * directory, then reads the single file found there back as text with HTML line breaks. execute
 * sets the path field, createEmptyDirectory creates and empties that directory and stores it in
 * myDir, and readFile lists myDir again. The three steps must therefore run in this order within
 * one call.
 */
package de.ralbevia.connections.adminui.command.search;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.search.SearchServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.search.SearchMetricsFileCommand;
import de.ralbevia.connections.adminui.shared.command.search.SearchMetricsFileCommandReturnValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SearchMetricsFileCommandImpl implements Procedure<SearchMetricsFileCommand, SearchMetricsFileCommandReturnValue> {

	/*
	 * This command writes the search metrics to a file, reads this file and returns the content
	 */

	@Autowired
	private SearchServiceMBeanService searchServiceMBeanService;
	
	/**
	 * Both fields are set again on every execute call and carry the directory from one helper step
	 * to the next.
	 */
	private String path;
	private File myDir;

	public SearchMetricsFileCommandImpl() {
	}

	@Override
	public SearchMetricsFileCommandReturnValue execute(SearchMetricsFileCommand command) throws SharedException {

		SearchMetricsFileCommandReturnValue result = new SearchMetricsFileCommandReturnValue();
		
		path = System.getProperty("user.dir");
		// With a working directory of C:\app, the path becomes C:\app\SearchMetricsTemp.
		path += "\\SearchMetricsTemp";

		boolean returnValue = false;
		
		try{
			// The directory is emptied first so that the file written by the save call is the only
			// one readFile finds.
			createEmptyDirectory();
			returnValue = searchServiceMBeanService.saveMetricsToFile(path);
			
			if(returnValue){
				String info = readFile();
				result.setInfo(info);
			}

			// The status comes only from the save call. After an exception the status is false and
			// the info holds the error text.
			result.setStatus(returnValue);
		}
		catch (Exception e) {
			e.printStackTrace();
			result.setInfo(e.toString());
		}

		return result;
	}

	private void createEmptyDirectory() {

		myDir = new File(path);
		myDir.mkdir();

		File deleteFiles[] = new File[10];
	
		deleteFiles = myDir.listFiles();
	
		// delete all files in the directory
		for (int i = 0; i < deleteFiles.length; i++) {
			deleteFiles[i].delete();
		}
	}

	private String readFile() {

		String s = "";

		try {
			File getFiles[] = new File[10];

			getFiles = myDir.listFiles();

			// With no file, or with more than one, nothing is read and the empty string is
			// returned.
			if (getFiles.length == 1) {

				File readFile;
				readFile = new File(myDir, getFiles[0].getName());
				FileReader fr = new FileReader(readFile);

				BufferedReader br = new BufferedReader(fr);
				String r = "";

				while ((r = br.readLine()) != null) {
					
					// A line longer than 50 characters that contains the separator is cut back to
					// the bare run of equals signs, and every line then gets an HTML line break
					// appended.
					if(r.contains("=================================================") && r.length() > 50){
						r = "=================================================";
					}
					
					s += r + "<br>";
				}
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}
}
