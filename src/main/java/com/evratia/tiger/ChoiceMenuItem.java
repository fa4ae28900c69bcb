package com.evratia.tiger;

import com.evratia.gui.menus.ActionMenuItem;
import com.evratia.gui.menus.MenuCommander;

final class ChoiceMenuItem extends ActionMenuItem {
  final SentenceMouseAdapter outer;
  private final SentenceView sentence;
  private final MenuCommander menu;

  @Override
  public final boolean performAction(int index) {
    // Indices below TYPES.length open the flag dialog for that type, and a null result adds
    // nothing. Any higher index runs command 1106. Every index is reported as handled.
    if (index < SentenceFlag.TYPES.length) {
      SentenceFlag flag;
      if ((flag = SentenceFlagEditorPanel.showFlagDialog(this.sentence, SentenceFlag.TYPES[index])) != null) {
        this.sentence.getSentence().addSentenceFlag(flag);
        this.sentence.document.setModified(true);
        this.outer.owner.updateSentence(this.sentence.getSentence());
      }
    } else {
      this.menu.performAction(1106);
    }

    return true;
  }

  ChoiceMenuItem(SentenceMouseAdapter outer, SentenceView sentence, MenuCommander menu) {
    this.outer = outer;
    this.sentence = sentence;
    this.menu = menu;
  }
}
