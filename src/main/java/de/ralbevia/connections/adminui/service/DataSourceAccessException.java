package de.ralbevia.connections.adminui.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;

/**
 * Wird geworfen, wenn etwas mit dem Datenzugriffslayer nicht stimmt...
 * 
 */
public class DataSourceAccessException extends SharedException implements IsSerializable
{

	private static final long serialVersionUID = -1176688146870665389L;

	public static final String ID_PARSING_EXCEPTION = "CONFIGREPOACCESS";

	/**
	 * Ein Identifikationsstring, auf den dieses Exception-Objekt
	 * getestet werden kann.
	 */
	private String identifier = "";

	/**
	 * Konstruktor für GWT Kompatibilität
	 */
	public DataSourceAccessException()
	{
		super();
	}

	/**
	 * Der normale Konstruktor
	 * 
	 * @param identifier
	 *            uniquer Identifier auf den dieses Exception-Objekt getestet
	 *            werden kann...
	 * @param message
	 *            Text der der Exception
	 */
	public DataSourceAccessException(String identifier, String message)
	{
		super(identifier, message);

		this.identifier = identifier;
		printStackTrace();
	}

	/**
	 * Getter
	 * 
	 * @return Identifier als String
	 */
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Setter
	 * 
	 * @param identifier
	 */
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

}
