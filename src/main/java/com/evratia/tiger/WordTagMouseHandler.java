/*
 * Mouse handler for one word tag on a word view, active only on writable documents. A popup
 * trigger lists the tag's values as commands for a WordTagMenuItem, plus one entry past the last
 * value for entering another. A plain left double-click edits the value in place and records the
 * change as a SetValueEdit.
 */
package com.evratia.tiger;

import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdMenuItem;
import com.evratia.gui.menus.CmdPopupMenu;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * event listeners and pop-up menus for word nodes
 */
final class WordTagMouseHandler extends MouseAdapter {

  // declaration of class variables

  final SentenceView outer;
  private final String tagName;
  private final JComponent component;
  private final TerminalNode tagMapping;
  private final WordView wordUnit;
  private final TagValue choice;



  // constructors
  

  WordTagMouseHandler(SentenceView outer, String tagName, JComponent component, TerminalNode tagMapping, WordView wordUnit, TagValue choice) {
    this.outer = outer;
    this.tagName = tagName;
    this.component = component;
    this.tagMapping = tagMapping;
    this.wordUnit = wordUnit;
    this.choice = choice;
  }

  

  // event handling

  public final void mousePressed(MouseEvent e) {
    if (!TableScroller.isPopupTrigger(e) ||
        outer.document.isReadOnly()) {
      return;
    }
  
    WordTag tag = outer.document.getWordTag(tagName);
    // Command indices are value positions; "Other..." and "Set..." both use list.size(), one past
    // the last value, which is 0 when the tag has no values.
    List list = new Vector(tag.getValues());
    WordTagMenuItem menuItem = new WordTagMenuItem(this, list, tagMapping, tag, component, choice);
    CmdPopupMenu popupMenu = new CmdPopupMenu(menuItem);
    if (list.size() > 0) {
      for (int v = 0; v < list.size(); v++) {
        String value = (String)list.get(v);
        // Values over 22 characters are cut to 20 plus an ellipsis, e.g. a 30-character value
        // shows as 23 characters.
        if (value.length() > 22) value = value.substring(0, 20) + "...";
        popupMenu.addItem(value, v);
      }
      popupMenu.addSeparator();
      popupMenu.addItem("Other...", list.size());
    } else {
      popupMenu.add(new CmdMenuItem("Set...", list.size(),0,menuItem));  
    }
    popupMenu.updateMenus();
    popupMenu.show(component, e.getX(), e.getY());
  }



  public final void mouseClicked(MouseEvent e) {
    // Acts only on the second click of a plain left click; a third click has count 3 and is
    // ignored.
    if (e.getModifiers() == InputEvent.BUTTON1_MASK &&
        e.getClickCount() == 2 &&
        !outer.document.isReadOnly()) {
      // editValue runs before the current value is read, so the comparison sees the state after
      // assignment.
      tagMapping.editValue(wordUnit, tagName);
    
      TagValue current;
      // No edit is recorded when choice is already the current value.
      if ((current = tagMapping.getValue(tagName)) != choice) { 
      	outer.editSession.addEdit(new SetValueEdit(
                            "Set Word Tag",
                            tagMapping, 
                            tagName,
                            current,
                            choice));

      }
    }
  }

}
