/*
 * A menu item that forwards its action id to the handleAction method of the panel held by the
 * given TreePopupListener and returns that result.
 */
package com.evratia.corpus;

import com.evratia.gui.menus.ActionMenuItem;

final class DelegatingMenuItem extends ActionMenuItem {
  final TreePopupListener owner;

  DelegatingMenuItem(TreePopupListener owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final boolean performAction(int id) {
    return this.owner.panel.handleAction(id);
  }
}
