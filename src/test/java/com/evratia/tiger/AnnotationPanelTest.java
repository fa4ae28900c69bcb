/*
 * Drives an AnnotationPanel shown in a JFrame over a copy of a corpus file. Commands go through
 * performAction by number, and mouse work goes through events dispatched straight to the sentence
 * view and its child components. Actions that change Swing state run on the event thread through
 * onEdt. Modal dialogs are answered by DialogAnswer, started before the action that opens them,
 * and popup menus by item, which finds the showing popup and walks a menu path. The panel's change
 * callback counts changes and records whether command 201 is enabled, which the tests read as Undo
 * being offered.
 */
package com.evratia.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evratia.corpus.CorpusLoader;
import com.evratia.corpus.ExternalTool;
import com.evratia.corpus.Settings;
import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.llx.tigersearch.Subcorpus;

/**
 * The jobs of the corpus view, each through an AnnotationPanel as the program builds it on a
 * loaded corpus: its commands through performAction and the sentence view through mouse events.
 */
public class AnnotationPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The copy being edited, which save and close write to.
     */
    private File file;
    private CorpusDocument doc;
    private AnnotationPanel panel;
    private SentenceView view;
    private JFrame frame;
    /**
     * Counts calls of the panel's change callback, so a test can see that the panel reported a
     * change.
     */
    private int changes = 0;
    // whether Undo was offered when the panel last told of a change
    private boolean undoOffered;

    /**
     * Settings is initialised once for the class. Tests that change a setting, such as the font
     * size, restore it themselves.
     */
    @BeforeClass
    public static void settings() {
        Settings.init();
    }

    /**
     * Disposes the window on the event thread. If open failed before the frame was made, there is
     * nothing to dispose.
     */
    @After
    public void close() throws Exception {
        if (frame != null) {
            onEdt(() -> frame.dispose());
        }
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, which onEdt carries back to the test
     * thread.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action with invokeAndWait, stores any Exception and rethrows it on the test thread.
     * Errors such as AssertionError are not caught here; invokeAndWait rethrows them wrapped in
     * InvocationTargetException.
     */
    private static void onEdt(final Action action) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Opens a copy of source for writing, as the program does, and shows the panel in a window.
     */
    private void open(File source) throws Exception {
        // The copy sits in the temporary folder, so saves in the tests leave the source corpus
        // untouched.
        file = new File(folder.getRoot(), "corpus.xml");
        Files.copy(source.toPath(), file.toPath());
        CorpusLoader.setCorpusDirectory(Subcorpus.CORPORA);
        doc = CorpusLoader.load(file, null, null, true);
        onEdt(() -> {
            // The callback checks that panel is not null because it may run while the constructor
            // is still building the panel, before the field is assigned.
            panel = new AnnotationPanel(doc, file, () -> {
                changes++;
                undoOffered = panel != null && panel.isCommandEnabled(201);
            }, "bob");
            frame = new JFrame();
            frame.setContentPane(panel);
            frame.setSize(1000, 700);
            frame.setVisible(true);
            // The sentence view is found in the component tree of the shown panel. The helpers
            // below measure and click in its coordinates.
            view = (SentenceView) DialogDriver.find(panel, SentenceView.class);
        });
    }

    private void openAnnotated() throws Exception {
        open(CorpusDocumentTest.annotated());
    }

    /**
     * The sentences of the sample treebank with a form of "gehen": the first and the third.
     */
    private void openGehen() throws Exception {
        // The exported sentences are treebank sentences 1 and 3, which the browsing test relies
        // on.
        open(Subcorpus.export(folder.newFile("gehen.xml"), "#v:[lemma=\"gehen\"]"));
    }

    /**
     * The boolean goes through an array because a lambda cannot assign a local variable. Close,
     * for example, returns false when the user cancels.
     */
    private boolean perform(final int command) throws Exception {
        final boolean[] rc = new boolean[1];
        onEdt(() -> rc[0] = panel.performAction(command));
        return rc[0];
    }

    /**
     * String.valueOf gives "null" when no sentence is shown, instead of throwing.
     */
    private String shown() {
        return String.valueOf(view.getSentence());
    }

    private AnnotatedUnit sentence() {
        return view.getSentence();
    }

    private List frames() {
        List frames = new ArrayList();
        for (Iterator i = sentence().frameIterator(); i.hasNext(); ) {
            frames.add(i.next());
        }
        return frames;
    }

    /**
     * Looks only at direct children of the sentence view, in component order.
     */
    private List children(Class type) {
        List found = new ArrayList();
        Component[] children = view.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
        }
        return found;
    }

    private WordView word(String word) {
        for (Iterator i = children(WordView.class).iterator(); i.hasNext(); ) {
            WordView c = (WordView) i.next();
            // Finds the first word view whose node has this word feature. A word that occurs twice
            // yields its first view.
            if (word.equals(((TerminalNode) c.getNode()).getFeature("word"))) {
                return c;
            }
        }
        throw new AssertionError("no word " + word);
    }

    private FrameView frameView(FrameNode frameNode) {
        for (Iterator i = children(FrameView.class).iterator(); i.hasNext(); ) {
            FrameView v = (FrameView) i.next();
            if (v.getNode() == frameNode) {
                return v;
            }
        }
        throw new AssertionError("no view of " + frameNode);
    }

    private Point labelOf(FrameElement element) {
        // elementShapes maps an element to its label rectangle in view coordinates. The centre is
        // used as the point to click or to start a drag.
        Rectangle2D r = (Rectangle2D) view.elementShapes.get(element);
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    private static FrameElement element(FrameNode frame, String name) {
        for (Iterator i = frame.edgeIterator(); i.hasNext(); ) {
            FrameElement e = (FrameElement) i.next();
            if (name.equals(e.getName())) {
                return e;
            }
        }
        throw new AssertionError("no element " + name);
    }

    private static List targets(FrameElement element) {
        List words = new ArrayList();
        for (Iterator i = element.targetIterator(); i.hasNext(); ) {
            GraphNode node = (GraphNode) i.next();
            // Terminals are named by their word feature and other nodes by their name. For
            // example, a Goal on Hause gives [Hause].
            words.add(node instanceof TerminalNode ? ((TerminalNode) node).getFeature("word") : node.getName());
        }
        return words;
    }

    private static void mouse(Component c, int id, int x, int y, int modifiers, int clicks) {
        // The popup trigger is set only on a right-button press, which is the event that opens
        // popups here. The button number follows from the modifiers.
        boolean right = (modifiers & InputEvent.BUTTON3_MASK) != 0;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks,
                                       right && id == MouseEvent.MOUSE_PRESSED, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /**
     * Dispatches press, release and click in that order, as a real click does. A clicks value of 2
     * makes it a double click.
     */
    private static void click(Component c, int x, int y, int modifiers, int clicks) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, modifiers, clicks);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, modifiers, clicks);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, modifiers, clicks);
    }

    /**
     * Drags from a point of c to a point of its parent, the sentence view.
     */
    private static void drag(Component c, int x, int y, Point to) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_MASK, 1);
        // Coordinates are relative to c. If c is at (100,50) and the target is (300,80), the drag
        // event goes to (200,30).
        Point origin = c.getLocation();
        mouse(c, MouseEvent.MOUSE_DRAGGED, to.x - origin.x, to.y - origin.y, InputEvent.BUTTON1_MASK, 1);
        // c may have moved with the drag, so its location is read again. If it is now at (290,70),
        // the release goes to (10,10), still over the target.
        Point now = c.getLocation();
        mouse(c, MouseEvent.MOUSE_RELEASED, to.x - now.x, to.y - now.y, InputEvent.BUTTON1_MASK, 1);
    }

    /**
     * Opens the popup of c at its middle and chooses the item along path.
     */
    private static void popup(Component c, String... path) {
        // doClick(0) fires the item at once, without holding it pressed.
        item(c, path).doClick(0);
    }

    /**
     * Opens the popup of c at its middle and returns the item along path; the popup closes again.
     */
    private static JMenuItem item(Component c, String... path) {
        // The middle of the component, for example (40,10) for an 80 by 20 label.
        return item(c, new Point(c.getWidth() / 2, c.getHeight() / 2), path);
    }

    private static JMenuItem item(Component c, Point at, String... path) {
        // The right press opens the popup. The first showing window that holds a JPopupMenu is
        // then searched.
        mouse(c, MouseEvent.MOUSE_PRESSED, at.x, at.y, InputEvent.BUTTON3_MASK, 1);
        JPopupMenu popup = null;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length && popup == null; i++) {
            if (windows[i].isShowing()) {
                popup = (JPopupMenu) DialogDriver.find(windows[i], JPopupMenu.class);
            }
        }
        assertNotNull("no popup", popup);
        Component[] items = popup.getComponents();
        try {
            for (int k = 0; k < path.length; k++) {
                JMenuItem item = null;
                for (int i = 0; i < items.length && item == null; i++) {
                    if (items[i] instanceof JMenuItem && path[k].equals(((JMenuItem) items[i]).getText())) {
                        item = (JMenuItem) items[i];
                    }
                }
                assertNotNull("no item " + path[k], item);
                // Every path element but the last must be a JMenu, and the search continues among
                // its submenu items.
                if (k < path.length - 1) {
                    items = ((JMenu) item).getMenuComponents();
                } else {
                    return item;
                }
            }
            // Only reached when path is empty.
            return null;
        } finally {
            // The popup is hidden in any case. popup still calls doClick on the item it returns.
            popup.setVisible(false);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Moving through the corpus
    // -------------------------------------------------------------------------------------------

    @Test
    public void stepsThroughTheSentencesGoesToOneAndShowsItsContext() throws Exception {
        // The corpus holds treebank sentences 1 and 3, and the first is shown after opening.
        openGehen();
        assertEquals("Peter geht nach Hause .", shown());
        assertEquals(5, children(WordView.class).size());
        // Commands 1130 and 1131 step forward and back, 1133 goes to the last sentence, and 1132
        // to the first. On the last sentence 1130 is disabled.
        perform(1130);
        assertEquals("Peter kam und ging .", shown());
        perform(1131);
        assertEquals("Peter geht nach Hause .", shown());
        perform(1133);
        assertEquals("Peter kam und ging .", shown());
        assertFalse(panel.isCommandEnabled(1130));
        perform(1132);
        assertEquals("Peter geht nach Hause .", shown());
        // the browser's own buttons tell the panel, whose commands change with the sentence
        int before = changes;
        // A button of the browser changes the sentence directly, and the callback count shows that
        // the panel reported it.
        onEdt(() -> DialogDriver.click(panel, "Next sentence"));
        assertEquals("Peter kam und ging .", shown());
        assertTrue(changes > before);
        perform(1132);

        // Started before command 1108 because that command blocks on the modal "Go to Sentence"
        // dialog. The position 2 leads to the second sentence of the corpus.
        DialogAnswer go = DialogAnswer.start("Go to Sentence", (JDialog dialog) -> {
            ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("2");
            DialogDriver.click(dialog, "OK");
        });
        perform(1108);
        go.check();
        assertEquals("Peter kam und ging .", shown());

        // the sentence after the first one is not in the corpus; the treebank has it
        perform(1132);
        // From the first sentence, "Post context" shows treebank sentence 2, which has three words
        // and is not in the corpus.
        onEdt(() -> DialogDriver.click(panel, "Post context"));
        assertEquals("Anna kommt .", shown());
        assertEquals(3, children(WordView.class).size());
    }

    // -------------------------------------------------------------------------------------------
    // The display
    // -------------------------------------------------------------------------------------------

    @Test
    public void edgeLabelsWordTagsUnassignedElementsSpacingAndFontSizeChangeTheDisplay() throws Exception {
        openAnnotated();
        // The annotated corpus shows six edge labels, and command 1111 hides them all and changes
        // its menu label.
        assertEquals(6, children(NodeLabel.class).size());
        perform(1111);
        assertEquals(0, children(NodeLabel.class).size());
        assertEquals("Show Edge Labels", panel.getMenuLabel(1111, null));

        // With edge labels off, no other JLabel is shown until word tags are turned on.
        assertEquals(0, children(JLabel.class).size() - children(NodeLabel.class).size());
        perform(1112);
        List tags = new ArrayList();
        for (Iterator i = children(JLabel.class).iterator(); i.hasNext(); ) {
            tags.add(((JLabel) i.next()).getText().trim());
        }
        // One tag per word, five in all, and only one word has a value.
        assertEquals("[, literal, , , ]", tags.toString());

        // a new frame on "nach" has no Theme yet
        onEdt(() -> ((TerminalNode) word("nach").getNode()).invokeFrame(Subcorpus.motion(), view.getEditSession()));
        // The new frame on "nach" has an unassigned Theme, shown as one element widget after
        // command 1010, which command 1113 then hides.
        perform(1010);
        assertEquals(1, children(SentenceView.ElementWidget.class).size());
        perform(1113);
        assertEquals(0, children(SentenceView.ElementWidget.class).size());
        assertEquals("Show Unassigned Edges", panel.getMenuLabel(1113, null));

        // Command 1114 widens the view and 1115 returns it to exactly the first width.
        int width = view.getPreferredSize().width;
        perform(1114);
        assertTrue(view.getPreferredSize().width > width);
        perform(1115);
        assertEquals(width, view.getPreferredSize().width);

        int size = Settings.getFontSize();
        int height = word("nach").getHeight();
        // The font size lives in Settings, which all tests share, so it is restored in finally.
        try {
            perform(1116);
            assertEquals(size + 1, Settings.getFontSize());
            assertTrue(word("nach").getHeight() > height);
        } finally {
            Settings.setFontSize(size);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Editing with the mouse
    // -------------------------------------------------------------------------------------------

    @Test
    public void aDoubleClickOnAWordInvokesAFrameOnIt() throws Exception {
        openAnnotated();
        // Started before the double click, which opens the modal frame dialog. Index 0 picks the
        // first frame type listed.
        DialogAnswer choose = DialogAnswer.start("Invoke frame", (JDialog dialog) -> {
            ((JList) DialogDriver.find(dialog, JList.class)).setSelectedIndex(0);
            DialogDriver.click(dialog, "OK");
        });
        onEdt(() -> click(word("nach"), 3, 3, InputEvent.BUTTON1_MASK, 2));
        choose.check();

        // The annotated sentence has two frames, so the new one is third. Its target is the
        // clicked word.
        assertEquals(3, frames().size());
        FrameNode motion = (FrameNode) frames().get(2);
        assertEquals("[nach]", targets(motion.getTarget()).toString());
        assertEquals(3, children(FrameView.class).size());
        // its core element waits to be attached
        assertEquals(1, children(SentenceView.ElementWidget.class).size());
    }

    @Test
    public void anElementAddedFromTheFramePopupIsAttachedByDraggingIt() throws Exception {
        openAnnotated();
        FrameNode f2 = (FrameNode) frames().get(1);
        onEdt(() -> popup(frameView(f2), "Add element", "Goal"));
        final FrameElement goal = element(f2, "Goal");
        assertTrue(targets(goal).isEmpty());
        // The added Goal has no target yet, so it is shown as the only element widget, which is
        // dragged onto the centre of "Hause".
        final SentenceView.ElementWidget widget = (SentenceView.ElementWidget) children(SentenceView.ElementWidget.class).get(0);
        assertSame(goal, widget.element);

        onEdt(() -> {
            Rectangle hause = word("Hause").getBounds();
            drag(widget, 5, 5, new Point(hause.x + hause.width / 2, hause.y + hause.height / 2));
        });
        assertEquals("[Hause]", targets(goal).toString());
        assertTrue(view.elementShapes.containsKey(goal));

        // a label dragged onto another node points at that node too
        onEdt(() -> {
            Point label = labelOf(goal);
            Rectangle nach = word("nach").getBounds();
            // A drag that starts on the Goal's label in the view adds "nach" to the Goal's targets
            // and keeps "Hause".
            drag(view, label.x, label.y, new Point(nach.x + 4, nach.y + 4));
        });
        assertEquals("[Hause, nach]", targets(goal).toString());
    }

    @Test
    public void aFrameBoxMovesWithTheMouse() throws Exception {
        openAnnotated();
        final FrameNode f1 = (FrameNode) frames().get(0);
        final Point before = frameView(f1).getLocation();
        onEdt(() -> {
            FrameView box = frameView(f1);
            // Pressed at (4,4) and dragged to (34,44), the box moves by (30,40). The release at
            // (4,4) is the same screen point, because the box has already moved.
            mouse(box, MouseEvent.MOUSE_PRESSED, 4, 4, InputEvent.BUTTON1_MASK, 1);
            mouse(box, MouseEvent.MOUSE_DRAGGED, 34, 44, InputEvent.BUTTON1_MASK, 1);
            mouse(box, MouseEvent.MOUSE_RELEASED, 4, 4, InputEvent.BUTTON1_MASK, 1);
        });
        // The offset is stored in the frame node, and after command 1010 the view is placed at
        // that stored position.
        assertEquals(new Point(before.x + 30, before.y + 40), f1.getPosition());
        perform(1010);
        assertEquals(f1.getPosition(), frameView(f1).getLocation());
    }

    @Test
    public void framesAndTargetsAreFlaggedFromTheirPopups() throws Exception {
        openAnnotated();
        final FrameNode f2 = (FrameNode) frames().get(1);
        // The flag item toggles. The first use sets "uncertain", and the same item used again
        // removes it.
        onEdt(() -> popup(frameView(f2), "Frame Flags", "uncertain"));
        assertEquals("[uncertain]", f2.getFlags().toString());
        // substring(5) drops "Undo ", so only the name of the last edit is compared.
        assertEquals("Add Frame Flag", panel.getMenuLabel(201, null).substring(5));

        // the target is reached through its label in the sentence view
        onEdt(() -> item(view, labelOf(f2.getTarget()), "Target Flags", "idiom").doClick(0));
        assertEquals("[idiom]", f2.getTarget().getFlags().toString());

        onEdt(() -> popup(frameView(f2), "Frame Flags", "uncertain"));
        assertTrue(f2.getFlags().isEmpty());
        assertEquals("Delete Frame Flag", panel.getMenuLabel(201, null).substring(5));
    }

    @Test
    public void aFlagThatIsSetShowsCheckedInThePopup() throws Exception {
        openAnnotated();
        // In the annotated corpus f1 already carries "uncertain" and f2 does not, so only the
        // first item shows checked.
        final FrameNode f1 = (FrameNode) frames().get(0), f2 = (FrameNode) frames().get(1);
        final boolean[] checked = new boolean[2];
        onEdt(() -> {
            checked[0] = item(frameView(f1), "Frame Flags", "uncertain").isSelected();
            checked[1] = item(frameView(f2), "Frame Flags", "uncertain").isSelected();
        });
        assertTrue(checked[0]);
        assertFalse(checked[1]);
    }

    private JLabel tagOf(String word) {
        Component w = word(word);
        for (Iterator i = children(JLabel.class).iterator(); i.hasNext(); ) {
            JLabel label = (JLabel) i.next();
            // The tag is the label that spans the word's centre horizontally and lies below the
            // word.
            if (label.getX() <= w.getX() + w.getWidth() / 2 && w.getX() + w.getWidth() / 2 <= label.getX() + label.getWidth()
                && label.getY() > w.getY()) {
                return label;
            }
        }
        throw new AssertionError("no tag below " + word);
    }

    @Test
    public void wordTagsAreSetFromThePopupsAndRemovedWithAnEmptyValue() throws Exception {
        openAnnotated();
        final TerminalNode nach = (TerminalNode) word("nach").getNode();
        // A listed sense is set straight from the word's popup. "Other..." asks for a value, and
        // an empty value removes the tag.
        onEdt(() -> popup(word("nach"), "Set sense", "figurative"));
        assertEquals("figurative", nach.getValue("sense").toDisplayString());

        DialogAnswer empty = DialogAnswer.start("Set sense", (JDialog dialog) -> {
            ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("");
            DialogDriver.click(dialog, "OK");
        });
        onEdt(() -> popup(word("nach"), "Set sense", "Other..."));
        empty.check();
        assertNull(nach.getValue("sense"));

        // the tag shown below the word has a popup and takes a double click
        perform(1112);
        // With word tags on, the tag label has a popup of its own, and a double click on it opens
        // the "Set sense" dialog.
        onEdt(() -> popup(tagOf("nach"), "literal"));
        assertEquals("literal", nach.getValue("sense").toDisplayString());
        assertEquals("literal", tagOf("nach").getText());
        DialogAnswer other = DialogAnswer.start("Set sense", (JDialog dialog) -> {
            ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("metaphor");
            DialogDriver.click(dialog, "OK");
        });
        onEdt(() -> click(tagOf("nach"), 3, 3, InputEvent.BUTTON1_MASK, 2));
        other.check();
        assertEquals("metaphor", nach.getValue("sense").toDisplayString());

        // Each sense change is one undo step, so three undos go back through literal, no sense and
        // figurative.
        perform(201);
        assertEquals("literal", nach.getValue("sense").toDisplayString());
        perform(201);
        assertNull(nach.getValue("sense"));
        perform(201);
        assertEquals("figurative", nach.getValue("sense").toDisplayString());
    }

    @Test
    public void aSplitWordShowsItsPartsBelowItAndIsSavedWithThem() throws Exception {
        openAnnotated();
        DialogAnswer parts = DialogAnswer.start("Split", (JDialog dialog) -> {
            ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("Hau se");
            DialogDriver.click(dialog, "OK");
        });
        // "Hau se" gives two parts, shown below the word. There are now seven word views, five
        // words plus two parts, and the sentence text is unchanged.
        onEdt(() -> popup(word("Hause"), "Split..."));
        parts.check();
        assertTrue(word("Hau").getY() > word("Hause").getY());
        assertEquals(7, children(WordView.class).size());
        assertEquals("Peter geht nach Hause .", shown());

        // a part is a node like any other: an element may point at it, and it is saved
        FrameElement goal = element((FrameNode) frames().get(0), "Goal");
        // Pointing the Goal at a part through the edit session, then saving and reloading, gives
        // the same XML, so parts and links to them are saved.
        goal.addEdge(word("se").getNode(), view.getEditSession());
        doc.save(file);
        CorpusDocument reloaded = CorpusLoader.load(file, null, null, true);
        assertEquals(CorpusDocumentTest.xml(doc), CorpusDocumentTest.xml(reloaded));
        assertEquals("Peter geht nach Hause .", reloaded.getSentence(0).toString());
    }

    @Test
    public void selectedElementsAreMadeUnderspecifiedAndFreedAgain() throws Exception {
        openAnnotated();
        FrameNode f1 = (FrameNode) frames().get(0);
        final FrameElement theme = element(f1, "Theme"), goal = element(f1, "Goal");
        // Theme is underspecified with the Theme of the other frame
        onEdt(() -> click(view, labelOf(theme).x, labelOf(theme).y, InputEvent.BUTTON1_MASK, 1));
        assertEquals("Remove Underspecification", panel.getMenuLabel(1107, "Make Underspecified"));
        perform(1107);
        assertNull(theme.getContent());

        // Shift adds Goal to the selection, so both elements are selected, and command 1107 links
        // each to the other.
        onEdt(() -> click(view, labelOf(goal).x, labelOf(goal).y, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, 1));
        assertEquals(2, view.selection.size());
        assertTrue(panel.isCommandEnabled(1107));
        perform(1107);
        assertSame(goal, theme.getContent());
        assertSame(theme, goal.getContent());
        // After one undo, Goal's content is null again.
        perform(201);
        assertNull(goal.getContent());
    }

    // -------------------------------------------------------------------------------------------
    // Selection, undo and redo
    // -------------------------------------------------------------------------------------------

    @Test
    public void theSelectionIsDeletedAndCopied() throws Exception {
        openAnnotated();
        final FrameNode f1 = (FrameNode) frames().get(0);
        final FrameElement goal = element(f1, "Goal");
        // The delete command 206 is disabled while nothing is selected.
        assertFalse(panel.isCommandEnabled(206));
        onEdt(() -> click(view, labelOf(goal).x, labelOf(goal).y, InputEvent.BUTTON1_MASK, 1));
        // Command 204 puts the selection's description on the system clipboard.
        perform(204);
        assertEquals("Frame Element \"Goal\"\n",
                     view.getToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
        assertTrue(panel.isCommandEnabled(206));
        perform(206);
        assertTrue(targets(goal).isEmpty());
        // the optional Goal leaves the frame
        assertTrue(f1.getElementsFor(goal.getElementType()).isEmpty());

        // a target stays when it is deleted; its links go, as one step to undo
        final FrameElement target = f1.getTarget();
        onEdt(() -> click(view, labelOf(target).x, labelOf(target).y, InputEvent.BUTTON1_MASK, 1));
        assertEquals("[" + target + "]", view.selection.toString());
        perform(206);
        assertSame(target, f1.getTarget());
        assertTrue(targets(target).isEmpty());
        // The first undo restores the target's link to "geht", and the second restores the deleted
        // Goal's target.
        perform(201);
        assertEquals("[geht]", targets(target).toString());
        assertEquals("Undo Delete Element", panel.getMenuLabel(201, null));
        perform(201);
        assertEquals(1, targets(goal).size());

        // the popup of a frame deletes the frame
        onEdt(() -> popup(frameView(f1), "Delete"));
        assertEquals(1, frames().size());
        assertEquals(1, children(FrameView.class).size());
    }

    @Test
    public void undoAndRedoGoBackToTheSentenceOfTheEdit() throws Exception {
        openGehen();
        onEdt(() -> popup(word("geht"), "Invoke frame", "Motion"));
        final AnnotatedUnit first = sentence();
        // the edit ran once
        assertEquals(1, frames().size());
        assertEquals("Undo Invoke Frame", panel.getMenuLabel(201, null));
        assertTrue(doc.isSaveNeeded());

        // Undo and redo, given on the next sentence, first go back to the sentence of the edit,
        // the same object, and then change it.
        perform(1130);
        perform(201);
        assertSame(first, sentence());
        assertEquals(0, frames().size());
        assertEquals(0, children(FrameView.class).size());

        perform(1130);
        perform(202);
        assertSame(first, sentence());
        assertEquals(1, frames().size());

        // a compound edit undoes as one step
        onEdt(() -> popup(frameView((FrameNode) frames().get(0)), "Delete"));
        assertEquals(0, frames().size());
        assertEquals("Undo Delete Frame", panel.getMenuLabel(201, null));
        perform(201);
        assertEquals(1, frames().size());
        FrameNode motion = (FrameNode) frames().get(0);
        assertEquals("[geht]", targets(motion.getTarget()).toString());
        assertEquals("[Frame element \"Theme\"]", elements(motion));
    }

    private static String elements(FrameNode frame) {
        List elements = new ArrayList();
        for (Iterator i = frame.edgeIterator(); i.hasNext(); ) {
            elements.add(i.next().toString());
        }
        return elements.toString();
    }

    // -------------------------------------------------------------------------------------------
    // Sentence flags
    // -------------------------------------------------------------------------------------------

    @Test
    public void theCurrentSentenceIsFlaggedAndItsFlagsEdited() throws Exception {
        openAnnotated();
        // Started before command 1105 opens the flag dialog. The sentence already carries LATER,
        // and REEXAMINE is added after it.
        DialogAnswer add = DialogAnswer.start("Add Sentence Flag", (JDialog dialog) -> {
            ((JComboBox) DialogDriver.find(dialog, JComboBox.class)).setSelectedItem("REEXAMINE");
            DialogDriver.click(dialog, "OK");
        });
        perform(1105);
        add.check();
        assertEquals("[LATER, REEXAMINE]", flagTypes());
        // a flag is a change to save
        assertTrue(doc.isSaveNeeded());
        // Cleared so that the later isSaveNeeded check sees only the flag added from the toolbar.
        doc.setModified(false);
        // The flag text is the JLabel in the AnnotationToolBar. It shows LATER with its comment.
        JLabel flags = (JLabel) DialogDriver.find((Container) DialogDriver.find(panel, AnnotationToolBar.class), JLabel.class);
        assertEquals("Sentence flags: LATER (check this), REEXAMINE", flags.getText());

        // Cancel keeps the flags as they were
        DialogAnswer cancel = DialogAnswer.start("Sentence Flags", (JDialog dialog) -> {
            ((JTable) DialogDriver.find(dialog, JTable.class)).setValueAt("changed", 0, 1);
            DialogDriver.click(dialog, "Cancel");
        });
        // Command 1106 opens the flag table. Cancel drops the edited cell, so the toolbar text is
        // unchanged.
        perform(1106);
        cancel.check();
        assertEquals("Sentence flags: LATER (check this), REEXAMINE", flags.getText());

        DialogAnswer edit = DialogAnswer.start("Sentence Flags", (JDialog dialog) -> {
            JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
            // Row 0 is LATER, so deleting it leaves REEXAMINE.
            table.setRowSelectionInterval(0, 0);
            DialogDriver.click(dialog, "Delete Flags");
            DialogDriver.click(dialog, "OK");
        });
        perform(1106);
        edit.check();
        assertEquals("[REEXAMINE]", flagTypes());
        assertEquals("Sentence flags: REEXAMINE", flags.getText());

        // the flags in the toolbar have a popup of their own
        DialogAnswer later = DialogAnswer.start("Add Sentence Flag", (JDialog dialog) -> DialogDriver.click(dialog, "OK"));
        onEdt(() -> popup(flags, "Flag As LATER"));
        later.check();
        assertEquals("[REEXAMINE, LATER]", flagTypes());
        assertTrue(doc.isSaveNeeded());
        assertEquals("Sentence flags: REEXAMINE, LATER", flags.getText());
    }

    private String flagTypes() {
        List types = new ArrayList();
        for (Iterator i = sentence().sentenceFlagIterator(); i.hasNext(); ) {
            types.add(((SentenceFlag) i.next()).getType());
        }
        return types.toString();
    }

    // -------------------------------------------------------------------------------------------
    // Adjudication
    // -------------------------------------------------------------------------------------------

    @Test
    public void differencesAreFoundAcceptedAndDiscarded() throws Exception {
        openAnnotated();
        FrameNode f1 = (FrameNode) frames().get(0), f2 = (FrameNode) frames().get(1);
        // Command 1120 selects and highlights the first frame that differs, f1.
        perform(1120);
        assertEquals("[" + f1 + "]", view.selection.toString());
        assertTrue(f1.isHighlighted());
        // After command 1122 the frame's kind is 0 and Theme's kind is still 1. Command 1124 then
        // sets both elements to 0.
        perform(1122);
        assertEquals(0, f1.getKind());
        assertEquals(1, element(f1, "Theme").getKind());

        perform(1124);
        assertEquals(0, element(f1, "Theme").getKind());
        assertEquals(0, element(f1, "Goal").getKind());

        // The next difference is f2, and f1 loses its highlight.
        perform(1120);
        assertEquals("[" + f2 + "]", view.selection.toString());
        assertFalse(f1.isHighlighted());
        // the popup of the frame accepts it too
        onEdt(() -> popup(frameView(f2), "Accept"));
        assertEquals(0, f2.getKind());
        // Undo brings f2 back to kind 2. Command 1123 then removes it, which leaves only f1 and
        // disables 1122.
        perform(201);
        assertEquals(2, f2.getKind());
        perform(1123);
        assertEquals("[" + f1 + "]", frames().toString());
        assertFalse(panel.isCommandEnabled(1122));
    }

    // -------------------------------------------------------------------------------------------
    // The corpus file
    // -------------------------------------------------------------------------------------------

    @Test
    public void theFirstSaveAsksForTheAnnotationStepAndClosingAsksToSave() throws Exception {
        openAnnotated();
        // The first save asks for the annotation step and writes it after the save action in the
        // file.
        DialogAnswer step = DialogAnswer.start("Save before closing", (JDialog dialog) -> {
            ((JComboBox) DialogDriver.find(dialog, JComboBox.class)).setSelectedItem("adjudication");
            DialogDriver.click(dialog, "OK");
        });
        perform(106);
        step.check();
        String saved = CorpusDocumentTest.read(file);
        assertTrue(saved.indexOf("<step>adjudication</step>") > saved.indexOf("<action type=\"save\""));

        // later saves keep the step without asking
        perform(106);
        // The second save asks nothing and adds a second save action.
        assertEquals(2, CorpusDocumentTest.read(file).split("type=\"save\"").length - 1);

        DialogAnswer change = DialogAnswer.start("Save before closing", (JDialog dialog) -> {
            ((JComboBox) DialogDriver.find(dialog, JComboBox.class)).setSelectedItem("final");
            DialogDriver.click(dialog, "OK");
        });
        // Command 1011 asks for the step again and changes it to "final".
        perform(1011);
        change.check();
        assertEquals("final", doc.getStep());

        // After the edit, close asks. Cancel makes performAction return false, and Save writes the
        // edit and returns true.
        onEdt(() -> popup(word("nach"), "Set sense", "literal"));
        DialogAnswer cancel = DialogAnswer.start("Save before closing", (JDialog dialog) -> DialogDriver.click(dialog, "Cancel"));
        assertFalse(perform(105));
        cancel.check();
        DialogAnswer save = DialogAnswer.start("Save before closing", (JDialog dialog) -> DialogDriver.click(dialog, "Save"));
        assertTrue(perform(105));
        save.check();
        assertTrue(CorpusDocumentTest.read(file).indexOf("<wordtag name=\"sense\" idref=\"s1_3\">literal</wordtag>") > 0);
    }

    @Test
    public void aSavedCorpusClosesWithoutAsking() throws Exception {
        openAnnotated();
        onEdt(() -> popup(word("nach"), "Set sense", "literal"));
        assertTrue(doc.isSaveNeeded());
        // Saving clears isSaveNeeded, so close returns true without any dialog being answered.
        DialogAnswer step = DialogAnswer.start("Save before closing", (JDialog dialog) -> DialogDriver.click(dialog, "OK"));
        perform(106);
        step.check();
        assertFalse(doc.isSaveNeeded());
        assertTrue(perform(105));
    }

    @Test
    public void anExternalToolProcessesTheCorpus() throws Exception {
        openAnnotated();
        onEdt(() -> popup(word("nach"), "Set sense", "literal"));
        // The edit leaves Undo offered, so the later false shows that the processed corpus has a
        // fresh edit history.
        assertTrue(undoOffered);
        String before = CorpusDocumentTest.xml(doc);
        DialogAnswer comment = DialogAnswer.start("Process Corpus", (JDialog dialog) -> {
            ((javax.swing.JTextArea) DialogDriver.find(dialog, javax.swing.JTextArea.class)).setText("identity");
            DialogDriver.click(dialog, "OK");
        });
        DialogAnswer outcome = DialogAnswer.start("Identity", (JDialog dialog) -> DialogDriver.click(dialog, "OK"));
        // The dialogs are answered in the order they come: the comment first, then the tool's
        // result. cat returns its input unchanged.
        onEdt(() -> panel.processCorpus(panel, new ExternalTool("Identity", "cat", true)));
        comment.check();
        outcome.check();

        // Processing replaces the panel's corpus with a new object.
        assertFalse(panel.getCorpus() == doc);
        // the processed corpus starts with nothing to undo
        assertFalse(undoOffered);
        String after = CorpusDocumentTest.xml(panel.getCorpus());
        assertTrue(after.indexOf("<process>Identity</process>") > 0);
        assertTrue(after.indexOf("<comment>identity</comment>") > 0);
        // Only the header differs, by the process name and comment. The body, including the edit
        // made before processing, is the same.
        assertEquals(before.substring(before.indexOf("<body>")), after.substring(after.indexOf("<body>")));
        SentenceView shown = (SentenceView) DialogDriver.find(panel, SentenceView.class);
        assertEquals("Peter geht nach Hause .", String.valueOf(shown.getSentence()));
    }
}
