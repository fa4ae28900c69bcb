/*
 * Shows one corpus document in a Swing panel: a toolbar on top, a scrollable sentence view in the
 * middle and a sentence browser at the bottom. As a menu commander it answers numbered commands.
 * Undo/redo, saving and closing, frame, flag and tag editing, sentence navigation and scrolling
 * are handled here, and any other number goes to the sentence view. Every edit the view makes
 * passes through an undo session that records the browser position, marks the corpus modified,
 * refreshes the view and notifies the change listener. setUp builds all of this and runs again
 * when processCorpus replaces the corpus; clearState disposes the old corpus first.
 */
package com.evratia.tiger;

import com.evratia.gui.Dialogs;
import com.evratia.gui.ProgressDialog;
import com.evratia.gui.ScrollableWrapper;
import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.ChangeNotifier;
import com.evratia.gui.menus.MenuCommander;
import com.evratia.corpus.ExternalTool;
import com.evratia.corpus.FrameType;
import com.evratia.corpus.FrameChooser;
import com.evratia.corpus.FramePanel;
import com.evratia.corpus.ToolRunner;
import com.evratia.properties.ChoiceProperty;
import com.evratia.properties.ObjectChoiceProperty;
import com.evratia.util.ArrayTools;
import com.evratia.util.ProgressTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public final class AnnotationPanel extends JPanel implements MenuCommander, ChangeNotifier {
    private CorpusDocument annotationCorpus;
    /**
     * The file that saving writes to, and the source of the name that getCorpusName returns.
     */
    private File corpusFile;
    /**
     * The name written into history entries; getCorpusName derives its value from the file
     * instead.
     */
    private String corpusName;

    /**
     * May be null, so fireChanged checks it before forwarding.
     */
    private ChangeNotifier changeListener;

    private SentenceView annotationView;
    private AnnotationToolBar toolBar;
    private com.evratia.corpus.SentenceBrowser statusPanel;
    private JScrollPane scrollPane;

    /**
     * Becomes true once the user has confirmed an annotation step, after which Save (106) writes
     * without asking again. No shown code sets it back to false, so it stays true even after setUp
     * replaces the corpus.
     */
    private boolean saved = false;

    /**
     * Every edit added here is run first, then wrapped, then counted as a change. Undo and redo
     * refresh the view and notify the listener in the same way that adding an edit does.
     */
    private EditSession undoManager = new EditSession() {
        @Override
        public final boolean addEdit(UndoableEdit edit) {
            // EditSession runs only Runnable edits and the wrapper is none, so the edit runs here.
            if (edit instanceof Runnable) ((Runnable) edit).run();
            // Remembers the sentence an edit was made in, so that undo/redo can return to it first.
            boolean result = super.addEdit(new UndoableEdit() {
                UndoableEdit wrapped;
                // The browser index of the sentence that was shown when the edit was added.
                int position;

                {
                    this.wrapped = edit;
                    // This is read after the edit has already run (it runs just above the
                    // wrapper), so it is the position as it stands after the change.
                    this.position = statusPanel.getPosition();
                }

                public final UndoableEdit getEdit() { return wrapped; }

                public final void undo() throws CannotUndoException {
                    // goToIndex is called only when the browser is elsewhere, so undoing in place
                    // does not navigate.
                    if (position != statusPanel.getPosition()) {
                        statusPanel.goToIndex(position);
                    }
                    wrapped.undo();
                }

                public final void redo() throws CannotRedoException {
                    if (position != statusPanel.getPosition()) {
                        statusPanel.goToIndex(position);
                    }
                    wrapped.redo();
                }

                // The remaining methods forward to the wrapped edit, so merging, significance and
                // menu names all come from the original edit.
                public final boolean canUndo() { return wrapped.canUndo(); }
                public final boolean canRedo() { return wrapped.canRedo(); }
                public final void die() { wrapped.die(); }
                public final boolean addEdit(UndoableEdit ue) { return wrapped.addEdit(ue); }
                public final boolean replaceEdit(UndoableEdit ue) { return wrapped.replaceEdit(ue); }
                public final boolean isSignificant() { return wrapped.isSignificant(); }
                public final String getPresentationName() { return wrapped.getPresentationName(); }
                public final String getUndoPresentationName() { return wrapped.getUndoPresentationName(); }
                public final String getRedoPresentationName() { return wrapped.getRedoPresentationName(); }
            });
            // The corpus is marked modified whether or not super.addEdit accepted the edit.
            getCorpus().setModified(true);
            // Edits from the view's menus change what it shows, as undo and redo do.
            annotationView.refresh();
            fireChanged();
            return result;
        }

        @Override
        public final void undo() {
            super.undo();
            annotationView.refresh();
            fireChanged();
        }

        @Override
        public final void redo() {
            super.redo();
            annotationView.refresh();
            fireChanged();
        }
    };


    /**
     * The file must be non-null: getCorpusName and both save paths call methods on it.
     */
    public AnnotationPanel(CorpusDocument corpus, File f, ChangeNotifier listener, String corpusName) {
        this.corpusFile = f;
        this.corpusName = corpusName;
        setUp(corpus, listener);
    }

    /**
     * Called from the constructor and from processCorpus. clearState runs first, which disposes
     * any previous corpus and sets changeListener to null; the listener argument is set again
     * further down.
     */
    private void setUp(CorpusDocument corpus, ChangeNotifier listener) {
        removeAll();
        clearState();
        setLayout(new BorderLayout());

        this.annotationCorpus = corpus;

        // The view receives the undo session, so its edits reach the addEdit override above.
        annotationView = new SentenceView(corpus, this, undoManager);

        toolBar = new AnnotationToolBar(annotationView, corpus,
                                   this);

        scrollPane = new JScrollPane(new ScrollableWrapper(annotationView),
                                                  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // These 16-pixel steps are also the distances moved by scroll commands 1201 to 1204.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        addPageKeys(scrollPane);

        statusPanel = new com.evratia.corpus.SentenceBrowser(annotationView);
        statusPanel.setSubcorpus(corpus);

        annotationView.setStatusPanel(statusPanel);

        // The page keys are installed on both the scroll pane and the panel itself.
        addPageKeys(this);        
        
        add(toolBar, "North");
        add(scrollPane, "Center");
        add(statusPanel, "South");

        // Width is at least the wider of the browser and the toolbar plus 20, and height is at
        // least both of their heights plus 200, with neither below 400. For example, a 300x30
        // browser, a 350x40 toolbar and a 100x100 panel give 370 and 270, which both rise to 400;
        // a toolbar 600 wide would give a width of 620.
        Dimension d = getMinimumSize();
        Dimension d1 = statusPanel.getMinimumSize();
        Dimension d2 = toolBar.getMinimumSize();
        d.width = Math.max(d.width, Math.max(d1.width, d2.width) + 20);
        d.height = Math.max(d.height, d1.height + d2.height + 200);
        setMinimumSize(new Dimension(Math.max(d.width, 400), Math.max(d.height, 400)));

        this.changeListener = listener;

        // The history is cleared before the menus are told, so a new or replaced corpus starts
        // with nothing to undo.
        revalidate();
        undoManager.discardAllEdits();
        fireChanged();
    }


    /**
     * Installs Page Up, Page Down, Home and End, each with no modifiers, through TableScroller. It
     * is static so that other components can use it.
     */
    public final static void addPageKeys(JComponent comp) {
        TableScroller.installKeyStroke(comp, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
        TableScroller.installKeyStroke(comp, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
        TableScroller.installKeyStroke(comp, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        TableScroller.installKeyStroke(comp, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0));
    }


    @Override
    public final void requestFocus() {
        // Focus goes to the scroll pane rather than to the panel.
        scrollPane.requestFocus();
    }


    /**
     * Moves the viewport, then clamps each coordinate to the range 0 to view size minus extent.
     * Example: view width 1000, extent 400, x 590 and dx 16 give 606, which is clamped to 600.
     * When the view is smaller than the extent, the upper bound is negative and the max with 0
     * wins.
     */
    private void scrollBy(int dx, int dy) {
        JViewport vp = scrollPane.getViewport();

        Point p = vp.getViewPosition();
        p.x += dx;
        p.y += dy;
        p.x = Math.max(0, Math.min(p.x, vp.getViewSize().width - vp.getExtentSize().width));
        p.y = Math.max(0, Math.min(p.y, vp.getViewSize().height - vp.getExtentSize().height));

        vp.setViewPosition(p);
    }


    public final File getFile() {
        return corpusFile;
    }


    /**
     * Drops a trailing ".xml" only in that exact case, so "news.xml" becomes "news" while
     * "news.XML" is kept whole. The local variable hides the field.
     */
    public final String getCorpusName() {
        String corpusName = getFile().getName();
        if (corpusName.endsWith(".xml")) corpusName = corpusName.substring(0, corpusName.length() - 4);
        return corpusName;
    }


    public final CorpusDocument getCorpus() {
        return annotationCorpus;
    }


    /**
     * The choices are the known annotation steps. A current step that is not among them is put
     * first so that it can still show as selected. Example: steps {a, b} with current "x" give {x,
     * a, b}. A null current step leaves the list unchanged.
     */
    private ChoiceProperty createStepOptions() {
        String[] options = com.evratia.corpus.AnnotationSteps.getSteps();
        String current = getCorpus().getStep();
        if (current != null && !ArrayTools.contains(options, current)) {
            String[] tmp = new String[options.length + 1];
            tmp[0] = current;
            System.arraycopy(options, 0, tmp, 1, options.length);
            options = tmp;
        }
        return new ObjectChoiceProperty("purpose", "Annotation step", null, options, current);
    }



    /**
     * Returns true when closing may go ahead. If a save is needed, answer 0 sets the chosen step
     * and saves, answer 1 closes without saving, and any other answer keeps the panel open. A
     * failed save shows the error and returns false. A read-only corpus returns true after
     * saveCorpus writes nothing.
     */
    public final boolean confirmClose() {
        if (annotationCorpus.isSaveNeeded()) {
            ChoiceProperty annotationStepOptions = createStepOptions();
            switch (Dialogs.showConfirmDialog(this, new Object[] {"Do you want to save changes made to corpus \"" + getCorpusName() + "\" before closing?", annotationStepOptions.createEditor(true)}, "Save before closing", 99)) {
                case 0:
                    annotationCorpus.setStep((String) annotationStepOptions.getCurrentValue());
                    // This is set before the save is attempted, so after a failed save the next
                    // Save still skips the step prompt.
                    saved = true;
                    try {
                        saveCorpus(getFile());
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Dialogs.showError(this, ex);
                        return false;
                    }
                case 1:
                    return true;
                default:
                    return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Undo and redo follow the session. Commands that change the corpus need it to be writable,
     * and the sentence-flag commands need a current sentence. Numbers not listed here go to the
     * view.
     */
    public final boolean isCommandEnabled(int command) {
        switch (command) {
            case 201: return undoManager.canUndo();
            case 202: return undoManager.canRedo();

            case 1101:
            case 1140:
                return !getCorpus().isReadOnly();

            case 1102:
            case 1103:
                return true;

            case 1104:
                return !getCorpus().isReadOnly();

            case 1105:
                return !getCorpus().isReadOnly() && annotationView.getSentence() != null;

            case 1106:
                return annotationView.getSentence() != null;

            case 1111:
            case 1112:
                return true;

            case 1130: return statusPanel.hasNext();
            case 1131: return statusPanel.hasPrevious();
            // First (1132) is enabled only when a previous sentence exists and Last (1133) only
            // when a next one exists, so each is disabled at its own end.
            case 1132: return statusPanel.hasPrevious();
            case 1133: return statusPanel.hasNext();

            case 1201:
            case 1202:
            case 1203:
            case 1204:
                return true;

            default:
                return annotationView.isCommandEnabled(command);
        }
    }


    /**
     * Undo and redo show the edit's name or a "Can't" label. A read-only corpus turns "Edit"
     * labels into "View", the two toggles read Hide or Show from the current state, and 1101,
     * 1104, 1105 and 1140 keep the caller's text.
     */
    public final String getMenuLabel(int command, String text) {
        switch (command) {
            case 201: return undoManager.canUndo() ? undoManager.getUndoPresentationName() : "Can't Undo";
            case 202: return undoManager.canRedo() ? undoManager.getRedoPresentationName() : "Can't Redo";

            case 1101: return text;
            case 1102: return (getCorpus().isReadOnly() ? "View Frames..." : "Edit Frames...");
            case 1103: return (getCorpus().isReadOnly() ? "View Frame Flags..." : "Edit Frame Flags...");
            case 1104: return text;
            case 1105: return text;
            case 1106: return (getCorpus().isReadOnly() ? "View Current Sentence Flags..." : "Edit Current Sentence Flags...");

            case 1111: return annotationView.isEdgeLabelsVisible() ? "Hide Edge Labels" : "Show Edge Labels";
            case 1112: return annotationView.isWordTagsVisible() ? "Hide Word Tags" : "Show Word Tags";

            case 1140: return text;

            default: return annotationView.getMenuLabel(command, text);
        }
    }


    /**
     * rc stays true except for close (105), which returns the confirmClose answer, and delegated
     * commands, which return the view's answer. The toolbar and browser are refreshed after every
     * command, including delegated ones.
     */
    public final boolean performAction(int command) {
        boolean rc = true;

        switch (command) {
            case 105:
                rc = confirmClose();
                break;

            // Save asks for the step only on its first use. Errors are shown to the user and are
            // not passed on to the caller.
            case 106:
                try {
                    if(saved) {
                        saveCorpus(getFile());
                    } else {
                        if(confirmAnnotationStep()) {
                            saveCorpus(getFile());
                        }
                        else {
                            Dialogs.showMessage(this, "The corpus has NOT been saved.");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Dialogs.showErrorMessages(this, new String[] {"An unexpected error occurred while writing the corpus.", ex.toString()});
                }
            break;

            case 201: undoManager.undo(); break;
            case 202: undoManager.redo(); break;

            case 1010:
                this.annotationView.refresh();
                break;

            case 1011:
                // Only sets the step. The corpus is not written, but because saved becomes true
                // the next Save will not ask again.
                confirmAnnotationStep();
                break;

            // Frames are added without clearing the undo history, and any Throwable, not only
            // exceptions, is caught and shown.
            case 1101:
                try {
                    java.util.List frames = FrameChooser.chooseFrames(this);
                    if (frames != null) {
                        for (Iterator iterator = frames.iterator(); iterator.hasNext();) {
                            FrameType frame = (FrameType) iterator.next();
                            annotationCorpus.addFrame(frame);
                        }
                        annotationCorpus.setModified(true);
                        toolBar.updateState();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    Dialogs.showError(this, t);
                }
                break;

            case 1102:
                // The history is cleared before the chooser opens, so it is lost even when the
                // user cancels and frames is null.
                undoManager.discardAllEdits();

                Collection frames = FramePanel.chooseFrames(this, annotationCorpus.getFrames(), annotationCorpus.getSentences());
                if (frames != null) {
                    annotationCorpus.setFrames(frames);
                    annotationCorpus.setModified(true);
                    toolBar.updateState();
                    annotationView.refresh();
                }
                break;

            case 1103:
                // Again, the history is cleared whether or not the flag editor changes anything.
                undoManager.discardAllEdits();
                FlagEditorPanel.editFlags(this, annotationCorpus, !annotationCorpus.isReadOnly());
                break;


            case 1104:
                try {
                    TagEditorPanel editor = new TagEditorPanel(annotationCorpus.getWordTags(), new Dimension(500, 250));
                    if(Dialogs.showDialog(this, editor, "Edit word tags", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                        // Here the history is cleared only after OK. The view is refreshed only if
                        // word tags are currently shown.
                        undoManager.discardAllEdits();
                        annotationCorpus.setWordTags(editor.getTags());
                        annotationCorpus.setModified(true);
                        if(this.annotationView.isWordTagsVisible()) {
                            this.annotationView.refresh();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Dialogs.showError(this, ex);
                }
                break;

            case 1105:
                // 1105 is enabled only with a current sentence, so getSentence is non-null here.
                SentenceFlag flag = SentenceFlagEditorPanel.editFlag(this);
                if (flag != null) {
                    // The flag is added directly rather than through the undo session, so it
                    // cannot be undone.
                    annotationView.getSentence().addSentenceFlag(flag);
                    annotationCorpus.setModified(true);
                    toolBar.updateSentence(annotationView.getSentence());
                }
                break;

            case 1106:
                annotationView.showSentenceFlags();
                toolBar.updateSentence(annotationView.getSentence());
                break;

            case 1111:
                annotationView.setEdgeLabelsVisible(!annotationView.isEdgeLabelsVisible());
                break;

            case 1112:
                annotationView.setWordTagsVisible(!annotationView.isWordTagsVisible());
                break;

            case 1130: statusPanel.goNext(); break;
            case 1131: statusPanel.goPrevious(); break;
            case 1132: statusPanel.goFirst(); break;
            case 1133: statusPanel.goLast(); break;

            case 1201:
                // Each of these four commands moves one unit increment (16 as set in setUp) and is
                // clamped by scrollBy.
                scrollBy(-scrollPane.getHorizontalScrollBar().getUnitIncrement(), 0);
                break;

            case 1202:
                scrollBy(scrollPane.getHorizontalScrollBar().getUnitIncrement(), 0);
                break;

            case 1203:
                scrollBy(0, -scrollPane.getVerticalScrollBar().getUnitIncrement());
                break;

            case 1204:
                scrollBy(0, scrollPane.getVerticalScrollBar().getUnitIncrement());
                break;

            default:
                rc = annotationView.performAction(command);
                break;
        }

        // This runs after every branch, including after a cancelled dialog.
        toolBar.updateState();
        statusPanel.updateView();

        return rc;
    }


    public final void fireChanged() {
        if (changeListener != null) changeListener.fireChanged();
    }



    private boolean confirmAnnotationStep() {
        ChoiceProperty annotationStepOptions = createStepOptions();               
        switch (Dialogs.showConfirmDialog(this, new Object[] {"Please specify the current annotation step.", annotationStepOptions.createEditor(true)}, "Save before closing", JOptionPane.OK_CANCEL_OPTION)) {
            case JOptionPane.OK_OPTION:
                annotationCorpus.setStep((String) annotationStepOptions.getCurrentValue());
                saved = true;
                return true;
            
            default:
                return false;
        }
    }    
    
    
    /**
     * Disposes the corpus and drops all components. The view's sentence is cleared before the view
     * reference is released. Until setUp runs again, methods that use these fields would find them
     * null.
     */
    public final void clearState() {
        if (annotationCorpus != null) annotationCorpus.dispose();
        annotationCorpus = null;
        changeListener = null;
        if (annotationView != null) {
            annotationView.setSentence(null);
        }
        annotationView = null;
        toolBar = null;
        statusPanel = null;
        scrollPane = null;
    }


    public final boolean isReadOnly() {
        return getCorpus().isReadOnly();
    }


    /**
     * Asks for a comment. On OK, a history entry is built with the tool name and the comment, and
     * the tool is run on the current corpus. A non-null result receives the entry and replaces
     * this panel's corpus through setUp, which disposes the old one. A null result or a cancel
     * leaves everything unchanged.
     */
    public final void processCorpus(Component parent, final ExternalTool tool) {
        JTextArea comment = new JTextArea();
        comment.setWrapStyleWord(true);
        comment.setLineWrap(true);
        JScrollPane commentScroller = new JScrollPane(comment);
        commentScroller.setPreferredSize(new Dimension(300, 150));

        if (Dialogs.showConfirmDialog(parent,
                                  new Object[] {
            "Please enter a comment before processing the corpus:",
            commentScroller
        }, "Process Corpus", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            HistoryAction logEntry = new HistoryAction(corpusName, "process");
            logEntry.addEntry("process", tool.getName());
            logEntry.addEntry("comment", comment.getText());
            CorpusDocument newCorpus = new ToolRunner(tool).run(parent, getCorpus(), getCorpusName());
            if (newCorpus != null) {
                newCorpus.addHistoryEntry(logEntry);
                // changeListener is read as the argument before clearState sets the field to null,
                // so the same listener is kept.
                setUp(newCorpus, changeListener);
            }
        }
    }


    /**
     * A read-only corpus returns at once and nothing is written. Otherwise the task runs under a
     * progress dialog.
     */
    private void saveCorpus(final File f) throws IOException {
        if (getCorpus().isReadOnly()) return;

        try {
            ProgressDialog saver = new ProgressDialog(this);
            saver.execute(new ProgressTask() {
                @Override
                public final String getDescription() {
                    return "Save corpus";
                }

                @Override
                public final void handle(com.evratia.event.RangeListener listener) throws IOException {
                    CorpusDocument corpus = getCorpus();
                    HistoryAction logEntry = new HistoryAction(corpusName, "save");
                    if (corpus.getStep() != null) logEntry.addEntry("step", corpus.getStep());
                    // The save entry is appended before save is called, so each attempt adds one
                    // entry, including an attempt that then fails.
                    corpus.addHistoryEntry(logEntry);
                    corpus.save(f);
                }

            });
        } catch (InvocationTargetException ex) {
            // Failures inside the task arrive wrapped. IOException, RuntimeException and Error
            // causes are rethrown as they are, and any other cause becomes an IOException carrying
            // the wrapper's text.
            Throwable cause = ex.getTargetException();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new IOException(ex.toString());
            }
        }
    }

}
