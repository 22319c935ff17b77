/*
 * Base for transfer objects that are written to JSON and read back through one EclipseLink MOXy
 * JAXB context, built once when the class loads and set to keep the root element in the JSON. The
 * static block creates a single marshaller and a single unmarshaller that every instance uses.
 * Reading and writing lock on them, because JAXB marshallers are not thread-safe. The String
 * reader and toJsonString print the stack trace of any failure and return null, while the
 * InputStream reader passes JAXBException on to its caller.
 */
package de.ralbevia.connections.adminui.xcc.to;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.xmlmodel.ObjectFactory;

public abstract class AbstractTO {
	/**
	 * One instance for the whole class, used under its own lock in toJsonString.
	 */
	private static Marshaller jsonMarshaller = null;
	private static JAXBContext jc = null;
	private static Unmarshaller jsonUnMarshaller = null;

	static {
		// If any step fails, the exception is only printed and the remaining fields stay null.
		try {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("eclipselink.media-type", "application/json");
			properties.put("eclipselink.json.include-root", true);
			// Only ContainerTO and MOXy's ObjectFactory are named here; classes reachable from
			// them are bound as well.
			jc = JAXBContextFactory.createContext(
					new Class[] {ContainerTO.class, ObjectFactory.class
					}, properties);
			jsonMarshaller = jc.createMarshaller();
			jsonMarshaller.setProperty("eclipselink.media-type", "application/json");
			jsonMarshaller.setProperty("eclipselink.json.include-root", true);
			jsonUnMarshaller = jc.createUnmarshaller();
			jsonUnMarshaller.setProperty("eclipselink.media-type", "application/json");
			jsonUnMarshaller.setProperty("eclipselink.json.include-root", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Printed by toString before the column map, for example id "42" gives "42: {name=x}".
	 */
	public String id;

	/**
	 * Column name to value; each instance starts with its own empty map.
	 */
	public HashMap<String, String> columns = new HashMap<String, String>();

	@Override
	public String toString() {
		return id + ": " + columns;
	}
	
	/**
	 * expectedClass is only used for type inference. A wrong type shows up as a ClassCastException
	 * at the caller.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ContainerTO> T parseFromJson(InputStream is, Class<T> expectedClass) throws JAXBException {
		// Every reader takes the same lock, so calls from several threads run one after another.
		synchronized (jsonUnMarshaller) {
			return (T) jsonUnMarshaller.unmarshal(is);
		}
	}

	/**
	 * Returns null on any failure, including a null jsonString.
	 */
	public static <T extends ContainerTO> T parseFromJson(String jsonString, Class<T> expectedClass) {
		try {
			// The bytes are encoded as UTF-8 for the JSON reader.
			ByteArrayInputStream is = new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8));
			// Any exception from here, including a JAXBException or a NullPointerException from a
			// null string, ends in the catch below.
			return parseFromJson(is, expectedClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String toJsonString(boolean isPretty) {
		try (StringWriter write = new StringWriter()) {
			// The marshaller is shared, so each call sets formatting for itself.
			synchronized (jsonMarshaller) {
				// Set under the same lock as marshal, so one caller's pretty flag can't change
				// another caller's output.
				jsonMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, isPretty);
				jsonMarshaller.marshal(this, write);
			}
			return write.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
