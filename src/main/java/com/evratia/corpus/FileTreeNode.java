/*
 * A tree node for one file or directory on disk. Its label is the file name with ".xml" or
 * ".PUB.xml" removed, and the second suffix also marks the node as published. A directory loads
 * its sorted children recursively at construction. A directory that cannot be listed is added to
 * the supplied collection, or, if that collection is null, reported right away in a warning
 * dialog.
 */
package com.evratia.corpus;

import com.evratia.gui.Dialogs;

import java.io.File;
import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;

final class FileTreeNode extends DefaultMutableTreeNode {
  final FileTree tree;

  public boolean published = false;

  public File file;

  public FileTreeNode(FileTree tree, File file, Collection unreadable) {
    // allowsChildren is fixed here from isDirectory. FileTree.refreshNode compares it with the
    // disk to detect a file that turned into a directory or back.
    super(null, file.isDirectory());
    this.tree = tree;
    this.file = file;
    if (file.getName().endsWith(".PUB.xml")) {
      this
        .setUserObject(FileTree.replaceSuffix(file.getName(), ".PUB.xml", ""));
      this.published = true;
    } else {
      // Example: "notes.xml" is shown as "notes", while a directory named "x.xml" keeps its full
      // name.
      this.setUserObject(!file.isDirectory() && file.getName().endsWith(".xml") ? FileTree
        .replaceSuffix(file.getName(), ".xml", "")
        : file.getName());
    }
    if (file.isDirectory()) {
      loadChildren(unreadable);
    }
  }

  public final boolean exists() {
    return this.file.exists();
  }

  /**
   * Leaf status comes from the directory flag rather than the child count, so an empty directory
   * is not a leaf.
   */
  public final boolean isLeaf() {
    return !this.getAllowsChildren();
  }

  public final File getFile() {
    return new File(file.getParentFile(), file.getName());
  }

  public final String getName() {
    return this.file.getName();
  }

  private void loadChildren(Collection unreadable) {
    File[] files = this.file.listFiles(new XmlFileFilter());
    if (files == null) {
      if (unreadable != null) unreadable.add(this.file);
      else Dialogs.showWarning(this.tree, new String[]{
        "Could not read directory \"" + this.file + "\".",
        "Please make sure your access premissions are set correctly."});
      return;
    }
    this.tree.sortFiles(files);
    for (int i = 0; i < files.length; ++i) {
      this.insert(new FileTreeNode(this.tree, files[i], unreadable), this
        .getChildCount());
    }
  }
}
