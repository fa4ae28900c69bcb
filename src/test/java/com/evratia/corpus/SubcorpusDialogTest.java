/*
 * Drives, as administrator, the Create Subcorpus dialog the program opens for a command. The
 * create helper answers it by putting the query into the first text field and the name into the
 * second, both found by a depth-first walk of the dialog's components, then clicking OK. One test
 * checks the new file in admin and opens it; the other chains nested answers through a refused
 * name, a query without matches and a final Cancel.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.CorpusDocument;

/**
 * File > Create Subcorpus.
 */
public class SubcorpusDialogTest extends LoginModeCase {

    private static void fields(Container container, List found) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            // A JTextField is also a Container, so it is tested first and added without a descent
            // into it.
            if (c instanceof JTextField) {
                found.add(c);
            } else if (c instanceof Container) {
                fields((Container) c, found);
            }
        }
    }

    /**
     * Answers the dialog with query and name and clicks OK.
     */
    private static DialogAnswer create(final String query, final String name) {
        return Program.answer("Create Subcorpus", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                List found = new ArrayList();
                fields(dialog, found);
                ((JTextField) found.get(0)).setText(query);
                ((JTextField) found.get(1)).setText(name);
                DialogDriver.click(dialog, "OK");
            }
        });
    }

    @Test
    public void aQueryOnTheTreebankBecomesACorpusOfTheAdministrator() throws Exception {
        CorpusPanel session = program.login("", true);
        assertTrue(program.main.isCommandEnabled(101));
        DialogAnswer answer = create("#v:[lemma=\"gehen\"]", "gehen");
        program.perform(101);
        answer.check();

        File file = new File(program.repository, "admin/gehen.xml");
        // The query "#v:[lemma=\"gehen\"]" on the test treebank yields 2 sentences, stored with
        // corpus id TESTCORP and target gehen.
        CorpusDocument doc = CorpusLoader.load(file, null, null, true);
        assertEquals(2, doc.getSentenceCount());
        assertEquals("TESTCORP", doc.getCorpusId());
        assertEquals("gehen", doc.getTarget());

        // Opening the new corpus gives a frame titled with its name.
        Program.select((FileTree) Program.trees(session).get(1), new String[] { "gehen" });
        Program.press(session.openButton);
        assertEquals("gehen", program.frames()[0].getTitle());
    }

    @Test
    public void aTakenNameOrAQueryWithoutMatchesKeepsTheDialogOpen() throws Exception {
        program.login("", true);
        final File taken = Program.corpus(new File(program.repository, "admin/gehen.xml"), "[lemma=\"gehen\"]");
        long length = taken.length();

        // Each dialog appears only after the previous one is answered, so each set of steps
        // registers the next answer from inside; the array keeps them so they can be checked once
        // perform returns.
        final DialogAnswer[] later = new DialogAnswer[3];
        DialogAnswer answer = create("[lemma=\"kommen\"]", "gehen");
        // The taken name gives an Error, after which the dialog returns. The fliegen query then
        // gives a Message, after which the dialog returns again and is cancelled.
        DialogAnswer error = Program.answer("Error", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                DialogDriver.click(dialog, "OK");
                later[0] = create("[lemma=\"fliegen\"]", "fliegen");
                later[1] = Program.answer("Message", new DialogDriver.Steps() {
                    public void run(JDialog message) {
                        DialogDriver.click(message, "OK");
                        later[2] = Program.click("Create Subcorpus", "Cancel");
                    }
                });
            }
        });
        program.perform(101);
        answer.check();
        error.check();
        for (int i = 0; i < later.length; i++) {
            later[i].check();
        }
        // The taken file keeps its length, and no file is made for the query that found nothing.
        assertEquals(length, taken.length());
        assertFalse(new File(program.repository, "admin/fliegen.xml").exists());
    }
}
