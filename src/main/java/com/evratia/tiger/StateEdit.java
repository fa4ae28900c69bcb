package com.evratia.tiger;

import java.util.Collection;

final class StateEdit extends UndoableCommand {
    final SourcedValue owner;
    private final Collection previous;
    private final int index;

    StateEdit(SourcedValue owner, String name, Collection previous, int index) {
        super(name);
        this.owner = owner;
        this.previous = previous;
        this.index = index;
    }

    @Override
    public final void run() {
        this.owner.applyChange();
    }

    @Override
    public final void unexecute() {
        // Undo puts back the values collection and index saved at construction. Redo recomputes
        // them through applyChange.
        this.owner.holder.values = this.previous;
        this.owner.source = this.index;
    }
}
