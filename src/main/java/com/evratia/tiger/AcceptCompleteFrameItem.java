/*
 * Menu action that makes the view accept one fixed frame, captured at construction with the view
 * and the document; the item is enabled only while that document is not read-only.
 */
package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

/**
 * Menu item that accepts a fixed frame of the view with its elements.
 */
final class AcceptCompleteFrameItem extends ActionMenuItem {
    private final SentenceView view; 
    private final FrameNode frame;
    private final CorpusDocument controller;

    AcceptCompleteFrameItem(SentenceView view, FrameNode frame, CorpusDocument controller) {
        super();
        this.view = view;
        this.frame = frame;
        this.controller = controller;
    }

    @Override
    public final boolean performAction(int mod) {
        // Returns true whatever acceptFrame does.
        this.view.acceptFrame(this.frame);
        return true;
    }
    
    @Override
    public final boolean isCommandEnabled(int mod) {
        if(this.controller.isReadOnly())
            return false;
        else
            return true;
    }
}
