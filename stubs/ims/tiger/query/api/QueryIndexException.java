// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.query.api;

/**
 * Thrown when a corpus cannot be loaded or a sentence number is not in the loaded corpus.
 */
public class QueryIndexException extends Exception {

    public QueryIndexException(String message) {
        super(message);
    }
}
