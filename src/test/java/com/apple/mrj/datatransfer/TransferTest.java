/*
 * Tests Transfer as a holder of data keyed by DataFlavor: data comes back under the flavor it was
 * added with, unknown flavors and a repeated flavor are refused, and serialized bytes given as a
 * stream come back as the object they encode.
 */
package com.apple.mrj.datatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TransferTest {

    @Test
    public void dataIsReadBackUnderItsFlavor() throws Exception {
        Transfer transfer = new Transfer();
        transfer.addFlavor(DataFlavor.stringFlavor, "frame data");
        assertEquals("frame data", transfer.getTransferData(DataFlavor.stringFlavor));
        // The first flavor added is expected first in the flavor array.
        assertEquals(DataFlavor.stringFlavor, transfer.getTransferDataFlavors()[0]);
    }

    @Test
    public void anUnknownFlavorIsRefused() throws Exception {
        Transfer transfer = new Transfer();
        transfer.addFlavor(DataFlavor.stringFlavor, "frame data");
        assertFalse(transfer.isDataFlavorSupported(DataFlavor.imageFlavor));
        try {
            transfer.getTransferData(DataFlavor.imageFlavor);
            fail();
        } catch (UnsupportedFlavorException expected) {
        }
        try {
            // A second add of the same flavor must throw rather than replace the data.
            transfer.addFlavor(DataFlavor.stringFlavor, "again");
            fail("a flavor is added once");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aStreamIsReadBackAsTheSerializedObject() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject("frame data");
        out.close();
        DataFlavor flavor = new DataFlavor(String.class, "frame");
        Transfer transfer = new Transfer();
        // The flavor's class is String but the data is a byte stream, so reading it back must
        // deserialize the stream into the string.
        transfer.addFlavor(flavor, new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("frame data", transfer.getTransferData(flavor));
    }
}
