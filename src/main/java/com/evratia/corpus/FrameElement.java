package com.evratia.corpus;

import com.evratia.xml.XMLWriter;

import java.util.Map;

/**
 * An element of a frame definition: a name, and whether the element is optional. An element that
 * is not optional is a core element. Elements are compared by identity, so an element renamed in
 * place stays the same key.
 */
public class FrameElement {

	private String name;

	private boolean optional;

	public FrameElement(String name, boolean optional) {
		this.name = name;
		this.optional = optional;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final boolean isOptional() {
		return optional;
	}

	public final void setOptional(boolean optional) {
		this.optional = optional;
	}

	/**
	 * Records the pair this → copy in mappings, as FrameType.copy does for the frame.
	 */
	public FrameElement copy(Map mappings) {
		FrameElement copy = new FrameElement(getName(), isOptional());
		mappings.put(this, copy);
		return copy;
	}

	/**
	 * Writes the element as FrameXmlHandler reads it back.
	 */
	public final void writeXml(XMLWriter writer) {
		writer.printElement("element", new String[] { "name", "optional" },
				new String[] { getName(), String.valueOf(isOptional()) });
	}

	public String toString() {
		return name;
	}
}
