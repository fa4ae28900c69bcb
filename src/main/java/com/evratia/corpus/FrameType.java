/*
 * Holds a named frame as an ordered list of elements plus a name index kept in step with it, so
 * lookup by name and iteration see the same elements. Elements enter through addElement, or
 * through addElements, which stores copies. The general iterator can remove and updates both
 * structures. The core and non-core iterators filter the list by the optional flag and are
 * read-only. hashCode and compareTo use only the name, while equals also requires the same element
 * names.
 */
package com.evratia.corpus;

import com.evratia.xml.XMLWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Datenstruktur, die einen Frame beschreibt. Ein Frame besteht aus einer Liste
 * von Frameelementen.
 */
public class FrameType implements java.lang.Comparable {

	private String name;

	private String description;

	private List elements;

	Map elementsByName;

	public FrameType(String name) {
		this.name = name;
		this.description = null;
		this.elements = new Vector();
		this.elementsByName = new HashMap();
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Iterator iterator() {

		final Iterator i = elements.iterator();
		return new Iterator() {

			FrameElement current = null;

			public final boolean hasNext() {
				return i.hasNext();
			}

			public final Object next() {
				current = (FrameElement) i.next();
				return current;
			}

			// Removes the element last returned by next from both the list and the name index.
			public final void remove() {
				i.remove();
				elementsByName.remove(current.getName());
			}
		};
	}

	/**
	 * Walks the list by index and skips elements whose optional flag differs from the wanted one;
	 * the initializer's advance puts index on the first match. For [A core, B optional, C core] it
	 * yields A, advance skips B, then it yields C, and index 3 ends it.
	 */
	public final Iterator coreElements() {
		return new Iterator() {

			boolean optional = false;

			int index = 0;

			{
				advance();
			}

			private void advance() {
				while (index < elements.size()
						&& ((FrameElement) elements.get(index)).isOptional() != optional)
					++index;
			}

			public final boolean hasNext() {
				return index < elements.size();
			}

			private FrameElement nextElement() {
				FrameElement fe = (FrameElement) elements.get(index++);
				advance();
				return fe;
			}

			public final void remove() {
				throw new UnsupportedOperationException();
			}

			public final Object next() {
				return nextElement();
			}
		};
	}

	/**
	 * Same walk as coreElements but matching optional elements: for [A core, B optional, C core]
	 * it yields only B.
	 */
	public final Iterator nonCoreElements() {
		return new Iterator() {

			boolean optional = true;

			int index = 0;

			{
				advance();
			}

			private void advance() {
				while (index < elements.size()
						&& ((FrameElement) elements.get(index)).isOptional() != optional)
					++index;
			}

			public final boolean hasNext() {
				return index < elements.size();
			}

			private FrameElement nextElement() {
				FrameElement fe = (FrameElement) elements.get(index++);
				advance();
				return fe;
			}

			public final void remove() {
				throw new UnsupportedOperationException();
			}

			public final Object next() {
				return nextElement();
			}
		};
	}

	public final FrameElement getElement(String name) {
		return (FrameElement) elementsByName.get(name);
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

	public final void addElements(List v) {
		// Each element is copied with its own fresh mapping, so one list can be added to several
		// frames without them sharing element objects.
		for (Iterator i = v.iterator(); i.hasNext();)
			addElement(((FrameElement) i.next()).copy(new HashMap()));
	}

	public final void addElement(FrameElement fe) {
		if (elementsByName.containsKey(fe.getName()))
			System.err.println("Duplicate element \"" + fe.getName()
					+ "\" in frame \"" + getName() + "\" will be ignored.");

		elements.add(fe);

		elementsByName.put(fe.getName(), fe);
	}

	public final boolean hasElement(String name) {
		return elementsByName.containsKey(name);
	}

	public String toString() {
		return name;
	}

	public final void writeXml(XMLWriter writer) {
		writer.openElement("frame", new String[] { "name" },
				new String[] { getName() });
		for (Iterator i = elements.iterator(); i.hasNext();)
			((FrameElement) i.next()).writeXml(writer);
		writer.closeElement("frame");
	}

	/**
	 * Elements are copied through FrameElement.copy with the shared mappings, and this frame's
	 * copy is recorded in mappings only after its elements.
	 */
	public FrameType copy(Map mappings) {
		FrameType copy = new FrameType(getName());
		copy.setDescription(getDescription());
		for (Iterator i = this.iterator(); i.hasNext();)
			copy.addElement(((FrameElement) i.next()).copy(mappings));
		mappings.put(this, copy);
		return copy;
	}

	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Element order and element details do not count: frames with the same name and the same set
	 * of element names are equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FrameType) {
			FrameType other = (FrameType) obj;
			if (!getName().equals(other.getName())) // nicht dieselben Namen
				return false;
			else if (!elementsByName.keySet().equals(other.elementsByName.keySet())) // nicht dieselben Frameelemente
				return false;
		} else
			return false;

		return true;
	}

	/**
	 * Vergleicht einen Frame alphabetisch anhand seines Namens.
	 * 
	 * @param c
	 *          Der zu vergleichende Frame.
	 * @return das Ergebnis des Namensvergleichs nach String.compareTo()
	 */
	public final int compareByName(FrameType c) {
		return getName().compareTo(c.getName());
	}

	// Vergleicht einen Frame nach Namen
	public int compareTo(Object o) {
		return this.compareByName((FrameType) o);
	}

}
