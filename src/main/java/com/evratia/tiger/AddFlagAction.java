package com.evratia.tiger;

import com.evratia.gui.ChoiceDialog;

import java.util.Collection;
import java.util.TreeSet;

/**
 * The Add button of the flags dialog: the user picks a flag and, when the flag has values, one of
 * them. A flag without values gets the value Boolean.TRUE. The value is added with source 0.
 */
final class AddFlagAction implements Runnable {

    private final FlagsDialog dialog;
    private final Collection initialFlags;
    private final FlagHolder flagSet;

    AddFlagAction(FlagsDialog dialog, Collection initialFlags, FlagHolder flagSet) {
        this.dialog = dialog;
        this.initialFlags = initialFlags;
        this.flagSet = flagSet;
    }

    public final void run() {
        Collection flags = new TreeSet(initialFlags);
        flags.addAll(flagSet.getFlags());
        NamedSet flag = (NamedSet) new ChoiceDialog(dialog, "Add Flag", "Please select a flag:", flags).select();
        if (flag == null) {
            return;
        }
        Object value = Boolean.TRUE;
        if (flag.getValues().size() > 0) {
            value = new ChoiceDialog(dialog, "Add Flag", "Please select a value for \"" + flag.getName() + "\":",
                                     new TreeSet(flag.getValues())).select();
            if (value == null) {
                return;
            }
        }
        FlagValues values = flagSet.getEntry(flag);
        if (values == null) {
            values = new FlagValues(flagSet, flag);
            flagSet.setEntry(flag, values);
        }
        values.addValue(value, 0);
        dialog.reloadRows();
    }
}
