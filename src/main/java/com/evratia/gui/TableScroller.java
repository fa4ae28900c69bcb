package com.evratia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

/**
 * Static helpers for tables, scroll panes, windows and mouse events.
 */
public final class TableScroller {

    private TableScroller() {
    }

    // ------------------------------------
    // Windows
    // ------------------------------------

    /**
     * Returns the frame that contains component, or the shared owner frame of option panes when
     * there is none.
     */
    public static Frame getFrame(Component component) {
        return JOptionPane.getFrameForComponent(component);
    }

    public static Frame getParentFrame(Component component) {
        return getFrame(component);
    }

    /**
     * Returns component itself if it is a window, else the window that contains it, or null.
     */
    public static Window getParentWindow(Component component) {
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * Makes ok the default button of dialog and lets Escape click cancel, when there is one.
     */
    public static void setDefaultButtons(JDialog dialog, JButton ok, final JButton cancel) {
        JRootPane rootPane = dialog.getRootPane();
        rootPane.setDefaultButton(ok);
        if (cancel != null) {
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
            rootPane.getActionMap().put("cancel", new AbstractAction() {
                public final void actionPerformed(ActionEvent e) {
                    cancel.doClick();
                }
            });
        }
    }

    /**
     * Gives a dialog's content pane the standard margin.
     */
    public static void setupContentPane(Container contentPane) {
        ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }

    /**
     * Returns the label for key.
     */
    public static String getString(String key) {
        return key;
    }

    public static Font getDefaultFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
    }

    // ------------------------------------
    // Scroll panes
    // ------------------------------------

    public static JScrollPane createScrollPane(JTable table) {
        return new JScrollPane(table);
    }

    /**
     * @param size the preferred size of the visible part of the table
     */
    public static JScrollPane createScrollPane(JTable table, Dimension size) {
        table.setPreferredScrollableViewportSize(size);
        return createScrollPane(table);
    }

    /**
     * @param height the preferred height of the visible part of the table
     */
    public static JScrollPane createScrollPane(JTable table, int height) {
        return createScrollPane(table, new Dimension(table.getPreferredScrollableViewportSize().width, height));
    }

    /**
     * Gives bar the small or the regular look.
     */
    public static void configureScrollBar(JScrollBar bar, boolean small) {
        styleScrollBar(bar, small ? "small" : "regular");
    }

    /**
     * Sets the look of bar; style is a value of Platform.scrollBarStyle().
     */
    public static void styleScrollBar(JScrollBar bar, String style) {
        bar.putClientProperty("JComponent.sizeVariant", style);
    }

    /**
     * Returns the bounds of component in the coordinates of viewport.
     */
    public static Rectangle getViewRect(Component component, JViewport viewport) {
        return SwingUtilities.convertRectangle(component.getParent(), component.getBounds(), viewport);
    }

    public static Rectangle convertBounds(Component component, JViewport viewport) {
        return getViewRect(component, viewport);
    }

    // ------------------------------------
    // Events
    // ------------------------------------

    /**
     * Tells whether e should open a context menu. Unlike MouseEvent.isPopupTrigger this is true
     * on the press on every platform.
     */
    public static boolean isPopupTrigger(MouseEvent e) {
        return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e);
    }

    /**
     * Keeps component and its scrolling bindings from using keyStroke, so that the key reaches
     * the menu accelerators.
     */
    public static void installKeyStroke(JComponent component, KeyStroke keyStroke) {
        component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, "none");
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "none");
    }

    public static void addMouseInputListener(Component component, MouseInputListener listener) {
        component.addMouseListener(listener);
        component.addMouseMotionListener(listener);
    }
}
