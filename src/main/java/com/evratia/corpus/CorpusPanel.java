/*
 * Shows a corpus repository as up to three file trees (master, admin in admin mode, and user)
 * above a row of command buttons, and runs open, move, delete, publish or collect, and merge on
 * whatever is selected in them. Buttons and popup items send integer action codes to handleAction,
 * which dispatches to the operation methods; each of these reads the current selection again
 * through getSelectedEntries. One shared selection listener keeps the selection inside one tree at
 * a time, and updateButtonStates works out from that selection which actions are enabled and what
 * their labels say. Opening is handed to registered FileListeners, and publish, collect and most
 * moves copy files into a per-mode backup folder before changing them.
 */
package com.evratia.corpus;

import com.evratia.event.RangeEvent;
import com.evratia.event.RangeListener;
import com.evratia.gui.ActionHandler;
import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;
import com.evratia.gui.Images;
import com.evratia.gui.ProgressDialog;
import com.evratia.gui.TableScroller;
import com.evratia.llx.event.FileEvent;
import com.evratia.llx.event.FileListener;
import com.evratia.tiger.HistoryAction;
import com.evratia.tiger.AnnotationPanel;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.FrameWindow;
import com.evratia.properties.ChoiceProperty;
import com.evratia.properties.ObjectChoiceProperty;
import com.evratia.util.ProgressTask;
import com.evratia.util.UserCanceledException;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * CommandButtons are created with this panel and an action code, and handleAction receives that
 * code back; the same codes are used by the tree popup menu.
 */
public final class CorpusPanel extends JPanel implements ActionHandler {

	/**
	 * publishIcon and collectIcon also act as a mode flag: updateButtonStates puts one of them on
	 * publishButton, and onPublish compares the icon by identity to decide between publishing and
	 * collecting.
	 */
	private static final ImageIcon publishIcon = Images.load("publish.gif");
	private static final ImageIcon collectIcon = Images.load("steal.gif");
	private static final ImageIcon deleteIcon = Images.load("delete.gif");
	private static final ImageIcon moveIcon = Images.load("move.gif");
	private static final ImageIcon mergeIcon = Images.load("merge.gif");
	private static final ImageIcon openIcon = Images.load("open.gif");

	/**
	 * Decides the whole layout: only in admin mode do adminTree, adminDir and the delete, publish
	 * and merge buttons exist.
	 */
	private boolean admin;
	private FileTree masterTree;
	/**
	 * Null when not in admin mode, which is why every use of it is guarded by a null check.
	 */
	private FileTree adminTree;
	private FileTree userTree;
	/**
	 * In admin mode this is repository/user, whose subfolders are taken as user names; otherwise
	 * it is the one user's own folder holding in, out and work.
	 */
	private File userDir;
	private File masterDir;
	private File adminDir;
	/**
	 * Root of the backup area; getBackupDirectory picks the subfolder for the current mode and
	 * user name.
	 */
	private File backupDir;

	/**
	 * Package-visible so TreePopupListener can copy their enabled state and tooltip into menu
	 * items; a button left null is not shown and gets no menu item.
	 */
	JButton openButton = null;
	JButton moveButton = null;
	JButton deleteButton = null;
	JButton publishButton = null;
	JButton mergeButton = null;

	/**
	 * Holds FileListener objects, in the order they were added, that notifyListeners calls when a
	 * file is opened.
	 */
	private Vector listeners = new Vector();

	/**
	 * Null means no name was given; getUserName then falls back to the system property.
	 */
	private String userName = null;

	/**
	 * Only used by isOpenInWindow to look at the internal frames that are currently open.
	 */
	private JDesktopPane desktop = null;

	public CorpusPanel(JDesktopPane desktop, File repository, String userName,
			boolean admin) throws IOException {
		super();

		this.desktop = desktop;

		// A blank or all-space name is turned into null, so it picks the unnamed folders (for
		// example repository/user) instead of a folder named with spaces.
		if (userName != null && userName.trim().length() == 0)
			this.userName = null;
		else
			this.userName = userName;

		this.admin = admin;

		// Any directory that cannot be created surfaces here as an IOException, so the panel is
		// never built half-way without the caller knowing.
		buildLayout(repository);
	}

