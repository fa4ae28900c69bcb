package com.evratia.tiger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The values of one flag on one frame, target or frame element, each with the source it came
 * from. A valueless flag holds the value Boolean.TRUE.
 */
public final class FlagValues {
    final FlagHolder owner;
    final NamedSet flag;
    Collection values = new Vector(); // of SourcedValue

    public FlagValues(FlagHolder owner, NamedSet flag) {
        this.owner = owner;
        this.flag = flag;
    }

    public final Collection getValues() {
        return this.values;
    }

    public final void addValue(Object value, int source) {
        this.values.add(new SourcedValue(this, value, source));
    }

    /**
     * Copies the values for a copied owner and flag; every copied value gets the given source.
     */
    public final FlagValues copy(FlagHolder newOwner, NamedSet newFlag, int source) {
        FlagValues copy = new FlagValues(newOwner, newFlag);
        for (Iterator i = this.values.iterator(); i.hasNext(); ) {
            copy.addValue(((SourcedValue)i.next()).value, source);
        }
        return copy;
    }
}
