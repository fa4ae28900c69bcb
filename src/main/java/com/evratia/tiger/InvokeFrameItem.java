/*
 * Menu action that invokes a frame on a terminal node within the given edit session. The menu item
 * index must match the frame's position in the frames vector.
 */
package com.evratia.tiger;

import com.evratia.corpus.FrameType;

import java.util.Vector;

import com.evratia.gui.menus.ActionMenuItem;

/**
 * An action for invoking frames.
 */


final class InvokeFrameItem extends ActionMenuItem {

  private final TerminalNode terminal;
  private final Vector frames;
  private final EditSession context;


  InvokeFrameItem (TerminalNode terminal, Vector frames, EditSession context) {
    super();
    this.terminal = terminal;
    this.frames = frames;
    this.context = context;
  }


  public final boolean performAction (int index) {
    terminal.invokeFrame ((FrameType) frames.get (index), context);
    return true;
  }

}
