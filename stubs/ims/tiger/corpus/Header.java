// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.corpus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The head of a TIGER-XML corpus: meta data, feature declarations and edge labels.
 */
public class Header {

    private final String name, author, date, description, format;
    final List<String> tNames = new ArrayList<>(), ntNames = new ArrayList<>();
    private final Map<String, Feature> features = new HashMap<>();
    private final Feature edges, secEdges;

    public Header(Element head) {
        Element meta = first(head, "meta");
        name = text(meta, "name");
        author = text(meta, "author");
        date = text(meta, "date");
        description = text(meta, "description");
        format = text(meta, "format");
        for (Element f : elements(head, "feature")) {
            String domain = f.getAttribute("domain");
            if (domain.equals("T") || domain.equals("FREC")) {
                tNames.add(f.getAttribute("name"));
            }
            if (domain.equals("NT") || domain.equals("FREC")) {
                ntNames.add(f.getAttribute("name"));
            }
            features.put(f.getAttribute("name"), new Feature(f));
        }
        edges = new Feature(first(head, "edgelabel"));
        secEdges = new Feature(first(head, "secedgelabel"));
    }

    static Element first(Element parent, String tag) {
        return parent == null ? null : (Element) parent.getElementsByTagName(tag).item(0);
    }

    private static String text(Element parent, String tag) {
        Element e = first(parent, tag);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** The descendants of parent named tag, in document order; none when parent is null. */
    static List<Element> elements(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        NodeList nodes = parent == null ? null : parent.getElementsByTagName(tag);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            l.add((Element) nodes.item(i));
        }
        return l;
    }

    public String getCorpus_Name() {
        return name;
    }

    public String getCorpus_Author() {
        return author;
    }

    public String getCorpus_Date() {
        return date;
    }

    public String getCorpus_Description() {
        return description;
    }

    public String getCorpus_Format() {
        return format;
    }

    public List<String> getAllTFeatureNames() {
        return tNames;
    }

    public List<String> getAllNTFeatureNames() {
        return ntNames;
    }

    /** null for a name that is not declared. */
    public Feature getFeature(String name) {
        return features.get(name);
    }

    public Feature getEdgeFeature() {
        return edges;
    }

    public Feature getSecEdgeFeature() {
        return secEdges;
    }
}
