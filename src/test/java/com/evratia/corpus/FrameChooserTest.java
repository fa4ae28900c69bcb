/*
 * Tests the frame help window, the reading of a broken frame database and the choosing of frames
 * from the database into a loaded corpus. Before any test runs, two small HTML pages are written
 * to a class-wide temporary folder. The setup dialog is then driven so that the FrameNet URL
 * template points at that folder, with ??? where the frame name goes. The help-window test selects
 * frames in the list on the event thread and waits in assertShows for pages that load in the
 * background.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.CorpusDocument;

/**
 * The frame database is frames.xml of the working directory. The frame pages come from a
 * temporary folder, set up as the FrameNet URL of the setup.
 */
public class FrameChooserTest {

    /**
     * One folder serves the whole class, because the template set in useLocalFramePages points
     * every test at it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void useLocalFramePages() throws Exception {
        // Only Motion and Self_motion get a page; Arriving has none, which the help test relies on
        // to see the could-not-be message.
        Files.write(new File(folder.getRoot(), "Motion.html").toPath(), "<html><body>Motion page</body></html>".getBytes("UTF-8"));
        Files.write(new File(folder.getRoot(), "Self_motion.html").toPath(), "<html><body>Self_motion page</body></html>".getBytes("UTF-8"));
        // File.toURI of an existing directory ends in a slash, so the template reads like
        // folder/???.html; the help test shows Motion leading to folder/Motion.html.
        final String template = folder.getRoot().toURI() + "???.html";
        Settings.init();
        // The driver is started before the setup dialog is shown, so it is waiting to fill in and
        // confirm that dialog; check reports any failure of its steps.
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                // The field to change is found by its current text, which is the template the
                // settings hold before this setup.
                setField(dialog, Settings.getFrameNetUrlTemplate(), template);
                DialogDriver.click(dialog, "OK");
            }
        });
        Settings.showSetupDialog(null);
        driver.check();
        // Confirms the dialog stored the new template, so every test below loads pages from the
        // folder.
        assertEquals(template, Settings.getFrameNetUrlTemplate());
    }

    /**
     * Walks the component tree depth first and replaces the text of every JTextField whose text
     * equals text; a matching field is not searched further, while any other container is.
     */
    private static void setField(Container container, String text, String newText) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof JTextField && text.equals(((JTextField) c).getText())) {
                ((JTextField) c).setText(newText);
            } else if (c instanceof Container) {
                setField((Container) c, text, newText);
            }
        }
    }

    /**
     * Turns each item into its toString text, in iteration order, so a list of frames or elements
     * compares as a list of names.
     */
    private static List names(Iterator frames) {
        List names = new ArrayList();
        while (frames.hasNext()) {
            names.add(frames.next().toString());
        }
        return names;
    }

    /**
     * The selection is made on the event thread, and invokeAndWait returns only after the list's
     * selection listeners have run, so the fields can be read right after.
     */
    private static void select(final FrameChooser help, final int index) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                help.frameList.setSelectedIndex(index);
            }
        });
    }

    /**
     * The pane reads a page it has opened in the background.
     */
    private static void assertShows(FrameChooser help, String text) throws Exception {
        // Polls at most 100 times with 50 ms pauses, about five seconds, then lets the assertion
        // report the pane text if the page never arrived.
        for (int i = 0; i < 100 && !help.docView.getText().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(help.docView.getText(), help.docView.getText().contains(text));
    }

    @Test
    public void helpWindowShowsTheElementsAndPageOfTheSelectedFrame() throws Exception {
        // showHelp runs on the event thread; any failure is rethrown as an AssertionError so that
        // invokeAndWait fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    FrameChooser.showHelp(null);
                } catch (Throwable t) {
                    throw new AssertionError(t);
                }
            }
        });
        // A one-element array lets the Runnable in the finally block reach the window found below.
        final FrameChooser[] help = new FrameChooser[1];
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // The help window is found as a showing FrameChooser among all windows; if there is
            // none, help[0] stays null and the test fails at its first use.
            if (windows[i] instanceof FrameChooser && windows[i].isShowing()) {
                help[0] = (FrameChooser) windows[i];
            }
        }
        try {
            assertEquals("Frame help", help[0].getTitle());
            List listed = new ArrayList();
            for (int i = 0; i < help[0].frameList.getModel().getSize(); i++) {
                listed.add(help[0].frameList.getModel().getElementAt(i).toString());
            }
            // These are the frames of frames.xml in the working directory, in this order; index 2
            // below is Motion.
            assertEquals("[Arriving, Commerce_buy, Motion, Statement]", listed.toString());

            select(help[0], 2);
            // Motion's core element is Theme, and its optional ones are Source, Path and Goal,
            // joined with a comma and a space.
            assertEquals("Theme", help[0].coreNamesField.getText());
            assertEquals("Source, Path, Goal", help[0].optionalNamesField.getText());
            // The template turns Motion into folder/Motion.html; the page URL is set at once, but
            // its text may arrive later.
            assertEquals(new File(folder.getRoot(), "Motion.html").toURI().toURL(), help[0].docView.getPage());
            assertShows(help[0], "Motion page");

            // a frame without a page says so, and the page of the next frame replaces the message
            select(help[0], 0);
            // Index 0 is Arriving, for which no page was written, so the pane holds a message
            // naming the missing Arriving.html.
            assertTrue(help[0].docView.getText(), help[0].docView.getText().contains("Arriving.html' could not be"));
            select(help[0], 2);
            assertShows(help[0], "Motion page");

            // a name in capitals is tried again as FrameNet writes it
            new PageLoader(new FrameSelectionListener(help[0]), new FrameType("SELF_MOTION")).run();
            assertEquals(new File(folder.getRoot(), "Self_motion.html").toURI().toURL(), help[0].docView.getPage());
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The window is disposed on the event thread even when an assertion fails, so
                    // it does not stay open for later tests.
                    help[0].dispose();
                }
            });
        }
    }

    /**
     * The timeout makes a read that never finishes fail the test instead of stalling the run.
     */
    @Test(timeout = 20000)
    public void aBrokenFrameDatabaseFailsToRead() throws Throwable {
        File broken = folder.newFile("broken.xml");
        // The document stops right after the opening frame element, with nothing closed, so the
        // input ends early.
        Files.write(broken.toPath(), "<frames xmlns=\"http://www.clt-st.de/framenet/frame-database\"><frame name=\"A\">".getBytes("UTF-8"));
        try {
            FrameDatabaseReader.readFrameDatabase(null, broken);
            fail("read as if whole");
        } catch (SAXException e) {
            // Whatever the parser reported, the reader's SAXException carries this fixed message.
            assertEquals("The frame database could not be read.", e.getMessage());
        }
    }

    @Test
    public void framesChosenFromTheDatabaseJoinTheCorpusExceptThoseItHas() throws Throwable {
        // The annotated corpus starts with Motion only, holding Theme and Goal.
        CorpusDocument doc = FramePanelTest.loadAnnotated();
        FrameType motion = (FrameType) doc.getFrames().iterator().next();

        DialogAnswer answer = DialogAnswer.start("Select frames", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                JList list = (JList) DialogDriver.find(dialog, JList.class);
                // Every frame the dialog lists is selected before OK is clicked.
                list.setSelectionInterval(0, list.getModel().getSize() - 1);
                DialogDriver.click(dialog, "OK");
            }
        });
        // The answer waits for the Select frames dialog that chooseFrames opens; check after the
        // call reports any failure of its steps.
        List chosen = FrameChooser.chooseFrames(null);
        answer.check();
        // as the corpus view adds them
        for (Iterator i = chosen.iterator(); i.hasNext(); ) {
            doc.addFrame((FrameType) i.next());
        }

        // These are the four database frames, with Motion appearing only once.
        assertEquals("[Arriving, Commerce_buy, Motion, Statement]", names(doc.getFrames().iterator()).toString());
        Iterator frames = doc.getFrames().iterator();
        frames.next();
        frames.next();
        // The third frame is Motion; assertSame shows the corpus kept its own object, whose
        // elements stay Theme and Goal rather than the four of the database's Motion.
        FrameType kept = (FrameType) frames.next();
        assertSame(motion, kept);
        assertEquals("[Theme, Goal]", names(kept.iterator()).toString());
    }
}
