// Stand-in for the TIGERSearch query library (ims.tiger.*), which no registry serves.
package ims.tiger.query.api;

import ims.tiger.corpus.Header;
import ims.tiger.corpus.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One node description, read by recursive descent:
 * <pre>
 * query := [ '#' NAME ':' ] '[' [ test { '&amp;' test } ] ']'
 * test  := NAME ( '=' | '!=' ) ( '"' chars '"' | '/' regex '/' )
 * </pre>
 * A node matches when every test holds; a feature the node lacks fails '=' and passes '!='.
 * A regex must match the whole value.
 */
final class NodeQuery {

    /** The bound variable without '#'; "_1" when the query names none. */
    final String variable;

    private final String query;
    private int pos;
    private final List<String> names = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<Boolean> negated = new ArrayList<>();

    /**
     * This stub reads only one bracketed node description with its tests joined by '&', and
     * anything after the closing ']' raises an error, whereas TIGERSearch queries can also join
     * nodes with relations such as '>' (dominance) and '.' (precedence) and combine feature
     * constraints with '|'.
     */
    NodeQuery(String query, Header header) throws CorpusQueryManagerException {
        this.query = query;
        String var = "_1";
        if (next('#')) {
            var = name();
            expect(':');
        }
        variable = var;
        expect('[');
        if (!next(']')) {
            do {
                test(header);
            } while (next('&'));
            expect(']');
        }
        skipBlanks();
        if (pos < query.length()) {
            throw error("end of query");
        }
    }

    private void test(Header header) throws CorpusQueryManagerException {
        int start = pos;
        String name = name();
        if (!header.getAllTFeatureNames().contains(name) && !header.getAllNTFeatureNames().contains(name)) {
            pos = start;
            skipBlanks();
            throw new CorpusQueryManagerException("Unknown feature \"" + name + "\" at position " + (pos + 1));
        }
        negated.add(next('!'));
        expect('=');
        skipBlanks();
        char quote = pos < query.length() ? query.charAt(pos) : 0;
        if (quote != '"' && quote != '/') {
            throw error("\" or /");
        }
        int end = pos + 1;
        while (end < query.length() && (query.charAt(end) != quote || query.charAt(end - 1) == '\\')) {
            end++;
        }
        if (end == query.length()) {
            throw error("closing " + quote);
        }
        String value = query.substring(pos + 1, end).replace("\\" + quote, String.valueOf(quote));
        names.add(name);
        patterns.add(Pattern.compile(quote == '"' ? Pattern.quote(value) : value));
        pos = end + 1;
    }

    private String name() throws CorpusQueryManagerException {
        skipBlanks();
        int start = pos;
        while (pos < query.length() && (Character.isLetterOrDigit(query.charAt(pos)) || query.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error("name");
        }
        return query.substring(start, pos);
    }

    private boolean next(char c) {
        skipBlanks();
        if (pos < query.length() && query.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CorpusQueryManagerException {
        if (!next(c)) {
            throw error("'" + c + "'");
        }
    }

    private void skipBlanks() {
        while (pos < query.length() && Character.isWhitespace(query.charAt(pos))) {
            pos++;
        }
    }

    private CorpusQueryManagerException error(String expected) {
        return new CorpusQueryManagerException(expected + " expected at position " + (pos + 1) + " of " + query);
    }

    boolean matches(Node n) {
        for (int i = 0; i < names.size(); i++) {
            String value = n.getFeature(names.get(i));
            if ((value != null && patterns.get(i).matcher(value).matches()) == negated.get(i)) {
                return false;
            }
        }
        return true;
    }
}
