/*
 * Resolves namespace prefixes for XPath. "atom" maps to the Atom namespace, "xml" to the XML
 * namespace, any other prefix to "", and null throws; reverse lookups throw
 * UnsupportedOperationException.
 */
package de.ralbevia.connections.adminui.service.rest;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class NameSpace implements NamespaceContext {
	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null)
			throw new NullPointerException("Prefix is NULL");
		if ("atom".equals(prefix))
			return "http://www.w3.org/2005/Atom";
		if ("xml".equals(prefix))
			return "http://www.w3.org/XML/1998/namespace";
		return "";
	}

	@Override
	public String getPrefix(String namespaceURI) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		throw new UnsupportedOperationException();
	}
}
