package de.ralbevia.connections.adminui.shared.command;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;

/**
 * Result of TestXmlConfigurationPropertiesCommand: the test result as HTML and the errors. Both
 * start empty because the handler appends to them.
 */
public class TestXmlConfigurationPropertiesReturnValue implements CommandReturnValue {

	private static final long serialVersionUID = 1L;

	private String errorMessage = "";

	private String htmlTestResultString = "";

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getHtmlTestResultString() {
		return htmlTestResultString;
	}

	public void setHtmlTestResultString(String htmlTestResultString) {
		this.htmlTestResultString = htmlTestResultString;
	}
}
