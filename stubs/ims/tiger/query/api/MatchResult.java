// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.query.api;

import java.util.List;
import java.util.Map;

/**
 * The matching sentences of a query. A submatch holds, per variable, the index of the node bound
 * to it in its sentence.
 */
public class MatchResult {

    private final String[] variables;
    private final Map<Integer, List<int[]>> submatches;
    private final Integer[] numbers;

    /** submatches: sentence number to its submatches, in sentence order. */
    MatchResult(String[] variables, Map<Integer, List<int[]>> submatches) {
        this.variables = variables;
        this.submatches = submatches;
        this.numbers = submatches.keySet().toArray(new Integer[0]);
    }

    /** Number of matching sentences. */
    public int size() {
        return numbers.length;
    }

    public int getSentenceNumberAt(int i) {
        return numbers[i];
    }

    /** Variable names without '#'. */
    public String[] getVariableNames() {
        return variables;
    }

    public int getSentenceSubmatchSize(int sentenceNumber) {
        List<int[]> l = submatches.get(sentenceNumber);
        return l == null ? 0 : l.size();
    }

    public int[] getSentenceSubmatchAt(int sentenceNumber, int j) {
        return submatches.getOrDefault(sentenceNumber, List.of()).get(j);
    }
}
