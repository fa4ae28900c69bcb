/*
 * An element of a frame node links its frame to graph nodes through a list of edges, shares its
 * accept state with those edges, keeps flag values per NamedSet, and can point to another element
 * to form an underspecification ring. Edits such as adding edges, accepting, deleting and
 * dissolving the ring are undoable commands added to an EditSession. The edge list itself is kept
 * by a listener on each edge's "target" property, attached in addEdge. copy clones state at once
 * but queues edges and the ring link as tasks that must run once the map holds copies of all
 * targets.
 */
package com.evratia.tiger;

import com.evratia.corpus.FrameType;
import com.evratia.corpus.Settings;
import com.evratia.xml.XMLWriter;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Element of a frame node. A null elementType marks the frame-evoking element. It holds edges to its
 * targets, an accept state, flag values keyed by NamedSet, and an underspecification link (usp).
 */
public class FrameElement implements ContentHolder, NodeLike, FlagHolder, StyleProvider {
  private com.evratia.corpus.FrameElement elementType;
  /**
   * Edges join this list when a target is first set and leave it when the target is cleared;
   * collapseEdges and the target iterator's remove also take edges out directly.
   */
  private List edges;
  private FrameNode frame;
  private int state = 0;
  private Map valueMap = new HashMap();
  /**
   * Next element in the underspecification ring; removeUnderspecification follows these links
   * until it reaches this element again, so they must close into a ring.
   */
  private FrameElement usp = null;

  public final String getName() {
    return this.elementType == null ? null : this.elementType.getName();
  }

  public final String getLabel() {
    return this.elementType == null ? this.frame.getLabel() : "Frame Element \"" + this.getName() + "\"";
  }

  @Override
  public String toString() {
    return this.elementType == null ? "FEE of \"" + this.frame.getFrameName() + "\"" : "Frame element \"" + this.getName() + "\"";
  }

  public final com.evratia.corpus.FrameElement getElementType() {
    return this.elementType;
  }

  public final FrameNode getFrame() {
    return this.frame;
  }

  public final FrameElement getTarget() {
    return this;
  }

  public final Color getColor() {
    return Settings.getNodeColor("frame");
  }

  public final void setUsp(FrameElement usp) {
    // Only a second, different non-null link is rejected; clearing, repeating the same link, or
    // setting one when none is set all pass.
    if (usp != null && this.usp != null && this.usp != usp) {
      throw new IllegalStateException("Duplicate USP reference for frame element \"" + this.getElementType().getName() + "\" of frame " + this.getFrame().getName());
    } else {
      this.usp = usp;
    }
  }

  public final FrameElement getContent() {
    return this.usp;
  }

  /**
     Dissolves the underspecification cycle this element belongs to.
  **/
  public final void removeUnderspecification(EditSession session) {
    // An element without a link has no ring, and no edit is added.
    if (this.getContent() != null) {
      final Map previous = new HashMap();

      FrameElement element = this;
      // Records every element's current link around the ring, so undo can restore them all; a ring
      // A→B→C→A gives three entries.
      do {
        previous.put(element, element.getContent());
      } while ((element = element.getContent()) != this);

      session.addEdit(new UndoableCommand("Remove Underspecification") {
        @Override
        public final void run() {
          FrameElement current = FrameElement.this;

          FrameElement next;
          do {
            // The next element is read before clearing, because after setUsp(null) it can no
            // longer be reached.
            next = current.getContent();
            current.setUsp(null);
            current = next;
          } while(next != FrameElement.this);

        }

        @Override
        public final void unexecute() {
          // Each recorded link is set again; setUsp accepts this because run cleared every link
          // first.
          Iterator iterator = previous.keySet().iterator();

          while(iterator.hasNext()) {
            FrameElement key = (FrameElement)iterator.next();
            key.setUsp((FrameElement)previous.get(key));
          }

        }
      });
    }
  }

