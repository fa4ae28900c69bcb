package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

import java.util.List;

/**
 * Handles a selection in the word tag menus of a word's popup menu.
 */
final class WordViewTagMenuItem extends ActionMenuItem 
{
    private final List values;
    final FrameMenuListener listener;
    private final WordTag tag;
    private final EditSession editor;

    WordViewTagMenuItem(FrameMenuListener listener, WordTag tag, List values, EditSession editor) 
	{
        this.listener = listener;
        this.tag = tag;
        this.values = values;
        this.editor = editor;
    }

    @Override
    public final boolean performAction(int command) {
        // Commands 0 to size-1 pick that value and size asks for one. Any higher command changes
        // nothing and returns false.
        boolean ret = true;
        TerminalNode mapping;
        TagValue oldEntry, newEntry;

        mapping = (TerminalNode)this.listener.component.getNode();
        oldEntry = mapping.getValue(this.tag.getName());

        if (command < this.values.size()) {
            mapping.setWordTag(this.tag.getName(), (String)this.values.get(command));
        } else if (command == this.values.size()) {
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
