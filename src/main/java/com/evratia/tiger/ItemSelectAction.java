/*
 * Menu action that passes its fixed vector of items to the owner's chooseFrame and always returns
 * true.
 */
package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

import java.util.Vector;

final class ItemSelectAction extends ActionMenuItem {
    final FrameMenuListener owner;
    private final Vector items; 

    ItemSelectAction(FrameMenuListener owner, Vector items) { 
        super(); 
        this.owner = owner; 
        this.items = items; 
    }

    @Override
    public final boolean performAction(int mod) {
        this.owner.chooseFrame(this.items);
        return true;
    }
}
