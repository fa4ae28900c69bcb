/*
 * An edge runs from a source node to a target node and carries a label and an integer accept
 * state. Changing the target moves the edge between the targets' dependents and fires a "target"
 * property change. accept and delete wrap their state changes in undoable commands added to an
 * edit session.
 */
package com.evratia.tiger;

import com.evratia.util.PropertyChangeSource;

public class Edge extends PropertyChangeSource implements NodeLike {
  private String label;
  private GraphNode source;
  private GraphNode target;
  private int acceptState;

  public final String getName() {
    return this.label;
  }

  public final String getLabel() {
    return "Edge \"" + this.getName() + "\"";
  }

  public final void setAcceptState(int acceptState) {
    this.acceptState = acceptState;
  }

  public final int getKind() {
    return this.acceptState;
  }

  public final GraphNode getSource() {
    return this.source;
  }

  public final GraphNode getTarget() {
    return this.target;
  }

  public final void setTarget(GraphNode target) {
    // Setting the same target again does nothing and fires no event; otherwise the old target
    // drops this edge as a dependent before the new one adds it.
    if (target != this.target) {
      GraphNode oldTarget = this.target;
      if (this.target != null) {
        this.target.removeDependent(this);
      }

      this.target = target;
      if (this.target != null) {
        this.target.addDependent(this);
      }

      // A first target gives an event whose old value is null, and clearing gives one whose new
      // value is null; FrameElement's listener uses exactly these cases to keep its edge list.
      this.firePropertyChange("target", oldTarget, target);
    }

  }

  public final void accept(EditSession session) {
    // The state is captured before the command is added, so undo restores it after run has set it
    // to 0.
    final int previousState = this.getKind();
    session.addEdit(new UndoableCommand("Accept") {
      @Override
      public final void run() {
        Edge.this.setAcceptState(0);
      }

      @Override
      public final void unexecute() {
        Edge.this.setAcceptState(previousState);
      }
    });
  }

  public final void delete(EditSession session) {
    // Deleting only clears the target and keeps the edge object; undo reattaches the target
    // captured here.
    final GraphNode previousTarget = this.getTarget();
    session.addEdit(new UndoableCommand("Delete Edge") {
      @Override
      public final void run() {
        Edge.this.setTarget(null);
      }

      @Override
      public final void unexecute() {
        Edge.this.setTarget(previousTarget);
      }
    });
  }

  /**
   * Needs a non-null source, since the element is read from it.
   */
  public final AnnotatedUnit getElement() {
    return this.getSource().getElement();
  }

  public Edge(String label, GraphNode source, GraphNode target) {
    this.label = label;
    this.source = source;
    // Going through setTarget registers the edge as a dependent of its initial target.
    this.setTarget(target);
    this.acceptState = 0;
  }
}
