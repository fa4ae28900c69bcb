package com.evratia.tiger;

import java.util.Collection;

final class StateEdit extends UndoableCommand {
    final SourcedValue owner;
    private final Collection previous;
    private final int previousSource;

    StateEdit(SourcedValue owner, String name, Collection previous, int previousSource) {
        super(name);
        this.owner = owner;
        this.previous = previous;
        this.previousSource = previousSource;
    }

    @Override
    public final void run() {
        this.owner.applyChange();
    }

    @Override
    public final void unexecute() {
        // Undo puts back the values collection and source saved at construction. Redo recomputes
        // them through applyChange.
        this.owner.holder.values = this.previous;
        this.owner.source = this.previousSource;
    }
}
