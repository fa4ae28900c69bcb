/*
 * Builds the context menu of a word view and starts frame invocation on a double click. On a popup
 * trigger in a corpus that is not read-only, it lists the possible frames: a submenu if there are
 * fewer than ten, otherwise a single item that opens a selection dialog. It then adds one entry
 * per word tag for setting its value. Ids 3000 and 3001 are the split and new-frame cases that
 * WordView.performAction handles.
 */
package com.evratia.tiger;

import com.evratia.gui.ChoiceDialog;
import com.evratia.gui.TableScroller;
import com.evratia.gui.menus.CmdMenu;
import com.evratia.gui.menus.CmdMenuItem;
import com.evratia.gui.menus.CmdPopupMenu;
import com.evratia.corpus.FrameType;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Shows the context menu of a frame component and invokes frames on double click.
 */

final class FrameMenuListener extends MouseAdapter {

  final WordView component;
  private final TerminalNode mapping;
  private final EditSession context;
  private final CorpusDocument corpus;
  private final boolean split;

  FrameMenuListener(WordView component, TerminalNode mapping, EditSession context, CorpusDocument corpus, boolean split) {
    super();
    this.component = component;
    this.mapping = mapping;
    this.context = context;
    this.corpus = corpus;
    this.split = split;
  }

  /**
   * The dialog returns null when nothing is selected, and then no frame is invoked.
   */
  final void chooseFrame (final Collection frames) {
    FrameType frame;
    ChoiceDialog fc;

    fc = new ChoiceDialog (TableScroller.getParentFrame (component), "Invoke frame", "Please select a frame:", (FrameType[]) frames.toArray (new FrameType[frames.size()]));
    if ((frame = (FrameType) fc.select()) != null) {
      mapping.invokeFrame (frame, context);
    }
  }


  public final void mousePressed (MouseEvent e) {
    CmdPopupMenu editor;
    CmdMenu frameMenu;
    CmdMenu tagMenu;
    List<WordTag> wordTags;
    Vector<FrameType> frames;
    List<String> v;
    int i;

    // Other mouse presses are ignored, and so are read-only corpora, so no editing menu ever
    // appears for them.
    if (!(TableScroller.isPopupTrigger(e))) {
      return;
    }
    if (corpus.isReadOnly()) {
      return;
    }
    editor = new CmdPopupMenu (new DelegatingMenuAction (this));
    if (split) {
      editor.addItem ("Split...", 3000);
    }

    // add frames to menu
    frames = new Vector<FrameType> (corpus.getFrames());
    if (frames.size() > 0) {
      // Up to nine frames are shown directly in a submenu; with ten or more, a single item opens a
      // selection dialog instead.
      if (frames.size() < 10) {
        frameMenu = new CmdMenu ("Invoke frame", -2,
                                       new InvokeFrameItem (mapping, frames, context));
        i = 0;
        for (FrameType frame : frames) {
          // Each item's index is the frame's position in the vector, which InvokeFrameItem uses to
          // look the frame up.
          frameMenu.addItem (frame.getName(), i);
          i++;
        }
        frameMenu.addSeparator();
        // The word view itself is passed to this item, so id 3001 reaches the new-frame case of
        // WordView.
        frameMenu.add (new CmdMenuItem ("Create new frame...", 3001, null, component));
        editor.add (frameMenu);
      } else {
        editor.add (new CmdMenuItem ("Invoke frame...", 1, 0,
                new ItemSelectAction (this, frames)));
        editor.addItem ("Create and invoke new frame...", 3001);
      }
    } else {
      editor.addItem ("Create and invoke new frame...", 3001);
    }

    // add word tags to menu
    wordTags = (List<WordTag>) corpus.getWordTags();

    for (WordTag tag : wordTags) {
      // Copies the tag values so that menu item indices line up with this list.
      v = new Vector<String> (tag.getValues());
      WordViewTagMenuItem action = new WordViewTagMenuItem (this, tag, v, context);
      if (v.size() > 0) {
        tagMenu = new CmdMenu ("Set " + tag.getName(), -2, action);
        i = 0;
        for (String s : v) {
          // Long values are shortened: a 30-character value shows its first 20 characters plus
          // "...", while values of up to 22 characters are shown in full.
          if (s.length() > 22) {
            s = s.substring (0, 20) + "...";
          }
          tagMenu.addItem (s, i++);
        }
        tagMenu.addSeparator();
        // "Other..." gets index v.size(), one past the last value; for example, with three values
        // the items are 0 to 2 and "Other..." is 3.
        tagMenu.addItem ("Other...", v.size());
        editor.add (tagMenu);
      } else {
        // A tag with no values gets one item whose index v.size() is 0, the same position that
        // "Other..." would have.
        editor.add (new CmdMenuItem ("Set " + tag.getName() + "...", v.size(), 0, action));
      }
    }

    // show menu
    editor.updateMenus();
    editor.show (component, e.getX(), e.getY());
  }


  public final void mouseClicked (MouseEvent event) {
    Collection frames;

    // The modifiers must equal BUTTON1_MASK exactly, so a double click while a modifier key is
    // held does nothing.
    if ((event.getModifiers() == InputEvent.BUTTON1_MASK) && (event.getClickCount() == 2)) {
      frames = corpus.getFrames();
      // Read-only corpora are ignored here too, so a double click never invokes a frame.
      if (corpus.isReadOnly()) {
        return;
      }
      if (frames.size() > 0) {
        chooseFrame (frames);
      }
    }
  }

}
