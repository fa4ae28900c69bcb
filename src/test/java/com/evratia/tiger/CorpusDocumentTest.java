/*
 * Checks that the annotated sample corpus loads and writes back as the same XML, that saving
 * appends a history action and reloads to identical output, and that corpus ids are fresh UUIDs.
 * Its static helpers load the sample, read a file as UTF-8 and write a document to a string. The
 * other tests in this package reuse them and compare documents by their written XML.
 */
package com.evratia.tiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evratia.corpus.CorpusLoader;
import com.evratia.llx.tigersearch.Subcorpus;
import com.evratia.xml.XMLWriter;

public class CorpusDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static File annotated() throws Exception {
        return new File(CorpusDocumentTest.class.getResource("/com/evratia/corpus/annotated.xml").toURI());
    }

    static CorpusDocument loadAnnotated() throws Exception {
        // The corpus directory is set on CorpusLoader itself before each load, so every caller of
        // this helper shares that setting.
        CorpusLoader.setCorpusDirectory(Subcorpus.CORPORA);
        return CorpusLoader.load(annotated(), null, null, true);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static String xml(CorpusDocument doc) throws Exception {
        // Writing into memory and decoding as UTF-8 turns a document into a string, so two
        // documents compare by plain string equality.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.writeXml(new XMLWriter(out));
        return out.toString("UTF-8");
    }

    @Test
    public void savingAddsAHistoryEntryAndReloadsTheSameAnnotation() throws Exception {
        CorpusDocument doc = loadAnnotated();
        // the sample is written as the program writes, but for the word-tag namespace, which the
        // reader does not need, so all of it is written again
        assertEquals(read(annotated()), xml(doc).replaceFirst("<wordtags xmlns=\"[^\"]*\">", "<wordtags>"));

        // as the program saves: a "save" action with the annotation step, then the file
        HistoryAction log = new HistoryAction("bob", "save");
        log.addEntry("step", doc.getStep());
        doc.addHistoryEntry(log);
        File file = folder.newFile("saved.xml");
        doc.save(file);

        String saved = read(file);
        // The new save action must come after the sample's existing distribute action in the file,
        // so the entry is appended rather than put first.
        assertTrue(saved.indexOf("<action type=\"save\" user=\"bob\"") > saved.indexOf("<action type=\"distribute\""));
        CorpusDocument reloaded = CorpusLoader.load(file, null, null, true);
        assertEquals("[Motion]", reloaded.getFrames().toString());
        // The reloaded document writes exactly the saved text, so nothing is lost or reordered in
        // the round trip.
        assertEquals(saved, xml(reloaded));
    }

    @Test
    public void aNewCorpusIdIsAFreshUuidEachCall() {
        String id = CorpusDocument.randomId();
        // Parsing the id and printing it again must give the same text, so the id is a UUID in
        // canonical lowercase hyphenated form.
        assertEquals(id, UUID.fromString(id).toString());
        assertFalse(id.equals(CorpusDocument.randomId()));
    }
}
