/*
 * Drives the corpus browser through the Program and DialogDriver helpers and checks what opening a
 * corpus does. A window and its Window-menu entry appear, and a hidden lock file beside a writable
 * corpus is made and later removed. Master corpora, and locked corpora once the user agrees, open
 * read only. Corpora also open from the trees by double click or popup, and from outside the
 * repository with the Open command. Dialogs are answered by setting up a DialogAnswer before the
 * step that shows them and checking it afterwards.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.FrameWindow;
import com.evratia.tiger.SentenceView;

/**
 * The repository browser: opening corpora from its trees and opening files from outside it.
 */
public class BrowserTest extends LoginModeCase {

    /**
     * As these tests use it, index 0 picks the tree of master corpora and index 1 the tree of the
     * logged-in user's own folder, as the paths selected in each show.
     */
    private FileTree tree(CorpusPanel session, int index) {
        return (FileTree) Program.trees(session).get(index);
    }

    @Test
    public void anOpenCorpusIsLockedUntilItsWindowCloses() throws Exception {
        CorpusPanel session = program.login("", true);
        File file = Program.corpus(new File(program.repository, "admin/gehen.xml"), "[lemma=\"gehen\"]");
        // The lock file is the corpus file name with a leading dot and a ".lock" suffix, kept in
        // the corpus's own folder.
        File lock = new File(file.getParentFile(), ".gehen.xml.lock");
        // The corpus is written after login, so the session is refreshed before it can be
        // selected; tests that write it before login skip this.
        session.refresh();
        Program.select(tree(session, 1), new String[] { "gehen" });
        Program.press(session.openButton);

        FrameWindow frame = program.frames()[0];
        assertEquals("gehen", frame.getTitle());
        assertSame(frame, program.main.currentView);
        assertTrue(lock.exists());
        JMenuItem item = (JMenuItem) program.main.frameMenuItems.get(frame);
        assertTrue(item.isSelected());
        assertTrue(Arrays.asList(program.main.windowMenu.getMenuComponents()).contains(item));
        assertTrue(program.main.isCommandEnabled(106));

        // Opening it again selects its window.
        Program.press(session.openButton);
        assertEquals(1, program.frames().length);

        // After command 105 the window is gone, its lock is deleted, no view is current, no menu
        // entries remain and command 105 itself is disabled.
        program.perform(105);
        assertEquals(0, program.frames().length);
        assertFalse(lock.exists());
        assertNull(program.main.currentView);
        assertTrue(program.main.frameMenuItems.isEmpty());
        assertFalse(program.main.isCommandEnabled(105));
    }

