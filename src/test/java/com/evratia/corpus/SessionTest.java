/*
 * Checks what logging in creates on disk and in the panel for a user and for an administrator, and
 * what logging out and quitting do. A user login makes master, the user's in, out and work folders
 * and a backup folder, and gives two trees and no delete button. An administrator gets admin and
 * backup/admin, three trees and a delete button. Logout is confirmed through the Log out dialog
 * and returns to a LoginPanel; an open, modified corpus adds a save question to both quit and
 * logout.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JDialog;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.AnnotationPanel;

/**
 * Logging in as a user and as an administrator, logging out and quitting.
 */
public class SessionTest extends LoginModeCase {

    @Test
    public void aUserGetsHisFoldersAndLogsOutToTheLoginPanel() throws Exception {
        CorpusPanel session = program.login("anna", false);
        assertNotNull(session);
        assertTrue(new File(program.repository, "master").isDirectory());
        assertTrue(new File(program.repository, "user/anna/in").isDirectory());
        assertTrue(new File(program.repository, "user/anna/out").isDirectory());
        assertTrue(new File(program.repository, "user/anna/work").isDirectory());
        assertTrue(new File(program.repository, "backup/user/anna").isDirectory());
        // The admin folder is made only for administrators.
        assertFalse(new File(program.repository, "admin").exists());
        assertEquals(2, Program.trees(session).size());
        assertNull(session.deleteButton);
        assertEquals("anna", program.main.getUserName());

        DialogAnswer answer = Program.click("Log out", "OK");
        program.perform(1002);
        answer.check();
        assertNull(program.session());
        assertNotNull(DialogDriver.find(program.main.getContentPane(), LoginPanel.class));
        // The logout stores the preferences.
        assertTrue(Arrays.asList(new File(System.getProperty("user.home")).list()).toString().contains(".properties"));
    }

    @Test
    public void aUserWithoutANameWorksInTheUserFolderItself() throws Exception {
        Program.onEdt(new Program.Step() {
            public void run() throws Exception {
                // The panel is built directly, on the event dispatch thread, with a blank name;
                // its work folder then sits in user itself.
                new CorpusPanel(program.main.desktop, program.repository, " ", false);
            }
        });
        assertTrue(new File(program.repository, "user/work").isDirectory());
    }

    @Test
    public void anAdministratorWorksInTheAdminFolderAndStoresTheSetup() throws Exception {
        CorpusPanel session = program.login("", true);
        assertTrue(session.isAdmin());
        assertTrue(new File(program.repository, "admin").isDirectory());
        assertTrue(new File(program.repository, "backup/admin").isDirectory());
        assertEquals(3, Program.trees(session).size());
        assertNotNull(session.deleteButton);

        // The corpora value set before logout is found under the key "corpora" in the setup file
        // afterwards.
        Settings.setCorpora(program.dir.getPath());
        DialogAnswer answer = Program.click("Log out", "OK");
        program.perform(1002);
        answer.check();
        Properties setup = new Properties();
        InputStream in = new FileInputStream(program.setupFile());
        setup.load(in);
        in.close();
        assertEquals(program.dir.getPath(), setup.getProperty("corpora"));

        // An administrator with a name gets a subfolder of admin named after it.
        program.login("boss", true);
        assertTrue(new File(program.repository, "admin/boss").isDirectory());
    }

    @Test
    public void quitAndLogoutAskToSaveAModifiedCorpus() throws Exception {
        CorpusPanel session = program.login("", true);
        Program.corpus(new File(program.repository, "admin/gehen.xml"), "[lemma=\"gehen\"]");
        session.refresh();
        Program.select((FileTree) Program.trees(session).get(1), new String[] { "gehen" });
        Program.press(session.openButton);
        AnnotationPanel view = (AnnotationPanel) program.frames()[0].getContentPane();
        // Marking the corpus modified is what makes closing ask to save.
        view.getCorpus().setModified(true);

        DialogAnswer answer = Program.answer("Save before closing", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                DialogDriver.click(dialog, "Cancel");
            }
        });
        // Cancel on the save question stops the quit: the frame and the session both remain.
        program.perform(111);
        answer.check();
        assertEquals(1, program.frames().length);
        assertTrue(program.session() != null);

        // Logging out closes the window after the same question, and its lock goes.
        DialogAnswer logout = Program.click("Log out", "OK");
        // Two answers are queued: the logout confirmation, then "Don't Save" on the save question;
        // the frame closes and its lock file beside the corpus is gone.
        answer = Program.click("Save before closing", "Don't Save");
        program.perform(1002);
        logout.check();
        answer.check();
        assertEquals(0, program.frames().length);
        assertFalse(new File(program.repository, "admin/.gehen.xml.lock").exists());
        assertNotNull(DialogDriver.find(program.main.getContentPane(), LoginPanel.class));
    }
}
