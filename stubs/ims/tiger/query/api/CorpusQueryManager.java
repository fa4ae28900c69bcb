// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.query.api;

import ims.tiger.corpus.Header;
import ims.tiger.corpus.Sentence;

import java.util.List;

/**
 * Access to the treebanks of one corpora folder. Sentences are numbered from 1 in file order.
 */
public interface CorpusQueryManager {

    /** Ids of the corpora in the folder, sorted. */
    List<String> getAvailableCorporaList();

    boolean isValidCorpusID(String corpusId);

    void loadCorpus(String corpusId) throws QueryIndexException;

    /** Problems found by the last loadCorpus that did not stop it. */
    List<String> getCorpusLoadWarnings();

    void closeCurrentCorpus();

    Header getHeader();

    MatchResult processQuery(String query) throws CorpusQueryManagerException;

    Sentence getOriginalSentence(int sentenceNumber) throws QueryIndexException;

    /** Throws for a number outside the corpus. */
    String getSentenceID(int sentenceNumber) throws QueryIndexException;

    /** -1 when no sentence has that id. */
    int getSentenceNumber(String sentenceId);
}
