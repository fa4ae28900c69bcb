// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.corpus;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A terminal (t element).
 */
public class T_Node extends Node {

    T_Node(Element e, List<String> featureNames) {
        super(e, featureNames);
    }
}
