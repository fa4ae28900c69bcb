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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.evratia.gui.DialogDriver;
import com.evratia.tiger.AnnotationPanel;

/**
 * Logging in as a user and as an administrator, logging out and quitting.
 */
public class SessionTest {

    @Rule
    public Timeout timeout = Timeout.seconds(120);

    private Program program;

    @Before
    public void startProgram() throws Exception {
        program = new Program(true);
        program.loadCorpus(null);
    }

    @After
    public void closeProgram() throws Exception {
        program.close();
    }

    @Test
    public void aUserGetsHisFoldersAndLogsOutToTheLoginPanel() throws Exception {
        CorpusPanel session = program.login("anna", false);
        assertNotNull(session);
        assertTrue(new File(program.repository, "master").isDirectory());
        assertTrue(new File(program.repository, "user/anna/in").isDirectory());
        assertTrue(new File(program.repository, "user/anna/out").isDirectory());
        assertTrue(new File(program.repository, "user/anna/work").isDirectory());
        assertTrue(new File(program.repository, "backup/user/anna").isDirectory());
        assertFalse(new File(program.repository, "admin").exists());
        assertEquals(2, Program.trees(session).size());
        assertNull(session.deleteButton);
        assertEquals("anna", program.main.getUserName());

        Program.Answer answer = Program.click("Log out", "OK");
        program.perform(1002);
        answer.check();
        assertNull(program.session());
        assertNotNull(DialogDriver.find(program.main.getContentPane(), LoginPanel.class));
        // The logout stores the preferences.
        assertTrue(Arrays.asList(new File(System.getProperty("user.home")).list()).toString().contains(".properties"));
    }

    @Test
    public void anAdministratorWorksInTheAdminFolderAndStoresTheSetup() throws Exception {
        CorpusPanel session = program.login("", true);
        assertTrue(session.isAdmin());
        assertTrue(new File(program.repository, "admin").isDirectory());
        assertTrue(new File(program.repository, "backup/admin").isDirectory());
        assertEquals(3, Program.trees(session).size());
        assertNotNull(session.deleteButton);

        Settings.setCorpora(program.dir.getPath());
        Program.Answer answer = Program.click("Log out", "OK");
        program.perform(1002);
        answer.check();
        Properties setup = new Properties();
        InputStream in = new FileInputStream(program.setupFile());
        setup.load(in);
        in.close();
        assertEquals(program.dir.getPath(), setup.getProperty("corpora"));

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
        view.getCorpus().setModified(true);

        Program.Answer answer = Program.answer("Save before closing", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                DialogDriver.click(dialog, "Cancel");
            }
        });
        program.perform(111);
        answer.check();
        assertEquals(1, program.frames().length);
        assertTrue(program.session() != null);

        // Logging out closes the window after the same question, and its lock goes.
        Program.Answer logout = Program.click("Log out", "OK");
        answer = Program.click("Save before closing", "Don't Save");
        program.perform(1002);
        logout.check();
        answer.check();
        assertEquals(0, program.frames().length);
        assertFalse(new File(program.repository, "admin/.gehen.xml.lock").exists());
        assertNotNull(DialogDriver.find(program.main.getContentPane(), LoginPanel.class));
    }
}
