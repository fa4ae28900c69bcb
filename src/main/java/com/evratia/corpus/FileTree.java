/*
 * Builds a Swing tree that mirrors a directory on disk. The root node loads its subdirectories and
 * the files accepted by XmlFileFilter when it is constructed, and gathers any directories it
 * cannot list into a single warning dialog. Each time a node is expanded, refreshNode re-reads it
 * from disk: it removes children that vanished or changed between file and directory, refreshes
 * expanded children, and inserts new entries at their sorted place. The shared comparator orders
 * names both for the first load (sortFiles, called from FileTreeNode) and for these inserts.
 * Published files are drawn in blue, and publish renames a file to mark it published.
 */
package com.evratia.corpus;

import com.evratia.gui.Dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/***************************************************************************


 FileTree

 Implements a tree that mirrors a file hierarchy on disk.

 ***************************************************************************/
public final class FileTree extends JTree {

  private DefaultTreeModel model;

  private FileTreeNode root;

  /**
   * Compares two file-name strings. The same comparator orders the initial listing and picks
   * insert positions during refresh, so both give the same order.
   */
  private Comparator comparator;

  public FileTree(File rootFile, boolean showRoot) {
    // The default ordering ignores case, so "alpha.xml" sorts before "Beta.xml".
    this(rootFile, showRoot, new Comparator() {
      private static int compareNames(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
      }

      public final int compare(Object o1, Object o2) {
        return compareNames((String) o1, (String) o2);
      }
    });
  }

