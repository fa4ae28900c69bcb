/*
 * Builds and runs the main window of a corpus annotation editor, in one of two modes: with a login
 * screen that leads to a repository browser and a desktop of internal corpus frames, or with a
 * single corpus file shown directly in the window. Every menu entry carries an integer command id,
 * and the menu classes call back into isCommandEnabled, getMenuLabel and performAction. Main
 * handles the window-level commands itself and passes the editing commands to currentView. The
 * constructor builds the menus and loads the TigerSearch query driver, and main then calls
 * loadCorpus. That call either shows the login panel, whose login call builds the session, or
 * loads the given file. Menus are rebuilt through refreshMenus after each action and whenever a
 * view reports a change.
 */
package com.evratia.corpus;

import com.evratia.event.RangeListener;
import com.evratia.llx.event.FileEvent;
import com.evratia.llx.event.FileListener;
import com.evratia.llx.tigersearch.TigerCorpusQuery;
import com.evratia.llx.tigersearch.WrongCorpusException;
import com.evratia.gui.AboutDialog;
import com.evratia.gui.Dialogs;
import com.evratia.gui.FileChooser;
import com.evratia.gui.Images;
import com.evratia.gui.ProgressDialog;
import com.evratia.gui.menus.CmdCheckBoxMenuItem;
import com.evratia.gui.menus.CmdMenu;
import com.evratia.gui.menus.CmdMenuBar;
import com.evratia.gui.menus.CmdMenuItem;
import com.evratia.gui.menus.MenuCommander;
import com.evratia.gui.menus.ChangeNotifier;
import com.evratia.tiger.AnnotationPanel;
import com.evratia.tiger.CorpusDocument;
import com.evratia.tiger.FrameWindow;
import com.evratia.mac.ApplicationHandler;
import com.evratia.mac.MacApplication;
import com.evratia.util.FileUtil;
import com.evratia.util.Platform;
import com.evratia.util.ProgressTask;
import com.evratia.util.StringTools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class Main extends JFrame implements MenuCommander, ChangeNotifier {
  /**
   * Maps each FrameWindow opened on the desktop to its radio item in the Window menu;
   * openCorpusFrame fills it.
   */
  Map frameMenuItems = new HashMap();

  /**
   * ExternalTool entries from the file named by Settings.getTools(); refreshMenus turns each one
   * into an entry of the Process submenu.
   */
  private List                    externalTools = new ArrayList();
  /**
   * Non-null only while a user is logged in to the repository browser; the null/non-null state
   * selects the mode in isCommandEnabled, tryClose and saveExternalTools.
   */
  private CorpusPanel             session       = null;
  JDesktopPane                    desktop;
  /**
   * Receiver of forwarded editing commands; in single-file mode loadCorpus sets it to the
   * AnnotationPanel, and it is cleared when a session closes.
   */
  MenuCommander                   currentView   = null;
  /**
   * Stays null when the window was built without login, so code adding frame items must check it
   * first.
   */
  JMenu                           windowMenu;
  private CmdMenu                 processMenu;

  /**
   * Holds both the visible menu bar and the hidden popup bar, so refreshMenus can update the
   * enable state and labels of both.
   */
  Vector menuBars = new Vector();

  public Main(boolean login)
  {
    super("Salto");

    // Swing does not close the window on its own; a close request goes through command 111, the
    // Quit command, whose performAction branch exits only if tryClose agrees.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {
      @Override
      public final void windowClosing(WindowEvent ev)
      {
        performAction(111);
      }
    });

    if (!Platform.isWindows())
      this.setIconImage(Images.load("CLT.png").getImage());
    else
      this.setIconImage(Images.load("TinyCLTwhite.png").getImage());

    Settings.init();

    // On the Mac the system Quit and About entries are honoured only while the matching command is
    // enabled, and the handler returns the result of performAction.
    MacApplication.setHandler(new ApplicationHandler(true, false) {
      @Override
      public final boolean handleQuit()
      {
        if (Main.this.isCommandEnabled(111))
          return Main.this.performAction(111);
        else
          return false;
      }

      @Override
      public final boolean handleAbout()
      {
        if (Main.this.isCommandEnabled(100))
          return Main.this.performAction(100);
        else
          return false;
      }
    });


    // The platform shortcut key plus Shift, used for the second shortcut of paired commands such
    // as Redo (Shift+Z) and Find Difference From Here (Shift+D).
    final int commandMask = getToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK;

    // Create menu bar
    CmdMenuBar menuBar = new CmdMenuBar(this);

    // "File" menu
    CmdMenu menu = createMenu("&File", -2, menuBar);
    // Corpus opening, closing and logout exist only in login mode; in single-file mode the window
    // shows exactly the file it was started with.
    if (login) {
      menu.addItem("Create Subcorpus...", 101);
      menu.addShortcutItem("Open File...", 102, KeyEvent.VK_O);
      menu.addShortcutItem("Close Corpus", 105, KeyEvent.VK_W);
      menu.addSeparator();
    }
    menu.addItem("Change annotation step", 1011);
    menu.addShortcutItem("Save", 106, KeyEvent.VK_S);
    if (login) {
      menu.addSeparator();
      menu.addShortcutItem("Logout", 1002, KeyEvent.VK_L);
    }
    // On the Mac, Quit comes from the application menu through the handler above, so it is left
    // out of the File menu.
    if (!Platform.isMac()) {
      menu.addShortcutItem("Quit", 111, KeyEvent.VK_Q);
    }

    // "Edit" menu
    menu = createMenu("&Edit", -2, menuBar);
    menu.addShortcutItem("Undo", 201, KeyEvent.VK_Z);
    menu.addKeyStrokeItem("Redo", 202, KeyStroke.getKeyStroke(KeyEvent.VK_Z, commandMask));
    menu.addSeparator();
    menu.addShortcutItem("Cut", 203, KeyEvent.VK_X);
    menu.addShortcutItem("Copy", 204, KeyEvent.VK_C);
    menu.addShortcutItem("Paste", 205, KeyEvent.VK_V);
    menu.addItem("Delete", 206);
    menu.addSeparator();
    if (login)
      menu.addItem("Setup...", 1008);
    menu.addItem("External Tools...", 1009);
    menu.addItem("Preferences...", 208);

    // "Corpus" menu
    menu = createMenu("&Corpus", 1100, menuBar);
    menu.addShortcutItem("Edit Frames...", 1102, KeyEvent.VK_R);
    menu.addItem("Edit Frame Flags...", 1103);
    menu.addShortcutItem("Edit Word Tags...", 1104, KeyEvent.VK_T);
    menu.addSeparator();
    menu.addKeyStrokeItem("Next sentence", 1130, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
    menu.addKeyStrokeItem("Previous sentence", 1131, KeyStroke
        .getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
    menu.addKeyStrokeItem("First sentence", 1132, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
    menu.addKeyStrokeItem("Last sentence", 1133, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0));
    menu.addSeparator();
    menu.addShortcutItem("Find Difference", 1120, KeyEvent.VK_D);
    menu.addKeyStrokeItem(
        "Find Difference From Here",
        1121,
        KeyStroke.getKeyStroke(KeyEvent.VK_D, commandMask));
    menu.addShortcutItem("Accept", 1122, KeyEvent.VK_J);
    menu.addKeyStrokeItem(
        "Accept Frame and its Elements",
        1124,
        KeyStroke.getKeyStroke(KeyEvent.VK_J, commandMask));
    menu.addShortcutItem("Discard", 1123, KeyEvent.VK_N);
    menu.addSeparator();
    menu.addShortcutItem("Flag Current Sentence...", 1105, KeyEvent.VK_F);
    menu.addShortcutItem("Edit Current Sentence Flags...", 1106, KeyEvent.VK_E);
    menu.addShortcutItem("Make Underspecified", 1107, KeyEvent.VK_U);
    menu.addShortcutItem("Go to Sentence...", 1108, KeyEvent.VK_G);
    menu.addSeparator();
    // The submenu starts empty; refreshMenus fills it from externalTools each time it runs, so it
    // must exist before the first refreshMenus call.
    processMenu = menu.addSubMenu("Process", 1140);

    // "View" menu
    menu = createMenu("&View", 1110, menuBar);
    menu.addKeyStrokeItem("Show Edge Labels", 1111, KeyStroke.getKeyStroke(KeyEvent.VK_L,
        commandMask));
    menu.addKeyStrokeItem("Show Word Tags", 1112, KeyStroke.getKeyStroke(KeyEvent.VK_T,
        commandMask));
    menu.addKeyStrokeItem("Show Unassigned Edges", 1113, KeyStroke.getKeyStroke(
        KeyEvent.VK_E, commandMask));
    menu.addSeparator();
    menu.addKeyStrokeItem(
        "Increase spacing",
        1114,
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, commandMask));
    menu.addKeyStrokeItem(
        "Decrease spacing",
        1115,
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, commandMask));
    menu.addSeparator();
    menu.addKeyStrokeItem(
        "Increase font size",
        1116,
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, commandMask));
    menu.addKeyStrokeItem(
        "Decrease font size",
        1117,
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, commandMask));

    // "Window" menu
    if (login) {
      menu = createMenu("&Window", -2, menuBar);
      menu.addItem("Tile Windows", 1005);
      menu.addItem("Cascade Windows", 1006);
      menu.addSeparator();
      windowMenu = menu;
    }

    // "Help" menu
    menu = createMenu("&Help", -2, menuBar);
    // On Mac OS X, About is offered by the application menu through handleAbout instead.
    if (!Platform.isMacOSX()) {
      menu.addItem("About Salto", 100);
      menu.addSeparator();
    }
    menu.addItem("Salto Help", 1003);
    menu.addItem("Frame Database", 1001);
    menu.add(new CmdCheckBoxMenuItem("Show ToolTips", 1007, null, this));

    setJMenuBar(menuBar);
    menuBars.add(menuBar);

    // Create popup menu and add it to the window
    CmdMenuBar popupMenu = new CmdMenuBar(this);
    // This bar is put in the layered pane instead of being set as the window's menu bar. It
    // registers Backspace and Delete as two key strokes for the same command 206.
    CmdMenu popupM = popupMenu.addSimpleMenu("");
    popupM.addKeyStrokeItem("Delete", 206, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
    popupM.addKeyStrokeItem("Delete", 206, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    getLayeredPane().add(popupMenu);
    menuBars.addElement(popupMenu);

    // The minimum size is at least 400 by 300 and grows to cover the right and bottom edges of
    // every internal frame. The preferred size equals the minimum, so the surrounding scroll pane
    // can reach a frame that was moved past the visible area. For example, a frame at x 700 with
    // width 300 raises the width to 1000.
    desktop = new JDesktopPane() {
      @Override
      public final Dimension getMinimumSize()
      {
        Dimension d = new Dimension(400, 300);
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
          d.width = Math.max(d.width, frames[i].getX() + frames[i].getWidth());
          d.height = Math.max(d.height, frames[i].getY() + frames[i].getHeight());
        }
        return d;
      }
      @Override
      public final Dimension getPreferredSize()
      { return getMinimumSize(); }
    };

    pack();
    setSize(820, 620);
    // Sets the initial enable state of every menu item before the window first appears;
    // processMenu already exists at this point.
    refreshMenus();
    setLocation(100, 100);
    setVisible(true);
    setSize(820, 620);

    try {
      // A false return from the driver loader goes to the same version-error message as a real
      // class-version error. Any other failure is reported as missing libraries, and both cases
      // end the program with status 1.
      if (!TigerCorpusQuery.loadQueryDriver()) throw new UnsupportedClassVersionError();
    }
    catch (UnsupportedClassVersionError error) {
      Dialogs.showError(this, new String[] {
          "TigerSearch could not be loaded.",
          "TigerSearch requires at least Java 1.4 but you are using "
              + System.getProperty("java.version")
              + ". Please upgrade to a newer version of the Java Runtime Environment."
          });
      System.exit(1);
    }
    catch (Throwable ex) {
      Dialogs.showError(this, new String[] {
          "TigerSearch could not be loaded. Please make sure that all the TigerSearch libraries are in your classpath.",
          ex.toString()
          });
      System.exit(1);
    }
  }

  /**
   * Turns a label with '&' markers into the displayed text and a mnemonic. '&F' makes F the
   * mnemonic and drops the '&', so "&File" becomes "File" with mnemonic F. '&&' gives a literal
   * '&', so "A&&B" becomes "A&B". A trailing '&' is kept as it is. After the first mnemonic the
   * rest of the label is copied unchanged, so later ampersands stay literal. A label with no
   * mnemonic leaves the menu's mnemonic unset.
   */
  private static CmdMenu createMenu(String label, int id, CmdMenuBar menuBar)
  {
    StringBuffer displayLabel = new StringBuffer(label.length());
    char mnemonic = 0;
    int idx = 0;
    do {
      int i = label.indexOf('&', idx);

      if (i == -1) {
        displayLabel.append(label.substring(idx));
        idx = -1;
      }
      else {
        // Special case: '&' at the end of the label
        if (i == label.length() - 1) {
          displayLabel.append(label.substring(idx, i + 1));
          idx = i + 1;
        }

        // Special case: '&&'
        else if (label.charAt(i + 1) == '&') {
          displayLabel.append(label.substring(idx, i + 1));
          idx = i + 2;
        }
        else {
          mnemonic = label.charAt(i + 1);
          displayLabel.append(label.substring(idx, i));
          displayLabel.append(label.substring(i + 1));
          idx = label.length();
        }
      }
    } while (idx != -1 && idx < label.length());

    CmdMenu menu = menuBar.addMenu(displayLabel.toString(), id);
    if (mnemonic != 0)
      menu.setMnemonic(mnemonic);
    return menu;
  }

  /**
   * Resolves the repository directory and does not return until it has one. It first tries the
   * stored setting, then fixed per-platform fallback paths, and then asks the user.
   */
  private File getRepositoryDirectory()
  {
    boolean store;
    String repos = Settings.getRepository();
    File dir;
    if (repos != null)
      dir = new File(repos);
    else
      dir = null;

    // A valid stored setting is used as is and is not written back; a fallback path is stored only
    // if it exists.
    if (dir != null && dir.isDirectory()) {
      store = false;
    }
    else {
      if (Platform.isWindows()) {
        // Windows
        dir = new File("P:\\llx\\test\\repository");
        if (!dir.isDirectory()) {
          dir = new File("C:\\Dokumente und Einstellungen\\Alex\\Eigene Dateien\\"
              + "Projekte\\llx\\test\\repository");
        }
      }
      else if (Platform.isApplet()) {
        dir = new File("repository");
      }
      else if (Platform.isMac()) { // Mac
        dir = new File("/Volumes/PROJECT/llx/test/repository");
        if (!dir.isDirectory()) {
          dir = new File("/Users/alex/Projects/llx/test/repository");
        }
      }
      else { // Unix (default)
        dir = new File("/proj/llx/test/repository");
      }

      store = dir.isDirectory();
    }

    // Each pass stores a newly chosen directory and returns it if it is a directory. Otherwise it
    // opens the chooser again. Cancelling offers Quit or Select. Quit runs command 111, which
    // exits only if tryClose succeeds; if it does not, the loop asks again.
    while (true) {
      // A newly found repository is stored in the settings before it is returned
      if (store) {
        Settings.setRepository(dir.getPath());
        store = false;
      }

      if (dir != null && dir.isDirectory())
        return dir;

      dir = new FileChooser().chooseDirectory(this, "Where is the repository?");
      if (dir != null) {
        store = true;
      }
      else {
        Object[] btn = { "Quit", "Select" };
        int opt = Dialogs.showOptionDialog(this, new String[] {
                "Salto cannot continue without a repository.",
                "Do you want to quit Salto or do you want to select a repository?" },
            "Repository not found", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
            btn, "Select");

        if (opt == 0) {
          performAction(111);
        }
      }
    }
  }

  /**
   * Resolves the corpora directory: first the stored setting, then per-platform fallbacks, then
   * one chooser prompt. Unlike the repository lookup it asks only once and returns null if the
   * user cancels, so callers must handle null.
   */
  private File getCorpusDirectory()
  {
    String dirs = Settings.getCorpora();
    File dir;
    if (dirs != null)
      dir = new File(dirs);
    else
      dir = null;

    if (dir == null || !dir.isDirectory()) {
      if (Platform.isWindows()) {
        // Windows
        dir = new File("P:\\llx\\test\\corpora");
        if (!dir.isDirectory()) {
          dir = new File("C:\\Dokumente und Einstellungen\\Alex\\Eigene Dateien\\"
              + "Projekte\\llx\\test\\corpora");
        }
      }
      else if (Platform.isApplet()) {
        dir = new File("corpora");
      }
      else if (Platform.isMac()) { // Mac
        dir = new File("/Volumes/PROJECT/llx/test/corpora");
        if (!dir.isDirectory()) {
          dir = new File("/Users/alex/Projects/llx/test/corpora");
        }
      }
      else { // Unix
        dir = new File("/proj/llx/test/corpora");
      }

      if (dir.isDirectory()) {
        Settings.setCorpora(dir.getPath());
      }
    }

    if (!dir.isDirectory()) {
      dir = new FileChooser().chooseDirectory(this, "Where is the corpora directory?");
      if (dir != null) Settings.setCorpora(dir.getPath());
    }

    return dir;
  }

  /**
   * In login mode this is the name the session was opened with; otherwise it is the
   * operating-system account name.
   */
  public final String getUserName()
  {
    if (session != null)
      return session.getUserName();
    else
      return System.getProperty("user.name");
  }

  /**
   * Replaces the window content. A null file shows the login panel; otherwise the file is loaded
   * under a progress dialog, and its AnnotationPanel fills the window and becomes currentView.
   * Load errors are shown inside the task and leave the content empty, so the result is false in
   * that case. main then reports the failure and exits.
   */
  public final boolean loadCorpus(final File file)
  {
    try {
      final Container content = this.getContentPane();

      content.setLayout(new BorderLayout());
      content.removeAll();

      // The content is rebuilt from scratch, so any previous session is dropped before the new
      // content is added.
      session = null;

      if (file == null) {
        final LoginPanel lp = new LoginPanel(this);
        content.add(lp);
        validate();
        lp.reset();
      }
      else {
        // Settings are read before the load so the corpus directory and tools are set for
        // CorpusLoader.
        loadSettings();

        final ProgressDialog progress = new ProgressDialog(this, 0L);

        progress.run(new ProgressTask() {
          @Override
          public final String getDescription()
          { return "Loading " + file.getName(); }
          @Override
          public final void run(RangeListener listener)
          {
            try {
              final CorpusDocument doc = CorpusLoader.load(file, progress, listener, false);
              AnnotationPanel frame = new AnnotationPanel(doc, file, Main.this, Main.this.getUserName());
              content.add(frame);
              currentView = frame;
            }
            catch (Exception ex) {
              Dialogs.showException(progress, ex);
            }
          }
        });

        validate();
      }

      repaint();
      refreshMenus();

      if (content.getComponentCount() > 0) return true;
      else return false;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      Dialogs.showException(this, ex);
      return false;
    }
  }

  public static void exit(int ret)
  {
    System.exit(ret);
  }

  /**
   * Calls Settings.loadAll, then rereads the external tools and the corpus directory.
   */
  private void loadSettings()
  {
    Settings.loadAll(this);
    loadExternalTools();
  }

  /**
   * The tool list is replaced only when a tools file is configured and reads without error; after
   * a read error the previous list stays and the user sees a message.
   */
  private void loadExternalTools()
  {
    try {
      if (!StringTools.isEmpty(Settings.getTools())) {
        externalTools = new ArrayList(ExternalTool.readTools(new File(Settings
            .getTools())));
      }
    }
    catch (Exception ex) {
      Dialogs.showError(this, new String[] {
          "An error occurred while reading the list of external tools.", ex.getLocalizedMessage() });
    }
    // Runs even when reading the tools failed, and may prompt for the corpora directory through
    // getCorpusDirectory.
    CorpusLoader.setCorpusDirectory(getCorpusDirectory());
  }

  /**
   * Write errors for the tools file are ignored, so settings are saved regardless. The admin flag
   * passed to saveSettings is true when no session exists.
   */
  private void saveExternalTools()
  {
    try {
      ExternalTool.writeTools(externalTools, new File(Settings.getTools()));
    }
    catch (Exception ex) {
    }
    Settings.saveSettings(this, (session == null) ? true : session.isAdmin());
  }

  /**
   * Loads settings, then blocks in getRepositoryDirectory until a repository is known, then builds
   * the session browser.
   */
  public final void login(String user, boolean admin)
  {
    loadSettings();

    File repository = getRepositoryDirectory();
    try {
      session = new CorpusPanel(desktop, repository, user, admin);
      // The browser reports chosen files together with one read-only flag per file, and each pair
      // is opened as its own desktop frame.
      session.addListener(new FileListener() {
        public final void fileChosen(FileEvent e)
        {
          for (int i = 0; i < e.getFileCount(); i++)
            openCorpusFrame(e.getFiles()[i], e.getFlags()[i]);
        }
      });

      final Container content = getContentPane();

      // Content is cleared only after the CorpusPanel was built, so a failed login leaves the
      // login panel in place.
      content.removeAll();
      JScrollPane desktopScroller = new JScrollPane(desktop, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

      AnnotationPanel.addPageKeys(desktopScroller);

      // The browser sits on the left and the scrolling desktop on the right. Both scrollbars are
      // always shown, so the desktop's growing minimum size can be scrolled.
      JSplitPane spl = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, session,
          desktopScroller);
      spl.setOneTouchExpandable(true);
      AnnotationPanel.addPageKeys(spl);

      content.add(spl, BorderLayout.CENTER);
    }
    catch (Exception ex) {
      session = null;
      Dialogs.showError(this, new String[] { "Login failed.", ex.toString() });
    }

    validate();
    repaint();
    refreshMenus();
  }

  /**
   * Tools and settings are saved first, even if the close is then refused. In login mode every
   * frame must close; the session then ends and the window goes back to the login panel, and the
   * result is true. In single-file mode the close is passed to the view as command 105 and its
   * answer is returned.
   */
  public final boolean tryClose()
  {
    saveExternalTools();

    if (session != null) {
      if (canCloseFrames()) {
        session = null;
        currentView = null;
        desktop.removeAll();
        // A failure to rebuild the login screen leaves no usable window, so the program ends with
        // status 1.
        if (!loadCorpus(null)) {
          Dialogs.showError(this, new String[] { "Salto could not be intialized.",
              "The program will now terminate." });
          exit(1);
        }
        return true;
      }
      else {
        return false;
      }
    }
    else {
      if (currentView != null) {
        return currentView.performAction(105);
      }
      else {
        return true;
      }
    }
  }

  /**
   * Every internal frame on the desktop is treated as a FrameWindow and matched by
   * FileUtil.sameFile. The first match is returned, or null if there is none.
   */
  public final FrameWindow findFrame(File file)
  {
    JInternalFrame[] frames = desktop.getAllFrames();
    for (int i = 0; i < frames.length; i++)
      if (FileUtil.sameFile(((FrameWindow) frames[i]).getFile(), file)) return (FrameWindow) frames[i];
    return null;
  }

  /**
   * A file that is already open is not loaded twice; its frame is only brought to the front.
   */
  private void openCorpusFrame(final File file, final boolean readOnly)
  {
    FrameWindow existing = findFrame(file);
    if (existing != null) {
      try {
        existing.setSelected(true);
      }
      catch (Exception exc) {
      }
      return;
    }
    else {
      final ProgressDialog progress = new ProgressDialog(this, 0L);

      try {
        progress.run(new OpenCorpusFrameTask(Main.this) {
          @Override
          public final String getDescription()
          { return "Loading " + file.getName(); }
          @Override
          public final void run(RangeListener listener)
          {
            try {
              boolean ro = readOnly;

              if (!ro) {
                // A writable open uses a hidden marker file next to the corpus, named '.' + file
                // name + ".lock". For corpus.xml in dir, that is dir/.corpus.xml.lock.
                lock = new File(file.getParentFile(), '.' + file.getName() + ".lock");
                // If the marker already exists, the user may accept read-only access or cancel;
                // cancelling returns before anything is loaded.
                if (lock.exists()) {
                  int ans = Dialogs.showConfirmDialog(Main.this, new String[] {
                      "Another user has already opened the corpus for writing. You will be given read access only.",
                      "If you think you got this warning although nobody else is working on "
                          + "this corpus, try deleting the file " + lock.getAbsolutePath() + "." },
                      "Open read only?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                  if (ans != JOptionPane.OK_OPTION) return;

                  ro = true;
                  lock = null;
                }
                else {
                  try {
                    // Failure to create the marker is ignored, and the corpus still opens
                    // writable.
                    lock.createNewFile();
                  }
                  catch (IOException exc) {
                  }
                }
              }

              // The last argument asks for write access only when the open is not read-only.
              CorpusDocument doc = CorpusLoader.load(file, progress, listener, !ro);
              doc.setReadOnly(ro);
              AnnotationPanel aPanel = new AnnotationPanel(doc, file, Main.this, Main.this.getUserName());
              final FrameWindow frame = new FrameWindow(aPanel);
              // Choosing the Window-menu item selects its frame; the radio mark follows whether
              // the selection succeeded.
              final JRadioButtonMenuItem item = new JRadioButtonMenuItem(frame.getTitle());
              item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                  try {
                    frame.setSelected(true);
                    item.setSelected(frame.isSelected());
                  } catch (Exception ex) { }
                }
              });
              if (windowMenu != null) windowMenu.add(item);
              frameMenuItems.put(frame, item);
              frame.addInternalFrameListener(new FrameActivationListener(this, frame));
              frame.addComponentListener(new RevalidateOnMove(this));
              // The frame's preferred size is capped to the current desktop size. For example,
              // 900x700 on a 780x500 desktop becomes 780x500.
              Dimension desktopSize = desktop.getSize();
              Dimension panelSize = frame.getPreferredSize();
              panelSize.width = Math.min(panelSize.width, desktopSize.width);
              panelSize.height = Math.min(panelSize.height, desktopSize.height);
              frame.setSize(panelSize);
              desktop.add(frame);
              frame.setVisible(true);
            } catch (ThreadDeath e) {
              throw e;
            } catch (Throwable ex) {
              if (lock != null) lock.delete();
              if (ex instanceof WrongCorpusException) {
                Dialogs.showError(progress, new String[] { "An error occurred while verifying the corpus.",
                    ex.getLocalizedMessage() });
              }
              else {
                ex.printStackTrace();
                Dialogs.showError(progress, new String[] {
                    "An unexpected error occurred while loading the corpus.", ex.toString() });
              }
            }
          }
        });
      }
      catch (InvocationTargetException e) {
      }
    }

    // Runs after the task, so Window-menu and enable states include the new frame.
    refreshMenus();
  }

  /**
   * Two regimes. With neither a session nor a view (the login screen) only quit, help, about and
   * the tooltip toggle are enabled. Otherwise window-level commands are decided here and editing
   * commands are asked of currentView, which is false when there is no view.
   */
  public final boolean isCommandEnabled(int command)
  {
    boolean res;
    if (session == null && currentView == null) {
      switch (command) {
      case 208:
      case 1008:
      case 1009:
      default:
        res = false;
        break;

      case 111:
      case 1001:
      case 1003:
      case 100:
      case -2:
        res = true;
        break;

      case 1007:
        // On the login screen the check mark mirrors the tooltip manager directly, because only
        // that is toggled there.
        res = ToolTipManager.sharedInstance().isEnabled();
        break;
      }
    }
    else {
      switch (command) {
      case 101:
        // Creating a subcorpus needs a session whose user is admin and a loaded TigerSearch
        // driver.
        res = (session == null) ? false : session.isAdmin()
            && TigerCorpusQuery.isDriverLoaded();
        break;

      case 105:
      case 1100:
      case 1110:
        res = (currentView != null);
        break;

      // Save and changing the annotation step are allowed only for a view that is not read-only; a
      // view of any other type never allows them.
      case 106:
      case 1011:
        if (currentView != null) {
          if (currentView instanceof AnnotationPanel) {
            res = !((AnnotationPanel) currentView).isReadOnly();
          }
          else if (currentView instanceof FrameWindow) {
            res = !((FrameWindow) currentView).isReadOnly();
          }
          else {
            res = false;
          }
        }
        else {
          res = false;
        }
        break;

      case 201:
      case 202:
      case 204:
      case 206:
      case 1101:
      case 1102:
      case 1103:
      case 1104:
      case 1105:
      case 1106:
      case 1107:
      case 1108:
      case 1111:
      case 1112:
      case 1113:
      case 1114:
      case 1115:
      case 1116:
      case 1117:
      case 1120:
      case 1121:
      case 1122:
      case 1123:
      case 1124:
      case 1130:
      case 1131:
      case 1132:
      case 1133:
      case 1140:
      case 1201:
      case 1202:
      case 1203:
      case 1204:
        res = (currentView != null) ? currentView.isCommandEnabled(command) : false;
        break;

      case 102:
      case 1002:
      case 111:
      case 1001:
      case 1003:
      case 100:
      case 208:
      case -2:
        res = true;
        break;

      case 1008:
        res = (session == null) ? false : session.isAdmin();
        break;

      case 1009:
        // With no session, single-file mode allows editing external tools; in login mode only
        // admins may.
        res = (session == null) ? true : session.isAdmin();
        break;

      case 1005:
      case 1006:
        // Tiling and cascading need at least one frame; performAction relies on this, because it
        // reads frames[0] without a check.
        res = (desktop.getAllFrames().length > 0);
        break;

      case 1007:
        // Besides reporting the setting, this applies it to the shared tooltip manager. That is
        // how a toggle made in performAction takes effect on the next menu update.
        res = Settings.isShowToolTips();
        ToolTipManager.sharedInstance().setEnabled(res);
        break;

      default:
        res = false;
        break;
      }
    }

    return res;
  }

  public final String getMenuLabel(int id, String menuLabel)
  {
    switch (id) {
    case 201:
    case 202:
      if (currentView != null)
        return currentView.getMenuLabel(id, menuLabel);
      else
        return "Can't " + ((id == 201) ? "Undo" : "Redo");

    case 206:
      if (currentView != null)
        return currentView.getMenuLabel(id, menuLabel);
      else
        return "Delete";

    case 106:
    case 204:
    case 1011:
    case 1101:
    case 1102:
    case 1103:
    case 1104:
    case 1105:
    case 1106:
    case 1107:
    case 1108:
    case 1111:
    case 1112:
    case 1113:
    case 1114:
    case 1115:
    case 1120:
    case 1121:
    case 1122:
    case 1123:
    case 1124:
    case 1130:
    case 1131:
    case 1132:
    case 1133:
    case 1201:
    case 1202:
    case 1203:
    case 1204:
      if (currentView != null)
        return currentView.getMenuLabel(id, menuLabel);
      else
        return menuLabel;

    default:
      return menuLabel;
    }
  }

  /**
   * The selected frame is read before the switch and used by Close. Every branch ends in
   * refreshMenus, so enable states and labels follow each action.
   */
  public final boolean performAction(int command)
  {
    FrameWindow frame = (FrameWindow) desktop.getSelectedFrame();
    boolean res;

    switch (command) {
    case 101:
      try {
        File corpora;

        if ((corpora = getCorpusDirectory()) != null) {
          SubcorpusDialog dlg = new SubcorpusDialog(this, session, corpora);

          dlg.setVisible(true);
        }
      }
      catch (Exception ex) {
        Dialogs.showException(this, ex);
      }
      res = true;
      break;

    case 102:
      File file = new FileChooser().chooseFile(this);
      if (file != null) {
        File f = file.getAbsoluteFile();
        // Walks up from the chosen file toward the root, comparing each absolute ancestor to the
        // repository. For example, repository /r and file /r/a/b.xml meets /r/a and then /r, so
        // the open is refused. Files inside the repository must be opened through the browser,
        // which sets the read-only flag.
        File repos = getRepositoryDirectory().getAbsoluteFile();
        boolean inside = false;
        do {
          if (f.equals(repos))
            inside = true;
          else
            f = f.getParentFile();
        } while (!inside && f != null);
        if (inside) {
          Dialogs.showError(this, new String[] {
              "You can not open a file inside the repository.",
              "Please use the browser to open that file." });
        }
        else
          openCorpusFrame(file, false);
      }
      res = true;
      break;

    case 105:
      if (frame != null) {
        frame.closeIfAllowed();
      }
      res = true;
      break;

    case 1002:
      if (session != null) {
        final int ans = Dialogs.showQuestionDialog(this, "Really log out?", "Log out", JOptionPane.OK_CANCEL_OPTION);
        // The result of tryClose is not used; a refused frame close just keeps the session open.
        if (ans == JOptionPane.OK_OPTION) tryClose();
      }
      res = true;
      break;

    case 106:
      if (currentView != null) {
        currentView.performAction(106);
      }
      res = true;
      break;

    case 1011:
      if (currentView != null) {
        currentView.performAction(1011);
      }
      res = true;
      break;

    case 111:
      // The program exits with status 0 only if every view agreed to close.
      if (tryClose()) exit(0);
      res = true;
      break;

    case 208:
      Settings.showPreferencesDialog(this);
      if (currentView != null) currentView.performAction(1010);
      res = true;
      break;

    case 1008:
      // Tools are written before the setup dialog and read again after it, so a tools path changed
      // in the dialog is used at once.
      saveExternalTools();
      Settings.showSetupDialog(this);
      loadExternalTools();
      if (currentView != null) currentView.performAction(1010);
      res = true;
      break;

    case 1009:
      ExternalTool.editTools(this, externalTools);
      res = true;
      break;

    case 1001:
      try {
        FrameChooser.showHelp(this);
      } catch (Throwable ex) {
        ex.printStackTrace();
        Dialogs.showException(this, ex);
      }
      res = true;
      break;

    case 1003:
      HelpDialog hlpDiag = new HelpDialog();
      hlpDiag.setVisible(true);
      res = true;
      break;

    case 100:
      new AboutDialog(
        "Salto",
        "3.0.2",
        "Example Language Lab\nExample Institute",
          "This product uses parts of\n"
              + "TIGERSearch "
              + "Version 1.1 RC 2"
              + ",\n"
              + "developed by IMS, University\n"
              + "of Stuttgart (TIGER Project).",
        "<b>Concept\n\nAlex Sample\nJordan Example\n\n\n<b>Implementation\n\nAlex Sample\nCasey Doe\nRobin Roe\nTaylor Poe\nMorgan Lee")
          .showDialog(this);
      res = true;
      break;

    case 1007:
      // On the login screen, the ToolTipManager is toggled directly. Otherwise only the setting
      // changes, and isCommandEnabled applies it.
      if (session == null && currentView == null)
        ToolTipManager.sharedInstance().setEnabled(!ToolTipManager.sharedInstance().isEnabled());
      else
        Settings.setShowToolTips(!Settings.isShowToolTips());
      res = true;
      break;

    // Frames are stacked 26 pixels apart. Each one is sized so that the last fits in the view,
    // with the first frame's minimum size as a floor. With 3 frames the offset total is 52, so a
    // 800x600 view gives 748x548 frames at (0,0), (26,26) and (52,52). Selecting each frame in
    // turn leaves the last one on top.
    case 1006: {
      int d = 26;
      JInternalFrame[] frames = desktop.getAllFrames();
      Dimension ds = getDesktopViewSize();
      int totalSize = (frames.length - 1) * d;
      int sx = Math.max(frames[0].getMinimumSize().width, ds.width - totalSize);
      int sy = Math.max(frames[0].getMinimumSize().height, ds.height - totalSize);

      for (int i = 0; i < frames.length; i++) {
        frames[i].setLocation(i * d, i * d);
        frames[i].setSize(sx, sy);
        try {
          frames[i].setSelected(true);
        }
        catch (Exception ex) {
        }
      }

      res = true;
      break;
    }

    // Lays out frames in a grid. With n frames, rows = round(sqrt n) and cols = ceil(n / rows).
    // Width divides the view by rows and height by cols, and frame i goes to column i % rows and
    // row i / rows. For 5 frames: rows 2, cols 3, so each frame is width/2 by height/3, and frame
    // 4 lands at (0, 2h).
    case 1005: {
      JInternalFrame[] frames = desktop.getAllFrames();
      int rows = (int) Math.round(Math.sqrt(frames.length));
      int cols = (int) Math.ceil((double) frames.length / (double) rows);
      Dimension ds = getDesktopViewSize();
      int w = Math.max(frames[0].getMinimumSize().width, ds.width / rows);
      int h = Math.max(frames[0].getMinimumSize().height, ds.height / cols);

      for (int i = 0; i < frames.length; i++) {
        int x = (i % rows) * w;
        int y = (i / rows) * h;
        frames[i].setLocation(x, y);
        frames[i].setSize(w, h);
        try {
          frames[i].setSelected(true);
        }
        catch (Exception ex) {
        }
      }

      res = true;
    }
      break;

    case 201:
    case 202:
    case 204:
    case 206:
    case 1101:
    case 1102:
    case 1103:
    case 1104:
    case 1105:
    case 1106:
    case 1107:
    case 1108:
    case 1111:
    case 1112:
    case 1113:
    case 1114:
    case 1115:
    case 1116:
    case 1117:
    case 1120:
    case 1121:
    case 1122:
    case 1123:
    case 1124:
    case 1130:
    case 1131:
    case 1132:
    case 1133:
    case 1201:
    case 1202:
    case 1203:
    case 1204:
      if (currentView != null) res = currentView.performAction(command);
      else res = false;
      break;

    case 1140:
      if (currentView != null)
        res = currentView.performAction(command);
      else
        res = false;
      break;

    default:
      res = false;
      break;
    }

    refreshMenus();
    return res;
  }

  /**
   * In login mode the desktop sits inside a scroll pane, so the visible viewport size is used
   * instead of the desktop's own size, which can grow past the view.
   */
  private Dimension getDesktopViewSize()
  {
    Container parent = desktop.getParent();
    while (parent != null && !(parent instanceof JScrollPane)) {
      parent = parent.getParent();
    }
    if (parent instanceof JScrollPane) {
      return ((JScrollPane) parent).getViewport().getExtentSize();
    }
    else {
      return desktop.getSize();
    }
  }

  /**
   * Keeps closing the selected frame until the desktop reports none selected. The first frame that
   * refuses to close stops the loop with false, leaving it and any remaining frames open.
   */
  private boolean canCloseFrames()
  {
    FrameWindow frame = null;

    while (true) {
      if ((frame = (FrameWindow) desktop.getSelectedFrame()) == null)
        break;
      else {
        if (!frame.closeIfAllowed()) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * The views call this when their state changes.
   */
  public final void fireChanged()
  {
    refreshMenus();
  }

  /**
   * Rebuilds the Process submenu from the current tool list, then updates every registered menu
   * bar. Each tool item runs processCorpus on an AnnotationPanel or showResult on a FrameWindow,
   * and does nothing for any other view.
   */
  public final void refreshMenus()
  {
    processMenu.removeAll();
    for (final ExternalTool tool : (List<ExternalTool>) externalTools) {
      final CmdMenuItem item = new CmdMenuItem(tool.getName(), 0, new Runnable() {
        public final void run()
        {
          if (Main.this.currentView instanceof AnnotationPanel) {
            ((AnnotationPanel) Main.this.currentView).processCorpus(Main.this, tool);
          }
          else if (Main.this.currentView instanceof FrameWindow) {
            ((FrameWindow) Main.this.currentView).showResult(Main.this, tool);
          }
        }
      });
      processMenu.add(item);
    }

    for (CmdMenuBar menuBar : (Vector<CmdMenuBar>) menuBars)
      menuBar.updateMenus();
  }

  public static void main(String[] args)
  {
    File initFile = null;

    // "-corpus" takes the next argument as the file to open and starts without login. A missing
    // value ends the program with status 1. "-uuid" prints a fresh id and exits at once, before
    // any window is built.
    for (int i = 0; i < args.length; i++) {
      if ((args[i].equals("-corpus"))) {
        if (i < args.length - 1)
          initFile = new File(args[++i]);
        else {
          System.err.println("Missing argument for option -corpus");
          System.exit(1);
        }
      }
      else if (args[i].equals("-uuid")) {
        System.out.println(CorpusDocument.randomId());
        System.exit(0);
      }
    }

    if (initFile != null && !initFile.isFile()) {
      System.err.println("Could not find file " + initFile);
      System.exit(1);
    }

    try {
      // Each Mac property is set only if it was not already given on the command line, so
      // user-supplied values win.
      if (System.getProperty("apple.laf.useScreenMenuBar") == null)
        System.setProperty("apple.laf.useScreenMenuBar", "true");
      if (System.getProperty("com.apple.macos.useScreenMenuBar") == null)
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");
      if (System.getProperty("com.apple.mrj.application.apple.menu.about.name") == null)
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Salto");
      // The system look and feel is used only on Mac OS X and Windows. Any failure while setting
      // it is ignored, and the default stays.
      if (Platform.isMacOSX() || Platform.isWindows())
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception exc) {
    }

    // Login mode is chosen exactly when no file was given.
    Main editor = new Main(initFile == null);
    if (!editor.loadCorpus(initFile)) {
      Dialogs.showError(editor, new String[] { "Salto could not be intialized.",
          "The program will now terminate." });
      exit(1);
    }

    // Force loading of the HTML classes.
    new JEditorPane().setContentType("text/html");
  }
}
