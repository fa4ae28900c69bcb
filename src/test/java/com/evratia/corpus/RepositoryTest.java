/*
 * Exercises the file operations of a CorpusPanel on the repository folder: moving files between
 * work areas, deleting, publishing copies to annotators, collecting those copies and merging them.
 * Each test writes small corpora with Program.corpus and logs in as administrator (empty name) or
 * as annotator anna. It then selects a node path in one of the session's file trees, presses a
 * panel button and answers the dialogs that follow. As the selected paths show, the
 * administrator's tree 0 holds master, tree 1 the admin folder and tree 2 the users, while anna's
 * tree 1 holds in, work and out.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.CorpusDocument;

/**
 * The administrator's and the users' work on the repository: move, delete, publish, collect and
 * merge.
 */
public class RepositoryTest extends LoginModeCase {

    private FileTree tree(int index) {
        // The session is fetched on each call, so the trees belong to whichever panel is current
        // after a logout and a new login.
        return (FileTree) Program.trees(program.session()).get(index);
    }

    private File file(String path) {
        return new File(program.repository, path);
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // File.list returns null for a missing or unreadable folder, so such a folder counts as 0
        // instead of throwing.
        return names == null ? 0 : names.length;
    }

    @Test
    public void moveTakesFilesBetweenTheWorkAreasWithABackup() throws Exception {
        // The move button's tool tip depends on where the selection lies; a master file moved by
        // the administrator lands in admin and leaves one backup entry.
        Program.corpus(file("master/gehen.xml"), "[lemma=\"gehen\"]");
        CorpusPanel session = program.login("", true);
        Program.select(tree(0), new String[] { "gehen" });
        assertEquals("Move to admin working directory", session.moveButton.getToolTipText());
        Program.press(session.moveButton);
        assertFalse(file("master/gehen.xml").exists());
        assertTrue(file("admin/gehen.xml").exists());
        assertEquals(1, count(file("backup/admin")));

        // Anna's file travels from in to work to out, with each hop checked first by tool tip and
        // then by the file's new place; backup/user/anna holds one entry after the first hop and
        // still one after the second.
        Program.corpus(file("user/anna/in/kommen.xml"), "[lemma=\"kommen\"]");
        DialogAnswer logout = Program.click("Log out", "OK");
        program.perform(1002);
        logout.check();
        session = program.login("anna", false);
        Program.select(tree(1), new String[] { "in", "kommen" });
        assertEquals("Move file to working directory", session.moveButton.getToolTipText());
        Program.press(session.moveButton);
        assertTrue(file("user/anna/work/kommen.xml").exists());
        assertEquals(1, count(file("backup/user/anna")));

        Program.select(tree(1), new String[] { "work", "kommen" });
        assertEquals("Move file to \"out\"-directory", session.moveButton.getToolTipText());
        Program.press(session.moveButton);
        assertTrue(file("user/anna/out/kommen.xml").exists());
        assertEquals(1, count(file("backup/user/anna")));

        // A moved file never replaces one of the same name.
        Program.corpus(file("user/anna/in/kommen.xml"), "[lemma=\"gehen\"]");
        Program.corpus(file("user/anna/work/kommen.xml"), "[lemma=\"kommen\"]");
        // The work file's bytes are kept so the refused move can be shown to leave it untouched;
        // refresh lets the tree show both new files before the selection.
        byte[] work = Files.readAllBytes(file("user/anna/work/kommen.xml").toPath());
        session.refresh();
        Program.select(tree(1), new String[] { "in", "kommen" });
        // The Error answer is registered before the press that triggers it.
        DialogAnswer refused = Program.click("Error", "OK");
        Program.press(session.moveButton);
        refused.check();
        assertTrue(Arrays.equals(work, Files.readAllBytes(file("user/anna/work/kommen.xml").toPath())));
    }

    @Test
    public void deleteAsksFirstAndRefusesAnOpenCorpus() throws Exception {
        Program.corpus(file("admin/gehen.xml"), "[lemma=\"gehen\"]");
        Program.corpus(file("admin/kommen.xml"), "[lemma=\"kommen\"]");
        CorpusPanel session = program.login("", true);

        // Cancel on the confirmation keeps the file and OK removes it.
        Program.select(tree(1), new String[] { "gehen" });
        DialogAnswer answer = Program.click("Delete files?", "Cancel");
        Program.press(session.deleteButton);
        answer.check();
        assertTrue(file("admin/gehen.xml").exists());

        answer = Program.click("Delete files?", "OK");
        Program.press(session.deleteButton);
        answer.check();
        assertFalse(file("admin/gehen.xml").exists());

        // Once kommen is open, pressing delete brings a Warning instead of the confirmation, and
        // the file stays.
        Program.select(tree(1), new String[] { "kommen" });
        Program.press(session.openButton);
        answer = Program.click("Warning", "OK");
        Program.press(session.deleteButton);
        answer.check();
        assertTrue(file("admin/kommen.xml").exists());
    }

