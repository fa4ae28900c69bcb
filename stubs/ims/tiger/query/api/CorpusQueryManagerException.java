// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.query.api;

/**
 * Thrown when the corpora folder cannot be opened or a query cannot be parsed.
 */
public class CorpusQueryManagerException extends Exception {

    public CorpusQueryManagerException(String message) {
        super(message);
    }
}
