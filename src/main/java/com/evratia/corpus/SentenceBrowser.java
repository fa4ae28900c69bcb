/*
 * A Swing panel that pages through a subcorpus one sentence at a time, showing the current
 * sentence in black between gray neighbours taken from the full corpus. A TagFilter picks which
 * subcorpus sentences are visible. updateVisible rebuilds visibleIndices (positions in the
 * subcorpus) and slots (global sentence number to SentenceSlot), and the other methods read those
 * two. Next, previous, first and last step through visible positions, while the context buttons
 * and the IndexListener move by global number and may show sentences outside the subcorpus. Every
 * move ends in updateView, which refreshes the text and button states, and setSubcorpus must come
 * before any navigation because it builds the lists.
 */
package com.evratia.corpus;

import com.evratia.gui.CommandButton;
import com.evratia.gui.Images;
import com.evratia.llx.event.IndexEvent;
import com.evratia.llx.event.IndexListener;
import com.evratia.tiger.AnnotatedUnit;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.SentenceView;
import com.evratia.tiger.TagFilter;
import com.evratia.llx.tigersearch.TigerCorpusQuery;

import ims.tiger.corpus.Sentence;
import ims.tiger.query.api.CorpusQueryManager;
import ims.tiger.query.api.QueryIndexException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Allows browsing the corpus one sentence at a time
 */
public final class SentenceBrowser extends JPanel implements ActionListener {
    /**
     * A shared view whose current sentence this panel sets and reads; updateView renders
     * model.getSentence(), not necessarily the sentence at position.
     */
    private SentenceView model;

    private CorpusDocument subcorpus;
    /**
     * Set only by setSubcorpus. While it is null, the IndexListener ignores navigation events.
     */
    private CorpusQueryManager queryManager;

    /**
     * All of these start disabled, and only updateView enables them, based on the current position
     * and sentence number.
     */
    private JButton preContextButton, postContextButton, nextSentenceButton, previousSentenceButton, firstSentenceButton, lastSentenceButton;
    /// Button for showing the sentence flags
    private JButton flagsButton;
    /// Field to enter a page#
    private JTextField positionField = null;
    /// Label indicating the total number of pages
    private JLabel countLabel = null;

    // index of the current sentence in the visibleIndices vector
    private int position = 0;
    // global index of the current sentence
    private int sentenceNumber = 0;

    private static final ImageIcon nextIcon = Images.loadIcon("next.gif");
    private static final ImageIcon previousIcon = Images.loadIcon("previous.gif");

    private static final ImageIcon nextContextIcon = Images.loadIcon("next_c.gif");
    private static final ImageIcon previousContextIcon = Images.loadIcon("previous_c.gif");

    private static final ImageIcon firstIcon = Images.loadIcon("first.gif");
    private static final ImageIcon lastIcon = Images.loadIcon("last.gif");

    /// All sentences of the subcorpus
    private Map slots;

    private JTextPane textPane;

    JPanel bottomPanel;

    // filter determining which sentences are visible
    private TagFilter filter;
    // indices of the visible sentences
    private Vector visibleIndices;

    /**
     * Registered with the model only while this panel is displayable, through addNotify and
     * removeNotify.
     */
    private IndexListener navigationListener;

    /**
     * The default filter: setFilter(null) substitutes this instance, and because filters are
     * compared by reference, reusing it avoids a rebuild.
     */
    public static TagFilter acceptAll = new TagFilter() {
        public final boolean accepts(AnnotatedUnit s) {
            return true;
        }
    };
    /**
     * Shows only sentences that carry at least one sentence flag.
     */
    public static TagFilter acceptTagged = new TagFilter() {
        public final boolean accepts(AnnotatedUnit s) {
            return s.sentenceFlagIterator().hasNext();
        }
    };

