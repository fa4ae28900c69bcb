/*
 * Runs each kind of accept and delete edit, plus edits on a flag value, through one EditSession.
 * Undo and redo are checked by comparing the document's written XML. Before each test the sample
 * is loaded again, and the first sentence's first two frames and the first frame's first two
 * elements are picked, so every test starts from the unedited sample. assertUndoRedo expects the
 * edit already made and leaves the document in its edited state. Later steps rely on this when
 * they undo once more or chain further edits.
 */
package com.evratia.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

/**
 * Each edit is made through an EditSession on the annotated sample corpus; undo must give back the
 * corpus as it was and redo the corpus as the edit left it.
 */
public class EditSessionTest {

    private CorpusDocument doc;
    private AnnotatedUnit s1;
    private FrameNode f1, f2;
    private FrameElement theme, goal;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty session.
     */
    private EditSession session = new EditSession();

    @Before
    public void load() throws Exception {
        doc = CorpusDocumentTest.loadAnnotated();
        s1 = doc.getSentence(0);
        Iterator frames = s1.frameIterator();
        f1 = (FrameNode) frames.next();
        f2 = (FrameNode) frames.next();
        Iterator elements = f1.edgeIterator();
        theme = (FrameElement) elements.next();
        goal = (FrameElement) elements.next();
    }

    /**
     * Fails if the edit left the XML unchanged, so each edit under test must have a visible effect
     * in the written document.
     */
    private void assertUndoRedo(String before) throws Exception {
        String after = CorpusDocumentTest.xml(doc);
        assertFalse(before.equals(after));
        session.undo();
        assertEquals(before, CorpusDocumentTest.xml(doc));
        session.redo();
        assertEquals(after, CorpusDocumentTest.xml(doc));
    }

    @Test
    public void acceptingANodeAnEdgeAnElementAndAFrame() throws Exception {
        String before = CorpusDocumentTest.xml(doc);
        f2.accept(session);
        assertUndoRedo(before);

        before = CorpusDocumentTest.xml(doc);
        goal.accept(session);
        assertUndoRedo(before);

        // The edge's kind goes from 1 to 0 on accept; this is checked on the edge itself rather
        // than through the XML.
        Edge edge = (Edge) theme.edgeIterator().next();
        edge.accept(session);
        assertEquals(0, edge.getKind());
        session.undo();
        assertEquals(1, edge.getKind());
        session.redo();
        assertEquals(0, edge.getKind());

        // the frame with its elements, undone in one step
        before = CorpusDocumentTest.xml(doc);
        f1.acceptWithElements(session);
        // Accepting the frame with its elements also sets theme's kind to 0, and the undo name
        // shows the whole change is one Accept Frame edit.
        assertEquals(0, theme.getKind());
        assertTrue(session.getUndoPresentationName().endsWith(" Accept Frame"));
        assertUndoRedo(before);
    }

    @Test
    public void deletingANodeAnEdgeAnElementAndAFrame() throws Exception {
        // a node with four children, and an element on the same four nodes, get their edges back
        // in order (child 2 is the element's own node)
        GraphNode root = s1.getRoot();
        // Each added edge is its own edit in the session, three in all, which the four undos below
        // count on.
        for (int i = 0; i < 4; i++) if (i != 2) goal.addEdge(root.getChildNode(i), session);
        String before = CorpusDocumentTest.xml(doc);
        root.delete(session);
        assertUndoRedo(before);
        // After assertUndoRedo the root deletion is redone, so it is undone here before the
        // element is deleted from the same starting point.
        session.undo();
        goal.delete(session);
        assertUndoRedo(before);
        // One undo takes back the element's deletion and three take back the added edges; the root
        // deletion was undone already.
        for (int i = 0; i < 4; i++) session.undo(); // back to the sample

        before = CorpusDocumentTest.xml(doc);
        ((GraphNode) theme.targetIterator().next()).delete(session);
        assertUndoRedo(before);

        before = CorpusDocumentTest.xml(doc);
        ((Edge) goal.edgeIterator().next()).delete(session);
        assertUndoRedo(before);

        before = CorpusDocumentTest.xml(doc);
        goal.delete(session);
        assertUndoRedo(before);

        before = CorpusDocumentTest.xml(doc);
        f2.delete(session);
        assertUndoRedo(before);
    }

    @Test
    public void removingAndAcceptingAFlagValue() throws Exception {
        NamedSet confidence = (NamedSet) doc.getFeFlags().iterator().next();
        SourcedValue high = (SourcedValue) goal.getEntry(confidence).getValues().iterator().next();

        String before = CorpusDocumentTest.xml(doc);
        // The edit is added to the session directly, not through a model call; assertUndoRedo
        // needs the XML changed, so the test relies on adding it already removing the value.
        session.addEdit(new RemoveValueEdit(high, "Delete Flag"));
        assertUndoRedo(before);
        // Undoing restores the high value, so the accept edit below starts from the sample.
        session.undo();

        before = CorpusDocumentTest.xml(doc);
        session.addEdit(new StateEdit(high, "Accept Flag", high.holder.values, high.source));
        // Once accepted, the value's source is 0, as FlagsDialogTest also expects after Accept.
        assertEquals(0, high.source);
        assertUndoRedo(before);
    }
}
