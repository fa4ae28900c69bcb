/*
 * Runs queries against a local TIGER corpus and turns the result into either an XML export or an
 * in-memory graph. An instance is built on a corpus directory. executeQuery loads a named corpus,
 * prompts again until a query parses, and stores the MatchResult and query text. exportXml later
 * reads both, so it writes nothing until executeQuery has succeeded. The export writes a head
 * (metadata, history, optional frames and wordtags, feature and edge-label schemes) and then one s
 * element per matched sentence, with its graph and submatches. Separately, the static buildGraph
 * path converts one Sentence into an AnnotatedUnit of TerminalNode and CategoryNode objects joined
 * by primary and secondary edges.
 */
package com.evratia.llx.tigersearch;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.gui.Dialogs;
import com.evratia.corpus.FrameType;
import com.evratia.tiger.Edge;
import com.evratia.tiger.CategoryNode;
import com.evratia.tiger.TerminalNode;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.HistoryAction;
import com.evratia.tiger.WordTag;
import com.evratia.tiger.GraphNode;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.xml.XMLWriter;

import ims.tiger.corpus.Feature;
import ims.tiger.corpus.Header;
import ims.tiger.corpus.NT_Node;
import ims.tiger.corpus.Node;
import ims.tiger.corpus.Sentence;
import ims.tiger.corpus.T_Node;
import ims.tiger.query.api.CorpusQueryManager;
import ims.tiger.query.api.CorpusQueryManagerException;
import ims.tiger.query.api.CorpusQueryManagerLocal;
import ims.tiger.query.api.MatchResult;
import ims.tiger.query.api.QueryIndexException;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public final class TigerCorpusQuery {

    /**
     * Static flag shared by every instance. Only loadQueryDriver sets it, and nothing in this
     * class sets it back to false.
     */
    private static boolean driverLoaded = false;

    /**
     * Class.forName loads and initializes the query manager class. If the class is absent,
     * ClassNotFoundException propagates and the flag keeps its old value; otherwise the method
     * always returns true.
     */
    public static boolean loadQueryDriver() throws ClassNotFoundException {
        Class.forName("ims.tiger.query.api.CorpusQueryManager");
        TigerCorpusQuery.driverLoaded = true;
        return driverLoaded;
    }

    public static boolean isDriverLoaded() {
        return driverLoaded;
    }

    private CorpusQueryManager queryManager;

    /**
     * Null until a query parses. It is reset to null whenever corpus loading or query parsing
     * fails, and exportXml treats null as nothing to write.
     */
    private MatchResult matchResult;

    /**
     * Set only after a successful parse, so it holds the text that actually parsed, which may be a
     * re-entered query rather than the argument.
     */
    private String query;

    private String corpusPath;
    /**
     * Empty until executeQuery sets it. exportXml writes it as the corpusname attribute of the
     * root element.
     */
    private String corpusName;

    /**
     * The File's path string is handed to CorpusQueryManagerLocal; a failure there surfaces as
     * CorpusQueryManagerException from this constructor.
     */
    public TigerCorpusQuery(File corpusPath) throws CorpusQueryManagerException {
        this.corpusPath = corpusPath.getPath();
        this.corpusName = "";
        queryManager = new CorpusQueryManagerLocal(this.corpusPath);
        matchResult = null;
    }

    /**
     * An empty list is reported as FileNotFoundException, which is an IOException, so callers
     * never receive an empty list.
     */
    public final List getAvailableCorpora() throws IOException  {
    	List l = queryManager.getAvailableCorporaList();
    	if (l.size() == 0) {
    			throw new FileNotFoundException("There are no corpora installed.");
    	}
    	return l;
    }

    /**
     * Warnings do not stop the load: they are shown in a scrolling list four rows tall, and then
     * the method returns normally. QueryIndexException from loading propagates to executeQuery.
     */
    private void loadCorpus(Component owner, String corpus) throws QueryIndexException  {
        queryManager.loadCorpus(corpus);
        List warnings = queryManager.getCorpusLoadWarnings();
        if (warnings.size() > 0) {
            JList list = new JList(warnings.toArray());
            list.setVisibleRowCount(4);
            Dialogs.showMessage(owner, new JScrollPane(list));
        }
    }

    /**
     * Returns the size of the match result, which writeSentences treats as the number of matched
     * sentences. It returns -1 when the corpus cannot be loaded or when the user cancels the
     * re-prompt.
     */
    public final int executeQuery(Component owner, String query, String corpus) {
        // Installs log4j's basic console configuration only when the root logger has no appenders,
        // so repeated calls do not stack duplicate appenders.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) BasicConfigurator.configure();
        // Remember corpus name
        this.corpusName = corpus;

        // Load corpus
        try {
            // Any exception, runtime ones included, is caught below. The earlier result is cleared
            // so that a later exportXml writes nothing.
            loadCorpus(owner, corpus);
        } catch (Exception ex) {
            matchResult = null;
            ex.printStackTrace();
            Dialogs.showError(
                owner, new String[] {"The selected corpus could not be loaded.", ex.toString()});
            return -1;
        }

        // Ask again for a query until it parses or the user cancels
        matchResult = null;
        // Each failed parse shows the exception class and message and offers the failing query as
        // the default. The loop ends when a query parses or when the prompt yields null; in the
        // null case matchResult stays null and -1 is returned.
        do {
            try {
                matchResult = queryManager.processQuery(query);
            } catch (Exception ex) {
                matchResult = null;
                query = Dialogs.promptString(
                    owner,
                    "Your query could not be parsed (" + ex.getClass().getName() + "):\n" +
                    ex.getLocalizedMessage(), "Enter Query", query);
            }
        } while ((matchResult == null) && (query != null));
        if (matchResult == null) {
            return -1;
        } else {
            // Stores the query that parsed, which differs from the caller's argument if the user
            // re-entered it.
            this.query = query;
            return matchResult.size();
        }
    }

    /**
     * Writes the whole document, then flushes and closes out, so the writer cannot be reused
     * afterwards. With no result it returns at once and leaves out untouched. rl may be null; if
     * given, it receives a header event and then the progress events from writeSentences.
     */
    public final void exportXml(XMLWriter out, String user, String origin, FrameType[] frames, WordTag[] wordtags, RangeListener rl) {
        if (matchResult == null) {
            return;
        }

        if (rl != null) {
            rl.handle(new RangeEvent(this, "Writing corpus header"));
        }

        Header header = queryManager.getHeader();

        out.openElement("corpus",
        					 new String[] {"corpusname", "target"},
        					 new String[] {this.corpusName, origin});
        out.openElement("head");   // header
        out.openElement("meta");
        out.printElement("name", header.getCorpus_Name());
        out.printElement("author", header.getCorpus_Author());
        out.printElement("date", header.getCorpus_Date());
        out.printElement("description", header.getCorpus_Description());
        out.printElement("format", header.getCorpus_Format());
        // A fresh random id is generated on every call, so two exports of the same result differ
        // here.
        out.printElement("corpus_id", CorpusDocument.randomId());
        out.openElement("history");
        // The history entry records the user, the action "create", the executed query and a fixed
        // version string.
        HistoryAction log = new HistoryAction(user, "create");
        log.addEntry("query", this.query);
        log.addEntry("tiger_version", "Version 1.1 RC 2");
        log.writeTo(out);
        out.closeElement("history");
        out.closeElement("meta");
        // A null frames array omits the element entirely, while an empty array still writes an
        // empty frames element. The same rule holds for wordtags below.
        if (frames != null) {
            out.openElement("frames", new String[] {"xmlns"},
                                   new String[] {
                                     "http://www.clt-st.de/framenet/frame-database"});
            for (int i = 0; i < frames.length; ++i) {
                frames[i].writeXml(out);
            }
            out.closeElement("frames");
        }
        if (wordtags != null) {
            out.openElement("wordtags", new String[] {"xmlns"},
                                   new String[] {
                                     "http://xmlns.example/salsa/wordtags"});
            for (int i = 0; i < wordtags.length; ++i) {
                out.openElement("wordtag", new String[] {"name"},
                                        new String[] {wordtags[i].getName()});
                // Each value of a wordtag becomes its own value element nested inside that
                // wordtag.
                for (Iterator iter = wordtags[i].getValues().iterator();
                     iter.hasNext(); ) {
                    out.printElement("value", iter.next());
                }
                out.closeElement("wordtag");
            }
            out.closeElement("wordtags");
        }
        // The annotation section lists the terminal feature schemes, then the nonterminal schemes,
        // then the edge labels, then the secondary edge labels.
        out.openElement("annotation");
        writeFeatures(out, header);
        writeEdgeLabels(out, header);
        writeSecEdgeLabels(out, header);
        out.closeElement("annotation");
        out.closeElement("head");
        out.openElement("body");
        writeSentences(out, matchResult, queryManager, rl);
        out.closeElement("body");
        out.closeElement("corpus");

        out.flush();
        out.close();
    }

    /**
     * Writes one feature element per terminal feature name, with domain T, then one per
     * nonterminal name, with domain NT. Items and descriptions are paired by index, so the
     * description list must be at least as long as the item list. For example, items [NN, VVFIN]
     * with descriptions [noun, verb] give two value elements named NN and VVFIN. A feature with no
     * items is written as an empty feature element.
     */
    private static void writeFeatures(XMLWriter out, Header header) {
        //write features schemes as written in header
        Feature cur_feat;
        List feat = header.getAllTFeatureNames();
        List NTfeat = header.getAllNTFeatureNames();
        List values;
        List desc;

        for (int i = 0; i < feat.size(); i++) {
            cur_feat = header.getFeature( (String) feat.get(i));
            values = cur_feat.getItems();
            desc = cur_feat.getDescriptions();
            // Prints the item and description counts of each feature to standard output.
            System.out.println(values.size() + " " + desc.size());
            // Empty feature scheme?
            if (values.size() != 0) {
                out.openElement("feature", new String[] {"name", "domain"},
                                        new String[] {(String) feat.get(i), "T"});

                for (int j = 0; j < values.size(); j++) {
                    out.printElement("value", new String[] {"name"},
                                           new String[] {
                                             (String) values.get(j)},
                                           desc.get(j));
                }
                out.closeElement("feature");
            } else {
                out.printElement("feature", new String[] {"name", "domain"},
                                        new String[] {(String) feat.get(i), "T"});
            }
        }

        for (int i = 0; i < NTfeat.size(); i++) {
            cur_feat = header.getFeature( (String) NTfeat.get(i));
            values = cur_feat.getItems();
            desc = cur_feat.getDescriptions();
            System.out.println(values.size() + " " + desc.size());
            // Empty feature scheme?
            if (values.size() != 0) {
                out.openElement("feature", new String[] {"name", "domain"},
                                        new String[] {(String) NTfeat.get(i), "NT"});
                for (int j = 0; j < values.size(); j++) {
                    out.printElement("value", new String[] {"name"},
                                           new String[] {
                                             (String) values.get(j)},
                                           desc.get(j));
                }
                out.closeElement("feature");
            } else {
                out.printElement("feature", new String[] {"name", "domain"},
                                        new String[] {(String) NTfeat.get(i), "NT"});
            }
        }
        out.flush();
    }

    /**
     * Always writes an edgelabel element, even when there are no labels. Each label is paired with
     * the description at the same index.
     */
    private static void writeEdgeLabels(XMLWriter out, Header header) {
        Feature feat = header.getEdgeFeature();
        List values = feat.getItems();
        List desc = feat.getDescriptions();
        out.openElement("edgelabel");
        for (int i = 0; i < values.size(); i++) {
            out.printElement("value", new String[] {"name"},
                                   new String[] {(String) values.get(i)},
                                   desc.get(i));
        }
        out.closeElement("edgelabel");
        out.flush();
    }

    /**
     * Same scheme as writeEdgeLabels, applied to the secondary edge feature.
     */
    private static void writeSecEdgeLabels(XMLWriter out, Header header) {
        Feature feat = header.getSecEdgeFeature();
        List values = feat.getItems();
        List desc = feat.getDescriptions();
        out.openElement("secedgelabel");
        for (int i = 0; i < values.size(); i++) {
            out.printElement("value", new String[] {"name"},
                                   new String[] {(String) values.get(i)},
                                    desc.get(i));
        }
        out.closeElement("secedgelabel");
        out.flush();
    }

    /**
     * Sends a progress event ranging from 0 to the match count. After each sentence it sets the
     * value to that sentence's index, so the last value sent is count minus one. A sentence whose
     * retrieval throws is skipped after printing the stack trace: nothing is written for it and no
     * progress event is sent.
     */
    private void writeSentences(XMLWriter out, MatchResult matches, CorpusQueryManager cqm, RangeListener rl) {
        RangeEvent re = new RangeEvent(this, "Writing corpus", 0, matches.size(), 0);
        if (rl != null) {
            rl.handle(re);
        }
        int count = matches.size();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                // This sentence number is used both to fetch the sentence and, further down, to
                // look up its submatches.
                int sentid = matches.getSentenceNumberAt(i);

                Sentence s;
                try {
                    s = cqm.getOriginalSentence(sentid);
                } catch (Exception ex) {
                    System.out.println("Fehler beim Indexzugriff!");
                    ex.printStackTrace();
                    continue;
                }
                Node root = s.getNode(s.getRoot());
                out.openElement("s", new String[] {"id"},
                                       new String[] {s.getSentenceID()});

                out.openElement("graph", new String[] {"root"},
                                         new String[] {root.getID()});
                // collect all secedges
                HashMap secEdges = new HashMap();
                for (int k = 0; k < s.getCoreferenceSize(); k++) {
                    String fromID = s.getNode(s.getCoreferenceNode1(k)).getID();
                    String label = s.getCoreferenceLabel(k);
                    String toID = s.getNode(s.getCoreferenceNode2(k)).getID();
                    List tmpList = (List) secEdges.get(fromID);
                    if (tmpList == null) {
                        tmpList = new Vector();
                        secEdges.put(fromID, tmpList);
                    }
                    tmpList.add(toID);
                    tmpList.add(label);
                }

                // Each terminal gets id first, then every feature except edge. The edge feature is
                // written instead as the label of the parent's edge element.
                ArrayList terms = s.getTerminals();
                out.openElement("terminals");
                for (int j = 0; j < terms.size(); ++j) {
                    T_Node node = (T_Node) terms.get(j);
                    Vector attnames = new Vector();
                    Vector attvalues = new Vector();
                    Object[] atn = node.getAllFeatureNamesArray();
                    Object[] atv = node.getAllFeatureValues();
                    attnames.add("id");
                    attvalues.add(node.getID());
                    for (int k = 0; k < atn.length; k++) {
                        if (!atn[k].equals("edge")) { // skip edge
                            attnames.add(String.valueOf(atn[k]));
                            attvalues.add(String.valueOf(atv[k]));
                        }
                    }
                    // A terminal with outgoing secondary edges is opened as a container holding
                    // secedge children; any other terminal is written as an empty element.
                    if (secEdges.containsKey(node.getID())) {
                        out.openElement("t",
                               (String[]) attnames.toArray(new String[attnames.size()]),
                               attvalues.toArray(new String[attvalues.size()]));
                        List lv = (List) secEdges.get(node.getID());
                        for (int lj = 0; lj < lv.size(); lj+=2) {
                            out.printElement("secedge", new String[] {"idref", "label"}, new Object[] {lv.get(lj), lv.get(lj+1)});
                        }
                        out.closeElement("t");
                    } else {
                        out.printElement("t",
                               (String[]) attnames.toArray(new String[attnames.size()]),
                               attvalues.toArray(new String[attvalues.size()]));
                    }
                }
                out.closeElement("terminals");
                ArrayList nonterms = s.getNonterminals();
                out.openElement("nonterminals");
                for (int j = 0; j < nonterms.size(); ++j) {
                    NT_Node node = (NT_Node) nonterms.get(j);
                    Vector attnames = new Vector();
                    Vector attvalues = new Vector();
                    Object[] atn = node.getAllFeatureNamesArray();
                    Object[] atv = node.getAllFeatureValues();
                    attnames.add("id");
                    attvalues.add(node.getID());
                    for (int k = 0; k < atn.length; k++) {
                        if (!atn[k].equals("edge")) {
                            attnames.add(String.valueOf(atn[k]));
                            attvalues.add(String.valueOf(atv[k]));
                        }
                    }

                    // Nonterminals are always opened as containers because they carry their child
                    // edges.
                    out.openElement("nt",
                           (String[]) attnames.toArray(new String[attnames.size()]),
                           attvalues.toArray(new String[attvalues.size()]));

                    // Child entries are node numbers, converted through toString and parseInt.
                    // Each child's own edge feature becomes the label of the edge, and the child's
                    // ID becomes the idref.
                    Object[] childs = node.getChildsArray();
                    for (int k = 0; k < childs.length; k++) {
                        String[] edgelabel = new String[] {"label", "idref"};
                        Node child = s.getNode(Integer.parseInt(childs[k].toString()));
                        out.printElement("edge", edgelabel,
                               new String[] {
                               child.getFeature("edge"),
                               child.getID()});
                    }
                    List lv = (List) secEdges.get(node.getID());
                    if (lv != null) {
                        for (int lj = 0; lj < lv.size(); lj+=2) {
                            out.printElement("secedge", new String[] {"idref", "label"}, new Object[] {lv.get(lj), lv.get(lj+1)});
                        }
                    }
                    out.closeElement("nt");
                }
                out.closeElement("nonterminals");
                out.closeElement("graph");
                out.openElement("matches");

                // calculate matches

                String[] vars= matches.getVariableNames();

                for (int j = 0, sms = matches.getSentenceSubmatchSize(sentid); j < sms; ++j) {
                    // One entry per query variable, holding the bound node number, or -1 where the
                    // variable is unbound in this submatch.
                    int[] match = matches.getSentenceSubmatchAt(sentid, j);

                    // the output forests of the subgraphs are usually not disjoint; find
                    // the topmost values and try to use the least common head

                    int cos=0;
                    // Skips the leading unbound variables to reach the first bound node, which
                    // seeds the ancestor path.
                    for (;cos<match.length&&match [cos]==-1;cos++);

                    List head = getPathIds(s, match[cos]);

                    for (cos++; cos < match.length; cos++) {
                        if (match[cos] == -1) continue;
                        // Keeps only the ancestors shared with each further bound node. For
                        // example, paths [t2, n10, n20, r] and [t4, n11, n20, r] narrow the list
                        // to [n20, r].
                        head = commonTail(head, getPathIds(s, match[cos]));
                    }

                    // The first element of the narrowed path is the lowest common ancestor of all
                    // bound nodes; it is written as the subgraph attribute.
                    out.openElement("match", new String[] {"subgraph"}, new String[] {(String) head.get(0)});
                    for (int k = 0; k < match.length; ++k) {
                        if (match[k] != -1) {
                            // Each bound variable is written with a leading # and the ID of the
                            // node it matched.
                            out.printElement("variable", new String[] {"name", "idref"},
                                    new String[] {"#"+vars[k], s.getNode(match[k]).getID()});
                        }
                    }

                    out.closeElement("match");
                }
                out.closeElement("matches");
                out.closeElement("s");
                re.setValue(i);
                if (rl != null) {
                    rl.handle(re);
                }
            }
        }
    }

    /**
     * Follows getParent until it returns -1, collecting node IDs from the starting node upward.
     * For example, a terminal t2 under n10 under the root r gives [t2, n10, r].
     */
    private static List getPathIds(Sentence s, int node) {
        List nodes = new ArrayList();
        while (node != -1) {
            Node n = s.getNode(node);
            String id = n.getID();
            nodes.add(id);
            node = n.getParent();
        }
        return nodes;
    }

    /**
     * Compares both lists from their ends while elements are equal. At the first mismatch it
     * returns the part of first after that position, as a subList view backed by first. If either
     * list runs out first, it returns that whole list: first when first is exhausted, otherwise
     * second. For example, [a, b, c] against [d, b, c] compares c, then b, then a against d, and
     * returns first.subList(1, 3), which is [b, c].
     */
    private static List commonTail(List first, List second) {
        int ai = first.size()-1;
        int bi = second.size()-1;

        while (ai >= 0 && bi >= 0) {
            if (!first.get(ai).equals(second.get(bi))) {
                return first.subList(ai+1,first.size());
            }
            ai--;
            bi--;
        }
        return (ai < 0) ? first : second;
    }

    /**
     * Builds every terminal first, registering each as a root and in the shared map. Recursion
     * then starts from the sentence root, and each nonterminal it builds removes its children from
     * the root list. Coreferences are added afterwards as secondary edges on their source node,
     * and WrongCorpusException is thrown if either endpoint was never built.
     */
    public static AnnotatedUnit buildGraph(Sentence s) {
        // Maps node ID to the built GraphNode. It is shared through the recursion so that
        // nonterminals reuse the prebuilt terminals and the coreference loop can find both
        // endpoints.
        Map nodes = new HashMap();
        AnnotatedUnit dataTree = new AnnotatedUnit(s.getSentenceID());
        List terms = s.getTerminals();
        for (int j = 0; j < terms.size(); ++j) {
          buildTerminal((T_Node)terms.get(j), dataTree, nodes);
        }

        Node root = s.getNode(s.getRoot());
        GraphNode br = buildNode(root, s, dataTree, nodes);
        dataTree.addRoot(br);
        dataTree.addNode(br);

        for (int k = 0; k < s.getCoreferenceSize(); k++) {
            String fromID = s.getNode(s.getCoreferenceNode1(k)).getID();
            String label = s.getCoreferenceLabel(k);
            String toID = s.getNode(s.getCoreferenceNode2(k)).getID();

            GraphNode fromNode = (GraphNode) nodes.get(fromID);
            GraphNode toNode = (GraphNode)nodes.get(toID);

            if (fromNode == null) {
              throw new WrongCorpusException("Could not find source node " + fromID + " of coreference.");
            }
            if (toNode == null) {
              throw new WrongCorpusException("Could not find target node " + toID + " of coreference.");
            }

            Edge e = new Edge(label, fromNode, toNode);
            fromNode.addSecondaryEdge(e);
        }

        return dataTree;
    }

  /**
   * Dispatches on the isTerminal and isNonterminal flags, then checks that the node's class
   * agrees. A mismatch throws IllegalArgumentException; a node that is neither kind throws
   * WrongCorpusException.
   */
  public static GraphNode buildNode(Node n, Sentence s, AnnotatedUnit nd, Map nodes) {
    if (n.isTerminal()) {
      if (n instanceof T_Node) {
        return buildTerminal((T_Node)n, nd, nodes);
      } else {
        throw new IllegalArgumentException("TigerSearch node claims to be a terminal node "
            + "but has class " + n.getClass().getName());
      }
    } else if (n.isNonterminal()) {
      if (n instanceof NT_Node) {
        return buildNonterminal((NT_Node) n, s, nd, nodes);
      } else {
        throw new IllegalArgumentException("TigerSearch node claims to be a nonterminal node "
            + "but has class " + n.getClass().getName());
      }
    } else {
      throw new WrongCorpusException("Unexpected type of tigersearch node: " + n);
    }
  }

  /**
   * Copies every feature except edge, which instead becomes the label of the parent's Edge. The
   * node starts with no parent and is registered as a root until a nonterminal adopts it.
   */
  private static TerminalNode buildTerminal(T_Node tsT, AnnotatedUnit nd, Map nodes) {
    TerminalNode t = new TerminalNode(null, tsT.getID(), nd);

    Set<String> feats = tsT.getAllFeatureNames();

    for (String k : feats) {
      if (k.equals("edge")) {
        continue;
      }
      t.setFeature(k, tsT.getFeature(k));
    }
    nd.addRoot(t);
    nodes.put(t.getName(), t);
    nd.addNode(t);
    return t;
  }

  /**
   * Registers itself in the map before visiting its children and takes its category from the cat
   * feature. Each child is reused from the map or built recursively. A child that already has a
   * parent throws WrongCorpusException, so every node ends with at most one primary parent.
   */
  public static CategoryNode buildNonterminal(NT_Node n, Sentence s, AnnotatedUnit nd, Map nodes) {
    String cat = n.getFeature("cat");
    CategoryNode br = new CategoryNode(null, n.getID(), nd, cat);

    nodes.put(br.getName(), br);
    for (int k = 0; k < n.getChildsSize(); ++k) {
      Node tsC = s.getNode(Integer.parseInt(n.getChildAt(k).toString()));
      GraphNode c = (GraphNode)nodes.get(tsC.getID());

      if (c == null) {
        c = buildNode(tsC, s, nd, nodes);
      }
      if (c.getParent() != null) {
        throw new WrongCorpusException("Error during import: Node " + c.getName()
            + " already has another parent: " + c.getParent().getName());
      }
      c.setParent(br);
      // The child is now dominated, so it is dropped from the root list of its unit, leaving only
      // undominated nodes as roots.
      c.getElement().removeRoot(c);

      Edge e = new Edge(tsC.getFeature("edge"), br, c);
      br.addEdge(e);
    }

    // Added after all its children, so in the unit's node order this nonterminal follows the nodes
    // it dominates.
    nd.addNode(br);

    return br;
  }

}