    public SentenceBrowser(SentenceView model) {
        super(new BorderLayout());

        this.model = model;
        this.subcorpus = null;
        this.queryManager = null;

        this.slots = new HashMap();

        this.textPane = new JTextPane();
        this.textPane.setEditable(false);

        this.textPane.setBackground(this.getBackground());
        this.textPane.setForeground(this.getForeground());
        this.add(textPane, BorderLayout.CENTER);

        this.preContextButton = createButton(previousContextIcon, "Pre context");
        this.postContextButton = createButton(nextContextIcon, "Post context");
        this.nextSentenceButton = createButton(nextIcon, "Next sentence");
        this.previousSentenceButton = createButton(previousIcon, "Previous sentence");
        this.firstSentenceButton = createButton(firstIcon, "First sentence");
        this.lastSentenceButton = createButton(lastIcon, "Last sentence");

        this.positionField = new JTextField(4);
        this.positionField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.positionField.setText("-");
        this.countLabel = new JLabel("-");

        this.preContextButton.addActionListener(this);
        this.postContextButton.addActionListener(this);
        this.nextSentenceButton.addActionListener(this);
        this.previousSentenceButton.addActionListener(this);
        this.firstSentenceButton.addActionListener(this);
        this.lastSentenceButton.addActionListener(this);
        this.positionField.addActionListener(this);

        flagsButton = new CommandButton(
                new Runnable() {
                    public final void run() {
                        SentenceBrowser.this.model.showSentenceFlags();
                    }
                },
                "Sentence Flags");

        this.bottomPanel = new JPanel(new FlowLayout());
        this.bottomPanel.add(this.firstSentenceButton);
        this.bottomPanel.add(this.previousSentenceButton);
        this.bottomPanel.add(this.preContextButton);
        this.bottomPanel.add(this.positionField);
        this.bottomPanel.add(this.countLabel);
        this.bottomPanel.add(this.postContextButton);
        this.bottomPanel.add(this.nextSentenceButton);
        this.bottomPanel.add(this.lastSentenceButton);

        this.add(bottomPanel, BorderLayout.SOUTH);

        this.navigationListener = new IndexListener() {
            public final void indexChosen(final IndexEvent evt) {
                if (queryManager != null) {
                    // Index 2 steps back and index 1 steps forward by global sentence number;
                    // other indices are ignored.
                    if (evt.getIndex() == 2) {
                        showSentence(sentenceNumber - 1);
                    } else if (evt.getIndex() == 1) {
                        showSentence(sentenceNumber + 1);
                    }
                }
            }
        };
    }

    @Override
    public final void addNotify() {
        super.addNotify();
        this.model.addIndexListener(this.navigationListener);
    }

    @Override
    public final void removeNotify() {
        this.model.removeIndexListener(this.navigationListener);
        super.removeNotify();
    }

    private static JButton createButton(Icon icon, String tip) {
        JButton b = new JButton(icon);
        b.setToolTipText(tip);
        b.setEnabled(false);
        return b;
    }

    public final void setSubcorpus(final CorpusDocument sub) {
        this.subcorpus = sub;
        // Calls getCorpusManager on sub, so sub must not be null.
        this.queryManager = this.subcorpus.getCorpusManager();
        // Cleared first, so the lists are rebuilt for the new subcorpus even when the filter was
        // already acceptAll.
        this.filter = null;
        this.setFilter(null);
    }

    public final void setFilter(TagFilter f) {
        TagFilter old = this.filter;
        this.filter = (f == null) ? acceptAll : f;
        // Rebuilds only when the filter object changes by reference, so passing the current filter
        // again keeps the position.
        if (old != this.filter) updateVisible();
    }

    public final TagFilter getFilter() {
        return filter;
    }

    /**
     * Scans every subcorpus sentence once. Accepted sentences get the next visible index and
     * rejected ones get -1, so slots covers the whole subcorpus by number, and a duplicate number
     * keeps only the later sentence. If the model's sentence is visible it stays selected,
     * otherwise the first visible one is chosen. For example, with sentences 0 to 4 and only 1 and
     * 3 accepted, a current sentence 3 becomes position 1.
     */
    private void updateVisible() {
        int selIdx = 0;
        this.visibleIndices = new Vector();
        this.slots.clear();

        for (int i = 0; i < subcorpus.getSentenceCount(); i++) {
            AnnotatedUnit s = subcorpus.getSentence(i);
            if (this.filter.accepts(s)) {
                this.visibleIndices.add(new Integer(i));
                if (s == model.getSentence()) selIdx = this.visibleIndices.size() - 1;
                this.slots.put(new Integer(s.getNumber()), new SentenceSlot(s, this.visibleIndices.size() - 1));
            } else {
                this.slots.put(new Integer(s.getNumber()), new SentenceSlot(s, -1));
            }
        }

        selectIndex(selIdx);
    }