	/**
	 * Directory layout: repository/master is shared. Admin mode works in repository/admin, or
	 * repository/admin/<userName> when a name is given, and sees all of repository/user. A normal
	 * user sees only repository/user/<userName>, or repository/user when no name is given, which
	 * always gets in, out and work subfolders.
	 */
	private void buildLayout(File repository) throws IOException {
		this.setLayout(new GridBagLayout());

		// With a null repository nothing is added, and all trees, directories and buttons stay
		// null.
		if (repository != null) {
			masterDir = getOrCreateSubdirectory(repository, "master");
			masterTree = new FileTree(masterDir, false);
			masterTree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
	
			if (this.admin) {
				if (this.userName == null)
					adminDir = new File(repository, "admin");
				else
					adminDir = new File(new File(repository, "admin"), userName);
				// Both tests are needed: mkdirs also returns false when nothing had to be created,
				// so only a missing folder that still cannot be made counts as an error.
				if (!adminDir.exists() && !adminDir.mkdirs())
					throw new IOException(
					"Could not create admin directory in repository");
	
				adminTree = new FileTree(adminDir, false);
	
				// This folder is not created in admin mode; onPublish deals with it being absent
				// by treating its listing as empty.
				userDir = new File(repository, "user");
			} else {
				userDir = userName == null ? getOrCreateSubdirectory(repository, "user")
						: getOrCreateSubdirectory(new File(repository, "user"), userName);
				// Failures here show an error dialog instead of throwing, so the panel still opens
				// without the in, out or work folders.
				createUserSubdirectories(new File[] { userDir });
			}
	
			userTree = new FileTree(userDir, false);
			userTree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
	
			backupDir = new File(repository, "backup");
			// Must run after admin and userName are set, because getBackupDirectory reads both to
			// choose backup/admin or backup/user and the optional name folder.
			ensureBackupDirectory();
	
			// Calling clearSelection on the other trees fires valueChanged for those trees; the
			// busy flag makes these nested events return at once, so each user click leads to one
			// pass and one updateButtonStates call.
			TreeSelectionListener selectionListener = new TreeSelectionListener() {
				boolean busy = false;

				public final void valueChanged(TreeSelectionEvent e) {
					if (!busy) {
						busy = true;

						if (e.getSource().equals(adminTree)) {
							masterTree.clearSelection();
							userTree.clearSelection();
						} else if (e.getSource().equals(masterTree)) {
							if (adminTree != null)
								adminTree.clearSelection();
							userTree.clearSelection();
						} else if (e.getSource().equals(userTree)) {
							masterTree.clearSelection();
							if (adminTree != null)
								adminTree.clearSelection();
						}

						updateButtonStates();

						busy = false;
					}
				}
			};

			// The one constraints object is reused: gridy goes up after each panel so the trees
			// stack in a single column, and weight 1 lets them share any extra space.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridy = 0;
			constraints.gridx = 0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = constraints.weighty = 1;

			JPanel masterPanel = new JPanel(new GridLayout());
			masterPanel.add(wrapInScrollPane(masterTree));
			masterPanel.setBorder(BorderFactory.createTitledBorder("Master"));

			this.add(masterPanel, constraints);
			constraints.gridy++;
			this.masterTree.addTreeSelectionListener(selectionListener);

			// Each tree gets its own popup listener, so the menu appears on the tree that was
			// clicked.
			TreePopupListener popup = new TreePopupListener(this, masterTree);
			masterTree.addMouseListener(popup);

			if (this.adminTree != null) {
				JPanel adminPanel = new JPanel(new GridLayout());
				adminPanel.add(wrapInScrollPane(adminTree));
				adminPanel.setBorder(BorderFactory
						.createTitledBorder("Admin"));
				this.add(adminPanel, constraints);
				constraints.gridy++;
				this.adminTree.addTreeSelectionListener(selectionListener);

				popup = new TreePopupListener(this, adminTree);
				adminTree.addMouseListener(popup);
			}

			JPanel userPanel = new JPanel(new GridLayout());
			userPanel.add(wrapInScrollPane(userTree));
			userPanel.setBorder(BorderFactory.createTitledBorder("User"));
			this.add(userPanel, constraints);
			constraints.gridy++;
			this.userTree.addTreeSelectionListener(selectionListener);

			popup = new TreePopupListener(this, userTree);
			userTree.addMouseListener(popup);

			// space for buttons
			JPanel buttonPanel = new JPanel(new FlowLayout());

			// The codes are the ones handleAction switches on: 4000 open, 4006 move, 4004 delete,
			// 4001 publish, 4005 merge.
			this.openButton = createButton(openIcon, 4000);
			buttonPanel.add(this.openButton);

			this.moveButton = createButton(moveIcon, 4006);
			buttonPanel.add(this.moveButton);

			// Delete, publish and merge are created only in admin mode, so for other users they
			// stay null and are skipped everywhere.
			if (this.admin) {
				this.deleteButton = createButton(deleteIcon, 4004);
				this.publishButton = createButton(publishIcon, 4001);
				this.mergeButton = createButton(mergeIcon, 4005);
				buttonPanel.add(this.deleteButton);
				buttonPanel.add(this.publishButton);
				buttonPanel.add(this.mergeButton);
			}

			// The button row gets zero weight so that only the tree panels grow when the panel is
			// resized.
			constraints.weighty = 0;
			constraints.weightx = 0;
			this.add(buttonPanel, constraints);

			// With nothing selected yet, this leaves every button disabled.
			updateButtonStates();
		}
	}

	/**
	 * Every tree is placed in a scroll pane that AnnotationPanel.addPageKeys then sets up.
	 */
	private static JScrollPane wrapInScrollPane(JComponent component) {
		JScrollPane scrollPane = new JScrollPane(component);
		AnnotationPanel.addPageKeys(scrollPane);
		return scrollPane;
	}

	private JButton createButton(Icon icon, int action) {
		JButton button = new CommandButton(this, action, null);
		button.setIcon(icon);
		button.setMargin(new Insets(1, 1, 1, 1)); // space between button
												  // image and border
		return button;
	}

	/**
	 * An existing folder is returned as it is and a missing one is created together with its
	 * parents; a plain file with that name causes an IOException, as does a failed mkdirs.
	 */
	private static File getOrCreateSubdirectory(File parent,
			String subdirectoryName) throws IOException {
		File subdirectory = new File(parent, subdirectoryName);

		if (!subdirectory.exists()) {
			boolean success = subdirectory.mkdirs();
			if (!success)
				throw new IOException("Could not create subdirectory \""
						+ subdirectoryName + "\" in directory \""
						+ parent.getName() + "\".");
		} else if (!subdirectory.isDirectory())
			throw new IOException("Could not create subdirectory \""
					+ subdirectoryName + "\" in directory \""
					+ parent.getName()
					+ "\", because a file with that name already exists.");

		return subdirectory;
	}

