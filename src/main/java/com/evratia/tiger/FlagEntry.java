/*
 * One table row: a flag set paired with one of its sourced values, with remove and accept acting
 * on that value.
 */
package com.evratia.tiger;

final class FlagEntry {

    private NamedSet flag;
    private SourcedValue value;


    public FlagEntry(NamedSet flag, SourcedValue value) {
        this.flag = flag;
        this.value = value;
    }


    public final NamedSet getFlag() {
        return flag;
    }


    public final SourcedValue getValue() {
        return value;
    }


    public final void removeFlag() {
        value.remove();
    }


    public final void acceptFlag() {
        value.accept();
    }

}
