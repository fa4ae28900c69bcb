package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

/**
 * Accepts its frame node, whatever the index. It is enabled only while the document is not
 * read-only.
 */
final class AcceptFrameItem extends ActionMenuItem {
    private final SentenceView selection;
    private final FrameNode node;
    private final CorpusDocument document;

    AcceptFrameItem(SentenceView selection, FrameNode node, CorpusDocument document) {
        super();
        this.selection = selection;
        this.node = node;
        this.document = document;
    }

    @Override
    public final boolean performAction(int index) {
        this.selection.accept(this.node);
        return true;
    }

    @Override
    public final boolean isCommandEnabled(int index) {
        return !this.document.isReadOnly();
    }
}
