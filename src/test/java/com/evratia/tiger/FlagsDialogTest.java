/*
 * Opens the flags dialog for the Goal element of the first frame. Through the driver it accepts
 * the element's existing value, adds a second value through two nested choosers, then deletes it
 * again. The model and the written XML are then checked for the accepted value alone.
 */
package com.evratia.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

import com.evratia.corpus.Settings;
import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;

public class FlagsDialogTest {

    /**
     * Picks item in the chooser titled "Add Flag".
     */
    private static DialogAnswer choose(final String item, final DialogDriver.Steps next) {
        // Selects the list entry whose text equals item; with no match nothing is selected, yet OK
        // is still clicked. next runs after OK, which lets a caller register the answer for a
        // chooser that OK opens.
        return DialogAnswer.start("Add Flag", new DialogDriver.Steps() {
            public void run(JDialog chooser) throws Exception {
                JList list = (JList) DialogDriver.find(chooser, JList.class);
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (list.getModel().getElementAt(i).toString().equals(item)) {
                        list.setSelectedIndex(i);
                    }
                }
                DialogDriver.click(chooser, "OK");
                if (next != null) {
                    next.run(chooser);
                }
            }
        });
    }

    @Test
    public void valuesOfAnElementFlagAreAcceptedAddedAndDeleted() throws Exception {
        Settings.init();
        CorpusDocument doc = CorpusDocumentTest.loadAnnotated();
        FrameNode frame = (FrameNode) doc.getSentence(0).frameIterator().next();
        // The second element in this order is Goal, as the dialog title checked below confirms.
        Iterator elements = frame.iterateElements(false);
        elements.next();
        FrameElement goal = (FrameElement) elements.next();
        NamedSet confidence = (NamedSet) doc.getFeFlags().iterator().next();

        // A one-element array lets the anonymous steps below store the inner answer, since a
        // captured local variable cannot be reassigned.
        final DialogAnswer[] value = new DialogAnswer[1];
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                assertEquals("Flags for Frame element \"Goal\"", dialog.getTitle());
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                assertEquals(1, table.getRowCount());
                table.setRowSelectionInterval(0, 0);
                // high came from the first annotation
                DialogDriver.click(dialog, "Accept");

                // Picking confidence opens a second chooser for its value; its answer is
                // registered from the first chooser's next step and picks low.
                DialogAnswer flag = choose("confidence", new DialogDriver.Steps() {
                    public void run(JDialog chooser) {
                        value[0] = choose("low", null);
                    }
                });
                DialogDriver.click(dialog, "Add");
                flag.check();
                value[0].check();
                // The table now holds two rows, high and low.
                assertEquals(2, table.getRowCount());

                for (int i = 0; i < table.getRowCount(); i++) {
                    // Column 1 holds the SourcedValue, compared here by its value text.
                    if (((SourcedValue) table.getValueAt(i, 1)).value.equals("low")) {
                        table.setRowSelectionInterval(i, i);
                    }
                }
                DialogDriver.click(dialog, "Delete");
                assertEquals(1, table.getRowCount());
                DialogDriver.click(dialog, "Close");
            }
        });
        new FlagsDialog(null, doc.getFeFlags(), goal, true).setVisible(true);
        driver.check();

        assertEquals(1, goal.getEntry(confidence).getValues().size());
        SourcedValue high = (SourcedValue) goal.getEntry(confidence).getValues().iterator().next();
        // Accept set high's source to 0.
        assertEquals("high 0", high.value + " " + high.source);
        String saved = CorpusDocumentTest.xml(doc);
        assertTrue(saved.contains("<flag name=\"confidence\">high</flag>"));
        assertFalse(saved.contains(">low</flag>"));
    }
}
