/*
 * Undoable command that sets a word tag on a terminal node to runValue when run and to clearValue
 * when undone, so undo restores the caller's clearValue, not a value read at run time.
 */
package com.evratia.tiger;

final class WordTagAction extends UndoableCommand {
  private final TerminalNode target;
  private final WordTag tag;
  private final TagValue runValue, clearValue;

  WordTagAction(String name, TerminalNode target, WordTag tag, TagValue runValue, TagValue clearValue) {
    super(name);
    this.target = target;
    this.tag = tag;
    this.runValue = runValue;
    this.clearValue = clearValue;
  }

  public void run() {
    target.setValue(tag.getName(), runValue);
  }

  public void unexecute() {
    target.setValue(tag.getName(), clearValue);
  }
}
