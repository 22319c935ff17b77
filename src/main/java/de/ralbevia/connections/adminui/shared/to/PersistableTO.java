package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Root of all transfer objects: carries the database id of the persisted object. AbstractTO
 * writes and reads the id as the JSON property "id".
 */
public abstract class PersistableTO implements IsSerializable, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Declared here because GWT's Object has no clone(); the transfer objects that can be copied
	 * override it.
	 */
	public PersistableTO clone() {
		throw new UnsupportedOperationException(getClass().getName() + " cannot be cloned");
	}
}
