package com.evratia.tiger;

/**
 * Applies doAction to the tag's name in the mapping and undoAction on undo, so the two actions
 * must reverse each other.
 */
final class ActionTask extends UndoableCommand {

    private final TerminalNode target;
    private final WordTag source;
    private final TagValue doAction;
    private final TagValue undoAction;


    ActionTask(WordTagMenuItem ui, String label, TerminalNode mapping, WordTag tag, TagValue doAction, TagValue undoAction) {
        super(label);
        this.target = mapping;
        this.source = tag;
        this.doAction = doAction;
        this.undoAction = undoAction;
    }


    @Override
    public final void run() {
        target.setValue(source.getName(), doAction);
    }


    @Override
    public final void unexecute() {
        target.setValue(source.getName(), undoAction);
    }

}
