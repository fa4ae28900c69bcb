package com.evratia.tiger;

import java.util.LinkedList;

import javax.swing.UIManager;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The undo history of an annotation. An edit that is also a Runnable, such as an UndoableCommand,
 * is run when it is added, so adding an edit is how the model changes. Compound edits nest: the
 * edits added between startCompoundEdit and endCompoundEdit are undone as one step, and closing
 * the outermost compound records it through addEdit.
 */
public class EditSession extends UndoManager {

    private LinkedList groups = new LinkedList(); // of open compound edits, innermost last

    @Override
    public synchronized boolean addEdit(UndoableEdit edit) {
        if (edit instanceof Runnable) {
            ((Runnable)edit).run();
        }
        if (this.groups.isEmpty()) {
            return super.addEdit(edit);
        }
        return ((CompoundEdit)this.groups.getLast()).addEdit(edit);
    }

    public void startCompoundEdit(String name) {
        this.groups.add(new NamedCompoundEdit(name));
    }

    /**
     * A compound is no Runnable, so its edits, which ran when they were added, do not run again.
     */
    public void endCompoundEdit() {
        CompoundEdit group = (CompoundEdit)this.groups.removeLast();
        group.end();
        this.addEdit(group);
    }

    private static final class NamedCompoundEdit extends CompoundEdit {
        private final String name;

        NamedCompoundEdit(String name) {
            this.name = name;
        }

        @Override
        public String getPresentationName() {
            return this.name;
        }

        @Override
        public String getUndoPresentationName() {
            return UIManager.getString("AbstractUndoableEdit.undoText") + " " + this.name;
        }

        @Override
        public String getRedoPresentationName() {
            return UIManager.getString("AbstractUndoableEdit.redoText") + " " + this.name;
        }
    }
}
