/*
 * Handles menu commands for the frame flags of one FlagHolder, each index picking a NamedSet in
 * list. A valueless flag acts as a toggle whose check state is whether host has an entry for it,
 * and choosing it records a FlagEdit in the edit session. Flags with values always show checked,
 * and choosing them does nothing.
 */
package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;
import com.evratia.gui.menus.CmdMenu;

import java.awt.Component;
import java.util.List;

final class FrameFlagMenuItems extends ActionMenuItem {
// declaration of class variables
  
  
  private final List list;
  private final CorpusDocument document;
  private final FlagHolder host;
  private final EditSession editSession;
  private final CmdMenu menu;
  private final Component component;
    

// constructors
  
  FrameFlagMenuItems(List list, CorpusDocument document, FlagHolder host, EditSession editSession, CmdMenu menu, Component component) {
    super();
    this.list = list;  
    this.document = document;  
    this.host = host;
    this.editSession = editSession;   
    this.menu = menu;  
    this.component = component;   
  }

    
    
// event handling

  @Override
  public boolean performAction(int index) {
    // Read-only documents ignore the command; the edit is named Add when no entry exists yet and
    // Delete when one does.
    if ((((NamedSet)list.get(index)).getValues().size() == 0) && !document.isReadOnly()) {
      Object oldValue = host.getEntry(((NamedSet)list.get(index)));
		  String name = ((oldValue == null) ? "Add" : "Delete") + " Frame Flag";
		  editSession.addEdit(new FlagEdit(
      		                name,
      	                  host, 
      	                  list,
                          index,
                          component, 
                          oldValue));
    } 
    // Returns true for every index, including ignored ones.
    return true;
  }
  
  
  
    
// action commands

  @Override
  public boolean isCommandEnabled(int index) {
    // A flag with values always shows as checked. A valueless flag is checked while it has an
    // entry, which then holds Boolean.TRUE.
    if ((((NamedSet)list.get(index)).getValues().size() == 0)) {
      Object setFlag = host.getEntry(((NamedSet)list.get(index)));
      return (setFlag != null);  
    } else {
      return true;
    }
  }

}
