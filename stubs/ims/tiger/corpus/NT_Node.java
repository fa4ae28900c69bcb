// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.corpus;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A nonterminal (nt element). Its children are node indices, in the order of its edges.
 */
public class NT_Node extends Node {

    final List<Integer> children = new ArrayList<>();

    NT_Node(Element e, List<String> featureNames) {
        super(e, featureNames);
    }

    public int getChildsSize() {
        return children.size();
    }

    /** An Integer node index. */
    public Object getChildAt(int k) {
        return children.get(k);
    }

    public Object[] getChildsArray() {
        return children.toArray();
    }

    public boolean isVirtualRoot() {
        return "VROOT".equals(getFeature("cat")) || getID().endsWith("_VROOT");
    }
}
