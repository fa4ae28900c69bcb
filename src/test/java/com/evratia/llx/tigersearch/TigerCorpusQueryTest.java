/*
 * Checks TigerCorpusQuery on the sample treebank in Subcorpus.CORPORA. A query returns how many
 * sentences match, exportXml writes those matches to a corpus file together with the given frame
 * types, and CorpusLoader reads the file back. The first test sets the loader's corpus directory
 * to the treebank before loading. The last test answers the modal query dialog with DialogDriver,
 * so a query that does not parse is replaced by the text typed there.
 */
package com.evratia.llx.tigersearch;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evratia.corpus.CorpusLoader;
import com.evratia.corpus.FrameType;
import com.evratia.gui.DialogDriver;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.CorpusDocument;
import com.evratia.xml.XMLWriter;

public class TigerCorpusQueryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anExportedSubcorpusLoadsWithItsGraphsAndFrames() throws Exception {
        TigerCorpusQuery reader = new TigerCorpusQuery(Subcorpus.CORPORA);
        // Two sentences hold a verb with the lemma "gehen". exportXml runs on the same reader
        // after executeQuery and writes the matches of that query.
        assertEquals(2, reader.executeQuery(null, "#v:[lemma=\"gehen\"]", "TESTCORP"));
        File file = folder.newFile("gehen.xml");
        reader.exportXml(new XMLWriter(file), "admin", "gehen", new FrameType[] { Subcorpus.motion() }, null, null);

        CorpusLoader.setCorpusDirectory(Subcorpus.CORPORA);
        CorpusDocument doc = CorpusLoader.load(file, null, null, true);
        assertEquals(2, doc.getSentenceCount());
        // Index 1 is the second exported sentence. It keeps its treebank number 3, which also
        // appears in the root name s3_500, so treebank sentence 2 was skipped.
        AnnotatedUnit s3 = doc.getSentence(1);
        assertEquals("Peter kam und ging .", s3.toString());
        assertEquals("s3_500", s3.getRoot().getName());
        assertEquals(3, s3.getNumber());
        // The loaded frames hold the Motion type that was passed to exportXml.
        assertEquals("Motion", ((FrameType) doc.getFrames().iterator().next()).getName());
    }

    @Test
    public void aQueryWithoutMatchesExportsAnEmptyCorpus() throws Exception {
        TigerCorpusQuery reader = new TigerCorpusQuery(Subcorpus.CORPORA);
        // No match gives a count of 0, but export still writes a file, here with no frame types,
        // and that file loads with zero sentences.
        assertEquals(0, reader.executeQuery(null, "[lemma=\"fliegen\"]", "TESTCORP"));
        File file = folder.newFile("fliegen.xml");
        reader.exportXml(new XMLWriter(file), "admin", "fliegen", null, null, null);
        assertEquals(0, CorpusLoader.load(file, null, null, false).getSentenceCount());
    }

    @Test
    public void aQueryThatDoesNotParseIsAskedForAgain() throws Exception {
        // The steps are started before the query because executeQuery blocks on the modal "Enter
        // Query" dialog until OK is clicked.
        DialogDriver driver = DialogDriver.start(new DialogDriver.Steps() {
            public void run(JDialog dialog) {
                assertEquals("Enter Query", dialog.getTitle());
                ((JTextField) DialogDriver.find(dialog, JTextField.class)).setText("[lemma=\"kommen\"]");
                DialogDriver.click(dialog, "OK");
            }
        });
        // The query passed here lacks its closing bracket, so the count of 2 comes from the
        // corrected query typed into the dialog.
        assertEquals(2, new TigerCorpusQuery(Subcorpus.CORPORA).executeQuery(null, "[lemma=\"kommen\"", "TESTCORP"));
        driver.check();
    }
}