  public final void setAcceptState(int state) {
    // Pushes the state down to every edge now in the list, so element and edges agree.
    this.state = state;
    Iterator iterator = this.edges.iterator();

    while(iterator.hasNext()) {
      Edge edge = (Edge)iterator.next();
      edge.setAcceptState(state);
    }

  }

  public final int getKind() {
    return this.state;
  }

  public final Edge addEdge(GraphNode target) {
    // The edit goes to a new EditSession made for this call rather than to a caller's session.
    return this.addEdge(target, new EditSession());
  }

  public final Edge addEdge(final GraphNode target, EditSession session) {
    if (target == null) {
      throw new IllegalArgumentException("Edge target may not be null");
    } else {
      // The edge starts without a target so that, once the listener is attached, setting its
      // target is seen as a null-to-target change and adds it to the list; its source is the frame
      // node, not this element.
      final Edge edge = new Edge(null, this.getFrame(), null);
      edge.setAcceptState(this.state);
      edge.addChangeListener(new PropertyChangeListener() {
        public final void propertyChange(PropertyChangeEvent event) {
          // Clearing a target removes the edge from the list, setting one on an edge that had none
          // adds it, and switching between two targets leaves the list as it is.
          if (event.getNewValue() == null) {
            if (event.getOldValue() != null) {
              FrameElement.this.edges.remove(edge);
            }
          } else if (event.getOldValue() == null) {
            FrameElement.this.edges.add(edge);
          }

        }
      });
      // Undo clears the target, and through the listener that drops the edge from the list.
      session.addEdit(new UndoableCommand("Assign Edge") {
        @Override
        public final void run() {
          edge.setTarget(target);
        }

        @Override
        public final void unexecute() {
          edge.setTarget(null);
        }
      });
      return edge;
    }
  }

  public final int edgeCount() {
    return this.edges.size();
  }

  public final Iterator edgeIterator() {
    return this.edges.iterator();
  }

  public final Iterator targetIterator() {
    return new Iterator() {
      Iterator iterator = FrameElement.this.edges.iterator();

      public final boolean hasNext() {
        return this.iterator.hasNext();
      }

      private GraphNode targetNode() {
        return ((Edge)this.iterator.next()).getTarget();
      }

      // Removes the edge from the list without clearing its target.
      public final void remove() {
        this.iterator.remove();
      }

      public final Object next() {
        return this.targetNode();
      }
    };
  }

  /**
     Replaces edges that reach all children of a parent node by a single edge to that parent.
  **/
  public final void collapseEdges() {
    // Edges are grouped by the parent of their target. When one group reaches every child of a
    // parent that has more than one child, those edges leave the list and one edge to the parent
    // is added. The loop repeats because a new parent edge can complete its own parent's group:
    // with children X and Y of P, edges to X and Y become one edge to P, and if P and Q are the
    // children of R, the next pass turns those into an edge to R.
    boolean changed;
    do {
      changed = false;
      Map byParent = new HashMap();

      Iterator iterator = this.edges.iterator();
      while (iterator.hasNext()) {
        Edge edge = (Edge)iterator.next();
        GraphNode parent;
        if (edge.getTarget() != null && (parent = edge.getTarget().getParent()) != null) {
          List list;
          if ((list = (List)byParent.get(parent)) == null) {
            list = new Vector();
            byParent.put(parent, list);
          }

          list.add(edge);
        }
      }

      Iterator parents = byParent.keySet().iterator();
      while (parents.hasNext()) {
        GraphNode parent = (GraphNode)parents.next();
        List list = (List)byParent.get(parent);
        boolean complete = true;

        // Each child index must match a target in the group; the search stops at the first child
        // with no matching edge.
        for(int i = 0; i < parent.getEdgeCount() && complete; ++i) {
          boolean found = false;
          Iterator edgeIterator = list.iterator();

          while(edgeIterator.hasNext() && !found) {
            if (parent.getChildNode(i).equals(((Edge)edgeIterator.next()).getTarget())) {
              found = true;
            }
          }

          if (!found) {
            complete = false;
          }
        }

        // A single-child parent is skipped, so an edge is only replaced when it stands for at
        // least two.
        if (complete && parent.getEdgeCount() > 1) {
          Iterator covered = list.iterator();

          while(covered.hasNext()) {
            this.edges.remove(covered.next());
          }

          this.addEdge(parent);
          changed = true;
        }
      }
    } while(changed);

  }

