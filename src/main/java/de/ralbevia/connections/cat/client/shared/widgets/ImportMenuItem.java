/*
 * Lets the user upload an exported zip file for one feature and turns its items into a copy or a
 * merge. importFiles shows a dialog with a multipart upload form. Once the server answers with a
 * text containing "SUCCESS", an ImportContentCommand asks the server for the file's items, typed
 * by the subclass's empty sample item. The subclass's copy/merge popup is then opened on those
 * items and given the upload dialog, so it can close that dialog. Subclasses supply the sample
 * item and the popup.
 */
package de.ralbevia.connections.cat.client.shared.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.VerticalPanel;

import de.ralbevia.base.gwt.command.client.CommandHandler;
import de.ralbevia.base.gwt.command.shared.CommandCallback;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.PopUp;
import de.ralbevia.connections.cat.client.shared.SharedMessages;

import java.util.HashSet;
import java.util.List;

/**
 * Menu item that uploads an exported content file (zip) of one feature and then opens the
 * copy/merge dialog for its items, into a target of type P or as new items.
 */
public abstract class ImportMenuItem<P, T extends AbstractTO> extends MenuItem {

	protected final SharedMessages sharedMessages;
	protected final CommandHandler commandHandler;
	private final short feature;
	private final String itemName;
	private final String user;
	private final String viewId;

	/**
	 * feature: the content file kind the server checks (5: community.xml); itemName: the kind of
	 * item, shown in the dialog.
	 */
	public ImportMenuItem(SharedMessages sharedMessages, CommandHandler commandHandler, short feature, String itemName, String user, String viewId) {
		// The item has no command of its own, so selecting it runs nothing; importFiles has to be
		// called from outside.
		super(sharedMessages.import_label(), (com.google.gwt.core.client.Scheduler.ScheduledCommand) null);
		this.sharedMessages = sharedMessages;
		this.commandHandler = commandHandler;
		this.feature = feature;
		this.itemName = itemName;
		this.user = user;
		this.viewId = viewId;
	}

	protected abstract T getEmptySampleItem();

	protected abstract CopyMergePopup<P, T> getCopyMergePopup(byte mode, List<T> loadedItems, DialogBox zipFileSelectDialog);

	/**
	 * Asks for the zip file, uploads it and continues with the copy/merge dialog. A null target
	 * imports as new items (mode 0), else into the target (mode 1).
	 */
	public void importFiles(final P target) {
		final DialogBox dialog = new DialogBox(sharedMessages.import_label() + " " + itemName);
		final FormPanel form = new FormPanel();
		final FileUpload upload = new FileUpload();
		// Name of the file part in the multipart request.
		upload.setName("uploadFormElement");
		// A file upload needs multipart encoding and POST to send the file's contents.
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);
		VerticalPanel vp = new VerticalPanel();
		vp.add(upload);
		vp.add(new Button("Upload", new ClickHandler() {
			public void onClick(ClickEvent event) {
				String fileName = upload.getFilename();
				// The action is built on each click, so it carries the file chosen at that moment.
				// The file name, user and view id are URL-encoded, and the cloudViewId parameter
				// is left out when viewId is null.
				form.setAction(GWT.getHostPageBaseURL() + "importZipContent?type=" + feature + "&feature=" + feature + "&fileName="
						+ URL.encodeQueryString(fileName) + "&logUser=" + URL.encodeQueryString(user) + (viewId == null ? "" : "&cloudViewId=" + URL.encodeQueryString(viewId)));
				form.submit();
			}
		}));
		vp.add(new Button(sharedMessages.close_button(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				dialog.hide();
			}
		}));
		form.setWidget(vp);
		form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				String results = event.getResults();
				// Any answer without "SUCCESS" is shown as the error text, a null answer shows
				// "Upload failed.", and in both cases the upload dialog stays open.
				if (results == null || !results.contains("SUCCESS")) {
					PopUp.errorPopup(results == null ? "Upload failed." : results);
					return;
				}
				// the server reads the items of the uploaded file, with their widgets pointing at it
				String name = upload.getFilename();
				final FileTO file = new FileTO();
				// Keeps only the bare file name: "C:\fakepath\export.zip" becomes
				// "C:/fakepath/export.zip", the last '/' is at index 11, and the title is
				// "export.zip"; a name without separators stays whole.
				file.setTitle(name.substring(name.replace('\\', '/').lastIndexOf('/') + 1));
				file.setLibraryType(feature);
				ImportContentCommand<T> command = new ImportContentCommand<T>();
				command.setFilesToLoad(new HashSet<FileTO>());
				command.getFilesToLoad().add(file);
				command.setSampleItem(getEmptySampleItem());
				command.setCloudViewId(viewId);
				command.setLoggedInUser(user);
				commandHandler.execute(command, new CommandCallback<ImportContentCommandReturnValue<T>>() {
					public void onSuccess(ImportContentCommandReturnValue<T> result) {
						// A null or empty error text counts as success.
						if (result.getErrorMessage() != null && !result.getErrorMessage().isEmpty()) {
							PopUp.errorPopup(result.getErrorMessage());
							return;
						}
						// The popup gets the upload dialog, which is still open, and the bare file
						// title as the import path.
						getCopyMergePopup(target == null ? (byte) 0 : (byte) 1, result.getImportedFeatures(), dialog).open(target, file.getTitle());
					}

					public void onFailure(SharedException e) {
						PopUp.errorPopup(sharedMessages.import_label(), e);
					}
				});
			}
		});
		dialog.setWidget(form);
		dialog.center();
	}
}
