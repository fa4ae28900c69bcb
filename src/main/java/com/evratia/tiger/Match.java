/*
 * Holds one query match: a root node plus an ordered list of matched nodes. writeXml emits a match
 * element naming the root as subgraph, with one variable element per node giving its variable name
 * and id, and remap builds a copy whose nodes are looked up in a map.
 */
package com.evratia.tiger;

import com.evratia.xml.XMLWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class Match {

  private GraphNode root;
  private List      items;


  public Match() {
    this(null);
  }


  public Match(GraphNode root) {
    this.root = root;
    this.items = new Vector();
  }


  public final void add(GraphNode node) {
    items.add(node);
  }


  private Iterator iterator() {
    return items.iterator();
  }


  public final void writeXml(XMLWriter writer) {
    writer.openElement("match",
                             new String[] {"subgraph"},
                             new String[] {root.getName()});

    for (int i = 0; i < items.size(); i++)
      writer.printElement("variable",
                               new String[] {"name", "idref"},
                               new String[] {((GraphNode)items.get(i)).getVariableName(),
                                             ((GraphNode)items.get(i)).getName()});

    writer.closeElement("match");
  }


  public final Match remap(Map map) {
    // A node with no entry in the map becomes null in the copy.
    Match m = new Match((GraphNode)map.get(root));
    for (Iterator it = iterator(); it.hasNext();) {
      m.add((GraphNode)map.get(it.next()));
    }
    return m;
  }
}
