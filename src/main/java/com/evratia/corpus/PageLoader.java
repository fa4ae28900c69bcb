package com.evratia.corpus;

import java.io.IOException;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * Thread, die Examples fuer einen Frame, sofern vorhanden, visualisiert.
 */
final class PageLoader implements Runnable {

  private final FrameType frame;
  final FrameSelectionListener outer;

  /**
   * Konstruktor der Thread, die Examples fuer einen Frame, sofern vorhanden,
   * visualisiert.
   * 
   * @param frame
   *          Der Frame, zu dem einen Beispielsatz anzuzeigen ist.
   */
  PageLoader(FrameSelectionListener outer, FrameType frame) {
    this.outer = outer;
    this.frame = frame;
  }

  /**
   * Versucht die Beispielsaetze des Frames zu laden und anzuzeigen.
   */
  public final void run() {
    // The first attempt uses the frame name exactly as stored.
    try {
      // Wenn es einen Beispielsatz zum Frame gibt,
      // dann wird dieser angezeigt.
      setPage(frame.getName());
    } catch (Exception ex1) {
      try {
        // Only an IOException triggers the retry with the first letter upper case and the rest
        // lower case, for example "MOTION" becomes "Motion". Any other failure, including an empty
        // name in substring, ends in the text message. That message shows the URL of the first
        // attempt.
        if (ex1 instanceof IOException) {
          // Frame mit wie von FrameNet bekanntem "Groß-Klein" Schema
          // anfordern.
          String name = frame.getName().substring(0, 1).toUpperCase()
              + frame.getName().substring(1).toLowerCase();
          setPage(name);
        } else {
          // Wenn weitere Ausnahmen auftreten sollten, werden diese gerethrowt.
          throw ex1;
        }
      } catch (Exception ex2) {
        // ...falls die URL nicht geladen werden kann, wird
        // der Fehlerfall abgefangen und der URL nur als
        // Text ausgegeben.
        outer.chooser.docView.setText("The URL '"
            + FrameChooser.buildUrl(frame.getName()) + "' could not be loaded.");
      }
    }

  }

  /**
   * The pane opens the page on this thread, and so throws for a missing page, only while the
   * document it shows does not load asynchronously. Without the address of the page shown, a
   * page that a message replaced is loaded again.
   */
  private void setPage(String name) throws IOException {
    Document shown = outer.chooser.docView.getDocument();
    shown.putProperty(Document.StreamDescriptionProperty, null);
    ((AbstractDocument) shown).setAsynchronousLoadPriority(-1);
    outer.chooser.docView.setPage(FrameChooser.buildUrl(name));
  }
}
