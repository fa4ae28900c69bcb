package com.evratia.llx.tigersearch;

import java.io.File;

import com.evratia.corpus.FrameType;
import com.evratia.corpus.FrameElement;
import com.evratia.xml.XMLWriter;

/**
 * Makes corpora from the sample treebank of stubs/corpora as the program makes a subcorpus: a
 * query on the treebank, and the matching sentences exported into a corpus file.
 */
public final class Subcorpus {

    public static final File CORPORA = new File("stubs/corpora");

    private Subcorpus() {
    }

    /**
     * Exports the sentences that match query, with the frame type Motion.
     */
    public static File export(File file, String query) throws Exception {
        TigerCorpusQuery reader = new TigerCorpusQuery(CORPORA);
        if (reader.executeQuery(null, query, "TESTCORP") <= 0) {
            throw new AssertionError("no sentence matches " + query);
        }
        reader.exportXml(new XMLWriter(file), "admin", "test", new FrameType[] { motion() }, null, null);
        return file;
    }

    /**
     * The frame type Motion: the core element Theme and the optional element Goal.
     */
    public static FrameType motion() {
        FrameType motion = new FrameType("Motion");
        motion.addElement(new FrameElement("Theme", false));
        motion.addElement(new FrameElement("Goal", true));
        return motion;
    }
}
