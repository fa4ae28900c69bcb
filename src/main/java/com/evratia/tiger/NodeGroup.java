/*
 * A graph node whose selection display also sets the latent selection of every edge target, so
 * selecting a group marks its children and deselecting clears them.
 */
package com.evratia.tiger;

import java.util.Iterator;

public abstract class NodeGroup extends GraphNode {

    public NodeGroup(GraphNode parent, String label, AnnotatedUnit contents) {
        super(parent, label, contents);
    }

    @Override
    public final void showSelected(boolean doShow) {
        super.showSelected(doShow);
        for (Iterator iter = this.edgeIterator(); iter.hasNext();) {
            Edge edge = (Edge)iter.next();
            GraphNode child = edge.getTarget();
            child.setLatentSelected(doShow);
        }
    }
}
