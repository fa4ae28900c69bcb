/*
 * A sentence-flag menu handler: an index inside SentenceFlag.TYPES opens the dialog for that flag
 * type, and any higher index goes to the menu commander as command 1106. It always reports the
 * action as handled.
 */
package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;
import com.evratia.gui.menus.MenuCommander;

final class SentenceFlagMenuItem extends ActionMenuItem {
  final SentenceMouseAdapter outer;
  private final SentenceView view;
  private final MenuCommander menu;

  @Override
  public final boolean performAction(int index) {
    if (index < SentenceFlag.TYPES.length) {
      SentenceFlag flag;
      // A cancelled dialog returns null and changes nothing; otherwise the flag is added, the
      // document marked modified and the sentence refreshed.
      if ((flag = SentenceFlagEditorPanel.showFlagDialog(this.view, SentenceFlag.TYPES[index])) != null) {
        this.view.getSentence().addSentenceFlag(flag);
        this.view.document.setModified(true);
        this.outer.owner.updateSentence(this.view.getSentence());
      }
    } else {
      this.menu.performAction(1106);
    }

    return true;
  }

  SentenceFlagMenuItem(SentenceMouseAdapter outer, SentenceView view, MenuCommander menu) {
    this.outer = outer;
    this.view = view;
    this.menu = menu;
  }
}
