/*
 * Tests the command-line options in separate processes, and the program started for a single
 * corpus without login. runMain launches Main with the current Java and class path in the
 * temporary folder and returns its exit code, standard output and error output as strings. The
 * single-corpus tests build a corpus from the sample treebank and open it through Program. They
 * then check the view, the menus, the tool-tip setting and the save question on quit. closeProgram
 * closes the Program after each test that made one.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.ToolTipManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.AnnotationPanel;

/**
 * The command line, and the corpus given on it (single-corpus mode).
 */
public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * This stays null in tests that only run processes, and closeProgram then does nothing.
     */
    private Program program;

    @After
    public void closeProgram() throws Exception {
        if (program != null) {
            program.close();
        }
    }

    /**
     * Runs the program with args in a process of its own; returns its exit code, output and error
     * output.
     */
    private String[] runMain(String... args) throws Exception {
        List command = new ArrayList();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Main.class.getName());
        command.addAll(Arrays.asList(args));
        // The child runs in the temporary folder, so a relative path such as nofile.xml is looked
        // up there.
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.getRoot());
        File err = folder.newFile();
        // Error output goes to a file, so only standard output has to be drained while the process
        // runs.
        builder.redirectError(err);
        Process process = builder.start();
        // Standard output is read to its end before waitFor, so a full pipe cannot block both the
        // child and the wait.
        String out = read(process.getInputStream());
        int code = process.waitFor();
        // For example, a failed -corpus gives code "1" and puts the message in the third entry.
        return new String[] { String.valueOf(code), out, new String(Files.readAllBytes(err.toPath())) };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a non-empty buffer, read blocks until it gets at least one byte or returns -1 at
        // the end, so the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        // The bytes are decoded with the platform's default charset.
        return bytes.toString();
    }

    @Test
    public void uuidPrintsANewCorpusId() throws Exception {
        String[] first = runMain("-uuid");
        String[] second = runMain("-uuid");
        assertEquals("0", first[0]);
        // The trimmed output must be one lowercase UUID in the 8-4-4-4-12 form.
        assertTrue(first[1], first[1].trim().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // Two runs print different ids.
        assertFalse(first[1].equals(second[1]));
    }

    @Test
    public void corpusWithoutAnExistingFileStopsTheProgram() throws Exception {
        String[] missing = runMain("-corpus", "nofile.xml");
        assertEquals("1", missing[0]);
        // The error text is trimmed, so the trailing line break does not count.
        assertEquals("Could not find file nofile.xml", missing[2].trim());

        String[] noArgument = runMain("-corpus");
        assertEquals("1", noArgument[0]);
        assertEquals("Missing argument for option -corpus", noArgument[2].trim());
    }

    @Test
    public void corpusOpensOneCorpusWithoutLogin() throws Exception {
        // gehen.xml holds the sample treebank sentences that match the lemma gehen.
        File file = Program.corpus(folder.newFile("gehen.xml"), "[lemma=\"gehen\"]");
        program = new Program(false);
        assertTrue(program.loadCorpus(file));

        AnnotationPanel view = (AnnotationPanel) DialogDriver.find(program.main.getContentPane(), AnnotationPanel.class);
        assertSame(view, program.main.currentView);
        assertSame(file, view.getFile());
        assertFalse(view.isReadOnly());
        // Single-corpus mode has no window menu, and the menu bar has five menus.
        assertNull(program.main.windowMenu);
        JMenuBar bar = program.main.getJMenuBar();
        assertEquals(5, bar.getMenuCount());
        assertTrue(program.main.isCommandEnabled(106));
        assertTrue(program.main.isCommandEnabled(1009));
        // Opening the corpus left no lock file beside it.
        assertFalse(new File(file.getParentFile(), ".gehen.xml.lock").exists());
    }

    @Test
    public void showToolTipsSwitchesTheToolTipsOfASingleCorpus() throws Exception {
        File file = Program.corpus(folder.newFile("gehen.xml"), "[lemma=\"gehen\"]");
        program = new Program(false);
        program.loadCorpus(file);
        boolean on = Settings.isShowToolTips();
        // Running the command once flips the stored setting and the shared ToolTipManager; running
        // it again restores the manager.
        program.perform(1007);
        assertEquals(!on, Settings.isShowToolTips());
        assertEquals(!on, ToolTipManager.sharedInstance().isEnabled());
        program.perform(1007);
        assertEquals(on, ToolTipManager.sharedInstance().isEnabled());
    }

    @Test
    public void quitAsksToSaveAModifiedCorpusAndCancelKeepsIt() throws Exception {
        File file = Program.corpus(folder.newFile("gehen.xml"), "[lemma=\"gehen\"]");
        program = new Program(false);
        program.loadCorpus(file);
        ((AnnotationPanel) program.main.currentView).getCorpus().setModified(true);

        // The answer clicks Cancel on the save question that the command raises.
        DialogAnswer answer = Program.answer("Save before closing", new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                DialogDriver.click(dialog, "Cancel");
            }
        });
        program.perform(111);
        answer.check();
        // After Cancel the window stays open, and the corpus still needs saving.
        assertTrue(program.main.isShowing());
        assertTrue(((AnnotationPanel) program.main.currentView).getCorpus().isSaveNeeded());
    }
}