	// Updates the state of buttons and menu items; e.g. enabled, disabled
	public final void updateButtonStates() {
		// Entries come in the order user, master, admin, so the checks below that look at entry 0
		// are really looking at the first tree that has a selection.
		SelectedEntry[] selectedEntries = getSelectedEntries();

		// Publish.
		if (publishButton != null) {
			publishButton.setEnabled(false);
			publishButton.setIcon(publishIcon);
			publishButton.setToolTipText("Publish");

			// Publish is enabled only when the first entry is a file in the admin tree; every
			// further entry must also be a file in the same published state. For example, two
			// unpublished admin files give "Publish selected files", while one published and one
			// unpublished file disable the button.
			if (selectedEntries.length >= 1
					&& selectedEntries[0].getTree() == adminTree
					&& !selectedEntries[0].getFile().isDirectory()) {
				publishButton.setEnabled(true);

				boolean published = FileTree
						.isPublished((TreeNode) selectedEntries[0].getPath()
								.getLastPathComponent());
				boolean allPublished = true;

				for (int i = 1; i < selectedEntries.length && allPublished; i++) {
					if (selectedEntries[i].getFile().isDirectory()
							|| FileTree.isPublished((TreeNode) selectedEntries[i]
									.getPath().getLastPathComponent()) != published) {
						allPublished = false;
					}
				}

				if (allPublished) {
					// Putting collectIcon on the button is what makes onPublish collect instead of
					// publish on the next click.
					if (published) {
						publishButton.setIcon(collectIcon);
						publishButton.setToolTipText("Collect selected files");
					} else {
						publishButton.setIcon(publishIcon);
						publishButton.setToolTipText("Publish selected files");
					}
				} else {
					publishButton.setEnabled(false);
				}
			}
		}

		// Delete
		if (deleteButton != null) {
			// Any non-empty selection, folders included, can be deleted; deleteWithConfirm asks
			// before each one.
			deleteButton.setEnabled(selectedEntries.length != 0 && admin);
			deleteButton.setToolTipText("Delete selected files");
		}

		// Open.
		if (openButton != null) {
			// Open is enabled as soon as one entry qualifies: it must be a file, and in the user
			// tree either admin mode or a top folder named work (path component 1, the child of
			// the root); in the master or admin tree the file must not be published.
			boolean canOpenCorpus = false;

			if (selectedEntries.length == 0) {
				canOpenCorpus = false;
			} else {
				for (int i = 0; i < selectedEntries.length
						&& !canOpenCorpus; i++) {
					if (!selectedEntries[i].getFile().isDirectory()) {
						if (selectedEntries[i].getTree() == userTree) {
							// Non-admin users may only open files in "work".
							if (admin
									|| FileTree
											.getNodeName((DefaultMutableTreeNode) selectedEntries[i]
													.getPath().getPathComponent(
															1)).equals("work"))
								canOpenCorpus = true;
						} else if (!FileTree.isPublished(selectedEntries[i]
								.getNode()))
							canOpenCorpus = true;
					}
				}
			}

			openButton.setEnabled(canOpenCorpus);
			openButton.setToolTipText("Open selected files");
		}

		// Merge
		if (mergeButton != null) {
			// Merge needs exactly two entries, both unpublished files in the admin tree, which is
			// the input mergeCorpora expects.
			mergeButton.setEnabled(selectedEntries.length == 2
					&& selectedEntries[0].getTree() == adminTree
					&& !selectedEntries[0].getFile().isDirectory()
					&& !selectedEntries[0].isPublished()
					&& selectedEntries[1].getTree() == adminTree
					&& !selectedEntries[1].getFile().isDirectory()
					&& !selectedEntries[1].isPublished());
			mergeButton.setToolTipText("Merge two corpora");
		}

		// Move.
		if (moveButton != null) {
			moveButton.setEnabled(false);
			moveButton.setToolTipText("Move selected files");
			// Admin mode moves master to admin or admin to master; a normal user may move only
			// files that all share one top folder, from work to out or from any other folder to
			// work.
			if (selectedEntries.length > 0) {
				FileTree selectedTree = selectedEntries[0].getTree();

				if (isAdmin()) {
					if (selectedTree == masterTree) {
						moveButton.setEnabled(true);
						moveButton
								.setToolTipText("Move to admin working directory");
					} else if (selectedTree == adminTree) {
						moveButton.setEnabled(true);
						moveButton.setToolTipText("Move to master directory");
					}
				} else {
					if (selectedTree == userTree) {
						String topDir = commonTopLevelFolder(selectedEntries);
						if (topDir != null) {
							moveButton.setEnabled(true);
							if (topDir.equals("work"))
								moveButton.setToolTipText(
								"Move file to \"out\"-directory");
							else
								moveButton.setToolTipText(
								"Move file to working directory");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the name of the top folder (the child of the tree root) that all entries share, or
	 * null if any entry is a folder or the names differ. For example work/a.xml and work/b.xml
	 * give "work", while work/a.xml and in/b.xml give null. The array must not be empty.
	 */
	private static String commonTopLevelFolder(SelectedEntry[] selectedEntries) {
		String topDir = selectedEntries[0].getFile().isDirectory() ? null
				: FileTree
						.getNodeName((DefaultMutableTreeNode) selectedEntries[0]
								.getPath().getPathComponent(1));
		for (int i = 1; i < selectedEntries.length; i++) {
			String nextDir = selectedEntries[i].getFile().isDirectory() ? null
					: FileTree
							.getNodeName((DefaultMutableTreeNode) selectedEntries[i]
									.getPath().getPathComponent(1));

			// Once topDir is null it stays null, so one differing entry makes the result null.
			if (topDir == null || nextDir == null || !topDir.equals(nextDir))
				topDir = null;
		}
		return topDir;
	}

	// returns an array with a SelectedEntry for each selected entry
	private SelectedEntry[] getSelectedEntries() {
		// The user tree is read before master and admin, which fixes the order of the result.
		Vector selection = new Vector();

		TreePath[] paths;
		paths = userTree.getSelectionPaths();
		if (paths != null)
			for (int i = 0; i < paths.length; i++) {
				selection.add(new SelectedEntry(userTree, paths[i]));
			}

		paths = masterTree.getSelectionPaths();
		if (paths != null)
			for (int i = 0; i < paths.length; i++) {
				selection.add(new SelectedEntry(masterTree, paths[i]));
			}

		if (adminTree != null) {
			paths = adminTree.getSelectionPaths();
			if (paths != null)
				for (int i = 0; i < paths.length; i++) {
					selection.add(new SelectedEntry(adminTree, paths[i]));
				}
		}

		return (SelectedEntry[]) selection.toArray(new SelectedEntry[selection
				.size()]);
	}

	// notifies all registered listeners that a new File has been selected
	private void notifyListeners(File file, boolean isAdmin) {
		// One event object goes to every listener, in the order they were added.
		FileEvent event = new FileEvent(this, file, isAdmin);
		for (int i = 0; i < listeners.size(); i++) {
			((FileListener) listeners.get(i)).fileChosen(event);
		}
	}

	// registers a new listener
	public final void addListener(FileListener l) {
		// Duplicates are not checked, so a listener added twice is called twice for each file.
		listeners.add(l);
	}

	public final File getAdminDirectory() {
		return adminDir;
	}

	public final boolean isAdmin() {
		return admin;
	}

	/**
	 * Falls back to the JVM "user.name" property. This name is written into the HistoryAction history
	 * entries.
	 */
	public final String getUserName() {
		if (userName != null)
			return userName;
		else
			return System.getProperty("user.name");
	}

	/**
	 * The admin tree exists only in admin mode, so it is refreshed only then.
	 */
	public final void refresh() {
		masterTree.refresh();
		userTree.refresh();
		if (adminTree != null)
			adminTree.refresh();
	}

	private void clearSelections() {
		masterTree.clearSelection();
		userTree.clearSelection();
		if (adminTree != null)
			adminTree.clearSelection();
	}

	/**
	 * Each user is handled on its own: a failure is reported in a dialog and the loop goes on with
	 * the next user.
	 */
	private void createUserSubdirectories(File[] userDirs) {
		for (int i = 0; i < userDirs.length; i++) {
			try {
				getOrCreateSubdirectory(userDirs[i], "in");
				getOrCreateSubdirectory(userDirs[i], "out");
				getOrCreateSubdirectory(userDirs[i], "work");
			} catch (Exception e) {
				e.printStackTrace();
				Dialogs.showError(
						this,
						new String[] {
								"Couldn't create subdirectories for user \""
										+ userDirs[i].getName() + "\".",
								e.toString() });
			}
		}
	}

	private void ensureBackupDirectory() throws IOException {
		File backupDirectory = getBackupDirectory();

		if (!backupDirectory.exists()) {
			boolean success = backupDirectory.mkdirs();
			if (!success)
				throw new IOException("Could not create backup directory");
		}
	}

	/**
	 * Gives backup/admin or backup/user by mode, plus a folder named after userName when one is
	 * set; for example admin mode with name u gives repository/backup/admin/u.
	 */
	private File getBackupDirectory() {
		String suffix = "user";
		if (admin)
			suffix = "admin";

		if (userName == null)
			return new File(backupDir, suffix);
		else
			return new File(new File(backupDir, suffix), userName);
	}

	// moves a file to a different directory
	private void moveFile(File file, File newFile) {
		// An existing target is never replaced. renameTo is tried first; when it fails (for
		// example across file systems) the file is copied and the source deleted. Errors are shown
		// here and not thrown, so callers carry on with their next file.
		try {
			if (newFile.exists())
				throw new IOException("Target file already exists.");

			boolean success = file.renameTo(newFile);
			if (!success)
				copyOrMoveFile(file, newFile.getName(),
						new File[] { newFile.getParentFile() }, true);
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs.showError(
					this,
					new String[] { "Couldn't move the file "
							+ file.getPath() + ".", e.toString() });
		}
	}

	// moves or copies one or multiple files to one or multiple target
	// locations recursively; directory structure is preserved
	private void transferFiles(File[] files, File[] targetDirs,
			boolean delete) throws IOException {
		// Each directory is recreated under every target before its contents are transferred. With
		// delete, the source directory is removed afterwards. File.delete only removes empty
		// directories, so it stays whenever a file inside was not moved, and the result is
		// ignored. A file already present in a target is never overwritten; the transfer stops.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				File[] nextTargetDirs = new File[targetDirs.length];
				for (int j = 0; j < targetDirs.length; j++) {
					nextTargetDirs[j] = new File(targetDirs[j],
							files[i].getName());
					// new directory may need to be created
					nextTargetDirs[j].mkdirs();
				}
				transferFiles(files[i].listFiles(), nextTargetDirs, delete);

				// delete directory if delete == true
				if (delete)
					files[i].delete();
			} else {
				// Every target is checked before copying, so a clash in any target stops before
				// this file is written anywhere; files handled earlier stay where they were moved.
				for (int j = 0; j < targetDirs.length; j++)
					if (new File(targetDirs[j], files[i].getName()).exists())
						throw new IOException("Target file already exists: "
								+ new File(targetDirs[j], files[i].getName()));
				copyOrMoveFile(files[i], null, targetDirs, delete);
			}
		}
	}

	/**
	 * Returns false on cancel and true once the task finishes, after making each recipient's
	 * userDir/<name>/in folder; the folders stay even when the dialog is cancelled. The task loads
	 * the corpus, records a distribute history entry with the step and a new random id per
	 * recipient, saves the original, then saves one copy per recipient.
	 */
	private boolean publishToRecipients(final File file, String[] recipients)
			throws Throwable {
		// user's input directories
		final File[] userInDirs = new File[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			userInDirs[i] = new File(new File(userDir, recipients[i]),
					"in");
			if (!userInDirs[i].exists()) {
				userInDirs[i].mkdirs();
			}
			// The mkdirs result is not used; the isDirectory test afterwards catches both a failed
			// mkdirs and a plain file standing in the way.
			if (!userInDirs[i].isDirectory()) {
				throw new IOException("Can't export file to user "
						+ recipients[i]
						+ " because the user's input directory could not be created: "
						+ userInDirs[i]);
			}
		}

		ChoiceProperty purpose = new ObjectChoiceProperty("purpose",
				"Annotation step", null, AnnotationSteps.getSteps());
		int choice = Dialogs.showConfirmDialog(this,
				new Object[] {
						"Please enter the annotation step that this corpus is distributed for:",
						purpose.createEditor(true) }, "Annotation step",
				JOptionPane.OK_CANCEL_OPTION);
		// Cancelling here returns before anything is loaded or written.
		if (choice != JOptionPane.OK_OPTION) {
			return false;
		}

		ProgressDialog progressMonitor = new ProgressDialog(this, 0L);
		try {
			progressMonitor.run(new ProgressTask() {
				@Override
				public final String getDescription() {
					return "Publish corpus";
				}

				@Override
				protected final void execute(RangeListener rl) throws Exception {
					CorpusDocument doc = CorpusLoader.load(file,
							progressMonitor, rl, false);

					String parentId = doc.getId();
					String[] ids = new String[recipients.length];
					for (int i = 0; i < ids.length; i++) {
						ids[i] = CorpusDocument.randomId();
					}

					HistoryAction log = new HistoryAction(getUserName(), "distribute");
					if (purpose.getCurrentValue() != null)
						log.addEntry("step", (String) purpose.getCurrentValue());
					for (int i = 0; i < recipients.length; i++)
						log.addEntry("recipient", new String[] { "id" },
								new String[] { ids[i] }, recipients[i]);
					doc.addHistoryEntry(log);

					// Progress runs from 0 to the number of recipients and moves to i + 1 for each
					// copy; with three recipients it reports 0, 1, 2, 3.
					RangeEvent re = new RangeEvent(this, getDescription(), 0,
							recipients.length, 0);
					if (rl != null)
						rl.handle(re);
					// The original is saved first, so it keeps the distribute history under its
					// own id before any copy changes the id.
					doc.save(file);

					for (int i = 0; i < recipients.length; i++) {
						re.setValue(i + 1);
						re.setLabel(getDescription() + " to " + recipients[i]);
						if (rl != null)
							rl.handle(re);
						// The same document object is reused: the id and parent id are overwritten
						// before each save, so every copy holds its own new id and the original id
						// as its parent.
						doc.setId(ids[i]);
						doc.setParentId(parentId);
						File targetFile = new File(userInDirs[i],
								file.getName());
						doc.save(targetFile);
					}
				}
			});
			return true;
		} catch (InvocationTargetException ite) {
			throw ite.getTargetException();
		}
	}

	// copies or moves a file to one or multiple target locations
	private void copyOrMoveFile(File file, String newFileName,
			File[] targetDirs, boolean move) throws FileNotFoundException,
			IOException {
		// Reads the source once and writes each chunk to all n targets at the same time. An error
		// on one target is stored instead of thrown, so the others are still written. If any
		// target failed, every new file is deleted and one IOException lists each failing path;
		// the source is removed only when everything succeeded and move is set.
		int n = targetDirs.length;
		boolean success = true;

		// A null name keeps the source's own file name.
		if (newFileName == null)
			newFileName = file.getName();

		// get input stream for file
		BufferedInputStream inputStream = new BufferedInputStream(
				new FileInputStream(file));

		File[] newFiles = new File[n];
		BufferedOutputStream[] outputStreams = new BufferedOutputStream[n];
		// get output streams for new files
		String[] error = new String[n];
		for (int i = 0; i < n; i++) {
			newFiles[i] = new File(targetDirs[i], newFileName);

			try {
				outputStreams[i] = new BufferedOutputStream(
						new FileOutputStream(newFiles[i]));
			} catch (IOException e) {
				// The stream for this target stays null; the stored error makes the write loop
				// skip it, and the exception from flushing it later is caught while the first
				// error is kept.
				error[i] = e.getLocalizedMessage();
			}
		}

		byte[] buffer = new byte[4096]; // reserve space for buffer
		int nRead = 0; // number of bytes read
		do {
			nRead = inputStream.read(buffer);
			// write to output stream(s)
			if (nRead > 0) {
				for (int i = 0; i < n; i++) {
					try {
						if (error[i] == null)
							outputStreams[i].write(buffer, 0, nRead);
					} catch (Exception e) {
						error[i] = e.getLocalizedMessage();
					}
				}
			}
		} while (inputStream.available() > 0);

		// close the streams
		inputStream.close();

		// A failure while closing is recorded only if the target has no earlier error, so the
		// message shows the first problem.
		for (int i = 0; i < n; i++) {
			try {
				outputStreams[i].flush();
				outputStreams[i].close();
			} catch (Exception e) {
				if (error[i] == null)
					error[i] = e.getLocalizedMessage();
			}
		}

		String errorMessage = "The following files could not be written:";
		for (int i = 0; i < n; i++) {
			if (error[i] != null) {
				success = false;
				errorMessage += "\n" + newFiles[i] + ": " + error[i];
			}
		}
		errorMessage = errorMessage + "\n\nThe "
				+ (move ? "move" : "copy")
				+ " operation has been cancelled.";

		if (!success) {
			// The new files are deleted even for targets that were written fine, so a failed
			// transfer does not leave a partial set.
			for (int i = 0; i < n; i++) {
				newFiles[i].delete();
			}
			throw new IOException(errorMessage);
		} else if (move) {
			deleteFile(file);
		}
	}

	// deletes a file; directories are left untouched
	private void deleteFile(File file) {
		// Folders are skipped without a message; a file that cannot be deleted gives only a
		// warning, so the caller goes on.
		if (file.isDirectory()) {
			return;
		}
		if (!file.delete())
			Dialogs.showWarning(this, "Couldn't delete File " + file.getName());
	}

	/**
	 * Drops as many characters as oldSuffix has and appends newSuffix, without checking that s
	 * really ends with oldSuffix. For example ("corpus.xml", ".xml", "") gives "corpus". Returns
	 * null if any argument is null or s is not longer than both suffixes.
	 */
	private static String replaceSuffix(String s, String oldSuffix,
			String newSuffix) {
		if (s == null || oldSuffix == null || newSuffix == null)
			return null;
		else {
			String returnValue;

			int stringLength = s.length();
			if (stringLength > newSuffix.length()
					&& stringLength > oldSuffix.length()) {
				char[] sAsArray = new char[stringLength];
				char[] truncatedStringAsArray = new char[stringLength
						- oldSuffix.length()];
				s.getChars(0, stringLength, sAsArray, 0);
				for (int i = 0; i < stringLength - oldSuffix.length(); i++) {
					truncatedStringAsArray[i] = sAsArray[i];
				}

				returnValue = (new String(truncatedStringAsArray))
						.concat(newSuffix);
			} else
				returnValue = null;

			return returnValue;
		}
	}

	// Methods inherited from Component

	@Override
	public final Dimension getMinimumSize() {
		// A fixed minimum of 180 by 400 pixels.
		return new Dimension(180, 400);
	}

	@Override
	public final Dimension getPreferredSize() {
		// The layout's preferred size is raised to at least the minimum in each direction; for
		// example 150 by 600 becomes 180 by 600.
		Dimension prefSize = super.getPreferredSize();
		Dimension minSize = getMinimumSize();

		prefSize.width = Math.max(prefSize.width, minSize.width);
		prefSize.height = Math.max(prefSize.height, minSize.height);

		return prefSize;
	}

	private void onPublish() {
		if (publishButton.getIcon() == publishIcon) {
			// Every entry under userDir counts as a user name; list returns null when the folder
			// is missing.
			String[] registeredUsers = userDir.list();
			// Until an annotator logs in, the user folder does not exist.
			if (registeredUsers == null)
				registeredUsers = new String[0];
			// Sorting happens before the JList is built, so the selected indices later map
			// straight back into this array.
			Arrays.sort(registeredUsers); // (registered: allowed to annotate)
			// Initialize JList
			JList userList = new JList(registeredUsers);
			int nUsers = userList.getModel().getSize();
			// check whether user names are registered
			
			if (nUsers == 0) {
				Dialogs.showError(this, "There are no registered users.");
				return;
			}
			// Visible rows are kept between 4 and 8; for example 2 users show 4 rows and 20 users
			// show 8.
			userList.setVisibleRowCount(Math.min(Math.max(nUsers, 4), 8));
			// show dialog box with JList
			int selection = Dialogs.showOptionDialog(this,
					new Object[] {
							"Please select the users who should receive the corpus.",
							new JScrollPane(userList) },
					"Publish corpus", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// don't continue if user canceled the operation
			if (selection != JOptionPane.OK_OPTION)
				return;

			// Selected indices are mapped back to names; pressing OK with nobody selected simply
			// returns.
			int[] indices = userList.getSelectedIndices();
			String[] selectedUsers = new String[indices.length];
			for (int i = 0; i < indices.length; i++) {
				selectedUsers[i] = registeredUsers[indices[i]];
			}

			// make sure user selected at least one recipient
			if (selectedUsers.length == 0) {
				return;
			}

			publishSelected(selectedUsers);
		}

		else {
			collectFiles();
		}

	}

	// handles all the work that has to be done when the user hits the publish
	// button
	private void publishSelected(String[] recipients) {
		// Every selected entry goes to the same recipients, and publishToRecipients asks for the
		// annotation step once per file.
		SelectedEntry[] selectedEntries = getSelectedEntries();

		// publish selected files
		for (int i = 0; i < selectedEntries.length; i++)
			publishEntry(selectedEntries[i], recipients);
	}

	/**
	 * Directories are ignored, and a file open in a window or with a published namesake beside it
	 * is refused. The file is backed up before publishing. The node is marked published only when
	 * publishToRecipients returns true.
	 * pathLength - 2 is the parent of the file node, which is refreshed. ThreadDeath is rethrown
	 * so the Throwable handler does not swallow a thread stop.
	 */
	private void publishEntry(SelectedEntry selectedEntry, String[] recipients) {
		File file = selectedEntry.getFile();
		TreePath path = selectedEntry.getPath();

		if (!file.isDirectory()) {
			try {
				if (isOpenInWindow(file)) {
					showBlockedMessage("publish", file);
				} else {
					// The published namesake is the name with .xml replaced by the publish suffix
					// followed by .xml, in the same folder.
					if (new File(file.getParentFile(), FileTree.replaceSuffix(file.getName(), ".xml",
							FileTree.getPubSuffix() + ".xml")).exists())
						throw new IOException("A published corpus of the same name already exists.");
					backupFile(file, this.getBackupDirectory());

					if (publishToRecipients(file, recipients)) {
						adminTree.publish(path);
						// update tree
						int pathLength = path.getPathCount();
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path
								.getPathComponent(pathLength - 2);
						adminTree.refreshAncestor(parent);
					}
				}
			} catch (ThreadDeath td) {
				throw td;
			} catch (Throwable ex) {
				ex.printStackTrace();
				Dialogs.showError(this,
						new String[] { "Couldn't publish file "
								+ file.getName() + ".", ex.toString() });
			}
		}
		// else : its a directory, so don't do anything
		userTree.refresh();
		updateButtonStates();
	}

	private void collectFiles() {
		SelectedEntry[] selectedEntries = getSelectedEntries();

		// collect selected files
		for (int i = 0; i < selectedEntries.length; i++)
			collectEntry(selectedEntries[i]);
	}

	/**
	 * The corpus name is the published node's name without the publish suffix and .xml. A user who
	 * still has that corpus in in or work counts as unfinished and must be confirmed; a copy only
	 * in out does not.
	 */
	private void collectEntry(SelectedEntry selectedEntry) {
		TreePath path = selectedEntry.getPath();

		// corpus node
		DefaultMutableTreeNode corpusNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		String corpusName = replaceSuffix(FileTree.getNodeName(corpusNode),
				FileTree.getPubSuffix() + ".xml", "");
		// names of user directories
		File[] userFiles = userDir.listFiles(new XmlFileFilter());
		// users who have not yet submitted the corpus
		Vector unfinishedUsers = new Vector();

		for (int i = 0; i < userFiles.length; i++) {
			File inDir = new File(userFiles[i], "in");
			File file = new File(inDir, corpusName + ".xml");
			if (file.exists()) {
				unfinishedUsers.add(userFiles[i]);

			} else if (new File(new File(userFiles[i], "work"), corpusName
					+ ".xml").exists()) {
				unfinishedUsers.add(userFiles[i]);
			}
		}

		if (unfinishedUsers.size() > 0) {
			// Initialize JList
			String[] unfinishedUserNames = new String[unfinishedUsers.size()];
			for (int i = 0; i < unfinishedUserNames.length; i++) {
				unfinishedUserNames[i] = ((File) unfinishedUsers.get(i))
						.getName();
			}
			JList userList = new JList(unfinishedUserNames);
			int nUsers = userList.getModel().getSize();
			// check whether user names are registered
			if (nUsers == 0) {
				Dialogs.showError(this, "There are no registered users.");
				return;
			}
			userList.setVisibleRowCount(Math.min(Math.max(nUsers, 4), 8));
			// the list is only informative, so selection is disabled
			userList.setSelectionModel(new DefaultListSelectionModel() {
				@Override
				public final void setSelectionInterval(int index0, int index1) {
				}

				@Override
				public final void addSelectionInterval(int index0, int index1) {
				}

				@Override
				public final void setAnchorSelectionIndex(int anchorIndex) {
				}

				@Override
				public final void setLeadSelectionIndex(int leadIndex) {
				}

				@Override
				public final void insertIndexInterval(int index, int length,
						boolean before) {
				}

			});
			// show dialog box with JList
			int selection = Dialogs.showConfirmDialog(
					this,
					new Object[] {
							"The following users have not finished annotating the corpus. They may even be working on the file right now.",
							new JScrollPane(userList),
							"Do you still want to collect the files?" },
					"Collect unfinished corpora?",
					JOptionPane.OK_CANCEL_OPTION);

			// don't continue if user canceled the operation
			if (selection != JOptionPane.OK_OPTION)
				return;
		}

		// move every file to a directory named after the corpus
		File targetDirectory = new File(FileTree.getFile(corpusNode)
				.getParentFile(), corpusName);
		// mkdirs also returns false when the folder already exists, so collecting into a folder
		// that is already there stops here before anything moves.
		boolean success = targetDirectory.mkdirs();

		if (!success) {
			Dialogs.showError(this,
					"Couldn't create directory  " + targetDirectory.getPath());
			return;
		} else {
			// move toplevel file
			File sourceFile, targetFile;
			sourceFile = FileTree.getFile(corpusNode);
			// The published file is stored as Original.xml, and each user's copy is stored under
			// that user's folder name.
			targetFile = new File(targetDirectory, "Original.xml");
			moveFile(sourceFile, targetFile);

			// move corresponding files from user corpus directories
			for (int i = 0; i < userFiles.length; i++) {
				File inFile = new File(new File(userFiles[i], "in"), corpusName
						+ ".xml");
				File outFile = new File(new File(userFiles[i], "out"),
						corpusName + ".xml");
				File workFile = new File(new File(userFiles[i], "work"),
						corpusName + ".xml");
				targetFile = new File(targetDirectory, userFiles[i].getName()
						+ ".xml");

				if (outFile.exists()) {
					// Clashes get a leading underscore until the name is free; for a user u, the
					// out copy becomes u.xml, then work becomes _u.xml and in becomes __u.xml.
					while (targetFile.exists()) {
						targetFile = new File(targetFile.getParentFile(), "_"
								+ targetFile.getName());
					}
					// backupFile copies only when backup/user/<user> already exists, so for other
					// users nothing is backed up.
					backupFile(outFile, new File(new File(backupDir, "user"),
							userFiles[i].getName()));
					moveFile(outFile, targetFile);
				}
				if (workFile.exists()) {
					while (targetFile.exists()) {
						targetFile = new File(targetFile.getParentFile(), "_"
								+ targetFile.getName());
					}
					backupFile(workFile, new File(new File(backupDir, "user"),
							userFiles[i].getName()));
					moveFile(workFile, targetFile);
				}
				if (inFile.exists()) {
					while (targetFile.exists()) {
						targetFile = new File(targetFile.getParentFile(), "_"
								+ targetFile.getName());
					}
					backupFile(inFile, new File(new File(backupDir, "user"),
							userFiles[i].getName()));
					moveFile(inFile, targetFile);
				}
			}
		}
		refresh();
	}

	// (includes confirmation)
	private boolean deleteWithConfirm(File file) {
		// A null file, a cancelled dialog and an open corpus all return false; the trees are
		// refreshed in every case except the open-corpus one.
		if (file != null) {
			if (isOpenInWindow(file)) {
				showBlockedMessage("delete", file);
				return false;
			} else {
				String fileName = file.getName();
				String message;
				int choice;
				if (file.isDirectory())
					message = "Are you sure you want to completely remove the directory \""
							+ fileName + "\" and its content?";
				else
					message = "Are you sure you want to remove the file \""
							+ fileName + "\"?";
				choice = Dialogs.showConfirmDialog(this, message,
						"Delete files?", JOptionPane.OK_CANCEL_OPTION);
				if (choice == JOptionPane.OK_OPTION) {
					boolean success = deleteRecursive(file);
					refresh();
					return success;
				}
			}
		}
		refresh();
		return false;
	}

	// deletes any file or directory (regardless of whether it's empty).
	// returns true if deleting was successful, else false.
	private boolean deleteRecursive(File file) {
		// The open-window check runs again at every level, so an open file deep inside is kept. A
		// child that cannot be deleted makes its parent folder's delete fail too, which shows a
		// further error for each level.
		if (isOpenInWindow(file)) {
			showBlockedMessage("delete", file);
			return false;
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursive(files[i]);
			}
			boolean success = file.delete();
			if (!success)
				Dialogs.showError(
						this,
						"Couldn't remove directory "
								+ file.getName());
			return success;
		} else {
			boolean success = file.delete();
			// should not happen
			if (!success)
				Dialogs.showError(this,
						"Couldn't remove file " + file.getName());
			return success;
		}
	}

	/**
	 * Only unpublished files are kept, and the first two of them are merged; the merge button is
	 * enabled only when exactly two such admin files are selected.
	 */
	private void mergeCorpora() {
		Vector selectedFiles = new Vector();
		SelectedEntry[] selectedEntries = getSelectedEntries();
		for (int i = 0; i < selectedEntries.length; i++) {
			if (!selectedEntries[i].getFile().isDirectory()
					&& !selectedEntries[i].isPublished())
				selectedFiles.add(selectedEntries[i].getFile());
		}
		String newFileName = null;
		File newFile = adminDir;
		// Asks again until the name is free; newFile starts as adminDir and newFileName as null,
		// so at least one prompt is always shown.
		while (newFileName == null || newFile.exists()) {
			String message;
			if (newFileName == null)
				message = "Please enter a corpus name:";
			else
				message = "A corpus named \"" + newFileName
						+ "\" already exists. "
						+ "Please enter another name:";

			newFileName = Dialogs.showInputDialog(TableScroller.getFrame(this),
					message, "Corpus name",
					JOptionPane.PLAIN_MESSAGE);
			// user canceled the operation
			if (newFileName == null)
				return;
			else if (!newFileName.endsWith(".xml"))
				newFileName += ".xml";

			newFile = new File(adminDir, newFileName);
		}

		final Vector finalSelectedFiles = selectedFiles;
		final File finalNewFile = newFile;
		final CorpusPanel parent = this;
		ProgressDialog progressMonitor = new ProgressDialog(parent, 0L);
		try {
			progressMonitor.run(new ProgressTask() {
				@Override
				public final String getDescription() {
					return "Corpus merge";
				}

				@Override
				public final void execute(RangeListener rl) throws IOException,
						SAXException, ParserConfigurationException {

					HistoryAction log = new HistoryAction(getUserName(), "merge");

					try {
						rl.handle(new RangeEvent(parent, "Loading "
								+ ((File) finalSelectedFiles.get(0)).getName()
								+ "...", 0, 0, 0));
						CorpusDocument document1 = CorpusLoader.load(
								(File) finalSelectedFiles.get(0),
								TableScroller.getFrame(parent), rl, true);
						// A non-null difference means this corpus still has unresolved
						// differences; the merge stops with an error and nothing is written.
						if (document1.findNextDifference(null, null, null) != null) {
							Dialogs.showError(
									TableScroller.getFrame(parent),
									"You must resolve the differences in "
											+ ((File) finalSelectedFiles.get(0))
													.getName()
											+ " before merging it with another corpus.");
							return;
						}
						rl.handle(new RangeEvent(parent, "Loading "
								+ ((File) finalSelectedFiles.get(1)).getName()
								+ "...", 0, 0, 0));
						CorpusDocument document2 = CorpusLoader.load(
								(File) finalSelectedFiles.get(1),
								TableScroller.getFrame(parent), rl, true);
						if (document2.findNextDifference(null, null, null) != null) {
							Dialogs.showError(
									TableScroller.getFrame(parent),
									"You must resolve the differences in "
											+ ((File) finalSelectedFiles.get(1))
													.getName()
											+ " before merging it with another corpus.");
							return;
						}
						CorpusDocument newDocument = CorpusLoader.merge(
								document1, document2, rl);
						// A null result means the two corpora have different sources; nothing is
						// saved then.
						if (newDocument != null) {
							rl.handle(new RangeEvent(parent, "Writing "
									+ finalNewFile.getName() + "...", 0, 0, 0));

							// The history entry records both source ids with index 1 and 2,
							// following the order of selection.
							log.addEntry(
									"source",
									new String[] { "index" },
									new String[] { Integer.toString(1) },
									document1.getId());
							log.addEntry(
									"source", new String[] { "index" },
									new String[] { Integer.toString(2) },
									document2.getId());
							newDocument.addHistoryEntry(log);
							newDocument.save(finalNewFile);
							refresh();
						} else {
							Dialogs.showError(progressMonitor,
									"The two selected corpora have different sources!");
						}
					} catch (UserCanceledException e) {
						return;
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
			Dialogs.showError(this, e.getTargetException());

			return;
		}
	}

	// backs up the file (i.e. writes it to backupDir with a date-time stamp
	// appended to the file name)
	private void backupFile(File sourceFile, File backupDir) {

		try {
			// Nothing happens when either the source or the backup folder is missing.
			if (sourceFile.exists() && backupDir.exists()) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"_yyyyMMdd_HHmmss");
				String createDateTime = dateFormat.format(new Date());
				String newFileName;

				if (sourceFile.isFile()) {
					// cut off .xml suffix so we can append the time stamp
					int lastDot = sourceFile.getName().lastIndexOf('.');
					newFileName = sourceFile.getName().substring(0, lastDot)
							+ createDateTime;
					// append .xml suffix again
					if (sourceFile.isFile())
						newFileName = newFileName + ".xml";
					copyOrMoveFile(sourceFile, newFileName,
							new File[] { backupDir }, false);
				} else if (sourceFile.isDirectory()) {
					backupDirectory(sourceFile, backupDir);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs
					.showError(this, new String[] { "Couldn't backup the file.",
							e.toString() });
		}
	}

	/**
	 * Recreates the folder under targetDir and backs up each child into it; nested folders recurse
	 * through backupFile, and each file gets its own timestamp.
	 */
	private void backupDirectory(File sourceDir, File targetDir) {

		try {
			if (sourceDir.exists() && targetDir.exists()) {
				File directory = new File(targetDir, sourceDir.getName());
				if (!directory.exists())
					directory.mkdir();

				File[] subFiles = sourceDir.listFiles();
				for (int i = 0; i < subFiles.length; i++) {
					backupFile(subFiles[i], directory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs
					.showError(this, new String[] { "Couldn't backup the file.",
							e.toString() });
		}
	}

	// move selected files
	private void moveSelected() {
		SelectedEntry[] selectedEntries = getSelectedEntries();
		try {
			if (selectedEntries.length > 0) {
				File[] selectedFiles = new File[selectedEntries.length];
				for (int i = 0; i < selectedEntries.length; i++) {
					selectedFiles[i] = selectedEntries[i].getFile();
					// A single open corpus cancels the whole move before any backup or transfer
					// takes place.
					if (isOpenInWindow(selectedFiles[i])) {
						showBlockedMessage("move", selectedFiles[i]);
						return;
					}
				}
				File[] target = new File[1];

				// (NOTE: I'm operating on the assumption that all selected tree
				// elements belong to the same tree)
				if (isAdmin()) {
					if (selectedEntries[0].getTree() == masterTree) {
						for (int i = 0; i < selectedFiles.length; i++) {
							backupFile(selectedFiles[i], getBackupDirectory());
						}
						// move file to new location in admin folder
						target[0] = adminDir;
						// Master files are backed up and then moved into adminDir; admin files go
						// the same way into masterDir.
						transferFiles(selectedFiles, target, true);
					} else if (selectedEntries[0].getTree() == adminTree) {
						for (int i = 0; i < selectedFiles.length; i++) {
							backupFile(selectedFiles[i], getBackupDirectory());
						}
						target[0] = masterDir;
						transferFiles(selectedFiles, target, true);
					}

				} else {
					if (selectedEntries[0].getTree() == userTree) {
						String topDir = commonTopLevelFolder(selectedEntries);
						if (topDir != null) {
							// Leaving any folder other than work backs the files up and moves them
							// into work; files from work go to out without a backup.
							if (!(topDir.equals("work"))) {
								for (int i = 0; i < selectedFiles.length; i++) {
									backupFile(selectedFiles[i],
											getBackupDirectory());
								}
								target[0] = new File(FileTree.getFile(userTree
										.getRoot()), "work");
							} else
								target[0] = new File(FileTree.getFile(userTree
										.getRoot()), "out");
							transferFiles(selectedFiles, target, true);
						}
					}
				}

				// The old selection refers to paths that no longer exist, so it is cleared before
				// the trees are refreshed.
				clearSelections();
				refresh();
				updateButtonStates();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs.showError(this, new String[] { "Some files could not be moved.",
					e.toString() });
		}
	}

	/**
	 * Package-visible so a double-click in TreePopupListener can use it. The admin flag given to
	 * listeners is true for master files and for user files in admin mode, and false for admin
	 * files and a normal user's work files; a normal user's files outside work are skipped.
	 */
	final void openSelected() {
		SelectedEntry[] selectedEntries = getSelectedEntries();

		for (int i = 0; i < selectedEntries.length; ++i) {
			File f = selectedEntries[i].getFile();

			if (f.isDirectory())
				continue;

			boolean asAdmin = false;
			if (selectedEntries[i].getTree() == masterTree)
				asAdmin = true;
			else if (selectedEntries[i].getTree() == adminTree)
				asAdmin = false;
			else if (isAdmin())
				asAdmin = true;
			else {
				String s = commonTopLevelFolder(new SelectedEntry[] { selectedEntries[i] });
				if (s == null)
					continue;
				else if (s.equals("work"))
					asAdmin = false;
				else
					continue;
			}

			notifyListeners(f, asAdmin);
		}
	}

	/**
	 * Each entry is confirmed and deleted on its own, so cancelling one does not affect the rest.
	 */
	private void deleteSelected() {
		SelectedEntry[] selectedEntries = getSelectedEntries();

		for (int i = 0; i < selectedEntries.length; ++i)
			deleteWithConfirm(selectedEntries[i].getFile());

		updateButtonStates();
	}

	/**
	 * Compares absolute paths with the file of every internal frame on the desktop; a folder
	 * counts as open if any file below it is open. Every frame on the desktop must be a
	 * FrameWindow, or the cast fails.
	 */
	private boolean isOpenInWindow(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (isOpenInWindow(files[i])) {
					return true;
				}
			}
			return false;
		} else {
			JInternalFrame[] frames = desktop.getAllFrames();
			for (int i = 0; i < frames.length; i++) {
				if (file.getAbsolutePath().equals(
						((FrameWindow) frames[i]).getFile()
								.getAbsolutePath())) {
					return true;
				}
			}
			return false;
		}
	}

	private void showBlockedMessage(String operationName, File file) {
		String[] message;
		// The wording differs for folders and single files, so the user knows whether to close one
		// window or several.
		if (file.isDirectory()) {
			message = new String[] {
					"Couldn't " + operationName
							+ " the directory \"" + file.getName()
							+ "\", because you have opened at least one corpus "
							+ "from this directory.",
					"Please close this corpus window first before trying to "
							+ operationName + " the directory." };
			Dialogs.showWarning(TableScroller.getFrame(this),
					message);
		} else {
			message = new String[] {
					"Couldn't " + operationName + " the file \""
							+ file.getName() + "\", because you have opened this corpus.",
					"Please close the corpus window first before trying to "
							+ operationName + " the file." };
			Dialogs.showWarning(TableScroller.getFrame(this), message);
		}
	}

	/**
	 * Returns true for the five known codes and false for any other code.
	 */
	public final boolean handleAction(int action) {
		boolean consumed = true;

		switch (action) {
		case 4001:
			onPublish();
			break;
		case 4000:
			openSelected();
			break;
		case 4004:
			deleteSelected();
			break;
		case 4006:
			moveSelected();
			break;
		case 4005:
			mergeCorpora();
			break;
		default:
			consumed = false;
		}

		return consumed;
	}

}
