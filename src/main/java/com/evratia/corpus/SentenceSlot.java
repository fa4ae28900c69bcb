package com.evratia.corpus;

import com.evratia.tiger.AnnotatedUnit;

/**
 * Identifies a slot in the sentence collection
 */
final class SentenceSlot {
    AnnotatedUnit sentence;
    /**
     * Position in visibleIndices, or -1 when the filter hides the sentence.
     */
    int visibleIndex;

    SentenceSlot(SentenceBrowser enclosingInst, final AnnotatedUnit _sentence, final int _visibleIndex) {
        this.sentence = _sentence;
        this.visibleIndex = _visibleIndex;
    }
}
