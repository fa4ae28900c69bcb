package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;

import java.util.List;

import javax.swing.JComponent;

/**
   Handles a selection in the word tag menu.
**/

final class WordTagMenuItem extends ActionMenuItem {
  final WordTagMouseHandler outer;
  private final List items;
  private final TerminalNode wordTags;
  private final WordTag element;
  private final JComponent component;
  private final TagValue originalTag;

  /**
     Creates a new menu handler.

     @param outer The owning mouse handler
     @param items The menu items
     @param wordTags The mapping that holds the word tags
     @param element The word tag
     @param component The parent component (for modal dialogs etc.)
     @param originalTag The original (not yet updated) value of the word tag
  **/

  WordTagMenuItem(WordTagMouseHandler outer, List items, TerminalNode wordTags, WordTag element, JComponent component, TagValue originalTag) {
    this.outer = outer;
    this.items = items;
    this.wordTags = wordTags;
    this.element = element;
    this.component = component;
    this.originalTag = originalTag;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean performAction(int index) {
    boolean handled = true;
    // Index rule: below items.size() selects a listed value, exactly items.size() opens the value
    // editor, and anything higher is reported as unhandled.
    if (index < this.items.size()) {
      this.wordTags.setWordTag(this.element.getName(), (String)this.items.get(index));
    } else if (index == this.items.size()) {
      this.wordTags.editValue(this.component, this.element.getName());
    } else {
      handled = false;
    }

    TagValue newTag;
    // This is a reference comparison. An edit is recorded only when the stored value object
    // changed, and the check runs even for unhandled indices.
    if ((newTag = this.wordTags.getValue(this.element.getName())) != this.originalTag) {
      this.outer.outer.editSession.addEdit(new WordTagEdit("Set Word Tag", this.wordTags, this.element, newTag, this.originalTag));
    }

    return handled;
  }
}
