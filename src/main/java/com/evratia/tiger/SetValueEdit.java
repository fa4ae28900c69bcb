package com.evratia.tiger;

/**
   Undoable - Sets or changes the node value.
**/

final class SetValueEdit extends UndoableCommand {
  private final TerminalNode tags;
  private final String tagName;
  private final TagValue newValue;
  private final TagValue oldValue;

  /**
     Creates a new instance.

     @param name The edit name
     @param tags The mapping that holds the word tags
     @param tagName The label of the word tag
     @param newValue The new node tag
     @param oldValue The original (not yet updated) node tag
  **/

  SetValueEdit(String name, TerminalNode tags, String tagName, TagValue newValue, TagValue oldValue) {
    super(name);
    this.tags = tags;
    this.tagName = tagName;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void run() {
    // run and unexecute each set the whole value, so repeating undo and redo always leaves one of
    // the two captured values.
    this.tags.setValue(this.tagName, this.newValue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void unexecute() {
    this.tags.setValue(this.tagName, this.oldValue);
  }
}