    /**
     * Presses key in view as the focus manager hands it on to the focused component.
     */
    private static void press(final SentenceView view, final int key) throws Exception {
        Program.onEdt(new Program.Step() {
            public void run() {
                // The event is a KEY_PRESSED with no modifiers and CHAR_UNDEFINED as its
                // character, so only its key code identifies the key.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(view,
                    new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    @Test
    public void theKeysAndTheSentenceBrowserStepThroughAnOpenCorpus() throws Exception {
        Program.corpus(new File(program.repository, "admin/gehen.xml"), "[lemma=\"gehen\"]");
        CorpusPanel session = program.login("", true);
        Program.select(tree(session, 1), new String[] { "gehen" });
        Program.press(session.openButton);
        final FrameWindow frame = program.frames()[0];
        SentenceView view = (SentenceView) DialogDriver.find(frame, SentenceView.class);

        // End and Home are expected to move to the corpus's last and first sentences, whose words
        // getSentence gives.
        press(view, KeyEvent.VK_END);
        assertEquals("Peter kam und ging .", String.valueOf(view.getSentence()));
        press(view, KeyEvent.VK_HOME);
        assertEquals("Peter geht nach Hause .", String.valueOf(view.getSentence()));
        // after the browser's own button the menus, and so the keys, follow the sentence shown
        Program.onEdt(new Program.Step() {
            public void run() {
                DialogDriver.click(frame, "Last sentence");
            }
        });
        // Starting from the last sentence that the button showed, Page Up is expected to come back
        // to the first sentence.
        press(view, KeyEvent.VK_PAGE_UP);
        assertEquals("Peter geht nach Hause .", String.valueOf(view.getSentence()));
    }

    @Test
    public void masterCorporaOpenReadOnlyAndUsersOpenOnlyTheirWork() throws Exception {
        Program.corpus(new File(program.repository, "master/gehen.xml"), "[lemma=\"gehen\"]");
        Program.corpus(new File(program.repository, "user/anna/in/kommen.xml"), "[lemma=\"kommen\"]");
        Program.corpus(new File(program.repository, "user/anna/work/gehen.xml"), "[lemma=\"gehen\"]");
        CorpusPanel session = program.login("", true);
        Program.select(tree(session, 0), new String[] { "gehen" });
        Program.press(session.openButton);
        FrameWindow frame = program.frames()[0];
        // A corpus from the master tree gets "(read only)" in its title, and no lock file is made
        // in the master folder.
        assertEquals("gehen (read only)", frame.getTitle());
        assertFalse(new File(program.repository, "master/.gehen.xml.lock").exists());
        // While the corpus is read only, command 106 is disabled and menu item 1102 shows "View
        // Frames..." in place of its given label.
        assertFalse(program.main.isCommandEnabled(106));
        assertEquals("View Frames...", program.main.getMenuLabel(1102, "Edit Frames..."));
        program.perform(105);

        // The answer for the "Log out" dialog is set up before command 1002 shows it and is
        // checked once the command has run.
        DialogAnswer answer = Program.click("Log out", "OK");
        program.perform(1002);
        answer.check();
        session = program.login("anna", false);
        Program.select(tree(session, 1), new String[] { "in", "kommen" });
        // For anna, Open is disabled on a corpus in her "in" folder and enabled on one in her
        // "work" folder, which opens writable with a lock.
        assertFalse(session.openButton.isEnabled());
        Program.select(tree(session, 1), new String[] { "work", "gehen" });
        assertTrue(session.openButton.isEnabled());
        Program.press(session.openButton);
        assertEquals("gehen", program.frames()[0].getTitle());
        assertTrue(new File(program.repository, "user/anna/work/.gehen.xml.lock").exists());
    }

    @Test
    public void aLockedCorpusOpensReadOnlyWhenTheUserAgrees() throws Exception {
        CorpusPanel session = program.login("", true);
        File file = Program.corpus(new File(program.repository, "admin/gehen.xml"), "[lemma=\"gehen\"]");
        File lock = new File(file.getParentFile(), ".gehen.xml.lock");
        // Creating the lock first makes the corpus locked, so Open asks "Open read only?".
        lock.createNewFile();
        session.refresh();
        Program.select(tree(session, 1), new String[] { "gehen" });

        DialogAnswer answer = Program.click("Open read only?", "Cancel");
        Program.press(session.openButton);
        answer.check();
        // Cancel opens nothing; OK opens the corpus with "(read only)" in its title.
        assertEquals(0, program.frames().length);

        answer = Program.click("Open read only?", "OK");
        Program.press(session.openButton);
        answer.check();
        assertEquals("gehen (read only)", program.frames()[0].getTitle());
        program.perform(105);
        // The lock that existed before opening is still there after the read-only window closes.
        assertTrue(lock.exists());
    }

    @Test
    public void aDoubleClickOrThePopupOpensTheSelectedCorpus() throws Exception {
        final CorpusPanel session = program.login("", true);
        Program.corpus(new File(program.repository, "admin/gehen.xml"), "[lemma=\"gehen\"]");
        session.refresh();
        final FileTree admin = tree(session, 1);
        Program.select(admin, new String[] { "gehen" });
        // Events go to a point two pixels inside the first row's bounds, so they land on the
        // selected gehen row.
        final Rectangle row = admin.getRowBounds(0);

        Program.onEdt(new Program.Step() {
            public void run() {
                // A button-1 press with a click count of 2 is expected to open one window, which
                // command 105 closes before the popup is tried.
                admin.dispatchEvent(new MouseEvent(admin, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
                        row.x + 2, row.y + 2, 2, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(1, program.frames().length);
        program.perform(105);

        Program.onEdt(new Program.Step() {
            public void run() {
                // A button-3 press flagged as a popup trigger opens the popup, which is then found
                // as the first element of the menu selection path.
                admin.dispatchEvent(new MouseEvent(admin, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK,
                        row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                JPopupMenu popup = (JPopupMenu) path[0];
                assertEquals(5, popup.getComponentCount());
                JMenuItem open = (JMenuItem) popup.getComponent(0);
                assertEquals("Open selected files", open.getText());
                assertTrue(open.isEnabled());
                // The popup holds five items; the first, "Open selected files", is enabled and the
                // fifth is disabled.
                assertFalse(((JMenuItem) popup.getComponent(4)).isEnabled());
                popup.setVisible(false);
                open.doClick();
            }
        });
        assertEquals(1, program.frames().length);
    }

    @Test
    public void openFileTakesFilesFromOutsideTheRepositoryOnly() throws Exception {
        program.login("anna", false);
        final File outside = Program.corpus(new File(program.dir, "outside/gehen.xml"), "[lemma=\"gehen\"]");
        final File inside = Program.corpus(new File(program.repository, "user/anna/work/kommen.xml"), "[lemma=\"kommen\"]");

        DialogAnswer answer = Program.answer("Open", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                JFileChooser chooser = (JFileChooser) DialogDriver.find(dialog, JFileChooser.class);
                // A file inside the repository, chosen in the Open dialog of command 102, is
                // refused with an "Error" dialog and opens nothing.
                chooser.setSelectedFile(inside);
                chooser.approveSelection();
            }
        });
        DialogAnswer refused = Program.click("Error", "OK");
        program.perform(102);
        answer.check();
        refused.check();
        assertEquals(0, program.frames().length);

        answer = Program.answer("Open", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                JFileChooser chooser = (JFileChooser) DialogDriver.find(dialog, JFileChooser.class);
                chooser.setSelectedFile(outside);
                chooser.approveSelection();
            }
        });
        program.perform(102);
        answer.check();
        // A file outside the repository opens under its base name and gets a lock file in its own
        // folder.
        assertEquals("gehen", program.frames()[0].getTitle());
        assertTrue(new File(outside.getParentFile(), ".gehen.xml.lock").exists());
    }
}
