/*
 * A scroll pane listing the corpora that TigerCorpusQuery finds under a root directory. It tracks
 * the single selected corpus name and calls refresh on every registered Refreshable listener when
 * a selection settles. If the query fails or finds nothing, the pane shows a "No corpora
 * available" label and keeps an empty list, so getCorpusCount returns 0. A lone corpus is selected
 * automatically.
 */
package com.evratia.tiger;

import com.evratia.event.Refreshable;
import com.evratia.event.TigerEvent;
import com.evratia.llx.tigersearch.TigerCorpusQuery;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class CorpusChooser extends JScrollPane {
    /**
     * Refreshable listeners, notified in the order they were registered.
     */
    private Vector listeners = new Vector();
    private TigerCorpusQuery corpusReader;
    private JList corpusList;
    /**
     * Stays null until the list reports a selection. It is only updated by the list listener, so
     * selectCorpus changes it indirectly through that listener.
     */
    private String selectedCorpus = null;

    public CorpusChooser(File corpusRoot) {
        super(null, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        try {
            this.corpusReader = new TigerCorpusQuery(corpusRoot);
            Vector corpora = new Vector(this.corpusReader.getAvailableCorpora());
            // An empty result goes to the same catch branch as a failed query.
            if (corpora.size() == 0) {
                throw new Exception("No corpora available");
            }
            this.corpusList = new JList(corpora);
            this.corpusList.addListSelectionListener(new ListSelectionListener() {
                public final void valueChanged(ListSelectionEvent e) {
                    // Adjusting events are skipped so that listeners are refreshed once per
                    // finished selection change.
                    if (!e.getValueIsAdjusting()) {
                        Object value = corpusList.getSelectedValue();
                        selectedCorpus = (value != null ? value.toString() : null);
                        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                            Refreshable listener = (Refreshable)iter.next();
                            new TigerEvent(CorpusChooser.this);
                            listener.refresh();
                        }
                    }
                }
            });
            // The listener is attached before this, so selecting the only corpus also sets
            // selectedCorpus and notifies listeners.
            if (corpora.size() == 1) {
                this.corpusList.setSelectedIndex(0);
            }

            this.corpusList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.setViewportView(this.corpusList);
        } catch (Exception e) {
            // The empty list keeps getCorpusCount and selectCorpus working. corpusReader is still
            // null here if the TigerCorpusQuery constructor itself threw.
            this.corpusList = new JList();
            this.setViewportView(new JLabel("No corpora available"));
        }
    }

    public final int getCorpusCount() {
        return this.corpusList.getModel().getSize();
    }

    public final void selectCorpus(int index) {
        this.corpusList.setSelectedIndex(index);
    }

    @Override
    public final void requestFocus() {
        // Focus is passed to the list rather than kept by the scroll pane.
        this.corpusList.requestFocus();
    }

    public final String getSelectedCorpus() {
        return this.selectedCorpus;
    }

    public final TigerCorpusQuery getCorpusReader() {
        return this.corpusReader;
    }

    public final void addSelectionListener(Refreshable r) {
        this.listeners.addElement(r);
    }

    public final void removeSelectionListener(Refreshable r) {
        this.listeners.removeElement(r);
    }

    public final boolean hasSelection() {
        return this.getSelectedCorpus() != null;
    }
}
