// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.corpus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A node of a sentence. Its features are the declared features of its domain, in header order,
 * followed by "edge", the label of the edge from its parent ("--" if it has none).
 */
public abstract class Node {

    private final String id;
    int parent = -1;
    final Map<String, String> features = new LinkedHashMap<>();

    Node(Element e, List<String> featureNames) {
        id = e.getAttribute("id");
        for (String name : featureNames) {
            if (e.hasAttribute(name)) {
                features.put(name, e.getAttribute(name));
            }
        }
        features.put("edge", "--");
    }

    public String getID() {
        return id;
    }

    /** Index of the parent node, -1 for none. */
    public int getParent() {
        return parent;
    }

    public boolean isTerminal() {
        return this instanceof T_Node;
    }

    public boolean isNonterminal() {
        return this instanceof NT_Node;
    }

    /** null if the node has no such feature. */
    public String getFeature(String name) {
        return features.get(name);
    }

    public Object[] getAllFeatureNamesArray() {
        return features.keySet().toArray();
    }

    /** In the order of getAllFeatureNamesArray. */
    public Object[] getAllFeatureValues() {
        return features.values().toArray();
    }

    public Set<String> getAllFeatureNames() {
        return features.keySet();
    }
}
