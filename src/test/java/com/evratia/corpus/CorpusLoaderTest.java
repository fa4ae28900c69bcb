/*
 * Tests CorpusLoader on a sample annotated file and on subcorpora exported from the sample
 * treebank. Loading must give sentences, frame types, flag sets, word tags, frames with their
 * elements, and the match selection. A writable load refuses a file whose node ids disagree with
 * the treebank, while a read-only load accepts it. Frame types that sentences use but the head
 * lacks are added. Merging two copies of one source keeps both sets of frames as differences,
 * while copies of different sources are not merged.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.llx.tigersearch.Subcorpus;
import com.evratia.llx.tigersearch.WrongCorpusException;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.FrameNode;
import com.evratia.tiger.GraphNode;
import com.evratia.tiger.NodeLike;
import com.evratia.tiger.SentenceFlag;
import com.evratia.tiger.TerminalNode;
import com.evratia.tiger.WordTag;

public class CorpusLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void useTheSampleTreebank() {
        // Before each test the loader is pointed at the sample treebank directory,
        // Subcorpus.CORPORA.
        CorpusLoader.setCorpusDirectory(Subcorpus.CORPORA);
    }

    @Test
    public void openingACorpusFileGivesItsSentencesFramesFlagsWordTagsAndHistory() throws Exception {
        File file = new File(getClass().getResource("annotated.xml").toURI());
        // A one-element array lets the anonymous listener record the last progress value it
        // receives.
        final long[] progress = new long[1];
        CorpusDocument doc = CorpusLoader.load(file, null, new RangeListener() {
            public void handle(RangeEvent event) {
                progress[0] = event.getValue();
            }
        }, true);
        // The last progress value equals the file length, so progress runs up to the file's full
        // size.
        assertEquals(file.length(), progress[0]);
        assertFalse(doc.isSaveNeeded());

        assertEquals("frames", doc.getStep());
        assertEquals("[Motion]", doc.getFrames().toString());
        assertEquals("[uncertain]", doc.getFrameFlags().toString());
        assertEquals("[confidence]", doc.getFeFlags().toString());
        assertEquals("[idiom]", doc.getTargetFlags().toString());
        assertEquals("sense", ((WordTag) doc.getWordTags().get(0)).getName());

        AnnotatedUnit s1 = doc.getSentence(0);
        assertEquals("Peter geht nach Hause .", s1.toString());
        assertEquals("s1_500", s1.getRoot().getName());
        assertEquals(1, s1.getNumber());
        assertEquals("LATER", ((SentenceFlag) s1.sentenceFlagIterator().next()).getType());

        Iterator frames = s1.frameIterator();
        FrameNode f1 = (FrameNode) frames.next();
        FrameNode f2 = (FrameNode) frames.next();
        // The first sentence has two frames, of kinds 1 and 2, each returning the other from
        // getContent.
        assertEquals(1, f1.getKind());
        assertEquals(2, f2.getKind());
        assertSame(f2, f1.getContent());
        assertSame(f1, f2.getContent());
        TerminalNode target = (TerminalNode) f1.iterateTargetElements().next();
        assertEquals("s1_2", target.getName());
        // The target word s1_2 carries the value "literal" for the word tag "sense" that the file
        // declares.
        assertEquals("literal", target.getValue("sense").toDisplayString());
        // the matched node shows in the match colours
        assertTrue(target.isSelected());
        assertFalse(s1.getRoot().isSelected());
        // The first target flag and the first frame flag are expected to be set on this target and
        // on this frame.
        assertNotNull(f1.getTarget().getEntry((com.evratia.tiger.NamedSet) doc.getTargetFlags().iterator().next()));
        assertNotNull(f1.getEntry((com.evratia.tiger.NamedSet) doc.getFrameFlags().iterator().next()));

        com.evratia.tiger.FrameElement goal = (com.evratia.tiger.FrameElement)
            f1.getElementsFor(f1.getFrameType().getElement("Goal")).iterator().next();
        // The Goal element points to node s1_501 and carries the first frame-element flag.
        assertEquals("s1_501", ((GraphNode) goal.targetIterator().next()).getName());
        assertNotNull(goal.getEntry((com.evratia.tiger.NamedSet) doc.getFeFlags().iterator().next()));
    }

    @Test
    public void aWritableOpenRefusesACorpusThatDoesNotMatchItsTreebankAndAReadOnlyOpenNumbersIt() throws Exception {
        File file = Subcorpus.export(folder.newFile("gehen.xml"), "[lemma=\"gehen\"]");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Renaming node id s1_4 to s1_9 in the exported file makes it disagree with the treebank.
        Files.write(file.toPath(), text.replace("\"s1_4\"", "\"s1_9\"").getBytes("UTF-8"));
        try {
            CorpusLoader.load(file, null, null, true);
            fail("a corpus that does not match its treebank was opened for writing");
        } catch (WrongCorpusException e) {
            // The refusal's message must name the id s1_4 that the treebank expects.
            assertTrue(e.getMessage(), e.getMessage().indexOf("s1_4") >= 0);
        }
        // A read-only load of the same file succeeds, and its second sentence keeps treebank
        // number 3 rather than its position 2.
        CorpusDocument readOnly = CorpusLoader.load(file, null, null, false);
        assertEquals(2, readOnly.getSentenceCount());
        // the treebank's numbers, which context sentences need
        assertEquals(3, readOnly.getSentence(1).getNumber());
    }

    @Test
    public void aFrameTypeThatTheHeadLacksIsAddedToTheCorpus() throws Exception {
        File file = folder.newFile("renamed.xml");
        String text = new String(Files.readAllBytes(new File(getClass().getResource("annotated.xml").toURI()).toPath()), "UTF-8");
        // Renaming the declared frame Motion to Travel leaves the sentence's frame using Motion;
        // the loader adds Motion back with its Goal element, so the list holds both names.
        Files.write(file.toPath(), text.replace("<frame name=\"Motion\">", "<frame name=\"Travel\">").getBytes("UTF-8"));
        CorpusDocument doc = CorpusLoader.load(file, null, null, false);
        assertEquals("[Motion, Travel]", doc.getFrames().toString());
        FrameNode frame = (FrameNode) doc.getSentence(0).frameIterator().next();
        assertEquals("Motion", frame.getFrameName());
        assertTrue(frame.getFrameType().hasElement("Goal"));
    }

    @Test
    public void mergingTwoCopiesKeepsTheFramesOfBothAsDifferences() throws Exception {
        // Settings.init runs before the two writable loads and the merge.
        Settings.init();
        File file = Subcorpus.export(folder.newFile("gehen.xml"), "[lemma=\"gehen\"]");
        CorpusDocument first = CorpusLoader.load(file, null, null, true);
        CorpusDocument second = CorpusLoader.load(file, null, null, true);
        // Each copy gets a Motion frame on the same word but with a different element: Theme on
        // s1_1 in one, Goal on s1_501 in the other.
        annotate(first, "Theme", "s1_1");
        annotate(second, "Goal", "s1_501");

        CorpusDocument merged = CorpusLoader.merge(first, second, null);
        assertEquals(2, merged.getSentenceCount());
        AnnotatedUnit s1 = merged.getSentence(0);
        Iterator frames = s1.frameIterator();
        FrameNode fromFirst = (FrameNode) frames.next();
        FrameNode fromSecond = (FrameNode) frames.next();
        assertEquals(1, fromFirst.getKind());
        assertEquals(2, fromSecond.getKind());
        // The frame taken from the second copy targets a node of the merged sentence s1.
        assertSame(s1, ((GraphNode) fromSecond.iterateTargetElements().next()).getElement());

        // Searching from null finds the first copy's frame, and searching on from it finds that
        // frame's Theme element in the same sentence.
        NodeLike difference = merged.findNextDifference(null, null, null);
        assertSame(fromFirst, difference);
        difference = merged.findNextDifference(null, null, difference);
        assertEquals("Theme", ((com.evratia.tiger.FrameElement) difference).getName());
        assertSame(s1, difference.getElement());
    }

    @Test
    public void copiesOfDifferentSourcesAreNotMerged() throws Exception {
        CorpusDocument gehen = CorpusLoader.load(Subcorpus.export(folder.newFile("gehen.xml"), "[lemma=\"gehen\"]"),
                                                 null, null, false);
        CorpusDocument kommen = CorpusLoader.load(Subcorpus.export(folder.newFile("kommen.xml"), "[lemma=\"kommen\"]"),
                                                  null, null, false);
        // Copies exported by different queries are expected to make merge return null.
        assertNull(CorpusLoader.merge(gehen, kommen, null));
    }

    /**
     * Puts a Motion frame on "geht" of the first sentence, with one element pointing to node.
     */
    private static void annotate(CorpusDocument doc, String element, String node) {
        // Nodes are mapped by name, keeping only the GraphNode entries from collectNodes, so the
        // frame's target and the element's node can be looked up by id.
        AnnotatedUnit s1 = doc.getSentence(0);
        Map nodes = new HashMap();
        for (Iterator i = s1.collectNodes().iterator(); i.hasNext(); ) {
            Object n = i.next();
            if (n instanceof GraphNode) nodes.put(((GraphNode) n).getName(), n);
        }
        // The frame type is the first one the corpus lists, and the frame gets the id s1_f1 in
        // either copy.
        FrameType motion = (FrameType) doc.getFrames().iterator().next();
        FrameNode frame = new FrameNode("s1_f1", motion, (GraphNode) nodes.get("s1_2"), s1);
        s1.addFrame(frame);
        com.evratia.tiger.FrameElement fe = new com.evratia.tiger.FrameElement(motion.getElement(element), frame);
        frame.addFrameElement(fe);
        fe.addEdge((GraphNode) nodes.get(node));
    }
}
