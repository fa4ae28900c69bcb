// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.query.api;

import ims.tiger.corpus.Header;
import ims.tiger.corpus.Sentence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the corpora of a folder that holds one TIGER-XML file per corpus, named &lt;ID&gt;.xml.
 */
public class CorpusQueryManagerLocal implements CorpusQueryManager {

    private final File dir;
    private String corpusId;
    private long loadedStamp;
    private Header header;
    private List<Sentence> sentences;
    private Map<String, Integer> numbers;
    private List<String> warnings = new ArrayList<>();

    public CorpusQueryManagerLocal(String corporaDir) throws CorpusQueryManagerException {
        if (corporaDir == null || !new File(corporaDir).isDirectory()) {
            throw new CorpusQueryManagerException("Not a corpora directory: " + corporaDir);
        }
        dir = new File(corporaDir);
    }

    public List<String> getAvailableCorporaList() {
        List<String> ids = new ArrayList<>();
        for (String name : dir.list()) {
            if (name.endsWith(".xml") && new File(dir, name).isFile()) {
                ids.add(name.substring(0, name.length() - 4));
            }
        }
        ids.sort(null);
        return ids;
    }

    public boolean isValidCorpusID(String corpusId) {
        return new File(dir, corpusId + ".xml").isFile();
    }

    /** Loading the corpus that is already loaded does nothing unless its file has changed. */
    public void loadCorpus(String corpusId) throws QueryIndexException {
        File file = new File(dir, corpusId + ".xml");
        if (corpusId.equals(this.corpusId) && file.lastModified() == loadedStamp) {
            return;
        }
        closeCurrentCorpus();
        if (!file.isFile()) {
            throw new QueryIndexException("There is no corpus " + corpusId + " in " + dir);
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            Header h = new Header((Element) root.getElementsByTagName("head").item(0));
            List<Sentence> list = new ArrayList<>();
            Map<String, Integer> map = new HashMap<>();
            List<String> w = new ArrayList<>();
            NodeList s = root.getElementsByTagName("s");
            for (int i = 0; i < s.getLength(); i++) {
                Sentence sentence = new Sentence((Element) s.item(i), h, w);
                list.add(sentence);
                if (map.putIfAbsent(sentence.getSentenceID(), list.size()) != null) {
                    w.add("Duplicate sentence id " + sentence.getSentenceID());
                }
            }
            header = h;
            sentences = list;
            numbers = map;
            warnings = w;
            this.corpusId = corpusId;
            loadedStamp = file.lastModified();
        } catch (Exception e) {
            throw new QueryIndexException("Could not load corpus " + corpusId + ": " + e);
        }
    }

    public List<String> getCorpusLoadWarnings() {
        return warnings;
    }

    public void closeCurrentCorpus() {
        corpusId = null;
        header = null;
        sentences = null;
        numbers = null;
        warnings = new ArrayList<>();
    }

    public Header getHeader() {
        return header;
    }

    /** Every node that matches the description is one submatch. */
    public MatchResult processQuery(String query) throws CorpusQueryManagerException {
        if (header == null) {
            throw new CorpusQueryManagerException("No corpus loaded");
        }
        // Only one bracketed node description is parsed here, so each submatch binds a single
        // variable; the TIGER query language of TIGERSearch also relates several node variables,
        // for example by dominance (>) or precedence (.), and such queries fail to parse in this
        // stub.
        NodeQuery q = new NodeQuery(query, header);
        Map<Integer, List<int[]>> matches = new LinkedHashMap<>();
        for (int n = 1; n <= sentences.size(); n++) {
            Sentence s = sentences.get(n - 1);
            for (int i = 0, size = s.getTerminals().size() + s.getNonterminals().size(); i < size; i++) {
                if (q.matches(s.getNode(i))) {
                    matches.computeIfAbsent(n, k -> new ArrayList<>()).add(new int[] {i});
                }
            }
        }
        return new MatchResult(new String[] {q.variable}, matches);
    }

    public Sentence getOriginalSentence(int sentenceNumber) throws QueryIndexException {
        if (sentences == null || sentenceNumber < 1 || sentenceNumber > sentences.size()) {
            throw new QueryIndexException("There is no sentence number " + sentenceNumber);
        }
        return sentences.get(sentenceNumber - 1);
    }

    public String getSentenceID(int sentenceNumber) throws QueryIndexException {
        return getOriginalSentence(sentenceNumber).getSentenceID();
    }

    public int getSentenceNumber(String sentenceId) {
        Integer n = numbers == null ? null : numbers.get(sentenceId);
        return n == null ? -1 : n;
    }
}
