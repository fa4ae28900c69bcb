package com.evratia.tiger;

import com.evratia.gui.menus.MenuCommander;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * The toolbar above the sentence view: adding frames from the frame database (command 1101) and
 * the flags of the current sentence, which a right click flags and a double click edits.
 */
public final class AnnotationToolBar extends JToolBar {
    private final MenuCommander commander;
    private final JButton addFramesButton;
    private final JLabel flagsLabel;

    public AnnotationToolBar(final SentenceView view, CorpusDocument corpus, MenuCommander commander) {
        this.commander = commander;

        this.addFramesButton = new JButton("Add Frames...");
        this.addFramesButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                AnnotationToolBar.this.commander.performAction(1101);
            }
        });
        this.add(this.addFramesButton);
        this.addSeparator();

        this.flagsLabel = new JLabel();
        this.flagsLabel.addMouseListener(new SentenceMouseAdapter(this, commander, view));
        this.add(this.flagsLabel);

        // The flags follow the sentence the view shows.
        view.addPropertyChangeListener("sentence", new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent evt) {
                updateSentence((AnnotatedUnit)evt.getNewValue());
            }
        });
        this.updateState();
        this.updateSentence(view.getSentence());
    }

    public final void updateState() {
        this.addFramesButton.setEnabled(this.commander.isCommandEnabled(1101));
    }

    /**
     * Shows the flags of the sentence u, which may be null.
     */
    public final void updateSentence(AnnotatedUnit u) {
        StringBuffer text = new StringBuffer("Sentence flags:");
        boolean none = true;
        for (Iterator i = (u == null) ? null : u.sentenceFlagIterator(); i != null && i.hasNext(); none = false) {
            SentenceFlag flag = (SentenceFlag)i.next();
            text.append(none ? " " : ", ").append(flag.getType());
            if (flag.getComment().length() > 0) text.append(" (").append(flag.getComment()).append(")");
        }
        if (none) text.append(" none");
        this.flagsLabel.setText(text.toString());
    }
}
