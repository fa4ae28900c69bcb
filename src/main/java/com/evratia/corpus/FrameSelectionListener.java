package com.evratia.corpus;

import java.awt.Cursor;
import java.util.Iterator;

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
			String sVal = "";
			String oVal = "";

			Frame2 f = (Frame2) chooser.frameList.getSelectedValue();
			if (f != null) {
				// Names are joined with ", " only between entries, so the text has no trailing
				// comma.
				Iterator coreElements = f.coreElements();
				while (coreElements.hasNext()) {
					sVal = sVal
							+ ((FrameElement) coreElements.next()).getName();
					if (coreElements.hasNext())
						sVal = sVal + ", ";
				}
				chooser.frameNamesField.setText(sVal);

				Iterator nonCoreElements = f.nonCoreElements();
				while (nonCoreElements.hasNext()) {
					oVal = oVal
							+ ((FrameElement) nonCoreElements.next())
									.getName();
					if (nonCoreElements.hasNext())
						oVal = oVal + ", ";
				}
				chooser.optionalNamesField.setText(oVal);

				// load the page in a separate thread and wait at most
				// 5 seconds for it to finish.
				chooser.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// valueChanged runs on the Swing event thread, so the UI is blocked while waiting.
				// The wait lasts at most 20 × 250 ms = 5 s, and interruptions of the sleep are
				// ignored. After that the loader is interrupted and the message is shown.
				Thread t = new Thread(new PageLoader(this, f));
				t.start();
				for (int i = 0; i < 20 && t.isAlive(); i++) {
					try {
						Thread.sleep(250);
					} catch (Exception ex) {
					}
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
				chooser.frameNamesField.setText("");
				chooser.optionalNamesField.setText("");
				chooser.docView.setText("");
			}
		}
	}
}
