package com.evratia.tiger;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A class for undoable actions that do not need to create an actual
 * <code>UndoableEdit</code> but can rely on a <code>Runnable</code>
 * for execution.
 */
public abstract class UndoableCommand extends AbstractUndoableEdit implements Runnable {

  String presentationName;
  boolean significant;


  public UndoableCommand (String presentationName, boolean significant) {
    super();
    this.presentationName = presentationName;
    this.significant = significant;
  }


  /**
   * Commands created this way are significant by default.
   */
  public UndoableCommand (String presentationName) {
    this (presentationName, true);
  }


  /**
   * The superclass call runs first so an undo in the wrong state throws before unexecute changes
   * anything.
   */
  public final void undo()  throws CannotUndoException {
    super.undo();
    unexecute();
  }


  /**
   * The superclass call runs first so an invalid redo throws before run repeats the action.
   */
  public final void redo()  throws CannotRedoException {
    super.redo();
    run();
  }


  public abstract void unexecute();


  public boolean isSignificant() {
    return significant;
  }


  public String getPresentationName() {
    return presentationName;
  }

}
