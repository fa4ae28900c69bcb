/*
 * Handles mouse presses on a sentence. A popup trigger opens a menu with one "Flag As" entry per
 * SentenceFlag type and an edit entry, all handled by a SentenceFlagMenuItem. A double click sends
 * command 1106 to the menu commander.
 */
package com.evratia.tiger;

import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdPopupMenu;
import com.evratia.gui.menus.MenuCommander;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SentenceMouseAdapter extends MouseAdapter {
    final AnnotationToolBar owner;
    private final MenuCommander menu;
    private final SentenceView selection;

    SentenceMouseAdapter(AnnotationToolBar owner, MenuCommander menu, SentenceView selection) {
        super();
        this.owner = owner;
        this.menu = menu;
        this.selection = selection;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if(TableScroller.isPopupTrigger(e)) {
            SentenceFlagMenuItem handler = new SentenceFlagMenuItem(this, this.selection, this.menu);
            CmdPopupMenu popup = new CmdPopupMenu(handler);

            for(int idx = 0; idx < SentenceFlag.TYPES.length; ++idx) {
                // Item ids 0 to 3 are the TYPES indices, and the edit entry below takes 4, one
                // past the last type.
                popup.addItem("Flag As " + SentenceFlag.TYPES[idx], idx);
            }

            popup.addSeparator();
            popup.addItem("Edit Sentence Flags...", SentenceFlag.TYPES.length);

            popup.updateMenus();
            popup.show(e.getComponent(), e.getX(), e.getY());
        } else if(e.getClickCount() >= 2) {
            this.menu.performAction(1106);
        }

    }
}
