package com.evratia.tiger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * One value of a flag, with the source it came from: 0 for an agreed value, otherwise the number
 * of the annotation it was merged from.
 */
public final class SourcedValue {
    FlagValues holder;
    Object value;
    int source;

    SourcedValue(FlagValues holder, Object value, int source) {
        this.holder = holder;
        this.value = value;
        this.source = source;
    }

    final void removeSelf() {
        this.holder.values.remove(this);
    }

    /**
     * Makes this value the agreed one: its source becomes 0, and the equal values of other sources
     * are dropped. The holder gets a new collection, so the one StateEdit saved stays as it was.
     */
    final void applyChange() {
        Collection kept = new Vector();
        for (Iterator i = this.holder.values.iterator(); i.hasNext(); ) {
            SourcedValue v = (SourcedValue)i.next();
            if (v == this || !v.value.equals(this.value)) {
                kept.add(v);
            }
        }
        this.holder.values = kept;
        this.source = 0;
    }

    public final void remove() {
        new RemoveValueEdit(this, "Delete Flag").run();
    }

    public final void accept() {
        new StateEdit(this, "Accept Flag", this.holder.values, this.source).run();
    }
}
