package com.evratia.gui.menus;

/**
 * Told when the state behind the menus has changed, so they can be refreshed.
 */
public interface ChangeNotifier {

    void fireChanged();
}