  /**
   * The old state is captured so undo can restore it; run sets 0 on the element and, through
   * setAcceptState, on its edges.
   */
  public final void accept(EditSession session) {
    final int previousState = this.getKind();
    session.addEdit(new UndoableCommand("Accept Edge") {
      @Override
      public final void run() {
        FrameElement.this.setAcceptState(0);
      }

      @Override
      public final void unexecute() {
        FrameElement.this.setAcceptState(previousState);
      }
    });
  }

  public final void delete(EditSession session) {
    // Dissolving the ring and removing the edges are added between startCompoundEdit and
    // endCompoundEdit under one name.
    session.startCompoundEdit("Delete Element");
    this.removeUnderspecification(session);
    final FrameNode frameNode = this.getFrame();
    // Targets are taken in list order before run clears them. Clearing a target makes the listener
    // remove that edge from this.edges, so run and undo walk this copy instead of the list.
    final Map targets = new LinkedHashMap();
    Iterator iterator = this.edges.iterator();

    while(iterator.hasNext()) {
      Edge edge = (Edge)iterator.next();
      targets.put(edge, edge.getTarget());
    }

    final FrameType frameType = frameNode.getFrameType();
    session.addEdit(new UndoableCommand("Remove Edge") {
      boolean removed = false;
      int previousState;

      {
        // Captured when the command is built, before run sets the state to 0.
        this.previousState = FrameElement.this.getKind();
      }

      @Override
      public final void run() {
        Iterator edgeIterator = targets.keySet().iterator();
        while (edgeIterator.hasNext()) {
          Edge edge = (Edge)edgeIterator.next();
          edge.setTarget(null);
        }

        FrameElement.this.setAcceptState(0);
        // The element itself is removed only if the frame holds other elements of this type, the
        // type is optional, or the frame type no longer defines this name. Otherwise it stays,
        // emptied of edges, as the core element that the frame always shows; so does the target,
        // which has no type.
        if (FrameElement.this.getElementType() != null && (frameNode.getElementsFor(FrameElement.this.getElementType()).size() > 1 || FrameElement.this.getElementType().isOptional() || frameType.getElement(FrameElement.this.getName()) == null)) {
          frameNode.removeFrameElement(FrameElement.this);
          this.removed = true;
        }

      }

      @Override
      public final void unexecute() {
        // The element is put back only if run took it out of the frame.
        if (this.removed) {
          frameNode.addFrameElement(FrameElement.this);
          this.removed = false;
        }

        // The state is restored while the edge list is still empty, so it only reaches the
        // element. The edges kept their own states, since run cleared them before setting 0.
        // Reattaching then adds each edge back through the listener.
        FrameElement.this.setAcceptState(this.previousState);
        Iterator edgeIterator = targets.keySet().iterator();

        while(edgeIterator.hasNext()) {
          Edge edge = (Edge)edgeIterator.next();
          edge.setTarget((GraphNode)targets.get(edge));
        }

      }
    });
    session.endCompoundEdit();
  }

  /**
   * Writes one "flag" element per value of each set.
   */
  public final void writeFlags(XMLWriter writer) {
    Iterator sets = this.valueMap.keySet().iterator();

    while(sets.hasNext()) {
      NamedSet set = (NamedSet)sets.next();
      Iterator values = this.getEntry(set).getValues().iterator();

      while(values.hasNext()) {
        SourcedValue value = (SourcedValue)values.next();
        String[] names;
        String[] attributes;
        // Source 0 leaves out the source attribute; a value "x" with source 2 is written with
        // name, source="2" and text x.
        if (value.source == 0) {
          names = new String[]{"name"};
          attributes = new String[]{set.getName()};
        } else {
          names = new String[]{"name", "source"};
          attributes = new String[]{set.getName(), String.valueOf(value.source)};
        }

        // A Boolean.TRUE value is written without text; any other value is written as its
        // toString.
        if (value.value.equals(Boolean.TRUE)) {
          writer.printElement("flag", names, attributes, null);
        } else {
          writer.printElement("flag", names, attributes, value.value.toString());
        }
      }
    }

  }

