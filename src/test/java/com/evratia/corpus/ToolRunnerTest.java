/*
 * Runs external tools through ToolRunner and checks both the result and the modal message that
 * reports it. The tool list is also edited in its table dialog and round-tripped through a tools
 * file. The run helper starts a DialogAnswer before calling ToolRunner.run, so it is already
 * polling when the outcome message shows during the run; check then rethrows any mismatch found on
 * the event thread. Corpora are compared as the UTF-8 XML strings that xml writes.
 */
package com.evratia.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evratia.gui.DialogAnswer;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.CorpusDocument;
import com.evratia.xml.XMLWriter;

public class ToolRunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes doc through XMLWriter into memory and decodes the bytes as UTF-8, so two documents
     * compare equal only when their written XML matches character for character.
     */
    private static String xml(CorpusDocument doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.writeXml(new XMLWriter(out));
        return out.toString("UTF-8");
    }

    /**
     * Runs tool over doc as the corpus view does and checks the message that reports the outcome.
     */
    private static CorpusDocument run(ExternalTool tool, CorpusDocument doc, final String message) throws Exception {
        DialogAnswer outcome = DialogAnswer.start(tool.getName(), new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                // The option pane message is an array whose first element is itself an array; its
                // first entry holds the outcome text, for example "'Copy' exited successfully.".
                Object[] body = (Object[]) ((Object[]) DialogAnswer.message(dialog))[0];
                assertEquals(message, body[0]);
                DialogDriver.click(dialog, "OK");
            }
        });
        // Takes a null parent and the corpus name TESTCORP; the result is the corpus the tool
        // produced, or null when its output is discarded, as the failing-tool case expects.
        CorpusDocument result = new ToolRunner(tool).run(null, doc, "TESTCORP");
        // Joins the answer thread and rethrows any assertion that failed in the message steps.
        outcome.check();
        return result;
    }

    @Test
    public void editedToolsAreWrittenToTheToolsFileAndReadBack() throws Exception {
        File file = new File(folder.getRoot(), "tools.xml");
        // The file does not exist yet in the fresh folder, so the later count of 2 holds only if
        // readTools yields no tools here; the ArrayList copy lets editTools add rows.
        final List tools = new ArrayList(ExternalTool.readTools(file));
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                JTable table = (JTable) DialogDriver.find(dialog, JTable.class);
                // Each New appends a row that the setValueAt calls then fill: name in column 0,
                // command in 1, flag in 2. The first row keeps its default flag, which reads back
                // as true.
                DialogDriver.click(dialog, "New");
                table.setValueAt("Identity", 0, 0);
                table.setValueAt("cat", 0, 1);
                DialogDriver.click(dialog, "New");
                table.setValueAt("Copy", 1, 0);
                table.setValueAt("cp $in $out", 1, 1);
                table.setValueAt(Boolean.FALSE, 1, 2);
                DialogDriver.click(dialog, "OK");
            }
        });
        // editTools shows the modal table dialog while the driver works it from its own thread; OK
        // leaves the edited rows in tools.
        ExternalTool.editTools(null, tools);
        driver.check();
        ExternalTool.writeTools(tools, file);

        List read = ExternalTool.readTools(file);
        assertEquals(2, read.size());
        ExternalTool copy = (ExternalTool) read.get(1);
        // The list's toString shows each tool by its name, in the order written.
        assertEquals("[Identity, Copy]", read.toString());
        assertEquals("cat", ((ExternalTool) read.get(0)).getCommand());
        assertEquals(true, ((ExternalTool) read.get(0)).usesStandardStreams());
        assertEquals("cp $in $out", copy.getCommand());
        assertEquals(false, copy.usesStandardStreams());
    }

    @Test
    public void toolsProcessTheCorpusThroughStreamsOrFiles() throws Exception {
        CorpusDocument doc = FramePanelTest.loadAnnotated();
        // cat with the flag true takes the corpus through standard streams and returns it
        // unchanged.
        CorpusDocument piped = run(new ExternalTool("Identity", "cat", true), doc, "'Identity' exited successfully.");
        assertEquals(xml(doc), xml(piped));
        // cp with the flag false copies the file given for $in to the file given for $out, which
        // again leaves the corpus unchanged.
        CorpusDocument copied = run(new ExternalTool("Copy", "cp $in $out", false), doc, "'Copy' exited successfully.");
        assertEquals(xml(doc), xml(copied));
    }

    @Test
    public void theOutputOfAToolThatFailsIsDiscarded() throws Exception {
        File script = folder.newFile("fail.sh");
        // The script copies its input to its output and then exits with 3, so a complete output
        // file exists, yet the run must still discard it.
        Files.write(script.toPath(), "cp \"$1\" \"$2\"\nexit 3\n".getBytes("UTF-8"));
        CorpusDocument result = run(new ExternalTool("Failing", "sh " + script.getPath() + " $in $out", false), FramePanelTest.loadAnnotated(),
                                    "'Failing' exited with a non-zero exit code. Output will be discarded.");
        assertNull(result);
    }
}
