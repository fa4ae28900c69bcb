package com.evratia.corpus;

import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.CorpusDocument;

import java.util.List;
import java.util.Map;

/**
 * Repairs a sentence in a subcorpus document before instantiating the nodes
 */
interface SentenceRepairStep {

    /**
     * Appends Runnable repairs to the list instead of applying them. Throws when the sentence
     * cannot be repaired.
     */
    public void collectRepairs(final CorpusDocument subcorpus, final AnnotatedUnit sentence,
                               final Map nodeMap, final List repairs) throws Exception;

}
