/*
 * Holds one container for JAXB binding, read and written field by field as a "container" element,
 * with its grid number, CSS file name and widgets keyed by string.
 */
package de.ralbevia.connections.adminui.xcc.to;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "container")
@XmlAccessorType(XmlAccessType.FIELD)
public class ContainerTO extends AbstractTO {

	public Integer gridNumber;
	public String cssFilename;
	public HashMap<String, XccWidgetTO> widgets = new HashMap<String, XccWidgetTO>();

	@Override
	public String toString() {
		// Appends grid and CSS to the base text; unset values print as null.
		return super.toString() + ",grid:" + this.gridNumber + ",css:" + this.cssFilename;
	}
}