    @Test
    public void publishingBeforeAnyAnnotatorLoggedInSaysThereAreNoUsers() throws Exception {
        Program.corpus(file("admin/gehen.xml"), "[lemma=\"gehen\"]");
        CorpusPanel session = program.login("", true);
        Program.select(tree(1), new String[] { "gehen" });
        // A one-element array lets the anonymous steps hand the dialog's message back out, since a
        // captured local must be final.
        final Object[] message = new Object[1];
        DialogAnswer none = Program.answer("Error", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                message[0] = DialogAnswer.message(dialog);
                DialogDriver.click(dialog, "OK");
            }
        });
        Program.press(session.publishButton);
        none.check();
        assertEquals("There are no registered users.", message[0]);
        // The refusal leaves no .PUB copy behind.
        assertFalse(file("admin/gehen.PUB.xml").exists());
    }

    @Test
    public void aCorpusIsNotPublishedOverAPublishedOneOfTheSameName() throws Exception {
        // Publishing gehen.xml would produce gehen.PUB.xml, which already exists with different
        // content. The folder user/anna is created so the recipient list has a row to select.
        Program.corpus(file("admin/gehen.PUB.xml"), "[lemma=\"gehen\"]");
        Program.corpus(file("admin/gehen.xml"), "[lemma=\"kommen\"]");
        byte[] published = Files.readAllBytes(file("admin/gehen.PUB.xml").toPath());
        file("user/anna").mkdirs();
        CorpusPanel session = program.login("", true);
        Program.select(tree(1), new String[] { "gehen" });
        assertEquals("Publish selected files", session.publishButton.getToolTipText());
        DialogAnswer recipients = Program.answer("Publish corpus", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                ((JList) DialogDriver.find(dialog, JList.class)).setSelectionInterval(0, 0);
                DialogDriver.click(dialog, "OK");
            }
        });
        // The recipient dialog and then the Error dialog are answered in turn; the published bytes
        // stay the same and the source file remains.
        DialogAnswer refused = Program.click("Error", "OK");
        Program.press(session.publishButton);
        recipients.check();
        refused.check();
        assertTrue(Arrays.equals(published, Files.readAllBytes(file("admin/gehen.PUB.xml").toPath())));
        assertTrue(file("admin/gehen.xml").exists());
    }

    @Test
    public void anAnnotatorWhoLogsInLaterShowsInTheAdministratorsUserTree() throws Exception {
        final CorpusPanel session = program.login("", true);
        // as the annotator's own login, in another program, makes it
        file("user/anna/in").mkdirs();
        // The refresh runs on the event dispatch thread through Program.onEdt, because it touches
        // Swing components.
        Program.onEdt(new Program.Step() {
            public void run() {
                session.refresh();
            }
        });
        Program.select(tree(2), new String[] { "anna" });
    }

    @Test
    public void publishedCopiesAreCollectedAndMerged() throws Exception {
        Program.corpus(file("admin/all.xml"), "[lemma=\"gehen\"]");
        // Anna has an out folder and ben only a bare folder, yet both appear as rows 0 and 1 of
        // the recipient list; the Annotation step dialog is confirmed with OK.
        file("user/anna/out").mkdirs();
        file("user/ben").mkdirs();
        CorpusPanel session = program.login("", true);

        Program.select(tree(1), new String[] { "all" });
        assertEquals("Publish selected files", session.publishButton.getToolTipText());
        DialogAnswer recipients = Program.answer("Publish corpus", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                ((JList) DialogDriver.find(dialog, JList.class)).setSelectionInterval(0, 1);
                DialogDriver.click(dialog, "OK");
            }
        });
        DialogAnswer step = Program.click("Annotation step", "OK");
        Program.press(session.publishButton);
        recipients.check();
        step.check();
        assertTrue(file("admin/all.PUB.xml").exists());
        // Each user's copy names the published source through a parent attribute holding the
        // source's id, while carrying an id of its own.
        CorpusDocument source = CorpusLoader.load(file("admin/all.PUB.xml"), null, null, false);
        CorpusDocument copy = CorpusLoader.load(file("user/anna/in/all.xml"), null, null, false);
        String copyText = new String(Files.readAllBytes(file("user/anna/in/all.xml").toPath()), "UTF-8");
        assertTrue(copyText, copyText.contains("parent=\"" + source.getId() + "\""));
        assertFalse(source.getId().equals(copy.getId()));
        assertTrue(file("user/ben/in/all.xml").exists());

        // Anna has finished; Ben has not.
        assertTrue(file("user/anna/in/all.xml").renameTo(file("user/anna/out/all.xml")));
        // After publishing, the same node's button tooltip reads Collect. Because ben's copy is
        // still in his in folder, the collect asks about unfinished corpora; OK gathers Original
        // plus one file per user into admin/all and takes ben's copy out of his in folder.
        Program.select(tree(1), new String[] { "all" });
        assertEquals("Collect selected files", session.publishButton.getToolTipText());
        DialogAnswer unfinished = Program.click("Collect unfinished corpora?", "OK");
        Program.press(session.publishButton);
        unfinished.check();
        assertTrue(file("admin/all/Original.xml").exists());
        assertTrue(file("admin/all/anna.xml").exists());
        assertTrue(file("admin/all/ben.xml").exists());
        assertFalse(file("user/ben/in/all.xml").exists());

        // With the two collected copies selected, merge is enabled, and the name typed in the
        // Corpus name dialog becomes admin/merged.xml, which holds 2 sentences.
        Program.select(tree(1), new String[] { "all", "anna" });
        Program.select(tree(1), new String[] { "all", "ben" });
        assertTrue(session.mergeButton.isEnabled());
        DialogAnswer name = Program.answer("Corpus name", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("merged");
                DialogDriver.click(dialog, "OK");
            }
        });
        Program.press(session.mergeButton);
        name.check();
        CorpusDocument merged = CorpusLoader.load(file("admin/merged.xml"), null, null, false);
        assertEquals(2, merged.getSentenceCount());
        Program.select(tree(1), new String[] { "merged" });
        assertNotNull(program.session());
    }
}
