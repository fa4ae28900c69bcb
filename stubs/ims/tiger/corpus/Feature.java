// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.corpus;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The declared values of a feature or edge label set, each with its description ("" if none).
 */
public class Feature {

    private final List<String> items = new ArrayList<>(), descriptions = new ArrayList<>();

    /** Reads the value children of a feature, edgelabel or secedgelabel element; null gives none. */
    Feature(Element e) {
        for (Element v : Header.elements(e, "value")) {
            items.add(v.getAttribute("name"));
            descriptions.add(v.getTextContent().trim());
        }
    }

    public List<String> getItems() {
        return items;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }
}
