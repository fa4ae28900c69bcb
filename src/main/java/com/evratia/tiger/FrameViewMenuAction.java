/*
 * Menu item bound to a FrameView: it passes each chosen action to the view's parent and enables
 * actions according to the document's read-only flag.
 */
package com.evratia.tiger;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.menus.ActionMenuItem;

final class FrameViewMenuAction extends ActionMenuItem {
   final FrameView owner;
   private final CorpusDocument settings;

   FrameViewMenuAction(FrameView menuOwner, CorpusDocument settings) {
      this.owner = menuOwner;
      this.settings = settings;
   }

   @Override
   public final boolean performAction(int actionId) {
      // The owner's parent must implement ActionHandler, or the cast fails.
      return ((ActionHandler)this.owner.getParent()).handleAction(actionId);
   }

   @Override
   public final boolean isCommandEnabled(int actionId) {
      // Action -2 is enabled in all cases, and every other action only while the settings are not
      // read-only.
      return actionId == -2 || !this.settings.isReadOnly();
   }
}
