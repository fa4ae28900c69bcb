/*
 * Holds two persistent property sets: a setup in the working directory (repository, corpora, tools
 * file, FrameNet report URL) and per-user preferences (display flags, font size, number of context
 * sentences, colours), read through typed static getters and setters. init must run first: it
 * creates both sets, attaches one listener that applies the file chooser and tooltip flags
 * whenever they change, and stores defaults. loadAll then overlays the saved files. Every store
 * goes through put, which fires a property change. The two dialogs edit unconnected copies and
 * write them back with putAll only on OK, and saveSettings writes the sets to their files.
 */
package com.evratia.corpus;

import com.evratia.gui.CommandButton;
import com.evratia.gui.Dialogs;
import com.evratia.gui.FileChooser;
import com.evratia.gui.TableScroller;
import com.evratia.gui.border.GroupBorder;
import com.evratia.util.ColorUtil;
import com.evratia.util.FileUtil;
import com.evratia.util.Platform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public final class Settings extends Properties {
    /**
     * Created by init; every static accessor reads through these two fields, so any call before
     * init throws NullPointerException.
     */
    private static Settings            setup;
    private static Settings            preferences;

    /**
     * primaryFile always holds the new file name; fallbackFile holds the older name when only that
     * file existed at init. Both are null in the standalone copies.
     */
    private File                       primaryFile, fallbackFile;
    /**
     * init registers listeners only on the two shared instances; the dialog copies have none, so
     * their edits reach nobody until they are copied back.
     */
    PropertyChangeSupport              changeSupport = new PropertyChangeSupport(this);

    private Settings( File primaryFile, File fallbackFile ) {
        this.primaryFile = primaryFile;
        this.fallbackFile = fallbackFile;
    }

    /**
     * Creates a standalone Settings object that is not connected to a file.
     */
    private Settings( Properties src ) {
        // The field initializer has already built changeSupport, so the put calls inside putAll
        // can fire. Only the source's own entries are copied.
        this.primaryFile = null;
        putAll(src);
    }

    @Override
    public final Object put( Object key, Object value ) {
        // super.put returns the previous value or null, so a key's first store reports null as its
        // old value.
        Object oldval = super.put(key, value);
        // The test compares references, but PropertyChangeSupport also drops the event when old
        // and new values are equal and non-null, so storing the same text again notifies no
        // listener.
        if ( value != oldval ) {
            changeSupport.firePropertyChange((String) key, oldval, value);
        }
        return oldval;
    }

    /**
     * Properties.putAll does not go through put, so each value is stored by put to fire its change.
     */
    @Override
    public final synchronized void putAll( Map<?, ?> values ) {
        // Keys are applied one at a time, so a listener sees each change as it lands. Keys absent
        // from values are left as they are and never removed.
        for ( Map.Entry<?, ?> entry : values.entrySet() ) {
            put(entry.getKey(), entry.getValue());
        }
    }

    private void addListener( PropertyChangeListener l ) {
        changeSupport.addPropertyChangeListener(l);
    }

    private String getString( String key ) {
        return getProperty(key);
    }

    private boolean getBoolean( String key ) {
        String val = getProperty(key);
        if ( val == null ) {
            return false;
        } else {
            // new Boolean(String) is true only for "true" in any letter case; any other text, such
            // as "yes" or "1", gives false.
            return new Boolean(val);
        }
    }

    /**
     * A missing key reads as 0, as does a key that is absent from both the defaults and the loaded
     * file.
     */
    private int getInt( String key ) {
        String val = getProperty(key);
        if ( val == null ) {
            return 0;
        } else {
            // Integer.parseInt does not trim, so "12" gives 12 but " 12" falls into the catch and
            // gives 0.
            try {
                return Integer.parseInt(val);
            } catch ( NumberFormatException ex ) {
                // text typed into a number field counts as no value
                return 0;
            }
        }
    }

    private Color getColor( String key ) {
        String val = getProperty(key);
        if ( val == null ) {
            // Any key without a value reads as gray; for example getNodeColor("edge") looks up
            // "edgeNodeColor", which init never sets.
            return Color.gray;
        } else {
            // The stored text must be in a form Color.decode reads (decimal, 0x or # hex);
            // otherwise it throws NumberFormatException to the caller.
            return Color.decode(val);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // Read/Write
    //
    // ////////////////////////////////////////////////////////////////////

    private void save( File file, String header ) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // store writes every entry, including the defaults from init, so a saved file holds
            // the full set.
            store(out, header);
        } finally {
            out.close();
        }
    }

    private void loadFile( File file ) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    /**
     * With useOldNames true, the older name is returned only when the new file is missing and the
     * old one exists. Example: with only the old file present, false gives the new name and true
     * gives the old one.
     */
    private static final File getSetupFile( boolean useOldNames ) {
        // Setup is stored relative to the working directory, not in the
        // user's home directory
        if ( Platform.isMac() ) {
            File file = new File("Salto Setup");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File("Salsa Setup");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        } else if ( Platform.isWindows() ) {
            File file = new File("Salto.prf");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File("Salsa.prf");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        } else {
            File file = new File("Salto.properties");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File("salsa.properties");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        }
    }

    private static final File getPreferencesFile( boolean useOldNames ) {
        // Mac OS X is tested first and uses the Library/Preferences folder; other Mac systems use
        // the home folder itself, and systems other than Mac and Windows use a hidden dot file
        // there.
        if ( Platform.isMacOSX() ) {
            File file = new File(System.getProperty("user.home") + "/Library/Preferences", "Salto Preferences");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File(System.getProperty("user.home") + "/Library/Preferences", "Salsa Preferences");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        } else if ( Platform.isMac() ) {
            File file = new File(System.getProperty("user.home"), "Salto Preferences");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File(System.getProperty("user.home"), "Salsa Preferences");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        } else if ( Platform.isWindows() ) {
            File file = new File(System.getProperty("user.home"), "Salto.prf");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File(System.getProperty("user.home"), "Salsa.prf");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        } else {
            File file = new File(System.getProperty("user.home"), ".Salto.properties");
            if ( !file.exists() && useOldNames ) {
                File oldFile = new File(System.getProperty("user.home"), ".salsa_properties");
                if ( oldFile.exists() ) {
                    return oldFile;
                }
            }
            return file;
        }
    }

    public static void init() {
        // Each set gets the new name as primary and, as fallback, the old name when only that
        // exists, otherwise the new name again. loadFrom reads primary if present, else fallback;
        // saveTo always writes primary. The first save therefore moves the settings to the new
        // name.
        setup = new Settings(getSetupFile(false), getSetupFile(true));
        preferences = new Settings(getPreferencesFile(false), getPreferencesFile(true));

        // Attached before the defaults below, so storing those defaults already applies the file
        // chooser and tooltip flags.
        PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            public final void propertyChange( PropertyChangeEvent evt ) {
                String property = evt.getPropertyName();
                // Matching is by key name alone, so either set storing this key triggers it.
                if ( property.equals("useNativeFileChooser") ) {
                    FileChooser.useNativeChooser = evt.getNewValue()
                            .equals("true");
                } else if ( property.equals("showToolTips") ) {
                    ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
                    // isShowToolTips reads the value back from preferences; it is already visible
                    // because put stores it before firing.
                    toolTipManager.setEnabled(isShowToolTips());
                }
            }
        };
        setup.addListener(propertyChangeListener);
        preferences.addListener(propertyChangeListener);

        // ----------------------------------
        // SYSTEM SETUP
        // ----------------------------------

        setup.setProperty("repository", "repository");
        // Repository and corpora default to relative names; tools picks a file by platform, with a
        // generic file for systems other than Windows, Mac and Linux.
        setup.setProperty("corpora", "corpora");
        if ( Platform.isWindows() ) {
            setup.setProperty("tools", "WindowsTools.xml");
        } else if ( Platform.isMac() ) {
            setup.setProperty("tools", "MacTools.xml");
        } else if ( Platform.isLinux() ) {
            setup.setProperty("tools", "LinuxTools.xml");
        } else {
            setup.setProperty("tools", "ExternalTools.xml");
        }
        setup.setProperty("framenetUrlTemplate", "http://framenet.icsi.berkeley.edu/fnReports/displayReport.php?frame=???");

        // ----------------------------------
        // PREFERENCES
        // ----------------------------------

        preferences.setProperty("allowSemanticChildren", String.valueOf(false));
        preferences.setProperty("allowCrossFrameUSP", String.valueOf(false));
        // Native file chooser is off on Linux and on elsewhere; storing it fires the listener,
        // which sets FileChooser.useNativeChooser.
        preferences.setProperty("useNativeFileChooser", String.valueOf(!Platform.isLinux()));
        preferences.setProperty("verifySentenceSwitchOnFind", String.valueOf(false));
        preferences.setProperty("hiliteDifferences", String.valueOf(true));
        preferences.setProperty("roundSyntaxNodes", String.valueOf(true));
        preferences.setProperty("showToolTips", String.valueOf(true));
        preferences.setProperty("labelsBoxed", String.valueOf(true));
        // The default font size is the size of TableScroller's default font.
        preferences.setProperty("fontSize", String.valueOf(TableScroller.getDefaultFont()
                .getSize()));
        preferences.setProperty("numContextSentences", String.valueOf(0));

        preferences.setProperty("frameNodeColor", ColorUtil.encode(Color.green.darker()));
        preferences.setProperty("matchNodeColor", ColorUtil.encode(new Color(210, 100, 100)));
        // The order matters: matchNodeColor must already be stored. Color.brighter divides each
        // channel by 0.7 and caps it at 255, so (210, 100, 100) becomes (255, 142, 142).
        preferences.setProperty("variableNodeColor", ColorUtil.encode(preferences.getColor("matchNodeColor")
                .brighter()));
        preferences.setProperty("underspecificationColor", ColorUtil.encode(Color.blue.darker()));
        preferences.setProperty("hiliteColor", ColorUtil.encode(new Color(128, 128, 255)));
        preferences.setProperty("colorSource1", ColorUtil.encode(Color.blue));
        preferences.setProperty("colorSource2", ColorUtil.encode(Color.orange));
    }

    public static final String getFrameNetUrlTemplate() {
        return setup.getString("framenetUrlTemplate");
    }

    public static final String getRepository() {
        return setup.getString("repository");
    }

    public static final void setRepository( String repository ) {
        setup.setProperty("repository", repository);
    }

    public static final String getCorpora() {
        return setup.getString("corpora");
    }

    public static final void setCorpora( String corpora ) {
        setup.setProperty("corpora", corpora);
    }

    public static final String getTools() {
        return setup.getString("tools");
    }

    public static boolean isAllowCrossFrameUSP() {
        return preferences.getBoolean("allowCrossFrameUSP");
    }

    /**
     * -1 gives gray and 0 gives black without a lookup. Any other number builds a key: 1 reads
     * "colorSource1". A number with no stored key, such as 3, falls to gray in getColor.
     */
    public static final Color getColorSource( int num ) {
        if ( num == -1 ) {
            return Color.gray;
        } else if ( num == 0 ) {
            return Color.black;
        } else {
            return preferences.getColor("colorSource" + num);
        }
    }

    /**
     * The type is a key prefix; init sets defaults for "frame", "match" and "variable".
     */
    public static final Color getNodeColor( String type ) {
        return preferences.getColor(type + "NodeColor");
    }

    public static final Color getHiliteColor() {
        return preferences.getColor("hiliteColor");
    }

    public static final boolean isShowToolTips() {
        return preferences.getBoolean("showToolTips");
    }

    public static final void setShowToolTips( boolean show ) {
        preferences.setProperty("showToolTips", String.valueOf(show));
    }

    public static final boolean isLabelsBoxed() {
        return preferences.getBoolean("labelsBoxed");
    }

    public static final Color getUnderspecificationColor() {
        return preferences.getColor("underspecificationColor");
    }

    public static final int  getFontSize() {
        return preferences.getInt("fontSize");
    }

    public static final void setFontSize( int size ) {
        preferences.setProperty("fontSize", String.valueOf(size));
    }

    /**
     * Returns the number of context sentences that should be displayed.
     */
    public static final int getNumContextSentences() {
        return preferences.getInt("numContextSentences");
    }

    public static final boolean isRoundSyntaxNodes() {
        return preferences.getBoolean("roundSyntaxNodes");
    }

    public static final boolean isAllowSemanticChildren() {
        return preferences.getBoolean("allowSemanticChildren");
    }

    public static final boolean isVerifySentenceSwitchOnFind() {
        return preferences.getBoolean("verifySentenceSwitchOnFind");
    }

    public static final boolean isHiliteDifferences() {
        return preferences.getBoolean("hiliteDifferences");
    }

    public static boolean isFeatureAvailable() {
        return true;
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // Dialogs
    //
    // ////////////////////////////////////////////////////////////////////

    private static JTextField createTextField( final Settings settings, final String key ) {
        // Twenty columns sets the preferred width.
        final JTextField textField = new JTextField(20);
        String value = settings.getProperty(key);
        textField.setText(value != null ? value : "");
        // Leaves an empty selection at the start, so the field does not open with its text
        // selected.
        textField.select(0, 0);
        // Every caret move writes the whole text under the key, so typing updates the settings
        // letter by letter.
        textField.addCaretListener(new CaretListener() {
            public final void caretUpdate( CaretEvent e ) {
                settings.setProperty(key, textField.getText());
            }
        });
        return textField;
    }

    private static JComponent createPathField( final Settings settings, final String key, final boolean dirsOnly ) {
        final JTextField textField = createTextField(settings, key);
        final CommandButton browseButton = new CommandButton(new Runnable() {
            public final void run() {
                // A path that does not exist falls back to the working directory, and an existing
                // file is replaced by its parent folder, so the chooser opens in a folder.
                java.io.File startDir = new java.io.File(textField.getText());
                if ( !startDir.exists() ) {
                    startDir = new java.io.File(System.getProperty("user.dir"));
                }
                if ( !startDir.isDirectory() ) {
                    startDir = startDir.getParentFile();
                }
                FileChooser chooser = new FileChooser(startDir);

                java.io.File f;
                if ( dirsOnly ) {
                    f = chooser.chooseDirectory(textField);
                } else {
                    f = chooser.chooseFile(textField);
                }
                if ( f != null ) {
                    f = FileUtil.makeRelative(f, true);
                    textField.setText(f.getPath());
                }
            }
        }, "Change...");

        final JPanel pathField = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The text field in column 0 takes all spare width (weightx 1.0); the button in column 1
        // keeps its own size.
        c.insets = new Insets(0, 3, 0, 3);
        c.fill = c.HORIZONTAL;
        c.gridx = 0;
        c.weightx = 1.0;
        pathField.add(textField, c);
        c.gridx++;
        c.weightx = 0.0;
        pathField.add(browseButton, c);

        return pathField;
    }

    private static JCheckBox createCheckBox( final Settings settings, final String key, String title ) {
        final JCheckBox cb = new JCheckBox(title);
        cb.setSelected(settings.getBoolean(key));
        cb.addActionListener(new ActionListener() {
            public final void actionPerformed( ActionEvent e ) {
                // Stored as "true" or "false", the text getBoolean reads back.
                settings.setProperty(key, String.valueOf(cb.isSelected()));
            }
        });
        return cb;
    }

    private static Component createColorField( final Settings settings, final String key, final String title ) {
        final JLabel colorField = new JLabel();
        // The swatch is 30 by 20 pixels; it must be opaque, because a JLabel does not paint its
        // background otherwise.
        colorField.setMinimumSize(new Dimension(30, 20));
        colorField.setPreferredSize(colorField.getMinimumSize());
        colorField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        colorField.setOpaque(true);
        colorField.setBackground(settings.getColor(key));
        colorField.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked( MouseEvent e ) {
                // showDialog returns null on cancel, which leaves both the swatch and the setting
                // unchanged.
                Color color = JColorChooser.showDialog(null, title, colorField.getBackground());
                if ( color != null ) {
                    colorField.setBackground(color);
                    settings.setProperty(key, ColorUtil.encode(color));
                }
            }
        });
        JLabel colorLabel = new JLabel(title);
        JPanel field = new JPanel(new BorderLayout(6, 6));
        field.add(colorField, BorderLayout.WEST);
        field.add(colorLabel, BorderLayout.CENTER);
        return field;
    }

    public static void showSetupDialog( Component parent ) {
        // Edits go to this copy, so cancelling leaves setup untouched.
        Settings settings = new Settings(setup);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = c.HORIZONTAL;
        c.anchor = c.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        // y gives each block its own grid row and is incremented right after use.
        int y = 0;

        // ----------------------------------
        // SYSTEM SETUP
        // ----------------------------------

        // Repository
        {
            c.gridy = y++;
            c.gridx = 0;
            JLabel repositoryLabel = new JLabel("Repository");
            panel.add(repositoryLabel, c);

            c.gridx++;
            JComponent repositoryField = createPathField(settings, "repository", true);
            panel.add(repositoryField, c);
        }

        // Corpora
        {
            c.gridy = y++;
            c.gridx = 0;
            JLabel corporaLabel = new JLabel("Corpora");
            panel.add(corporaLabel, c);

            c.gridx++;
            JComponent corporaField = createPathField(settings, "corpora", true);
            panel.add(corporaField, c);
        }

        // Tools
        {
            c.gridy = y++;
            c.gridx = 0;
            JLabel toolsLabel = new JLabel("Tools Setup");
            panel.add(toolsLabel, c);

            c.gridx++;
            JComponent toolsField = createPathField(settings, "tools", false);
            panel.add(toolsField, c);
        }

        // FrameNet
        {
            c.gridy = y++;
            c.gridx = 0;
            JLabel urlLabel = new JLabel("FrameNet URL");
            panel.add(urlLabel, c);

            c.gridx++;
            JComponent urlField = createTextField(settings, "framenetUrlTemplate");
            panel.add(urlField, c);
        }

        // Only OK copies the edited values back, firing one change per key; Cancel or closing the
        // dialog drops the copy.
        int result = Dialogs.showOptionDialog(parent, panel, "Salto settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if ( result == JOptionPane.OK_OPTION ) {
            setup.putAll(settings);
        }
    }

    public static void showPreferencesDialog( Component parent ) {
        Settings settings = new Settings(preferences);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = c.HORIZONTAL;
        c.anchor = c.WEST;
        c.insets = new Insets(3, 3, 3, 3);
        int y = 0;

        // Options

        c.gridy = y++;
        c.gridx = 0;
        // gridwidth 2 spans both the label and the field columns, so each check box and colour row
        // uses a full row. The context-sentence row below sets it back to 1 for its label and
        // field.
        c.gridwidth = 2;
        panel.add(createCheckBox(settings, "roundSyntaxNodes", "Round syntax nodes"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createCheckBox(settings, "showToolTips", "Show ToolTips"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createCheckBox(settings, "useNativeFileChooser", "Use native file chooser"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createCheckBox(settings, "labelsBoxed", "Show edge label border"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createCheckBox(settings, "allowSemanticChildren", "Frames can be elements of other frames"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createCheckBox(settings, "allowCrossFrameUSP", "Allow underspecification of elements across different frames"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(new JLabel("Number of context sentences"), c);
        c.gridx++;
        // Free text; a value that is not a number is read later as 0 by getInt.
        panel.add(createTextField(settings, "numContextSentences"), c);

        // Colors

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createColorField(settings, "frameNodeColor", "Frame nodes"), c);

        {
            c.gridy = y++;
            c.gridx = 0;
            c.gridwidth = 2;
            panel.add(createColorField(settings, "matchNodeColor", "TIGERSearch matches"), c);

            c.gridy = y++;
            c.gridx = 0;
            c.gridwidth = 2;
            // Edited on its own: init derives the default once from the match colour, so changing
            // the match colour here does not change this one.
            panel.add(createColorField(settings, "variableNodeColor", "TIGERSearch variables"), c);
        }

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createColorField(settings, "underspecificationColor", "Underspecification"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createColorField(settings, "colorSource1", "Merge color 1"), c);

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        panel.add(createColorField(settings, "colorSource2", "Merge color 2"), c);

        // Adjudication

        c.gridy = y++;
        c.gridx = 0;
        c.gridwidth = 2;
        // Zero rows with one column stacks the boxes in a single column, one row each, with
        // 6-pixel gaps.
        JPanel pnl = new JPanel(new GridLayout(0, 1, 6, 6));
        pnl.setBorder(new GroupBorder("Adjudication"));
        pnl.add(createCheckBox(settings, "verifySentenceSwitchOnFind", "Ask before switching to next sentence"));
        pnl.add(createCheckBox(settings, "hiliteDifferences", "Highlight found difference"));
        panel.add(pnl, c);

        int result = Dialogs.showOptionDialog(parent, panel, "Salto settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if ( result == JOptionPane.OK_OPTION ) {
            preferences.putAll(settings);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // Read/Write
    //
    // ////////////////////////////////////////////////////////////////////

    private void loadFrom( Component parent, String desc ) {
        try {
            // primaryFile must not be null, so only the two instances built by init can use this.
            // When neither file exists, loading the fallback throws FileNotFoundException, which
            // is ignored and leaves the defaults in place.
            if ( primaryFile.exists() ) {
                loadFile(primaryFile);
            } else if ( fallbackFile != null ) {
                loadFile(fallbackFile);
            }
        } catch ( FileNotFoundException ex ) {
            // OK, file does not exist
        } catch ( Exception ex ) {
            Dialogs.showWarning(parent, new String[] { "Your Salto " + desc + " could not be loaded.", ex.toString() });
        }
    }

    private void saveTo( Component parent, String desc ) {
        try {
            // Always writes the primary name, even when the values came from the fallback file.
            save(primaryFile, "Salto " + desc);
        } catch ( Exception ex ) {
            Dialogs.showWarning(parent, new String[] { "Your Salto " + desc + " could not be stored.", ex.toString() });
        }
    }

    /**
     * Needs init first; keys in the files replace the defaults, and keys missing from them keep
     * their defaults.
     */
    public static void loadAll( Component parent ) {
        setup.loadFrom(parent, "setup");
        preferences.loadFrom(parent, "preferences");
    }

    public static void saveSettings( Component parent, boolean saveSetup ) {
        // Preferences are always written; the setup only when saveSetup is true.
        preferences.saveTo(parent, "preferences");
        if ( saveSetup ) {
            setup.saveTo(parent, "setup");
        }
    }
}
