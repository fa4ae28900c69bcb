package com.evratia.tiger;

/**
   Undoable removal of a sourced value from its holder.
**/
final class RemoveValueEdit extends UndoableCommand {
  final SourcedValue value;

  /**
     Creates a new instance.

     @param value The value to be removed.
     @param name The edit name.
  **/

  RemoveValueEdit(SourcedValue value, String name) {
    super(name);
    this.value = value;
  }

  @Override
  public final void run() {
    // Undo appends the value to the end of the holder's items, so its position may differ from
    // before.
    this.value.removeSelf();
  }

  @Override
  public final void unexecute() {
    this.value.holder.values.add(this.value);
  }
}
