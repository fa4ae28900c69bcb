package com.evratia.tiger;

import com.evratia.gui.ActionHandler;
import com.evratia.gui.menus.ActionMenuItem;

final class PanelMenuPolicy extends ActionMenuItem {
   final MenuOwner owner;
   private final CorpusDocument settings;

   PanelMenuPolicy(MenuOwner menuOwner, CorpusDocument settings) {
      this.owner = menuOwner;
      this.settings = settings;
   }

   @Override
   public final boolean doCommand(int actionId) {
      // The host's parent must implement ActionHandler, or the cast fails.
      return ((ActionHandler)this.owner.host.getParent()).handleAction(actionId);
   }

   @Override
   public final boolean isCommandEnabled(int actionId) {
      // Action -2 stays enabled for read-only documents; every other action needs a writable
      // document.
      return actionId == -2 || !this.settings.isReadOnly();
   }
}
