/*
 * Drives the frame, element and target flag editor, the word tag editor and the sentence flag
 * editor as a user would, then checks the document or panel they changed. Each test first starts a
 * DialogDriver with steps to run on the dialog that opens next. It then opens that dialog and
 * calls check after the call returns. Inside the steps, DialogAnswer does the same for nested
 * input and error dialogs: it is started before the click that opens its dialog and checked after
 * it. Results are read back through names and, for flags, through the written XML.
 */
package com.evratia.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.gui.Dialogs;

public class FlagEditorPanelTest {

    /**
     * Answers the dialog titled title, opened by button, with text in its first text field.
     */
    private static void enter(JDialog dialog, String button, String title, final String text) throws Exception {
        DialogAnswer input = DialogAnswer.start(title, new DialogDriver.Steps() {
            public void run(JDialog input) {
                ((JTextField) DialogDriver.find(input, JTextField.class)).setText(text);
                DialogDriver.click(input, "OK");
            }
        });
        DialogDriver.click(dialog, button);
        input.check();
    }

    private static String names(Collection items) {
        List names = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Object item = i.next();
            // A word tag prints as its name followed by its values, such as sense[figurative,
            // literal]; anything else prints by toString.
            names.add(item instanceof WordTag ? ((WordTag) item).getName() + ((WordTag) item).getValues() : item.toString());
        }
        return names.toString();
    }

    @Test
    public void frameElementAndTargetFlagsAreDefinedAndSaved() throws Exception {
        CorpusDocument doc = CorpusDocumentTest.loadAnnotated();
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                JTabbedPane tabs = (JTabbedPane) DialogDriver.find(dialog, JTabbedPane.class);
                // The dialog opens on the Frame tab, so the flag added next becomes a frame flag,
                // giving [doubtful, uncertain] below.
                assertEquals("Frame", tabs.getTitleAt(tabs.getSelectedIndex()));
                enter(dialog, "Add Flag...", "Add Flag", "doubtful");

                tabs.setSelectedIndex(1);
                JTable elementFlags = (JTable) DialogDriver.find((Container) tabs.getSelectedComponent(), JTable.class);
                // Editing the name cell renames the sample's only element flag, so the element
                // flags read [certainty] afterwards.
                elementFlags.setValueAt("certainty", 0, 0);

                tabs.setSelectedIndex(2);
                JTable targetFlags = (JTable) DialogDriver.find((Container) tabs.getSelectedComponent(), JTable.class);
                // Selecting row 0 and deleting removes the sample's only target flag, leaving an
                // empty list.
                targetFlags.setRowSelectionInterval(0, 0);
                DialogDriver.click(dialog, "Delete Flags");
                DialogDriver.click(dialog, "OK");
            }
        });
        FlagEditorPanel.editFlags(null, doc, true);
        driver.check();

        assertEquals("[doubtful, uncertain]", names(doc.getFrameFlags()));
        assertEquals("[certainty]", names(doc.getFeFlags()));
        assertEquals("[]", names(doc.getTargetFlags()));
        String saved = CorpusDocumentTest.xml(doc);
        // Written flags carry a for attribute naming their kind, frame or fe.
        assertTrue(saved.contains("<flag for=\"frame\" name=\"doubtful\">"));
        assertTrue(saved.contains("<flag for=\"fe\" name=\"certainty\">"));
    }

    @Test
    public void wordTagsAreAddedWithTheirValues() throws Exception {
        CorpusDocument doc = CorpusDocumentTest.loadAnnotated();
        final TagEditorPanel editor = new TagEditorPanel(doc.getWordTags(), new Dimension(500, 250));
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                // Registered before the first add, since entering sense, which the sample already
                // has, is expected to raise this error instead of adding a tag.
                DialogAnswer duplicate = DialogAnswer.start("Error", new DialogDriver.Steps() {
                    public void run(JDialog error) {
                        assertEquals("Another word tag named \"sense\" already exists.", DialogAnswer.message(error));
                        DialogDriver.click(error, "OK");
                    }
                });
                enter(dialog, "Add Tag...", "Add word tag", "sense");
                duplicate.check();

                enter(dialog, "Add Tag...", "Add word tag", "register");
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                // The newly added tag shows in row 0.
                assertEquals("register", table.getValueAt(0, 0));
                // Value text is split at commas with empty parts dropped and spaces trimmed:
                // formal,, informal gives [formal, informal] below.
                table.setValueAt("formal,, informal ", 0, 1);
                DialogDriver.click(dialog, "OK");
            }
        });
        // as the corpus view shows it and applies it
        if (Dialogs.showDialog(null, editor, "Edit word tags", 2, -1) == 0) {
            // The tags are applied only when showDialog returns 0, which the OK click above gives,
            // as the final assertion shows.
            doc.setWordTags(editor.getTags());
        }
        driver.check();

        assertEquals("[register[formal, informal], sense[figurative, literal]]", names(doc.getWordTags()));
    }

    @Test
    public void sentenceFlagsAreAddedAndDeleted() throws Exception {
        CorpusDocument doc = CorpusDocumentTest.loadAnnotated();
        final AnnotatedUnit sentence = doc.getSentence(0);
        final SentenceFlagEditorPanel panel = new SentenceFlagEditorPanel(sentence.sentenceFlagIterator(), true);
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) throws Exception {
                DialogAnswer add = DialogAnswer.start("Add Sentence Flag", new DialogDriver.Steps() {
                    public void run(JDialog flag) {
                        ((JComboBox) DialogDriver.find(flag, JComboBox.class)).setSelectedItem("INTERESTING");
                        ((JTextField) DialogDriver.find(flag, JTextField.class)).setText("idiom");
                        DialogDriver.click(flag, "OK");
                    }
                });
                DialogDriver.click(dialog, "Add Flag...");
                add.check();

                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                // The new flag appears in row 1, after the sample's existing flag in row 0.
                assertEquals("INTERESTING", table.getValueAt(1, 0));
                assertEquals("idiom", table.getValueAt(1, 1));
                table.setRowSelectionInterval(0, 0);
                // Deleting row 0 removes the sample's flag, so one flag, the new one, is left.
                DialogDriver.click(dialog, "Delete Flags");
                DialogDriver.click(dialog, "OK");
            }
        });
        Dialogs.showDialog(null, panel, "Sentence Flags", 2, -1);
        driver.check();

        assertEquals(1, panel.getFlags().size());
        SentenceFlag flag = (SentenceFlag) panel.getFlags().iterator().next();
        // The note is empty here, so the joined text ends with a space.
        assertEquals("INTERESTING idiom ", flag.getType() + " " + flag.getComment() + " " + flag.getNote());
    }
}
