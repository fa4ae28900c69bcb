package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

import java.util.Vector;

/**
 * Adds the flag at the chosen menu index as a frame element node. Indices at or beyond splitIndex
 * pass true as the node's boolean argument.
 */
final class FlagMenuAction extends ActionMenuItem {

    private final FrameNode corpus;
    private final Vector flags;
    private final int splitIndex;
    private final SentenceView view;
    private final CorpusDocument annotation;


    FlagMenuAction(FrameView model, FrameNode corpus, Vector flags, int splitIndex, SentenceView view, CorpusDocument annotation) {
        this.corpus = corpus;
        this.flags = flags;
        this.splitIndex = splitIndex;
        this.view = view;
        this.annotation = annotation;
    }


    @Override
    public final boolean performAction(int index) {
        FrameElement node = new FrameElement((com.evratia.corpus.FrameElement) flags.get(index), corpus, index >= splitIndex);
        FrameView.addFrameElement(corpus, node, view.getEditSession());
        return true;
    }


    @Override
    public final boolean isCommandEnabled(int index) {
        // Every entry is disabled while the corpus is read-only.
        return !annotation.isReadOnly();
    }

}
