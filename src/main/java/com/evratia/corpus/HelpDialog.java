/*
 * Shows HTML help pages under the working directory in a non-modal dialog with back and forward
 * buttons over a browsing history. Clicked links load the target page and push it onto the
 * history; the buttons move within the history without changing it. historyIndex counts the
 * entries up to and including the shown page, so that page is history[historyIndex - 1].
 * updateButtons enables each button only when an entry exists in that direction.
 */
package com.evratia.corpus;

import com.evratia.gui.Dialogs;
import com.evratia.gui.TableScroller;
import com.evratia.util.Platform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class HelpDialog extends JDialog implements HyperlinkListener {

  private Vector history = null;

  private int historyIndex = 0;

  private JButton backButton;

  private JButton forwardButton;

  private JEditorPane editor;

  public HelpDialog() {
    this(null, "/Hilfe/index.html");
  }

  /**
   * The start path is appended to the user.dir system property and opened as a file URL, e.g.
   * user.dir /work gives file:/work/Hilfe/index.html.
   */
  private HelpDialog(JFrame parent, String startPage) {
    super(parent, "Salto Hilfe", false);
    this.setSize(500, 500);
    this.setLocation(100, 100);
    try {
      backButton = new JButton("back");
      backButton.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          // With [A, B, C] at index 3 (C shown), the index drops to 2 and B, at position 1, is
          // loaded; if loading fails there is only a beep, and the index has already moved.
          if (history != null && historyIndex > 1) {
            --historyIndex;
            try {
              if (history.size() > 0) {
                editor.setPage((URL) history.elementAt(historyIndex - 1));
              }
            } catch (IOException ioex) {
              HelpDialog.this.getToolkit().beep();
            }
          }
          updateButtons();
        }
      });
      forwardButton = new JButton("forward");
      forwardButton.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          // Loads history[historyIndex], the entry right after the shown one, then advances, e.g.
          // [A, B, C] at index 2 shows C and sets index 3.
          if (history != null && historyIndex < history.size()) {
            try {
              editor.setPage((URL) history.elementAt(historyIndex));
            } catch (IOException ioex) {
              HelpDialog.this.getToolkit().beep();
            }
            ++historyIndex;
          }
          updateButtons();
        }
      });

      JPanel navigationPanel = new JPanel(new BorderLayout());
      navigationPanel.add(backButton, BorderLayout.WEST);
      navigationPanel.add(forwardButton, BorderLayout.EAST);
      // If the pane or the URL cannot be opened, the catch below shows a message and returns
      // before the hyperlink listener is added and before updateButtons runs.
      editor = new JEditorPane("file:" + System.getProperty("user.dir")
          + startPage);
      editor.setEditable(false);
      addToHistory((new java.net.URL("file:"
          + System.getProperty("user.dir") + startPage)));
      JScrollPane editorScrollPane = new JScrollPane(editor);

      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(editorScrollPane, BorderLayout.CENTER);
      contentPane.add(navigationPanel, BorderLayout.NORTH);

      if (Platform.isMacOSX()) {
        // Spezielle styles für OS X
        editorScrollPane.setBorder(null);
        editorScrollPane
            .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        editorScrollPane
            .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Trennlinie unter der Navigationsleiste
        class SeparatorLine extends JComponent {
          Dimension size = new Dimension(100, 1);

          public Dimension getPreferredSize() {
            return size;
          }

          public Dimension getMinimumSize() {
            return size;
          }

          public void paint(Graphics g) {
            Color c = g.getColor();
            g.setColor(Color.black);
            g.drawLine(0, 0, getSize().width - 1, 0);
            g.setColor(c);
          }
        }
        ;

        // A one-pixel-high component that draws a black line across its width and then restores
        // the previous color; south of the navigation panel it separates the buttons from the
        // page.
        JComponent stripe = new SeparatorLine();

        TableScroller.styleScrollBar(editorScrollPane.getVerticalScrollBar(),
            Platform.scrollBarStyle());
        TableScroller.styleScrollBar(editorScrollPane.getHorizontalScrollBar(),
            Platform.scrollBarStyle());
        navigationPanel.add(stripe, BorderLayout.SOUTH);
      }

      editor.addHyperlinkListener(this);
    } catch (IOException ioex) {
      String message = "Die Datei \"" + startPage + "\",\n"
          + "die für die Online-Hilfe benötigt wird,\n"
          + "konnte nicht gefunden werden. Die Hilfefunktionen\n"
          + "können daher nicht genutzt werden.";
      Dialogs.showMessage(this, message);
      return;
    }
    updateButtons();
  }

  public final void hyperlinkUpdate(HyperlinkEvent event) {
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      URL url = event.getURL();
      String pathString = url.toString();
      // Targets not ending in html are taken as directories, e.g. .../Hilfe/kapitel becomes
      // .../Hilfe/kapitel/index.html.
      if (!pathString.endsWith("html")) {
        pathString += "/index.html";
      }
      try {
        URL newURL = new URL(pathString);
        // The page is loaded before it is recorded, so a link that fails leaves the history
        // unchanged and only prints the stack trace.
        editor.setPage(newURL);
        addToHistory(newURL);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private void updateButtons() {
    backButton.setEnabled(history != null && historyIndex > 1);
    forwardButton.setEnabled(history != null
        && historyIndex < history.size());
  }

  private void addToHistory(URL url) {
    if (history == null) {
      history = new Vector();
      historyIndex = 0;
    }

    // Following a link after going back drops the forward entries: [A, B, C] at index 1 plus D
    // gives [A, D] with index 2.
    if (historyIndex < history.size()) {
      history.setSize(historyIndex);
    }

    history.addElement(url);
    historyIndex = history.size();

    updateButtons();
  }

}
