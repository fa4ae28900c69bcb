/*
 * Tests the dialog that lists a corpus's frames and the frame editor it opens: creating, editing
 * and deleting frames, refusing duplicate names, renaming elements and making an element optional.
 * Each test loads the annotated corpus and starts a DialogDriver or DialogAnswer that will operate
 * the dialog. It then calls the code that shows the dialog and checks the driver afterwards.
 * editFrame nests a further answer for the Input dialog behind Add Element..., and expect answers
 * an error or warning after comparing its message. Results are read back from the corpus frames
 * and from the edge counts of the first frame node of sentence 0.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.llx.tigersearch.Subcorpus;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.FrameNode;

public class FramePanelTest {

    /**
     * The corpus directory is set to the sample treebank before annotated.xml, found beside this
     * class, is loaded; FrameChooserTest loads its corpus through this method too.
     */
    static CorpusDocument loadAnnotated() throws Exception {
        CorpusLoader.setCorpusDirectory(Subcorpus.CORPORA);
        return CorpusLoader.load(new File(FramePanelTest.class.getResource("annotated.xml").toURI()), null, null, true);
    }

    /**
     * Prints the items as a list of names, for example [Theme, Goal].
     */
    private static String elements(Iterator i) {
        List names = new ArrayList();
        while (i.hasNext()) {
            names.add(i.next().toString());
        }
        return names.toString();
    }

    /**
     * Returns the first row whose first column prints as name; otherwise it fails the test with
     * that name, so a missing frame or element is named in the failure.
     */
    private static int row(JTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getValueAt(i, 0).toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Fills in the frame editor that opens from button and confirms it.
     */
    private static void editFrame(JDialog dialog, String button, String title, final String name, final String element)
        throws Exception {
        // The answer for the editor is started before the button is clicked and checked after, so
        // it is ready when the editor appears.
        DialogAnswer editor = DialogAnswer.start(title, new DialogDriver.Steps() {
            public void run(JDialog editor) throws Exception {
                ((JTextField) DialogDriver.find(editor, JTextField.class)).setText(name);
                JTable elements = (JTable) DialogDriver.find(editor, JTable.class);
                // Setting column 1 to TRUE makes an element non-core. Creating Departing adds
                // Theme to an empty table, so nothing is marked; editing it then marks Theme and
                // adds Source, which leaves Source core and Theme non-core.
                if (elements.getRowCount() > 0) {
                    elements.setValueAt(Boolean.TRUE, 0, 1);
                }
                // Add Element... opens an Input dialog, answered here with the element name before
                // the editor is confirmed.
                DialogAnswer input = DialogAnswer.start("Input", new DialogDriver.Steps() {
                    public void run(JDialog input) {
                        ((JTextField) DialogDriver.find(input, JTextField.class)).setText(element);
                        DialogDriver.click(input, "OK");
                    }
                });
                DialogDriver.click(editor, "Add Element...");
                input.check();
                DialogDriver.click(editor, "OK");
            }
        });
        DialogDriver.click(dialog, button);
        editor.check();
    }

    private static DialogAnswer expect(String title, final Object message) {
        return DialogAnswer.start(title, new DialogDriver.Steps() {
            public void run(JDialog shown) {
                Object shownMessage = DialogAnswer.message(shown);
                // A message given as an array of lines is compared as a list, matching the
                // Arrays.asList expectations.
                assertEquals(message, shownMessage instanceof Object[] ? Arrays.asList((Object[]) shownMessage) : shownMessage);
                DialogDriver.click(shown, "OK");
            }
        });
    }

    @Test
    public void framesAreCreatedEditedAndDeletedUnlessUsed() throws Exception {
        final CorpusDocument doc = loadAnnotated();
        // The array lets the dialog steps hand out the new frame; it is the same object after the
        // later edit, which is why it reads Leaving at the end.
        final FrameType[] created = new FrameType[1];
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                editFrame(dialog, "Create New Frame...", "Create Frame", "Departing", "Theme");
                created[0] = (FrameType) table.getValueAt(row(table, "Departing"), 0);

                // A second frame named Motion is refused with this two-line error, and no row is
                // added.
                DialogAnswer refused = expect("Error", Arrays.asList(
                    "The frame could not be created, because another frame named \"Motion\" already exists.",
                    "Please choose unique names for the frames within a corpus."));
                editFrame(dialog, "Create New Frame...", "Create Frame", "Motion", "Goal");
                refused.check();

                // Departing is selected so that Edit Frame works on it, renaming it Leaving and
                // adding Source.
                table.setRowSelectionInterval(row(table, "Departing"), row(table, "Departing"));
                editFrame(dialog, "Edit Frame...", "Edit Frame", "Leaving", "Source");
                // The two rows are Motion and Leaving: the refused create added nothing, and the
                // edit changed a row instead of adding one.
                assertEquals(2, table.getRowCount());

                DialogAnswer kept = expect("Warning",
                    "Some frames could not be deleted because they are already used in the corpus.");
                // Both rows are selected; Motion is used in the corpus and stays, with a warning,
                // while Leaving is removed.
                table.setRowSelectionInterval(0, 1);
                DialogDriver.click(dialog, "Delete Frames");
                kept.check();
                assertEquals(1, table.getRowCount());
                // The remaining frame is left selected.
                assertTrue(table.isRowSelected(0));
                DialogDriver.click(dialog, "OK");
            }
        });
        // as the corpus view applies the dialog
        Collection frames = FramePanel.chooseFrames(null, doc.getFrames(), doc.getSentences());
        driver.check();
        doc.setFrames(frames);

        assertEquals("[Motion]", doc.getFrames().toString());
        // The removed frame object keeps its edited name and elements.
        assertEquals("Leaving", created[0].getName());
        assertEquals("[Source]", elements(created[0].coreElements()));
        assertEquals("[Theme]", elements(created[0].nonCoreElements()));
    }

    @Test
    public void renamingAnElementKeepsItsAnnotations() throws Exception {
        CorpusDocument doc = loadAnnotated();
        FrameType motion = (FrameType) doc.getFrames().iterator().next();
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                // a name another element has is refused
                DialogAnswer refused = expect("Error", "An element named \"Theme\" already exists.");
                // Renaming Goal to Theme shows the error and leaves Goal in place; the rename to
                // Destination below then succeeds.
                table.setValueAt("Theme", row(table, "Goal"), 0);
                refused.check();
                table.setValueAt("Destination", row(table, "Goal"), 0);
                DialogDriver.click(dialog, "OK");
            }
        });
        // showFrameEditor returns true here, after the editor was closed with OK.
        assertTrue(FrameEditor.showFrameEditor(null, motion, doc.getSentences()));
        driver.check();

        // The annotated frame node still has one edge under the renamed element, so the annotation
        // moved with the name.
        assertEquals("[Theme 1, Destination 1]", edges(doc));
    }

    private static String edges(CorpusDocument doc) {
        // Takes the first frame node of sentence 0 and prints each element as its name and edge
        // count, such as Theme 1.
        FrameNode annotated = (FrameNode) doc.getSentence(0).frameIterator().next();
        List edges = new ArrayList();
        for (Iterator i = annotated.iterateElements(false); i.hasNext(); ) {
            com.evratia.tiger.FrameElement element = (com.evratia.tiger.FrameElement) i.next();
            edges.add(element.getName() + " " + element.edgeCount());
        }
        return edges.toString();
    }

    @Test
    public void anElementMadeOptionalLeavesTheFramesWhereItIsEmpty() throws Exception {
        final CorpusDocument doc = loadAnnotated();
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                // Row 0 is Motion, the corpus's only frame; the edit marks its first element
                // non-core and adds Path.
                table.setRowSelectionInterval(0, 0);
                editFrame(dialog, "Edit Frame...", "Edit Frame", "Motion", "Path");
                DialogDriver.click(dialog, "OK");
            }
        });
        FramePanel.chooseFrames(null, doc.getFrames(), doc.getSentences());
        driver.check();
        // The new element Path joins the annotated frame with no edges.
        assertEquals("[Theme 1, Goal 1, Path 0]", edges(doc));

        driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                // Marking Path non-core removes it from the frame node, where it has no edges,
                // while Theme and Goal, with one edge each, stay.
                table.setValueAt(Boolean.TRUE, row(table, "Path"), 1);
                DialogDriver.click(dialog, "OK");
            }
        });
        assertTrue(FrameEditor.showFrameEditor(null, (FrameType) doc.getFrames().iterator().next(), doc.getSentences()));
        driver.check();
        assertEquals("[Theme 1, Goal 1]", edges(doc));
    }
}
