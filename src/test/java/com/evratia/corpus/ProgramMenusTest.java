/*
 * Drives the Edit and Help menu commands of a running program by number through program.perform
 * and checks the windows, settings and files they leave behind. Each dialog a command opens is
 * answered by DialogAnswer steps that are registered before perform and checked after it returns.
 * Tests that need a session log in first, either as user anna or as administrator with an empty
 * name. The helper showing scans every AWT window for showing instances of a class, so a window a
 * command opens can be counted without holding a reference to it.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.ToolTipManager;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;

/**
 * The program-wide commands of the Edit and Help menus.
 */
public class ProgramMenusTest extends LoginModeCase {

    /**
     * The windows of type that show.
     */
    private static List showing(Class type) {
        // Window.getWindows also returns windows that are not on screen, so isShowing filters them
        // out; an empty list means no window of the type is visible.
        List found = new ArrayList();
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (type.isInstance(windows[i]) && windows[i].isShowing()) {
                found.add(windows[i]);
            }
        }
        return found;
    }

    @Test
    public void aboutShowsTheProgramAndItsVersion() throws Exception {
        // The expected dialog carries the main frame's title; the steps require it to be modal and
        // close it with OK.
        DialogAnswer answer = Program.answer(program.main.getTitle(), new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                assertTrue(dialog.isModal());
                DialogDriver.click(dialog, "OK");
            }
        });
        program.perform(100);
        answer.check();
    }

    @Test
    public void helpAndTheFrameDatabaseOpenWindowsOfTheirOwn() throws Exception {
        program.perform(1003);
        assertEquals(1, showing(HelpDialog.class).size());
        program.perform(1001);
        assertEquals(1, showing(FrameChooser.class).size());
    }

    @Test
    public void showToolTipsTurnsTheToolTipsOffAndOn() throws Exception {
        // The starting state is read first so the test holds whatever earlier tests left; two runs
        // of the command must flip the tool tips and then flip them back.
        boolean on = ToolTipManager.sharedInstance().isEnabled();
        program.perform(1007);
        assertEquals(!on, ToolTipManager.sharedInstance().isEnabled());
        program.perform(1007);
        assertEquals(on, ToolTipManager.sharedInstance().isEnabled());

        // With a user logged in, the command also flips the stored Settings value; the last
        // perform flips it back so later tests find it unchanged.
        program.login("anna", false);
        boolean stored = Settings.isShowToolTips();
        program.perform(1007);
        assertEquals(!stored, Settings.isShowToolTips());
        assertEquals(!stored, ToolTipManager.sharedInstance().isEnabled());
        program.perform(1007);
    }

    @Test
    public void preferencesAreChangedFromTheEditMenu() throws Exception {
        program.login("anna", false);
        final boolean round = Settings.isRoundSyntaxNodes();
        DialogAnswer answer = Program.answer(program.main.getTitle() + " settings", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                ((JCheckBox) DialogDriver.find(dialog, JCheckBox.class)).doClick();
                DialogDriver.click(dialog, "OK");
            }
        });
        // The steps click the first JCheckBox found in the settings dialog and press OK; the
        // round-nodes preference must come out inverted.
        program.perform(208);
        answer.check();
        assertEquals(!round, Settings.isRoundSyntaxNodes());
    }

    @Test
    public void setupIsOfferedToAdministratorsOnly() throws Exception {
        program.login("anna", false);
        // Logged in as anna the command is disabled; after logging out through the Log out
        // confirmation and back in as administrator, it is enabled.
        assertFalse(program.main.isCommandEnabled(1008));
        DialogAnswer logout = Program.click("Log out", "OK");
        program.perform(1002);
        logout.check();

        program.login("", true);
        assertTrue(program.main.isCommandEnabled(1008));
        // Cancelling the settings dialog must leave the repository setting equal to the path the
        // program runs on.
        DialogAnswer answer = Program.click(program.main.getTitle() + " settings", "Cancel");
        program.perform(1008);
        answer.check();
        assertEquals(program.repository.getPath(), Settings.getRepository());
    }

    @Test
    public void externalToolsAreEditedAndKeptInTheToolsFile() throws Exception {
        program.login("", true);
        DialogAnswer answer = Program.answer("External Tools", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                assertNotNull(DialogDriver.find(dialog, JTable.class));
                DialogDriver.click(dialog, "New");
                DialogDriver.click(dialog, "OK");
            }
        });
        program.perform(1009);
        answer.check();
        // The Process submenu of the Corpus menu offers it.
        JMenu corpus = program.main.getJMenuBar().getMenu(2);
        // The Process submenu is the last component of the third menu, and its first item is the
        // tool the New button just added.
        JMenu process = (JMenu) corpus.getMenuComponent(corpus.getMenuComponentCount() - 1);
        assertEquals("Process", process.getText());
        assertEquals("New tool", process.getItem(0).getText());

        DialogAnswer logout = Program.click("Log out", "OK");
        program.perform(1002);
        logout.check();
        // Reading tools.xml back after logout yields exactly the one tool that was added.
        assertEquals(1, ExternalTool.readTools(new File(program.dir, "tools.xml")).size());
    }
}
