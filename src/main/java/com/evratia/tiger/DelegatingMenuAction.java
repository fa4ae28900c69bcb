package com.evratia.tiger;

import com.evratia.gui.menus.MenuCommandAdapter;

final class DelegatingMenuAction extends MenuCommandAdapter {

    final FrameMenuListener owner;


    DelegatingMenuAction(FrameMenuListener owner) {
        this.owner = owner;
    }


    /**
     * Nothing is handled here; every command goes to the owner's outer dispatcher.
     */
    @Override
    public final boolean performAction(int command) {
        return owner.outer.dispatchAction(command);
    }

}