  public final AnnotatedUnit getElement() {
    return this.getFrame().getElement();
  }

  /**
   * Returns null for a set with no entry.
   */
  public final FlagValues getEntry(NamedSet set) {
    return (FlagValues)this.valueMap.get(set);
  }

  /**
   * A null assignment removes the set instead of storing null.
   */
  public final void setEntry(NamedSet set, FlagValues assignment) {
    if (assignment == null) {
      this.valueMap.remove(set);
    } else {
      this.valueMap.put(set, assignment);
    }

  }

  public final boolean hasValues() {
    return this.valueMap.size() > 0;
  }

  public final void clearEntries() {
    this.valueMap.clear();
  }

  /**
   * This is the HashMap's live key set, so later entry changes show in it.
   */
  public final Collection getFlags() {
    return this.valueMap.keySet();
  }

  /**
   * The map translates originals to copies. It must already hold the copied frame, or the
   * constructor gets null and throws IllegalArgumentException. It must also hold copies of the
   * element type and flag sets. Edges and the ring link are queued in tasks because the target
   * nodes and other elements may not be copied yet.
   */
  public final FrameElement copy(final int state, final Map map, List tasks) {
    final FrameElement copy = new FrameElement((com.evratia.corpus.FrameElement)map.get(this.elementType), (FrameNode)map.get(this.getFrame()));
    // The copy has no edges yet, so this only sets its own state.
    copy.setAcceptState(state);

    Iterator edgeIterator = this.edgeIterator();
    while (edgeIterator.hasNext()) {
      final Edge edge = (Edge)edgeIterator.next();
      tasks.add(new Runnable() {
        public final void run() {
          // A target with no copy in the map reaches addEdge as null and makes it throw; each
          // copied edge is recorded in the map under its original.
          Edge edgeCopy;
          (edgeCopy = copy.addEdge((GraphNode)map.get(edge.getTarget()))).setAcceptState(state);
          map.put(edge, edgeCopy);
        }
      });
    }

    Iterator sets = this.valueMap.keySet().iterator();
    while (sets.hasNext()) {
      NamedSet set = (NamedSet)sets.next();
      copy.setEntry((NamedSet)map.get(set), this.getEntry(set).copy(copy, (NamedSet)map.get(set), state));
    }

    // If the linked element has no copy in the map, setUsp receives null and the copy stays
    // unlinked.
    tasks.add(new Runnable() {
      public final void run() {
        if (FrameElement.this.getContent() != null) {
          copy.setUsp((FrameElement)map.get(FrameElement.this.getContent()));
        }

      }
    });
    // Registers the copy so that other elements' queued link tasks can find it.
    map.put(this, copy);
    return copy;
  }

  /**
   * Content that is not a FrameElement makes the cast throw ClassCastException.
   */
  public final void setContent(Object content) {
    this.setUsp((FrameElement)content);
  }

  public FrameElement(com.evratia.corpus.FrameElement elementType, FrameNode frame, boolean core) {
    // Every element needs a frame. A null elementType is allowed.
    if (frame == null) {
      throw new IllegalArgumentException("Missing source frame");
    } else {
      this.elementType = elementType;
      this.frame = frame;
      this.edges = new Vector();
    }
  }

  public FrameElement(com.evratia.corpus.FrameElement elementType, FrameNode frame) {
    // Core is true exactly when a type is given and that type is not optional.
    this(elementType, frame, elementType == null ? false : !elementType.isOptional());
  }
}
