/*
 * Drives the main window of a Program set up by LoginModeCase. It logs in, writes corpus files
 * into the repository's admin folder, opens them as frame windows, and checks both where the
 * windows land and which menu bar items are enabled. item finds an entry by its label and fails
 * the test when nothing matches, so a mistyped label shows up as an error rather than as a
 * disabled item. The checks read state on program.main, such as frameMenuItems and currentView.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import org.junit.Test;

import com.evratia.gui.DialogAnswer;
import com.evratia.tiger.FrameWindow;

/**
 * The corpus windows on the desktop, and the menus that follow the session and the window shown.
 */
public class WindowsTest extends LoginModeCase {

    /**
     * The item of the main menu bar labelled label.
     */
    private JMenuItem item(String label) {
        // Each top-level menu is matched before its items, so a label such as Corpus finds the
        // menu itself. Only the direct components of each menu are searched; a nested submenu can
        // match, but its own items are not reached.
        JMenuBar bar = program.main.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu.getText().equals(label)) {
                return menu;
            }
            Component[] items = menu.getMenuComponents();
            for (int j = 0; j < items.length; j++) {
                if (items[j] instanceof JMenuItem && ((JMenuItem) items[j]).getText().equals(label)) {
                    return (JMenuItem) items[j];
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private boolean enabled(String label) {
        return item(label).isEnabled();
    }

    private CorpusPanel openAdminCorpora(String[] names) throws Exception {
        // Logs in with an empty name and true; the admin corpora are then picked from this
        // session's second file tree, at index 1.
        CorpusPanel session = program.login("", true);
        for (int i = 0; i < names.length; i++) {
            // Each corpus file gets a query on the lemma of the same name; for example, gehen gets
            // [lemma="gehen"].
            Program.corpus(new File(program.repository, "admin/" + names[i] + ".xml"), "[lemma=\"" + names[i] + "\"]");
        }
        // Refreshes the session so that its trees list the files just written, before they are
        // selected by name.
        session.refresh();
        for (int i = 0; i < names.length; i++) {
            Program.select((FileTree) Program.trees(session).get(1), new String[] { names[i] });
        }
        // Pressing Open with every name selected opens one frame window per corpus, three in the
        // first case.
        Program.press(session.openButton);
        return session;
    }

    @Test
    public void windowsAreTiledCascadedAndSwitchedFromTheWindowMenu() throws Exception {
        openAdminCorpora(new String[] { "gehen", "kommen", "Peter" });
        FrameWindow[] frames = program.frames();
        assertEquals(3, frames.length);
        // Each frame has its own radio item in the window menu, held in frameMenuItems and keyed
        // by the frame.
        assertEquals(3, program.main.frameMenuItems.size());

        // After this command the frames are expected to share one size and sit 26 pixels apart on
        // a diagonal: (0,0), (26,26) and (52,52). A set is used because which frame lands where is
        // not checked.
        program.perform(1006);
        Set places = new HashSet();
        for (int i = 0; i < frames.length; i++) {
            places.add(frames[i].getLocation());
            assertEquals(frames[0].getSize(), frames[i].getSize());
        }
        assertTrue(places.contains(new Point(0, 0)));
        assertTrue(places.contains(new Point(26, 26)));
        assertTrue(places.contains(new Point(52, 52)));

        // After this command the three frames are expected at (0,0), (w,0) and (0,h), where w and
        // h are the first frame's size; this is a grid of equal cells.
        program.perform(1005);
        int w = frames[0].getWidth();
        int h = frames[0].getHeight();
        places.clear();
        for (int i = 0; i < frames.length; i++) {
            places.add(frames[i].getLocation());
        }
        assertTrue(places.contains(new Point(0, 0)));
        assertTrue(places.contains(new Point(w, 0)));
        assertTrue(places.contains(new Point(0, h)));

        for (int i = 0; i < frames.length; i++) {
            // Pressing a frame's radio item must make that frame the current view and leave it as
            // the only selected item in the group.
            final JRadioButtonMenuItem radio = (JRadioButtonMenuItem) program.main.frameMenuItems.get(frames[i]);
            Program.press(radio);
            assertSame(frames[i], program.main.currentView);
            assertTrue(frames[i].isSelected());
            assertTrue(radio.isSelected());
            for (int j = 0; j < frames.length; j++) {
                assertEquals(i == j, ((JMenuItem) program.main.frameMenuItems.get(frames[j])).isSelected());
            }
        }
    }

    @Test
    public void theMenusFollowTheSessionAndTheWindowShown() throws Exception {
        // Before anyone logs in, the first four items are enabled and the session items are not.
        assertTrue(enabled("Quit"));
        assertTrue(enabled("About " + program.main.getTitle()));
        assertTrue(enabled(program.main.getTitle() + " Help"));
        assertTrue(enabled("Frame Database"));
        assertFalse(enabled("Open File..."));
        assertFalse(enabled("Logout"));
        assertFalse(enabled("Preferences..."));
        assertFalse(enabled("Corpus"));
        assertFalse(enabled("Can't Undo"));
        assertFalse(enabled("Can't Redo"));

        // A plain login enables the file and session items; items that need an open corpus window
        // stay disabled.
        program.login("anna", false);
        assertTrue(enabled("Open File..."));
        assertTrue(enabled("Logout"));
        assertTrue(enabled("Preferences..."));
        assertFalse(enabled("Create Subcorpus..."));
        assertFalse(enabled("Setup..."));
        assertFalse(enabled("External Tools..."));
        assertFalse(enabled("Tile Windows"));
        assertFalse(enabled("Close Corpus"));
        assertFalse(enabled("Save"));
        // Started before perform, the answer is already polling when the logout confirmation
        // shows, and it presses OK there.
        DialogAnswer answer = Program.click("Log out", "OK");
        program.perform(1002);
        answer.check();

        // Once a corpus window is open, its items become enabled, while Cut, Paste and undo stay
        // disabled.
        openAdminCorpora(new String[] { "gehen" });
        assertTrue(enabled("Create Subcorpus..."));
        assertTrue(enabled("Setup..."));
        assertTrue(enabled("External Tools..."));
        assertTrue(enabled("Tile Windows"));
        assertTrue(enabled("Close Corpus"));
        assertTrue(enabled("Save"));
        assertTrue(enabled("Corpus"));
        assertTrue(enabled("Edit Frames..."));
        assertFalse(enabled("Cut"));
        assertFalse(enabled("Paste"));
        assertFalse(enabled("Can't Undo"));
    }
}
