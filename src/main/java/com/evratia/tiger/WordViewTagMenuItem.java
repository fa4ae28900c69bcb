package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

import java.util.List;

/**
 * Handles a selection in the word tag menus of a word's popup menu.
 */
final class WordViewTagMenuItem extends ActionMenuItem 
{
    private final List words;
    final FrameMenuListener listener;
    private final WordTag tag;
    private final EditSession editor;

    WordViewTagMenuItem(FrameMenuListener listener, WordTag tag, List words, EditSession editor) 
	{
        this.listener = listener;
        this.tag = tag;
        this.words = words;
        this.editor = editor;
    }

    @Override
    public final boolean performAction(int command) {
        // Commands 0 to size-1 pick that word and size asks for a value. Any higher command changes
        // nothing and returns false.
        boolean ret = true;
        TerminalMapping mapping;
        TagValue oldEntry, newEntry;

        mapping = (TerminalMapping)this.listener.component.getNode();
        oldEntry = mapping.getValue(this.tag.getName());

        if (command < this.words.size()) {
            mapping.setWordTag(this.tag.getName(), (String)this.words.get(command));
        } else if (command == this.words.size()) {
            mapping.editValue(this.listener.component, this.tag.getName());
        } else {
            ret = false;
        }

        newEntry = mapping.getValue(this.tag.getName());
        // This is an identity check, so an undo step is recorded only when the mapping now holds a
        // different entry object.
        if (newEntry != oldEntry) {
            this.editor.addEdit(new WordTagAction("Set Word Tag", mapping, this.tag, newEntry, oldEntry));
        }
        return ret;
    }
}
