package com.evratia.tiger;

/**
   Undoable removal of a sourced value from its holder.
**/
final class AddEntryEdit extends UndoableCommand {
  final SourcedValue owner;

  /**
     Creates a new instance.

     @param owner The value to be removed.
     @param name The edit name.
  **/

  AddEntryEdit(SourcedValue owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Undo appends the value to the end of the holder's items, so its position may differ from
    // before.
    this.owner.removeSelf();
  }

  @Override
  public final void unexecute() {
    this.owner.holder.values.add(this.owner);
  }
}
