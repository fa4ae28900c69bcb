/*
 * Holds a six-byte ethernet address as a value type: instances come from native interface lookups
 * or from bytes, are compared and hashed by content, and print as colon-separated lowercase hex.
 * Local addresses are probed by index through the native method, starting at 0, until it reports
 * no interface.
 */
package com.sydarex.net.ethernet;

import java.util.Collection;
import java.util.Vector;

/**
 * Encapsulates a single ethernet address.
 */
public final class EthernetAddress
{
    /**
     * Fills anEthernetAddress with the address of the local interface
     * at anIndex; returns false when there is no such interface.
     */
    private static native boolean getLocalEthernet(int anIndex, byte[] anEthernetAddress);
    private static EthernetAddress getLocalAddressAt(int anIndex)
    {
        // Sized to match the six-byte length check in fromBytes.
        byte[] data = new byte[6];
        if (!getLocalEthernet(anIndex, data)) {
            return null;
        }
        return fromBytes(data);
    }
    public static EthernetAddress getLocalAddress() throws UnsatisfiedLinkError
    {
        return getLocalAddressAt(0);
    }
    public static Collection getLocalAddresses() throws UnsatisfiedLinkError
    {
        Vector result = new Vector();
        // Stops at the first index the native call rejects, so the result holds only consecutive
        // indexes 0, 1, 2 and so on.
        for (int i = 0; ; ++i) {
            EthernetAddress address = getLocalAddressAt(i);
            if (address == null) {
                break;
            }
            result.addElement(address);
        }
        return result;
    }

    private byte[] octets;

    EthernetAddress()
    {
        this.octets = new byte[6];
    }

    /**
     * Create an ethernet address from an array of six bytes.
     */
    private static EthernetAddress fromBytes(byte[] octets) throws BadAddressException
    {
        if (octets == null || octets.length != 6) {
            throw new BadAddressException("ethernet address not 6 bytes long");
        }

        EthernetAddress result = new EthernetAddress();
        // Copies each byte, so later changes to the caller's array do not affect this address.
        for (int i = 0; i < octets.length; ++i) {
            result.octets[i] = octets[i];
        }
        
        return result;
    }

    public final byte[] getBytes()
    {
        // Returns a copy, so callers cannot alter the stored octets.
        return octets.clone();
    }

    public final int hashCode()
    {
        final int l = octets.length;

        switch (l) {
        case 0:
            return 0;
        default:
            // Folds the bytes as signed values in base 37, wrapping on int overflow; bytes 1 then
            // 2 give 1*37+2 = 39 before the next step.
            int result = octets[0];
            for (int i = 1; i < l; ++i) {
                result *= 37;
                result += octets[i];
            }
            return result;
        }
    }

    public final boolean equals(Object anOther)
    {
        if (!(anOther instanceof EthernetAddress)) {
            return false;
        }
        final byte[] other = ((EthernetAddress)anOther).octets;
        if (other.length != octets.length) {
            return false;
        }
        for (int i = 0; i < other.length; ++i) {
            if (other[i] != octets[i]) {
                return false;
            }
        }
        return true;
    }

    public final String toString()
    {
        final int l = octets.length;
        final StringBuffer result = new StringBuffer(l * 3);
        for (int i = 0; i < l; ++i) {
            final int b = octets[i];
            // Masking after the shift drops sign extension, so a byte of -1 gives high 15 and low
            // 15 and prints as ff.
            final int high = b >> 4 & 0x0f;
            final int low = b & 0x0f;
            if (i != 0) {
                result.append(':');
            }
            result.append(Character.forDigit(high, 16));
            result.append(Character.forDigit(low, 16));
        }
        return result.toString();
    }
}
