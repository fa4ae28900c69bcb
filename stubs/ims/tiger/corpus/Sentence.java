// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.corpus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * One s element of a TIGER-XML corpus. Nodes are indexed terminals first, then nonterminals,
 * each in document order. Secondary edges are the coreferences, from the node holding the
 * secedge to its idref.
 */
public class Sentence {

    private final String id;
    private final int root;
    private final ArrayList<T_Node> terminals = new ArrayList<>();
    private final ArrayList<NT_Node> nonterminals = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();
    private final List<int[]> corefs = new ArrayList<>();
    private final List<String> corefLabels = new ArrayList<>();

    /** Edges to unknown nodes are left out and reported in warnings; an unknown root throws. */
    public Sentence(Element s, Header header, List<String> warnings) {
        id = s.getAttribute("id");
        for (Element t : Header.elements(s, "t")) {
            terminals.add(new T_Node(t, header.tNames));
        }
        List<Element> nts = Header.elements(s, "nt");
        for (Element nt : nts) {
            nonterminals.add(new NT_Node(nt, header.ntNames));
        }
        nodes.addAll(terminals);
        nodes.addAll(nonterminals);
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            if (index.putIfAbsent(nodes.get(i).getID(), i) != null) {
                warnings.add("Sentence " + id + ": duplicate node id " + nodes.get(i).getID());
            }
        }
        Element graph = Header.first(s, "graph");
        Integer r = graph == null ? null : index.get(graph.getAttribute("root"));
        if (r == null) {
            throw new IllegalArgumentException("Sentence " + id + " has no known root");
        }
        root = r;
        for (int k = 0; k < nts.size(); k++) {
            for (Element edge : Header.elements(nts.get(k), "edge")) {
                Integer child = index.get(edge.getAttribute("idref"));
                if (child == null) {
                    warnings.add("Sentence " + id + ": edge to unknown node " + edge.getAttribute("idref"));
                    continue;
                }
                nonterminals.get(k).children.add(child);
                nodes.get(child).parent = terminals.size() + k;
                nodes.get(child).features.put("edge", edge.getAttribute("label"));
            }
        }
        for (Element sec : Header.elements(s, "secedge")) {
            Integer to = index.get(sec.getAttribute("idref"));
            if (to == null) {
                warnings.add("Sentence " + id + ": secondary edge to unknown node " + sec.getAttribute("idref"));
                continue;
            }
            corefs.add(new int[] {index.get(((Element) sec.getParentNode()).getAttribute("id")), to});
            corefLabels.add(sec.getAttribute("label"));
        }
    }

    public String getSentenceID() {
        return id;
    }

    /** Index of the root node. */
    public int getRoot() {
        return root;
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public ArrayList<T_Node> getTerminals() {
        return terminals;
    }

    public ArrayList<NT_Node> getNonterminals() {
        return nonterminals;
    }

    public int getCoreferenceSize() {
        return corefs.size();
    }

    public int getCoreferenceNode1(int k) {
        return corefs.get(k)[0];
    }

    public int getCoreferenceNode2(int k) {
        return corefs.get(k)[1];
    }

    public String getCoreferenceLabel(int k) {
        return corefLabels.get(k);
    }
}
