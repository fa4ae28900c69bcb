package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

import java.util.Vector;

/**
 * Adds the frame element type at the chosen menu index to the frame. Indices at or beyond
 * splitIndex pass true as the element's boolean argument.
 */
final class AddElementMenuAction extends ActionMenuItem {

    private final FrameNode frame;
    private final Vector elements;
    private final int splitIndex;
    private final SentenceView view;
    private final CorpusDocument document;


    AddElementMenuAction(FrameNode frame, Vector elements, int splitIndex, SentenceView view, CorpusDocument document) {
        this.frame = frame;
        this.elements = elements;
        this.splitIndex = splitIndex;
        this.view = view;
        this.document = document;
    }


    @Override
    public final boolean performAction(int index) {
        FrameElement element = new FrameElement((com.evratia.corpus.FrameElement) elements.get(index), frame, index >= splitIndex);
        FrameView.addFrameElement(frame, element, view.getEditSession());
        return true;
    }


    @Override
    public final boolean isCommandEnabled(int index) {
        // Every entry is disabled while the corpus is read-only.
        return !document.isReadOnly();
    }

}
