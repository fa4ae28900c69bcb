/*
 * Tests EthernetAddress: the local address lookup fails without its native library, and addresses
 * built from bytes print, copy, compare and check their length as expected.
 */
package com.sydarex.net.ethernet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

public class EthernetAddressTest {

    /**
     * fromBytes is not public, so it is called by reflection; the exception it throws is unwrapped
     * so tests can catch BadAddressException itself.
     */
    private static EthernetAddress fromBytes(byte[] bytes) throws Exception {
        Method method = EthernetAddress.class.getDeclaredMethod("fromBytes", byte[].class);
        method.setAccessible(true);
        try {
            return (EthernetAddress) method.invoke(null, new Object[] {bytes});
        } catch (InvocationTargetException e) {
            throw (Exception) e.getTargetException();
        }
    }

    @Test
    public void localAddressesNeedTheNativeLibrary() {
        try {
            EthernetAddress.getLocalAddresses();
            // Reached only if the lookup returns normally.
            fail("no native library is loaded");
        } catch (UnsatisfiedLinkError expected) {
        }
    }

    @Test
    public void anAddressKeepsItsBytesAndPrintsThemInHex() throws Exception {
        byte[] bytes = {0x00, 0x1b, (byte) 0xa0, 0x7f, (byte) 0xff, 0x01};
        EthernetAddress address = fromBytes(bytes);
        // Each byte prints as two lowercase hex digits joined by colons, so 0xa0 gives a0 and 0x01
        // gives 01.
        assertEquals("00:1b:a0:7f:ff:01", address.toString());
        assertArrayEquals(bytes, address.getBytes());
        // Changing the returned array leaves the address unchanged, so getBytes hands out a copy.
        address.getBytes()[0] = 9;
        assertArrayEquals(bytes, address.getBytes());

        // Equality and hash code follow the byte contents, not the array instance.
        assertEquals(address, fromBytes(bytes.clone()));
        assertEquals(address.hashCode(), fromBytes(bytes.clone()).hashCode());
        assertNotEquals(address, fromBytes(new byte[6]));
        assertFalse(address.equals("00:1b:a0:7f:ff:01"));
    }

    @Test
    public void onlySixBytesMakeAnAddress() throws Exception {
        try {
            // Five bytes are rejected, and the message names the required 6 bytes.
            fromBytes(new byte[5]);
            fail();
        } catch (BadAddressException expected) {
            assertTrue(expected.getMessage().contains("6 bytes"));
        }
    }
}
