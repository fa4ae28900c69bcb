/*
 * Loads frame definitions from two XML files in the working directory, caches them per file by
 * modification time, and lists them by name in a Swing dialog. Selecting an entry lets a
 * FrameSelectionListener fill the core and optional element fields and load the frame's page into
 * docView, whose address comes from buildUrl. In modal mode the dialog has OK and Cancel buttons:
 * the static entry points block in setVisible until a button disposes it, then read
 * selectedFrames. In help mode there are no buttons, and a window listener disposes the dialog on
 * close.
 */
package com.evratia.corpus;

import com.evratia.gui.TableScroller;
import com.evratia.gui.WindowUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog zur Auswahl von Frames fuer eine Annotation. Zu einem ausgewaehlten
 * Frame werden seine Frameelemente sowie vorhandene Beispielsaetze angezeigt.
 */
public final class FrameChooser extends JDialog {
	JEditorPane docView;

	JTextField coreNamesField, optionalNamesField;

	JButton okButton, cancelButton;

	JList frameList;

	/**
	 * Result of a modal run: a Vector of the selected frames after OK (empty if nothing was
	 * selected), or null after Cancel or before either button is pressed.
	 */
	List selectedFrames;

	/**
	 * Shared by all dialogs: for each File, the lastModified value from when its collection in
	 * collectionCache was read; a different current value makes loadCached parse the file again.
	 */
	static HashMap timestampCache = new HashMap();

	static HashMap collectionCache = new HashMap();

	/**
	 * Returns null when the file does not exist; otherwise returns the cached collection if the
	 * stored timestamp equals the file's current lastModified, else a newly parsed one that
	 * replaces both cache entries.
	 */
	private static Collection loadCached(Component parent, File file) throws Throwable {
		Collection frames = null;
		if (file.exists()) {
			Long timestamp = (Long) timestampCache.get(file);
			if (timestamp != null && timestamp.longValue() == file.lastModified()) {
				frames = (Collection) collectionCache.get(file);
			} else {
				frames = FrameDatabaseReader.readFrameDatabase(parent, file);
				collectionCache.put(file, frames);
				timestampCache.put(file, new Long(file.lastModified()));
			}
		}
		return frames;
	}

	public static Collection loadAllFrames(Component parent) throws Throwable {
		// Ordered by FrameType.compareTo, that is by name; addAll ignores the null that loadCached
		// returns for a missing file, so either file may be absent.
		Collection frames = new TreeSet() {

			public final boolean addAll(Collection c) {
				if (c != null)
					return super.addAll(c);
				else
					return false;
			}
		};
		// frames.xml is added first and a TreeSet keeps the element already present, so a name
		// found in both files resolves to the frames.xml frame.
		frames.addAll(loadCached(parent, new File("frames.xml")));
		frames.addAll(loadCached(parent, new File("FrameDB.xml")));
		return frames;
	}

	/**
	 * Zeigt auf Anforderung die Beispiele bzw. Hilfe fuer die vorhandenen Frames
	 * an.
	 * 
	 * @param parent
	 *          die Componente, woraufhin diese Hilfe aufgerufen wurde
	 */
	public static void showHelp(Component parent) throws Throwable {
		Collection frames = loadAllFrames(parent);
		if (frames != null) {
			// Non-modal and without buttons; because the constructor sets DO_NOTHING_ON_CLOSE,
			// this listener is what lets the close box dispose the window.
			final FrameChooser fc = new FrameChooser(parent, frames, false);
			fc.addWindowListener(new WindowAdapter() {

				public final void windowClosing(WindowEvent e) {
					e.getWindow().dispose();
				}
			});
			fc.setVisible(true);
		}
	}

	/**
	 * Oeffnet einen modalen Dialog, auf dem mehrere Frames ausgewaehlt werden
	 * koennen.
	 * 
	 * @param parent
	 *          Die Componente, die fuer die Auswahl von Frames von Interesse ist.
	 */
	public static List chooseFrames(Component parent) throws Throwable {
		return selectFrames(parent, null);
	}

	/**
	 * Oeffnet einen modalen Dialog, auf dem mehrere Frames ausgewaehlt werden koennen.
	 * 
	 * @param parent
	 *          Die Componente, die fuer die Auswahl von Frames von Interesse ist.
	 * @param omit
	 *          Eine Collection von Frames, die zur Auswahl nicht zur Verfuegung
	 *          stehen.
	 */
	public static List selectFrames(Component parent, Collection omit) throws Throwable {
		Collection frames = loadAllFrames(parent);
		if (frames != null) {
			if (omit != null)
				frames.removeAll(omit);
			final FrameChooser fc = new FrameChooser(parent, frames, true);
			// Modal, so this blocks until the OK or Cancel handler disposes the dialog, and only
			// then is selectedFrames read.
			fc.setVisible(true);
			return fc.selectedFrames;
		} else {
			return null;
		}
	}

