package com.evratia.tiger;

/**
 * run sets the tag's choice on the target to runValue. unexecute sets it to clearValue.
 */
final class WordTagAction extends UndoableCommand {
  private final TerminalMapping target;
  private final WordTag tag;
  private final TerminalChoice runValue, clearValue;

  WordTagAction(WordTagEditor editor, String name, TerminalMapping target, WordTag tag, TerminalChoice runValue, TerminalChoice clearValue) {
    super(name);
    this.target = target;
    this.tag = tag;
    this.runValue = runValue;
    this.clearValue = clearValue;
  }

  public void run() {
    target.setChoice(tag.getName(), runValue);
  }

  public void unexecute() {
    target.setChoice(tag.getName(), clearValue);
  }
}