  private FileTree(File rootFile, boolean showRoot, Comparator comparator) {
    this.comparator = comparator;
    // Rejected before any node is built, because building the nodes already sorts through this
    // comparator.
    if (comparator == null) throw new IllegalArgumentException();

    // Collects every directory whose listing fails anywhere in the recursive build, so the user
    // sees one dialog instead of one per directory.
    Vector unreadable = new Vector();
    this.root = new FileTreeNode(this, rootFile, unreadable);
    // A root folder not made yet still takes the children a later refresh finds in it.
    this.root.setAllowsChildren(true);
    if (!unreadable.isEmpty()) {
      JScrollPane scrollpane = new JScrollPane(new JList(unreadable));
      scrollpane.setPreferredSize(new Dimension(400, 250));
      Dialogs.showWarning(
        this,
        new Object[]{
          "The following directories could not be read. Please make sure your access premissions are set correctly.",
          scrollpane,
        });
    }

    // With asksAllowsChildren true, leaf status follows whether the node was a directory, so an
    // empty folder still shows an expand handle.
    this.model = new DefaultTreeModel(this.root, true);

    this.setModel(this.model);

    this.addTreeExpansionListener(new TreeExpansionListener() {

      // Each expansion re-reads the expanded directory. If it is gone, refreshNode climbs to an
      // ancestor that still matches the disk.
      public final void treeExpanded(TreeExpansionEvent e) {
        FileTreeNode fileTreeNode = (FileTreeNode) e.getPath().getLastPathComponent();
        if (!fileTreeNode.exists()) {
          Dialogs.showWarning(FileTree.this,
            "FileTree is going to change. The directory you refer to is no longer available!");
        }
        FileTree.this.refreshNode(fileTreeNode);
      }

      public final void treeCollapsed(TreeExpansionEvent e) {
      }
    });

    this.setCellRenderer(new DefaultTreeCellRenderer() {

      public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
          row, hasFocus);

        // Uses a cast, so every value in this tree must be a FileTreeNode.
        component.setForeground(((FileTreeNode) value).published ? Color.blue : Color.black);

        return component;
      }
    });

    this.setRootVisible(showRoot);
    this.setShowsRootHandles(true);
  }

  // this suffix is for published corpus files
  public static String getPubSuffix() {
    return new String(".PUB");
  }

  /**
   * Hands out a new File built from the node's parent and name.
   */
  public static File getFile(TreeNode node) {
    if (node instanceof FileTreeNode) {
      return ((FileTreeNode) node).getFile();
    } else throw new IllegalArgumentException();
  }

  public static String getNodeName(TreeNode node) {
    // Gives null once the file has disappeared from disk.
    return (((FileTreeNode) node).exists()) ? ((FileTreeNode) node).getName() : null;
  }

  public static boolean isPublished(TreeNode node) {
    return ((FileTreeNode) node).published;
  }

  public final TreeNode getRoot() {
    return this.root;
  }

  /**
   * A node other than the root that vanished, or turned from file to directory or back, cannot be
   * patched in place, so its parent is refreshed instead. A detached node that has no parent falls
   * back to the root.
   */
  private void refreshNode(FileTreeNode node) {
    if ((node != this.getRoot())
      && (!node.file.exists() || (node.file.isDirectory() != node.getAllowsChildren()))) {
      if (node.getParent() == null) {
        System.out.println("node = " + node + ", root = " + this.getRoot());
        this.refreshNode((FileTreeNode) this.getRoot());
        return;
      }
      this.refreshNode((FileTreeNode) node.getParent());
      return;
    }
    Set nodesSet = new HashSet();
    // Walks backward so that removing a child does not shift the indexes of the children not yet
    // visited.
    for (int i = node.getChildCount() - 1; i >= 0; --i) {
      FileTreeNode p = (FileTreeNode) node.getChildAt(i);
      if (!p.file.exists() || (p.file.isDirectory() != p.getAllowsChildren())) {
        this.model.removeNodeFromParent(p);
      } else {
        // Names of the children that are kept; listed files with these names are not added again.
        nodesSet.add(p.file.getName());
        if (this.isExpanded(new TreePath(p.getPath()))) {
          this.refreshNode(p);
        }
      }
    }
    File[] list = node.file.listFiles(new XmlFileFilter());
    // listFiles gives null when the directory cannot be read; the removals above still take
    // effect.
    if (list == null) {
      return;
    }
    for (int i = 0; i < list.length; i++) {
      if (!nodesSet.contains(list[i].getName())) {
        int index;
        // Scans from the end for the last child whose name sorts at or before the new name, and
        // inserts after it. Example: with children "a.xml" and "c.xml", the new "b.xml" passes
        // "c.xml", stops at "a.xml" with index 1, and lands between the two.
        for (index = node.getChildCount(); index > 0; --index) {
          if (this.comparator.compare(((FileTreeNode) node.getChildAt(index - 1)).getName(), list[i]
            .getName()) <= 0) {
            break;
          }
        }
        // Passing null means an unreadable directory under the new node shows its own dialog at
        // once. The new node also loads its whole subtree.
        this.model.insertNodeInto(new FileTreeNode(this, list[i], null), node, index);
      }
    }
  }

  public final void refresh() {
    this.refreshNode(this.root);
  }

  /**
   * Refreshes the nearest ancestor that still exists, so a deleted node is removed through its
   * parent's refresh.
   */
  public final void refreshAncestor(TreeNode node) {
    if (((FileTreeNode) node).exists()) {
      this.refreshNode((FileTreeNode) node);
    } else if (node.getParent() != null) {
      this.refreshAncestor(node.getParent());
    }
  }

  public final void publish(TreePath path) throws IOException {
    if (path != null) {
      FileTreeNode fileTreeNode = (FileTreeNode) path.getLastPathComponent();
      // Renames "name.xml" to "name.PUB.xml" and stores the result as the published flag.
      // replaceSuffix throws IllegalArgumentException if the name does not end in ".xml".
      fileTreeNode.published = fileTreeNode.file.renameTo(new File(fileTreeNode.file.getParent(),
        replaceSuffix(fileTreeNode.file.getName(), ".xml", ".PUB.xml")));
      if (!fileTreeNode.published)
        throw new IOException("Could not rename \"" + fileTreeNode.file + "\".");
    }
  }

  /**
   * The match is case-sensitive. Example: ("doc.PUB.xml", ".PUB.xml", "") gives "doc".
   */
  static String replaceSuffix(String str, String suffix, String newSuffix) {
    if (!str.endsWith(suffix))
      throw new IllegalArgumentException("Can't replace '" + suffix + "' with '" + newSuffix
        + "' in '" + str + "'");
    return str.substring(0, str.length() - suffix.length()) + newSuffix;
  }

  /**
   * Sorts the array in place by file name with the tree's comparator.
   */
  void sortFiles(File[] files) {
    Arrays.sort(files, new Comparator() {
      private int compareFiles(File f1, File f2) {
        return FileTree.this.comparator.compare(f1.getName(), f2.getName());
      }

      public final int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
      }
    });
  }
}
