package com.evratia.tiger;

import java.util.Vector;

import com.evratia.gui.ChoiceDialog;
import com.evratia.gui.menus.ActionMenuItem;
import com.evratia.corpus.FrameElement;

/**
 * An action for menu items that live in the frame element submenu
 * that shows all possible elements. After choosing an element, it
 * adds the element to the frame.
 *
 * <br>Selection condition: corpus not read-only.
 *
 */

final class AddElementItem extends ActionMenuItem {

  final FrameView owner;
  private final Vector elements;
  private final FrameNode frame;
  private final int threshold;
  private final SentenceView view;
  private final CorpusDocument document;

  AddElementItem (FrameView owner, Vector elements, FrameNode frame, int threshold, SentenceView view, CorpusDocument document) {
    super();
    this.owner = owner;
    this.elements = elements;
    this.frame = frame;
    this.threshold = threshold;
    this.view = view;
    this.document = document;
  }


  /**
   * Prompts for an element and adds it to the frame for the current sentence. It always
   * reports the command as handled, even when nothing was chosen.
   */
  public final boolean performAction (int index) {
    ChoiceDialog fc;
    FrameElement fe;
    boolean implicit;

    fc = new ChoiceDialog (owner, "Add element", "Please select an element:",
                                elements);
    // A null choice adds nothing.
    if ((fe = (FrameElement) fc.select()) != null) {
      // items at or after the threshold index add implicit elements
      implicit = (index >= threshold);
      FrameView.addFrameElement (frame, new com.evratia.tiger.FrameElement (fe, frame, implicit), view.getEditSession());
    }
    return true;
  }


  /**
   * The item is disabled whenever the corpus is read-only, and enabled otherwise.
   */
  public final boolean isCommandEnabled (int index) {
    if (document.isReadOnly()) {
      return false;
    } else {
      return true;
    }
  }
}
