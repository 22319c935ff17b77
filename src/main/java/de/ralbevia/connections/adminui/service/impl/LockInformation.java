/*
 * Holds lock objects by key and merges another set into them, refusing the merge when a shared key
 * has a different value.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.jmx.was.exceptions.DocumentChangedException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockInformation implements Serializable {

	private static final long serialVersionUID = 4557767715997331397L;

	private Map<String, Object> lockObjects = new HashMap<String, Object>();

	public Map<String, Object> getLockObjects() {
		return lockObjects;
	}

	/**
	 * Keys absent here, or mapped to null, are added, and equal values are kept. Any differing
	 * value throws DocumentChangedException before putAll runs, so a refused merge changes
	 * nothing.
	 */
	public void mergeLockInfos(LockInformation infos) throws DocumentChangedException {
		Map<String, Object> mergeMap = new HashMap<String, Object>();
		for (String key : infos.getLockObjects().keySet()) {

			Object value = infos.getLockObjects().get(key);
			Object old = getLockObjects().get(key);

			if (old == null) {
				mergeMap.put(key, value);
			} else if (!old.equals(value)) {
				throw new DocumentChangedException("file has changed in repository " + key);
			}

		}
		getLockObjects().putAll(mergeMap);
	}

}
