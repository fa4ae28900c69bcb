/*
 * Builds a popup menu on a right-click over a tree row, with one item per button that exists on
 * the panel and each item copying that button's enabled state and tooltip. A double left-click on
 * a row opens the selection when the open button is enabled.
 */
package com.evratia.corpus;

import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdPopupMenu;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

// displays popup menu after right-click; opens files on double-click
final class TreePopupListener extends MouseAdapter {

	FileTree tree;
	final CorpusPanel panel;

	public TreePopupListener(CorpusPanel panel, FileTree tree) {
		this.panel = panel;

		this.tree = tree;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		int selectedRow = tree.getRowForLocation(e.getX(), e.getY());
		// A null path means the press was not over a row, and then no menu is shown.
		TreePath selectedPath = tree.getPathForLocation(e.getX(), e.getY());

		if (TableScroller.isPopupTrigger(e) && selectedPath != null) {
			// Button states are updated first, so the menu items copy a state that matches the
			// current selection.
			panel.updateButtonStates();

			CmdPopupMenu popupMenu = new CmdPopupMenu(new DelegatingMenuItem(this));

			if (panel.openButton != null) {
				// The item gets the same action code as its button, and its empty label is
				// replaced by the button's tooltip, for example "Move to master directory".
				JMenuItem menuItem = popupMenu.addItem("", 4000);
				menuItem.setEnabled(panel.openButton.isEnabled());
				menuItem.setText(panel.openButton.getToolTipText());
			}
			if (panel.moveButton != null) {
				JMenuItem menuItem = popupMenu.addItem("", 4006);
				menuItem.setEnabled(panel.moveButton.isEnabled());
				menuItem.setText(panel.moveButton.getToolTipText());
			}
			if (panel.deleteButton != null) {
				JMenuItem menuItem = popupMenu.addItem("", 4004);
				menuItem.setEnabled(panel.deleteButton.isEnabled());
				menuItem.setText(panel.deleteButton.getToolTipText());
			}
			if (panel.publishButton != null) {
				JMenuItem menuItem = popupMenu.addItem("", 4001);
				menuItem.setEnabled(panel.publishButton.isEnabled());
				menuItem.setText(panel.publishButton.getToolTipText());
			}
			if (panel.mergeButton != null) {
				JMenuItem menuItem = popupMenu.addItem("", 4005);
				menuItem.setEnabled(panel.mergeButton.isEnabled());
				menuItem.setText(panel.mergeButton.getToolTipText());
			}

			popupMenu.show(this.tree, e.getX(), e.getY());

		} else if (selectedRow != -1
				&& e.getClickCount() == 2
				&& e.getModifiers() == InputEvent.BUTTON1_MASK
				&& panel.openButton.isEnabled()) {
			// This runs only when the modifiers are exactly BUTTON1_MASK, so a double-click with
			// Shift or Ctrl held does not open anything.
			panel.openSelected();
		}
	}

}
