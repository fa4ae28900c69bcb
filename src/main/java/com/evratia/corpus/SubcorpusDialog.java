/*
 * Builds the modal Create Subcorpus dialog: a treebank chooser, a query field and a name field,
 * with OK enabled only while a treebank is selected. On OK, createSubcorpus first checks the name
 * against the administrator's folder and then runs the query on the chosen treebank. Only when
 * that query has matches does it export them into a new XML file, behind a progress dialog. A
 * failed export deletes the file, and success refreshes the session and closes the dialog.
 */
package com.evratia.corpus;

import com.evratia.event.RangeListener;
import com.evratia.event.Refreshable;
import com.evratia.gui.Dialogs;
import com.evratia.gui.ProgressDialog;
import com.evratia.gui.TableScroller;
import com.evratia.llx.tigersearch.TigerCorpusQuery;
import com.evratia.tiger.CorpusChooser;
import com.evratia.util.ProgressTask;
import com.evratia.xml.XMLWriter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File > Create Subcorpus: the sentences of a treebank in the corpora folder that match a query
 * become a new corpus in the administrator's folder. The corpus is named after its target.
 */
public final class SubcorpusDialog extends JDialog {
  private final CorpusPanel   session;
  private final CorpusChooser chooser;
  private final JTextField    queryField = new JTextField(30);
  private final JTextField    nameField  = new JTextField(30);
  private final JButton       okButton   = new JButton("OK");
  private final JButton       cancelButton = new JButton("Cancel");

  public SubcorpusDialog(Main owner, CorpusPanel session, File corpora)
  {
    super(owner, "Create Subcorpus", true);
    this.session = session;

    chooser = new CorpusChooser(corpora);
    chooser.setPreferredSize(new Dimension(300, 150));
    // OK needs a treebank.
    chooser.addSelectionListener(new Refreshable() {
      public final void refresh()
      {
        okButton.setEnabled(chooser.hasSelection());
      }
    });
    // The listener only follows later selection changes, so OK gets its starting state from the
    // chooser here.
    okButton.setEnabled(chooser.hasSelection());

    // One listener serves both buttons, and any source other than OK closes the dialog.
    ActionListener l = new ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        if (e.getSource() == okButton)
          createSubcorpus();
        else
          dispose();
      }
    };
    okButton.addActionListener(l);
    cancelButton.addActionListener(l);

    JPanel content = new JPanel(new GridBagLayout());
    TableScroller.setupContentPane(content);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 4, 4, 4);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;

    c.gridx = 0; c.gridy = 0;
    content.add(new JLabel("Treebank"), c);
    // The chooser row takes all the spare width and height; the next row sets both weights back to
    // zero, so the text fields and buttons keep their height.
    c.gridx = 1; c.weightx = 1; c.weighty = 1;
    content.add(chooser, c);

    c.gridx = 0; c.gridy = 1; c.weightx = 0; c.weighty = 0;
    content.add(new JLabel("Query"), c);
    c.gridx = 1;
    content.add(queryField, c);

    c.gridx = 0; c.gridy = 2;
    content.add(new JLabel("Name"), c);
    c.gridx = 1;
    content.add(nameField, c);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    c.gridx = 0; c.gridy = 3; c.gridwidth = 2;
    content.add(buttons, c);

    setContentPane(content);
    TableScroller.setDefaultButtons(this, okButton, cancelButton);
    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * The dialog stays open while the name is missing or taken, and when the query is canceled or
   * matches nothing. executeQuery shows its own messages and asks again for a query that does not
   * parse.
   */
  private void createSubcorpus()
  {
    String name = nameField.getText().trim();
    // The suffix is cut after trimming, so " news.xml " and "news" both lead to the file news.xml;
    // a name of just ".xml" becomes empty and is refused below.
    if (name.endsWith(".xml"))
      name = name.substring(0, name.length() - 4);
    if (name.length() == 0) {
      Dialogs.showError(this, "Please enter a corpus name.");
      return;
    }
    final File file = new File(session.getAdminDirectory(), name + ".xml");
    if (file.exists()) {
      Dialogs.showError(this, "A corpus named \"" + file.getName() + "\" already exists. "
          + "Please enter another name.");
      return;
    }

    final TigerCorpusQuery reader = chooser.getCorpusReader();
    // A negative count means the query gave no result to use, and executeQuery has already told
    // the user, so the dialog just stays open.
    int matches = reader.executeQuery(this, queryField.getText(), chooser.getSelectedCorpus());
    if (matches < 0)
      return;
    if (matches == 0) {
      Dialogs.showMessage(this, "No sentence of " + chooser.getSelectedCorpus() + " matches the query.");
      return;
    }

    // The anonymous task needs a final copy of the name, which was reassigned above.
    final String target = name;
    try {
      // If opening the writer fails, the catch below still deletes the file and reports the error.
      final XMLWriter out = new XMLWriter(file);
      new ProgressDialog(this, 0L).run(new ProgressTask() {
        @Override
        public final String getDescription()
        { return "Creating " + file.getName(); }
        @Override
        public final void run(RangeListener listener)
        {
          reader.exportXml(out, session.getUserName(), target, null, null, listener);
        }
      });
      // Write errors are read from the writer after the export and turned into an exception, so
      // they take the same cleanup path as any other failure.
      if (out.checkError())
        throw new IOException("The file " + file + " could not be written.");
    }
    catch (Exception ex) {
      // Deleting the partial file means a retry with the same name passes the exists check above.
      file.delete();
      Dialogs.showError(this, new String[] { "The subcorpus could not be created.",
          (ex instanceof InvocationTargetException)
              ? ((InvocationTargetException) ex).getTargetException().toString() : ex.toString() });
      return;
    }

    // The session is refreshed only after the file is written in full.
    session.refresh();
    dispose();
  }
}