	private FrameChooser(Component parent, Collection frames, boolean modal) {
		super(TableScroller.getParentFrame(parent), modal ? "Select frames"
				: "Frame help", modal);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		buildUi(frames, modal);
		pack();
		setSize(600, 400);
		WindowUtil.placeWindow(this, 0);
	}

	private void buildUi(Collection frames, boolean addButtons) {

		final JLabel coreNamesLabel = new JLabel("Frameelemente:");
		final JLabel optionalNamesLabel = new JLabel(
				"optionale Frameelemente:");

		docView = new JEditorPane();
		coreNamesField = new JTextField();
		optionalNamesField = new JTextField();

		coreNamesField.setEditable(false);
		optionalNamesField.setEditable(false);

		JPanel buttonPanel = new JPanel();

		GridBagConstraints c = new GridBagConstraints();

		JPanel contentPanel = new JPanel(new GridBagLayout());
		setContentPane(contentPanel);

		/*
		 * Über Selektion im JList werden die entsprechenden Infos (Kern- und
		 * optionale Fe's) in die jeweiligen Felder eingetragen. Außerdem wird das
		 * Example geladen.
		 */
		final FrameSelectionListener listener = new FrameSelectionListener(this);

		FrameType[] frameArray = new FrameType[frames.size()];
		frames.toArray(frameArray);
		Arrays.sort(frameArray, new Comparator() {
			private static int compareFrames(FrameType a, FrameType b) {
				return a.getName().compareTo(b.getName());
			}

			public int compare(Object a, Object b) {
				return compareFrames((FrameType) a, (FrameType) b);
			}
		});

		frameList = new JList(frameArray) {

			public final Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				d.width += 10;
				return d;
			}
		};

		frameList.addListSelectionListener(listener);

		JScrollPane p = new JScrollPane(frameList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// With the minimum set to the preferred size, which includes the 10 extra pixels of the
		// list, the grid bag keeps the list column at least that wide.
		p.setMinimumSize(p.getPreferredSize());

		// Anordnen der einzelnen Elemente
		c.fill = GridBagConstraints.BOTH;
		// Column 0 holds the list across rows 0 to 2 with weightx 0, so extra width goes to column
		// 3; column 1 holds the separator with the same span.
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 3;
		c.weightx = 0;
		c.weighty = 1;
		contentPanel.add(p, c);

		++c.gridx;
		contentPanel.add(new JSeparator(SwingConstants.VERTICAL), c);

		c.weightx = 0;
		c.weighty = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(4, 4, 4, 4);

		// Labels go in column 2 at rows 0 and 1 and the fields in column 3, which takes the extra
		// width; the page view below fills row 2 across columns 2 and 3.
		c.gridy = 0;
		c.gridx = 2;
		contentPanel.add(coreNamesLabel, c);
		++c.gridy;
		contentPanel.add(optionalNamesLabel, c);

		c.gridy = 0;
		c.gridx = 3;
		c.weightx = 1;
		contentPanel.add(coreNamesField, c);
		++c.gridy;
		contentPanel.add(optionalNamesField, c);

		c.gridy = 2;
		c.gridx = 2;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		docView.setEditable(false);
		contentPanel.add(
				new JScrollPane(docView, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), c);

		if (addButtons) {
			okButton = new JButton("OK");
			cancelButton = new JButton("Cancel");

			ActionListener l = new ActionListener() {
				private JDialog dialog = FrameChooser.this;

				public final void actionPerformed(ActionEvent e) {
					// Any source other than cancelButton counts as OK: the selected values are
					// copied in list order into a new Vector, so selecting the first and third of
					// five entries yields two frames.
					if (e.getSource() != cancelButton) {
						selectedFrames = new Vector();
						Object[] v = frameList.getSelectedValues();
						for (int i = 0; i < v.length; i++)
							selectedFrames.add((FrameType) v[i]);
					} else
						selectedFrames = null;
					dialog.dispose();
				}
			};

			okButton.addActionListener(l);
			cancelButton.addActionListener(l);

			c.gridx = 0;
			c.gridy = 4;
			c.gridwidth = 4;
			c.gridheight = 1;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(6, 6, 6, 6);

			// GridLayout gives both buttons the same width with a 6-pixel gap; Cancel is added
			// first and so sits on the left.
			buttonPanel.setLayout(new GridLayout(1, 2, 6, 0));
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);

			contentPanel.add(buttonPanel, c);
		}
	}

	/**
	 * Without a usable template (null or only whitespace) the result is a relative file name, e.g.
	 * "Motion" gives "Motion.html"; otherwise every "???" is replaced by the name, e.g.
	 * "pages/???.html" gives "pages/Motion.html".
	 */
	static String buildUrl(String s) {
		String template = Settings.getFrameNetUrlTemplate();
		if (template == null || template.trim().length() == 0)
			return s + ".html";
		else
			return template.replace("???", s);
	}
}