    public final void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == this.firstSentenceButton) {
            goFirst();
        } else if (evt.getSource() == this.lastSentenceButton) {
            goLast();
        } else if (evt.getSource() == this.previousSentenceButton) {
            goPrevious();
        } else if (evt.getSource() == this.nextSentenceButton) {
            goNext();
        } else if (evt.getSource() == this.preContextButton) {
            this.showSentence(sentenceNumber - 1);
        } else if (evt.getSource() == this.postContextButton) {
            this.showSentence(sentenceNumber + 1);
        } else if (evt.getSource() == this.positionField) {
            try {
                // The field is 1-based, so entering 3 selects position 2. Out-of-range values
                // clear the selection through selectIndex, while non-numbers beep and restore the
                // field.
                selectIndex(Integer.parseInt(positionField.getText()) - 1);
            } catch (Exception e) {
                getToolkit().beep();
                positionField.setText(String.valueOf(position + 1));
            }
        }
    }

    /**
     * Go to the next page
     */
    public final void goNext() {
        if (hasNext()) selectIndex(position + 1);
    }

    /**
     * Go to the previous page
     */
    public final void goPrevious() {
        if (hasPrevious()) selectIndex(position - 1);
    }

    /**
     * Go to the first page
     */
    public final void goFirst() {
        selectIndex(0);
    }

    /**
     * Go to the last page
     */
    public final void goLast() {
        // With no visible sentences this passes -1 and clears the selection.
        selectIndex(visibleIndices.size() - 1);
    }

    // select the position-th sentence in visibleIndices for display
    private void selectIndex(int position) {
        // Any out-of-range position, including any position on an empty list, sets both position
        // and sentenceNumber to -1 and clears the model's sentence.
        if ((position >= 0) && (position < visibleIndices.size())) {
            this.position = position;
            AnnotatedUnit s = subcorpus.getSentence(
                    ((Integer) visibleIndices.get(this.position)).intValue());
            this.sentenceNumber = s.getNumber();
            model.setSentence(s);
        } else {
            this.position = this.sentenceNumber = -1;
            model.setSentence(null);
        }

        updateView();
    }

    // show the sentence with global matching id
    private void showSentence(final int id) {
        // A visible subcorpus sentence is selected normally. A hidden one is shown without moving
        // position. A number outside the subcorpus is loaded from the corpus and built into a new
        // graph, again leaving position unchanged.
        final SentenceSlot slot = (SentenceSlot) this.slots.get(new Integer(id));

        if (slot != null) {
            if (slot.visibleIndex >= 0) {
                selectIndex(slot.visibleIndex);
                return;
            } else {
                // position still points at the last visible sentence, so next and previous resume
                // from there.
                this.sentenceNumber = id;
                this.model.setSentence(slot.sentence);
            }
        } else {
            try {
                Sentence q = queryManager.getOriginalSentence(id);
                AnnotatedUnit sentence = TigerCorpusQuery.buildGraph(q);

                // The built sentence gets its global number, so context and neighbour checks work
                // from it.
                sentence.setNumber(id);
                this.sentenceNumber = id;
                this.model.setSentence(sentence);
            } catch (Exception e) {
                // On failure the shown sentence stays as it was, but the view is still refreshed
                // below.
                e.printStackTrace();
            }
        }

        updateView();
    }

    /**
     * Looks a sentence up without changing state: subcorpus sentences come from slots, and others
     * are rebuilt from the corpus on every call.
     */
    private AnnotatedUnit fetchSentence(final int id) throws QueryIndexException {
        final SentenceSlot slot = (SentenceSlot) this.slots.get(new Integer(id));

        if (slot != null) {
            return slot.sentence;
        } else {
            Sentence q = queryManager.getOriginalSentence(id);
            return TigerCorpusQuery.buildGraph(q);
        }
    }

    public final void addSentence(AnnotatedUnit s) {
        // A sentence whose number is already in the subcorpus is ignored.
        if (slots.containsKey(new Integer(s.getNumber()))) return;

        // Inserts next to the current visible sentence: before it if s has a lower or equal
        // number, after it if s has a higher one. For example, if the current sentence is at
        // subcorpus index 5 with number 40, an s numbered 41 goes to index 6. This needs a
        // position of at least 0.
        int last = ((Integer) visibleIndices.get(position)).intValue();
        if (s.getNumber() > subcorpus.getSentence(last).getNumber()) last = last + 1;
        subcorpus.addSentenceAt(last, s);

        updateVisible();
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Go to the given position among the visible sentences
     */
    public final void goToIndex(final int position) {
        selectIndex(position);
    }

    /**
     * Show the number of all pages, allow for entering the page number to be displayed.
     */
    public final void updateView() {
        // A position of -1 shows as 0.
        this.positionField.setText(String.valueOf(position + 1));
        this.countLabel.setText("/ " + String.valueOf(visibleIndices.size()));

        this.previousSentenceButton.setEnabled(this.hasPrevious());
        this.firstSentenceButton.setEnabled(this.hasPrevious());
        this.nextSentenceButton.setEnabled(this.hasNext());
        this.lastSentenceButton.setEnabled(this.hasNext());

        // The context buttons depend on whether the full corpus, not the subcorpus, has a
        // neighbour by global number.
        this.postContextButton.setEnabled(this.hasNextSentence());
        this.preContextButton.setEnabled(this.hasPreviousSentence());

        AnnotatedUnit sent = model.getSentence();
        if (sent != null) {
            try {

                Document doc = this.textPane.getDocument();
                doc.remove(0, doc.getLength());

                SimpleAttributeSet attrSet = new SimpleAttributeSet();

                // Context is skipped when no global number is known.
                if (this.sentenceNumber != -1) {
                    StyleConstants.setForeground(attrSet, Color.gray);
                    // Earlier context runs from farthest to nearest, so with two context sentences
                    // the order is n-2, n-1, current, n+1, n+2.
                    for (int i = Settings.getNumContextSentences(); i > 0; i--) {
                        // A neighbour that cannot be fetched, such as one before the first corpus
                        // sentence, is skipped without stopping the rest.
                        try {
                            doc.insertString(doc.getLength(), fetchSentence(this.sentenceNumber - i).toString(), attrSet);
                            doc.insertString(doc.getLength(), "\n", attrSet);
                        } catch (Exception e) {
                        }
                    }
                }
                StyleConstants.setForeground(attrSet, Color.black);
                doc.insertString(doc.getLength(), sent.toString(), attrSet);
                if (this.sentenceNumber != -1) {
                    StyleConstants.setForeground(attrSet, Color.gray);
                    for (int i = 1; i <= Settings.getNumContextSentences(); i++) {
                        try {
                            doc.insertString(doc.getLength(), "\n", attrSet);
                            doc.insertString(doc.getLength(), fetchSentence(this.sentenceNumber + i).toString(), attrSet);
                        } catch (Exception e) {
                        }
                    }
                }


            } catch (Exception e) {
            }
            this.flagsButton.setEnabled(true);
        } else {
            this.textPane.setText("");
            this.flagsButton.setEnabled(false);
        }
    }

    /**
     * Return true if there is a previous sentence
     */
    public final boolean hasPrevious() {
        // Counts visible positions only; a position of -1 gives false.
        if (position > 0) return true;
        return false;
    }

    /**
     * Return true if there is a following sentence
     */
    public final boolean hasNext() {
        // With an empty list and position -1 this compares -1 < -1, which is false.
        if (position < (visibleIndices.size() - 1)) return true;
        return false;
    }

    /**
     * Return true if this is not the first sentence
     */
    public final boolean hasPreviousSentence() {
        try {
            if (this.sentenceNumber == -1) return false;
            // A neighbour exists if the corpus index can return its ID without throwing.
            this.queryManager.getSentenceID(sentenceNumber-1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Return true if this is not the last sentence
     */
    public final boolean hasNextSentence() {
        try {
            if (this.sentenceNumber == -1) return false;
            this.queryManager.getSentenceID(sentenceNumber + 1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Syncs the browser to a sentence chosen elsewhere, without calling model.setSentence. A
     * sentence numbered -1 is found by identity, first among visible sentences and then in the
     * whole subcorpus. Any other sentence is found by number through slots.
     */
    public final void selectSentence(AnnotatedUnit u) {
        if (u.getNumber() == -1) {
            int pos = -1;

            for (int i = 0; ((i < visibleIndices.size()) && (pos == -1)); i++) {
                if (subcorpus.getSentence(((Integer) visibleIndices.get(i)).intValue()) == u) pos = i;
            }
            if (pos == -1) {
                for (int i = 0; ((i < subcorpus.getSentenceCount()) && (pos == -1)); i++) {
                    if (subcorpus.getSentence(i) == u) pos = i;
                }
                // A sentence not in the subcorpus leaves the browser unchanged.
                if (pos == -1) return;

                this.position = pos;
                this.sentenceNumber = u.getNumber();
                // Resets the filter to acceptAll; if the filter actually changes, updateVisible
                // then reselects based on the model's sentence.
                this.setFilter(null);
            } else {
                this.position = pos;
                this.sentenceNumber = u.getNumber();
            }
        } else {
            if (u.getNumber() == this.sentenceNumber) return;

            SentenceSlot slot = (SentenceSlot) this.slots.get(new Integer(u.getNumber()));
            if (slot == null) {
                // A number missing from slots triggers a reset to acceptAll and one retry; if it
                // is still missing, IllegalStateException is thrown.
                this.setFilter(null);
                slot = (SentenceSlot) this.slots.get(new Integer(u.getNumber()));
            }
            if (slot == null) throw new IllegalStateException();

            // A hidden sentence keeps the old position but updates sentenceNumber, so context is
            // drawn around it.
            if (slot.visibleIndex >= 0) this.position = slot.visibleIndex;
            this.sentenceNumber = u.getNumber();
        }
        updateView();
    }
}
