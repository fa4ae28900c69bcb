package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

final class DelegatingMenuAction extends ActionMenuItem {

    final FrameMenuListener owner;


    DelegatingMenuAction(FrameMenuListener owner) {
        this.owner = owner;
    }


    /**
     * Nothing is handled here; every command goes to the owner's frame component.
     */
    @Override
    public final boolean performAction(int command) {
        return owner.component.performAction(command);
    }

}
