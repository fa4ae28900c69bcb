package com.evratia.tiger;

import java.awt.Component;
import java.util.List;

/**
 * Undoable - switches a flag without values on or off. With no old entry the flag is set,
 * otherwise it is removed; undo puts the old entry back.
 */
final class FlagEdit extends UndoableCommand {
  private final FlagHolder host;
  private final NamedSet flag;
  private final Component component;
  private final FlagValues oldValue;

  FlagEdit(String name, FlagHolder host, List flags, int index, Component component, Object oldValue) {
    super(name);
    this.host = host;
    this.flag = (NamedSet)flags.get(index);
    this.component = component;
    this.oldValue = (FlagValues)oldValue;
  }

  @Override
  public final void run() {
    if (this.oldValue == null) {
      FlagValues set = new FlagValues(this.host, this.flag);
      set.addValue(Boolean.TRUE, 0);
      this.host.setEntry(this.flag, set);
    } else {
      this.host.setEntry(this.flag, null);
    }
    this.component.repaint();
  }

  @Override
  public final void unexecute() {
    this.host.setEntry(this.flag, this.oldValue);
    this.component.repaint();
  }
}
