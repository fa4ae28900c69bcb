package com.evratia.tiger;

import com.evratia.xml.XMLWriter;

import java.util.Iterator;
import java.util.Map;

/**
   Node with a phrase category.
**/

public final class CategoryNode extends NodeGroup {

  /**
     Creates a new instance.

     @param parent The parent of this node
     @param id The id of this node
     @param element The corpus document element of this node
     @param category The phrase label of this node
  **/

  public CategoryNode(GraphNode parent, String id, AnnotatedUnit element, String category) {
    super(parent, id, element);
    this.setAttribute("category", category);
  }

  /**
     Returns the phrase label of this node.

     @return The phrase label
  **/

  public final String getCategory() {
    return (String)this.getAttribute("category");
  }

  /**
     Saves the node without its position information to XML.

     @param writer The writer to which the XML data is written
  **/
  public final void writeXml(XMLWriter writer) {
    String[] names = new String[]{"id", "cat"};
    String[] attributes = new String[]{this.getName(), (String)this.getAttribute("category")};
    // Child category nodes are written first, recursively, so each nt element follows the nt
    // elements of its children. Other targets are not written here.
    Iterator iterator = this.edgeIterator();

    GraphNode target;
    while(iterator.hasNext()) {
      if ((target = ((Edge)iterator.next()).getTarget()) instanceof CategoryNode) {
        ((CategoryNode)target).writeXml(writer);
      }
    }

    writer.openElement("nt", names, attributes);
    Edge edge;
    Iterator edges = this.edgeIterator();
    while(edges.hasNext()) {
      target = (edge = (Edge)edges.next()).getTarget();
      // Every edge must have a target when writing.
      writer.printEmptyElement("edge", new String[]{"label", "idref"}, new String[]{edge.getName(), target.getName()});
    }

    edges = this.secondaryEdgeIterator();
    while(edges.hasNext()) {
      target = (edge = (Edge)edges.next()).getTarget();
      writer.printEmptyElement("secedge", new String[]{"label", "idref"}, new String[]{edge.getName(), target.getName()});
    }

    writer.closeElement("nt");
  }

  public final String getLabel() {
    return "Node " + this.getCategory();
  }

  @Override
  public final String toString() {
    return this.getCategory() + " (" + this.getEdgeCount() + " children)";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final GraphNode copyWith(int level, Map map) {
    CategoryNode copy;
    (copy = new CategoryNode((GraphNode)map.get(this.getParent()), this.getName(), (AnnotatedUnit)map.get(this.getElement()), this.getCategory())).setSelected(this.isSelected());
    copy.setVariableName(this.getVariableName());
    copy.setLevel(level);
    map.put(this, copy);
    // Registered under both the original node and its id, so lookups by either key find the copy.
    map.put(this.getName(), copy);
    return copy;
  }
}
