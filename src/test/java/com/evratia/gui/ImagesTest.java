/*
 * Loads each image name the program uses through Images and expects a positive width; then expects
 * load and loadIcon to return different objects for one name.
 */
package com.evratia.gui;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImagesTest {

    @Test
    public void everyImageTheProgramLoadsIsThereAsItsOwnIcon() {
        String[] names = { "CLT.png", "TinyCLTwhite.png", "next.gif", "previous.gif", "next_c.gif",
                "previous_c.gif", "first.gif", "last.gif", "publish.gif", "steal.gif", "delete.gif",
                "move.gif", "merge.gif", "open.gif" };
        for (int i = 0; i < names.length; i++) {
            // The name is the assertion message, so a missing image is reported by name.
            assertTrue(names[i], Images.load(names[i]).getIconWidth() > 0);
        }
        // CorpusPanel tells the publish icon from the collect icon by identity.
        assertNotSame(Images.load("publish.gif"), Images.loadIcon("publish.gif"));
    }
}
