package com.evratia.corpus;

import java.io.File;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

// An instance of this class is a pair [FileTree, TreePath]
// that refers to a node n as follows:
// treePath is the path from the root to n;
// tree is the tree n is a member of.

final class SelectedEntry {

	FileTree tree;
	TreePath path;

	/**
	 * Both tree and path are required; null throws IllegalArgumentException.
	 */
	public SelectedEntry(FileTree tree, TreePath path) {
		if (tree == null)
			throw new IllegalArgumentException();
		if (path == null)
			throw new IllegalArgumentException();

		this.tree = tree;
		this.path = path;
	}

	public final FileTree getTree() {
		return tree;
	}

	public final TreeNode getNode() {
		return (TreeNode) path.getLastPathComponent();
	}

	public final TreePath getPath() {
		return path;
	}

	public final File getFile() {
		return FileTree.getFile(getNode());
	}

	/**
	 * True when the node is published, according to FileTree.isPublished.
	 */
	public final boolean isPublished() {
		return FileTree.isPublished(getNode());
	}

}
