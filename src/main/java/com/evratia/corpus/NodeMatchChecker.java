/*
 * Checks a subcorpus sentence against the TIGERSearch corpus it should come from, and queues
 * corrections instead of applying them. It looks up the sentence's global number and requires
 * every original terminal to appear in nodeMap as a TerminalNode. It then compares the root IDs.
 * If the subcorpus root is a child of the corpus root, it queues a step that builds the corpus
 * root and installs it. Any other mismatch ends the check with a WrongCorpusException, and queued
 * Runnables take effect only when the caller runs them.
 */
package com.evratia.corpus;

import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.GraphNode;
import com.evratia.tiger.TerminalNode;
import com.evratia.llx.tigersearch.TigerCorpusQuery;
import com.evratia.llx.tigersearch.WrongCorpusException;

import ims.tiger.corpus.NT_Node;
import ims.tiger.corpus.Node;
import ims.tiger.corpus.Sentence;
import ims.tiger.corpus.T_Node;
import ims.tiger.query.api.QueryIndexException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Checks if the node structure of a sentence in a subcorpus document matches the one in the corpus.
 */
final class NodeMatchChecker implements SentenceRepairStep {

    /**
     * Repairs are appended in order: the number update first, then possibly the root rebuild. A
     * later throw leaves the number repair already in the list.
     */
    public final void collectRepairs(final CorpusDocument subcorpus, final AnnotatedUnit sentence,
                                     final Map nodeMap, final List repairs) throws Exception {
        final int sentenceNumber;


        // -- check the sentence number and update it, if needed
        if ((sentenceNumber = subcorpus.getCorpusManager().getSentenceNumber(sentence.getId())) < 0)
            throw new WrongCorpusException("Sentence \"" + sentence.getId()
                    + "\" does not exist in the TIGERSearch corpus. "
                    + "Your subcorpus was created from another TigerSearch corpus.");

        // The number is captured now but is set on the sentence only when this repair runs.
        repairs.add(new Runnable() {
            public final void run() {
                sentence.setNumber(sentenceNumber);
            }
        });

        // -- check the id of the sentence root
        try {
            Sentence originalSentence = subcorpus.getCorpusManager().getOriginalSentence(sentenceNumber);

            // first check if the subcorpus contains all terminals of the sentence
            for (Iterator i = originalSentence.getTerminals().iterator(); i.hasNext();) {
                T_Node o = (T_Node) i.next();
                // nodeMap is keyed by corpus node ID. A missing entry, or one that is not a
                // TerminalNode, fails the whole sentence.
                GraphNode node = (GraphNode) nodeMap.get(o.getID());

                if ((node != null) && (node instanceof TerminalNode))
                    continue;           // everything ok

                throw new WrongCorpusException("Your subcorpus does not contain TigerSearch terminal node "
                        + o.getID() + " for sentence " + sentence.getId()
                        + ". Your subcorpus was created from another TigerSearch corpus.");
            }

            // next check the root node
            Node root = originalSentence.getNode(originalSentence.getRoot());
            // Roots are matched by comparing the corpus node ID with the subcorpus root's name.
            if (!root.getID().equals(sentence.getRoot().getName())) {
                boolean matched = false;
                // TIGERSearch may add its own root; check if we can map the subcorpus root to one of its children
                if (root.isNonterminal()) {
                    final NT_Node ntNode = (NT_Node) root;
                    for (int j = 0; j < ntNode.getChildsSize(); j++) {
                        Object id = ntNode.getChildAt(j);
                        // A child entry may be a Number or an object whose string form is a
                        // number, and both become an Integer index. A non-numeric string would
                        // throw NumberFormatException here.
                        if (id instanceof Number) id = new Integer(((Number) id).intValue());
                        else id = new Integer(id.toString());

                        Node child = originalSentence.getNode(((Integer) id).intValue());
                        // The loop does not stop at a match, so every child is still resolved.
                        if (child.getID().equals(sentence.getRoot().getName()))
                            matched = true;
                    }

                    if (matched) {
                        // we can fix the root node mapping
                        repairs.add(new Runnable() {
                            public final void run() {
                                // create an artificial root node
                                if (ntNode.isVirtualRoot())
                                    System.out.println("Repairing corpus: adding missing VROOT " + ntNode.getID());
                                else
                                    System.out.println("Repairing corpus: adding missing root node " + ntNode.getID());

                                // Builds a nonterminal for the corpus root from the original
                                // sentence and nodeMap, then makes it the sentence root.
                                GraphNode n = TigerCorpusQuery.buildNonterminal(ntNode,
                                        originalSentence, sentence, nodeMap);
                                sentence.setRoot(n);
                            }
                        });
                    }
                }

                // Reached when the IDs differ and either the corpus root is terminal or none of
                // its children carries the subcorpus root's name.
                if (!matched)
                    throw new WrongCorpusException("The root id " + sentence.getRoot().getName()
                            + " in sentence " + sentence.getId()
                            + " does not match the TIGERSearch root id " + root.getID() + ". "
                            + "Node ID mismatch, maybe your subcorpus was created from an older version of the TigerSearch corpus "
                            + "or with an old version of " + "the program" + ".");
            }
        } catch (QueryIndexException e) {
            // A failed index lookup is reported as a wrong-corpus error, and the original
            // exception is dropped.
            throw new WrongCorpusException("TIGERSearch could not load sentence id " + sentence.getId());
        }
    }
}
