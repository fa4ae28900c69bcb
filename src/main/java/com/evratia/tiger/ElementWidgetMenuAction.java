/*
 * Menu handler for an element drag handler: actions go to the handler's outer object, and
 * enablement follows that object's document read-only state.
 */
package com.evratia.tiger;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.menus.ActionMenuItem;

final class ElementWidgetMenuAction extends ActionMenuItem {
   final ElementDragHandler owner;

   ElementWidgetMenuAction(ElementDragHandler dragHandler) {
      this.owner = dragHandler;
   }

   @Override
   public final boolean performAction(int actionId) {
      // The outer object must implement ActionHandler, or the cast fails.
      return ((ActionHandler)this.owner.outer).handleAction(actionId);
   }

   @Override
   public final boolean isCommandEnabled(int actionId) {
      // Action -2 stays enabled when read-only; all others need a writable document.
      return actionId == -2 || !this.owner.outer.document.isReadOnly();
   }
}
