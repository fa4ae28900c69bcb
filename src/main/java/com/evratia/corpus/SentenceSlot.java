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

    SentenceSlot(final AnnotatedUnit sentence, final int visibleIndex) {
        this.sentence = sentence;
        this.visibleIndex = visibleIndex;
    }
}
