package com.evratia.tiger;

/**
 * Sets newValue for the tag's name in the mapping and oldValue on undo, so oldValue must be the
 * value the mapping held before.
 */
final class WordTagEdit extends UndoableCommand {

    private final TerminalNode mapping;
    private final WordTag tag;
    private final TagValue newValue;
    private final TagValue oldValue;


    WordTagEdit(String label, TerminalNode mapping, WordTag tag, TagValue newValue, TagValue oldValue) {
        super(label);
        this.mapping = mapping;
        this.tag = tag;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }


    @Override
    public final void run() {
        mapping.setValue(tag.getName(), newValue);
    }


    @Override
    public final void unexecute() {
        mapping.setValue(tag.getName(), oldValue);
    }

}
