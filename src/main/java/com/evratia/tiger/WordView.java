/*
 * Terminal node view labelled with the node's "word" feature. Its HTML tooltip lists the other
 * features, using schema descriptions where an annotation exists, followed by the word-tag values.
 * A FrameMenuListener supplies the context menu and double-click handling. As the menu commander,
 * the view handles splitting the node (3000) and creating a new frame and invoking it (3001).
 */
package com.evratia.tiger;

import com.evratia.gui.Dialogs;
import com.evratia.gui.menus.MenuCommander;
import com.evratia.corpus.FramePanel;
import com.evratia.corpus.FrameType;
import com.evratia.util.StringTools;

import java.awt.Color;
import java.util.Set;

/**
 * A terminal node view with text label and a context menu for frames.
 */

public final class WordView extends NodeView implements MenuCommander {

  CorpusDocument schema;
  EditSession context;

  public WordView (TerminalNode node, boolean splittable, CorpusDocument schema, EditSession context) {
    super (node, node.getFeature ("word"), new Color (200, 200, 200));
    this.schema = schema;
    this.context = context;
    StringBuffer tooltip;
    boolean div;

    tooltip = new StringBuffer();
    // div stays true until the first word tag is written; it controls the extra blank line that
    // separates tags from features.
    div = true;
    for (String name : (Set<String>) node.getFeatureNames()) {
      if (!name.equals ("word")) {
        String value = node.getFeature (name);
        if (value != null) {
          // The first entry opens the html element; each later entry starts on a new line.
          if (tooltip.length() == 0) {
            tooltip.append ("<html>");
          } else {
            tooltip.append ("<br>");
          }
          tooltip.append ("<b>").append (StringTools.htmlEncode (name)).append (":</b> ");
          // Without an annotation the raw value is shown; with one, its description is used,
          // falling back to the raw value when the description is null.
          if (schema.getAnnotation (name) == null) {
            tooltip.append (StringTools.htmlEncode (node.getFeature (name)));
          } else {
            value = schema.getAnnotation (name).getDescription (node.getFeature (name));
            if (value == null) {
              value = node.getFeature (name);
            }
            tooltip.append (StringTools.htmlEncode (value));
          }
        }
      }
    }
    for (String name : (Set<String>) node.getWordTagNames()) {
      TagValue n;
      if ((n = node.getValue (name)) != null) {
        if (tooltip.length() == 0) {
          tooltip.append ("<html>");
        } else {
          tooltip.append ("<br>");
          // After features such as pos and lemma, the first tag gets "<br><br>", leaving a blank
          // line between the two groups. If there are no features, the first tag opens the html
          // element instead and no blank line is added.
          if (div) {
            tooltip.append ("<br>");
          }
        }
        div = false;
        tooltip.append ("<b>").append (StringTools.htmlEncode (name)).append (":</b> ");
        tooltip.append (StringTools.htmlEncode (n.toDisplayString()));
      }
    }
    // If the node has no other features and no tag values, no tooltip is set.
    if (tooltip.length() > 0) {
      tooltip.append ("</html>");
      setToolTipText (tooltip.toString());
    }

    // Post setup menu listener
    addMouseListener(new FrameMenuListener(this, node, context, schema, splittable));
  }

  public final boolean isCommandEnabled (int index) {
    return true;
  }

  public final String getMenuLabel (int index, String item) {
    return item;
  }

  public final boolean performAction (int index) {
    FrameType f;
    boolean handled;
    handled = true;
    switch (index) {
      case 3000: // split
        ((TerminalNode) getNode()).split (this, context);
        break;
      case 3001: // new frame
        if ((f = FramePanel.promptFrame (this)) != null) {
          // addFrame returns false on a name clash, and the new frame is invoked only when it was
          // actually added.
          if (!schema.addFrame (f)) {
            Dialogs.showErrorDialog (this,
                        new String[] {"The frame could not be created, because another frame named \"" + f.getName() + "\" already exists.",
                        "Please choose unique names for the frames within a corpus."});
          } else {
            ((TerminalNode) getNode()).invokeFrame (f, context);
          }
        }
        break;
      default:
        // Other indices, such as menu items handled by their own actions, report false.
        handled = false;
    }
    return handled;
  }
}
