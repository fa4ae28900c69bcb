/*
 * Checks how command menus consult a MenuCommander. updateMenus sets each item's enabled state
 * from the commander the item was built with, and for some items its text or check mark too;
 * choosing an item calls performAction with its id. TestCommander enables a fixed set of ids,
 * relabels some and records each performed id in order. The key tests show a real JFrame and feed
 * key presses on the event thread through SwingUtilities.processKeyBindings, so bindings match as
 * if the frame had focus.
 */
package com.evratia.gui.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CmdMenuTest {

    /**
     * Enables the ids in enabled, labels ids from labels and records the ids it performs.
     */
    private static final class TestCommander implements MenuCommander {
        /**
         * Holds boxed Integers; contains receives the autoboxed id, so ids compare by value.
         */
        final List enabled;
        final Map labels = new HashMap();
        final List performed = new ArrayList();

        /**
         * Copied into an ArrayList so that a test can remove ids later, as the check box test
         * does; the fixed-size list from Arrays.asList cannot.
         */
        TestCommander(Integer... enabled) {
            this.enabled = new ArrayList(Arrays.asList(enabled));
        }

        public boolean isCommandEnabled(int id) {
            return enabled.contains(id);
        }

        public String getMenuLabel(int id, String label) {
            // Returns the label passed in when no override is set, so items keep their own text.
            return labels.containsKey(id) ? (String) labels.get(id) : label;
        }

        public boolean performAction(int id) {
            performed.add(id);
            return true;
        }
    }

    @Test
    public void updateMenusAsksEachItemsOwnCommander() {
        // main enables only 0 and 201, and other enables only -2 and 1.
        TestCommander main = new TestCommander(0, 201);
        main.labels.put(201, "Undo Typing");
        TestCommander other = new TestCommander(-2, 1);

        CmdMenuBar bar = new CmdMenuBar(main);
        CmdMenu corpus = bar.addMenu("Corpus", 1100);
        CmdMenuItem undo = corpus.addItem("Undo", 201);
        CmdMenuItem paste = corpus.addItem("Paste", 205);
        CmdMenuItem accept = new CmdMenuItem("Accept", 1, 0, other);
        corpus.add(accept);
        // Corpus has id 1100, which main does not enable, so it is disabled. undo takes the label
        // main sets for 201. accept, built with other, is enabled through id 1 even though main
        // does not enable 1.
        bar.updateMenus();

        assertFalse(corpus.isEnabled());
        assertTrue(undo.isEnabled());
        assertEquals("Undo Typing", undo.getText());
        assertFalse(paste.isEnabled());
        assertEquals("Paste", paste.getText());
        assertTrue(accept.isEnabled());

        // A submenu of a popup answers to its own commander, as in the word popups.
        CmdPopupMenu popup = new CmdPopupMenu(main);
        // The submenu is built with other. It is enabled through other's -2, and its Frame item,
        // id 0, is disabled because other does not enable 0, although the popup's commander does.
        CmdMenu invoke = new CmdMenu("Invoke frame", -2, other);
        CmdMenuItem frame = invoke.addItem("Frame", 0);
        popup.add(invoke);
        popup.updateMenus();

        assertTrue(invoke.isEnabled());
        assertFalse(frame.isEnabled());
    }

    @Test
    public void runnableItemIsAlwaysEnabledAndRunsIt() {
        // main enables only the menu id 1140.
        TestCommander main = new TestCommander(1140);
        final List ran = new ArrayList();
        CmdMenu process = new CmdMenu("Process", 1140, main);
        // An item built with a Runnable is enabled without asking any commander. Clicking it runs
        // the Runnable instead of performAction, which is why performed stays empty.
        CmdMenuItem tool = new CmdMenuItem("Tool", 0, new Runnable() {
            public void run() {
                ran.add("Tool");
            }
        });
        process.add(tool);
        process.updateMenus();

        assertTrue(tool.isEnabled());
        tool.doClick();
        assertEquals(Arrays.asList("Tool"), ran);
        assertTrue(main.performed.isEmpty());
    }

    @Test
    public void checkBoxShowsCommandStateAsChecked() {
        TestCommander main = new TestCommander(-2, 1007);
        CmdMenuBar bar = new CmdMenuBar(main);
        CmdMenu help = bar.addMenu("Help", -2);
        CmdCheckBoxMenuItem toolTips = new CmdCheckBoxMenuItem("Show ToolTips", 1007, null, main);
        help.add(toolTips);

        bar.updateMenus();
        // Whether 1007 is enabled shows as the check mark.
        assertTrue(toolTips.isSelected());

        main.enabled.remove(Integer.valueOf(1007));
        bar.updateMenus();
        assertFalse(toolTips.isSelected());
        // With 1007 removed, the box is unchecked yet still enabled, and clicking it still
        // performs 1007.
        assertTrue(toolTips.isEnabled());

        toolTips.doClick();
        assertEquals(Arrays.asList(1007), main.performed);
    }

    @Test
    public void choosingOrPressingAnItemPerformsItsId() throws Exception {
        TestCommander main = new TestCommander(-2, 206, 3000);
        CmdPopupMenu popup = new CmdPopupMenu(main);
        // doClick on a popup item calls performAction with its id, 3000.
        popup.addItem("Split...", 3000).doClick();
        assertEquals(Arrays.asList(3000), main.performed);

        // The hidden key bar: added to the layered pane, never shown as a menu bar.
        JFrame frame = new JFrame();
        try {
            CmdMenuBar keys = new CmdMenuBar(main);
            // A menu with an empty title that holds an item bound to the plain Delete key, with no
            // modifiers.
            keys.addSimpleMenu("").addKeyStrokeItem("Delete", 206, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            // Being in the frame's component tree is enough for processKeyBindings to reach the
            // item's binding.
            frame.getLayeredPane().add(keys);
            keys.updateMenus();
            frame.setVisible(true);

            press(frame, KeyEvent.VK_DELETE, 0);
            // performed accumulates: 3000 from the popup click, then 206 from the key.
            assertEquals(Arrays.asList(3000, 206), main.performed);
        }
        finally {
            frame.dispose();
        }
    }

    @Test
    public void shortcutItemBindsPlatformMenuKey() throws Exception {
        TestCommander main = new TestCommander(-2, 106);
        JFrame frame = new JFrame();
        try {
            CmdMenuBar bar = new CmdMenuBar(main);
            // addShortcutItem binds S together with the platform's menu shortcut modifier.
            bar.addMenu("File", -2).addShortcutItem("Save", 106, KeyEvent.VK_S);
            frame.setJMenuBar(bar);
            bar.updateMenus();
            frame.setVisible(true);

            // S alone must not perform Save; only S with getMenuShortcutKeyMask does.
            press(frame, KeyEvent.VK_S, 0);
            assertTrue(main.performed.isEmpty());
            press(frame, KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
            assertEquals(Arrays.asList(106), main.performed);
        }
        finally {
            frame.dispose();
        }
    }

    @Test
    public void containerMenusUseIdMinusTwo() {
        TestCommander main = new TestCommander(-2);
        CmdMenuBar bar = new CmdMenuBar(main);
        CmdMenu simple = bar.addSimpleMenu("");
        CmdMenu corpus = bar.addMenu("Corpus", 1100);
        CmdMenu flags = corpus.addSubMenu("Flags");
        bar.updateMenus();

        assertTrue(simple.isEnabled());
        assertTrue(flags.isEnabled());
        // With only -2 enabled, the menus from addSimpleMenu and addSubMenu are enabled, while
        // Corpus, id 1100, stays disabled.
        assertFalse(corpus.isEnabled());
    }

    /**
     * Sends a key press to the frame's key bindings, as the focused window would.
     */
    private static void press(final JFrame frame, final int keyCode, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The event has a zero timestamp and no key char. processKeyBindings hands it to
                // the WHEN_IN_FOCUSED_WINDOW bindings registered under frame, which is where menu
                // accelerators are looked up.
                SwingUtilities.processKeyBindings(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }
}
