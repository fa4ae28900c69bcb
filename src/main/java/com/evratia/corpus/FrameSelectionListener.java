package com.evratia.corpus;

import java.awt.Cursor;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class FrameSelectionListener implements ListSelectionListener {
	final FrameChooser chooser;

	/**
	 * Der Listener, der bei Selektion eines Frames dessen Frameelemente und
	 * Beispielsatz anzeigt.
	 * 
	 * @param chooser
	 *          der Dialog, dessen Frameliste beobachtet wird
	 */
	public FrameSelectionListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	/**
	 * Behandelt das Selektieren eines Frames: Anzeige der
	 * optionalen Frameelemente, der Frameelemente und des Beispielsatzes (sofern
	 * vorhanden).
	 */
	public final void valueChanged(ListSelectionEvent e) {
		// Intermediate events while the selection is still changing are ignored.
		if (!e.getValueIsAdjusting()) {
			String coreNames = "";
			String optionalNames = "";

			FrameType f = (FrameType) chooser.frameList.getSelectedValue();
			if (f != null) {
				// Names are joined with ", " only between entries, so the text has no trailing
				// comma.
				Iterator coreElements = f.coreElements();
				while (coreElements.hasNext()) {
					coreNames = coreNames
							+ ((FrameElement) coreElements.next()).getName();
					if (coreElements.hasNext())
						coreNames = coreNames + ", ";
				}
				chooser.coreNamesField.setText(coreNames);

				Iterator nonCoreElements = f.nonCoreElements();
				while (nonCoreElements.hasNext()) {
					optionalNames = optionalNames
							+ ((FrameElement) nonCoreElements.next())
									.getName();
					if (nonCoreElements.hasNext())
						optionalNames = optionalNames + ", ";
				}
				chooser.optionalNamesField.setText(optionalNames);

				// load the page in a separate thread and wait at most
				// 5 seconds for it to finish.
				chooser.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// valueChanged runs on the Swing event thread. The loader needs that thread too
				// (JEditorPane.setPage calls back on it), so each 250 ms step of the wait keeps
				// handling events. The wait lasts at most 20 × 250 ms = 5 s. After that the loader
				// is interrupted and the message is shown.
				Thread t = new Thread(new PageLoader(this, f));
				t.start();
				for (int i = 0; i < 20 && t.isAlive(); i++) {
					final SecondaryLoop step = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
					Timer timer = new Timer(250, new ActionListener() {

						public final void actionPerformed(ActionEvent e) {
							step.exit();
						}
					});
					timer.setRepeats(false);
					timer.start();
					step.enter();
				}
				if (t.isAlive()) {
					t.interrupt();
					chooser.docView.setText("The URL '"
							+ FrameChooser.buildUrl(f.getName())
							+ "' could not be loaded.");
				}
				chooser.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} else {
				// Beide Listen und das Beispiel werden auf leeres Feld
				// gesetzt.
				chooser.coreNamesField.setText("");
				chooser.optionalNamesField.setText("");
				chooser.docView.setText("");
			}
		}
	}
}
