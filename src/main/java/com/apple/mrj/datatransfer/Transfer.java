package com.apple.mrj.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

/**
 * <p>A general implementation of a <code>Transferable</code> 
 * object that can hold data for multiple flavors.</p>
 */

public class Transfer implements FlaggedTransferable
{
	private Vector fFlavors = new Vector(1), fData = new Vector(1);
	private Vector fFlags;
	private boolean fFrozen;

	/**
	 * Adds data to this <code>Transfer</code> object as a given
	 * item type. The type of the data should be compatible with the 
	 * representation class of the data flavor; for example, an object
	 * added with <code>DataFlavor.plainTextFlavor</code> should be an 
	 * <code>InputStream</code> or a byte array, and an object 
	 * added with <code>DataFlavor.stringFlavor</code> should be a 
	 * <code>String</code>. An <code>InputStream</code> may also be
	 * added if the flavor's MIME type is <code>"application/x-
	 * java-serialized-object"</code>.</p>
	 * <p>If the value of <code>aData</code> is <code>null</code>, 
	 * the value of the data transfer data will be supplied lazily
	 * by a subclass overriding <code>getPromiseData</code>.
	 * @param aFlavor the flavor for the new data object
	 * @param aData the data; may be <code>null</code>
	 * @exception java.lang.IllegalArgumentException for a duplicate flavor
	 * @exception java.lang.IllegalStateException for an object that is
	 *            frozen (not allowed to be modified)
	 * @see #getPromiseData(DataFlavor)
	 * @see FlaggedTransferable
	 */

	public synchronized void addFlavor(DataFlavor aFlavor, Object aData)
	{
		if (fFrozen) {
			throw new IllegalStateException(
				"This Transfer object cannot be modified");
		}
		if (isDataFlavorSupported(aFlavor)) {
			throw new IllegalArgumentException("Duplicate flavor");
		}

		if (aData != null && !verifyFlavorData(aFlavor, aData)) {
			throw new IllegalArgumentException(
				"Data's class is not compatible with DataFlavor");
		}

		fFlavors.addElement(aFlavor);
		fData.addElement(aData);
	}

	/**
	 * <p>Convenience routine calling <code>{@link #addFlavor(DataFlavor, Object)}</code> with 
	 * <code>aData</code> set to <code>null</code>.</p>
	 * @param aFlavor the flavor for the new promise
	 * @exception java.lang.IllegalArgumentException for a duplicate flavor
	 * @exception java.lang.IllegalStateException for an object that is
	 *            frozen (not allowed to be modified)
	 * @see FlaggedTransferable
	 * @see #getPromiseData(DataFlavor)
	 * @see #addFlavor(DataFlavor, Object) 
	 */

	public void addPromiseFlavor(DataFlavor aFlavor)
	{
		addFlavor(aFlavor, null);
	}

	/**
	 * <p>Sets the flags for a particular <code>DataFlavor</code>.</p>
	 * @param aFlavor the <code>DataFlavor</code> being flagged
	 * @param aFlagValue some bit arrangement of flags for the 
	 * 			  <code>DataFlavor</code>
	 * @exception UnsupportedFlavorException unknown flavor exception
	 * @exception java.lang.IllegalStateException for an object that is
	 *            frozen (not allowed to be modified)
	 * @see FlaggedTransferable
	 */

	public synchronized void setDataFlavorFlags(DataFlavor aFlavor, int aFlagValue)
		throws UnsupportedFlavorException
	{
		if (fFrozen) {
			throw new IllegalStateException("This DataFlavor cannot be modified");
		}

		int i = findFlavor(aFlavor);

		if (i < 0) {
			throw new UnsupportedFlavorException(aFlavor);
		}

		if (fFlags == null) {
			if (aFlagValue == 0) {
				return;
			}

			fFlags = new Vector();
		}

		if (i >= fFlags.size()) {
			if (aFlagValue == 0) {
				return;
			}

			fFlags.setSize(i + 1);
		}

		fFlags.setElementAt(new Integer(aFlagValue), i);
	}

	/**
	 * <p>Freezes the <code>Transfer</code> object so that no more flavors
	 * can be added or flavor flags can be modified.</p> 
	 * <p>This method cannot be unfrozen once applied.</p>
	 */

	public synchronized void freeze()
	{
		fFrozen = true;
	}

	/**
	 * Returns a list of DataFlavor objects supported by
	 * the <code>Transferable</code> object, in the order
	 * in which they were added.
	 * @return an array of supported data flavors
	 */

	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor[] array = new DataFlavor[fFlavors.size()];
		fFlavors.copyInto(array);

		return array;
	}

	/**
	 * Returns true if the specified DataFlavor object
	 * is supported by the object.
	 * @param aFlavor the flavor in question
	 * @return true for a supported flavor, false for
	 *         an unsupported flavor
	 */

	public synchronized boolean isDataFlavorSupported(DataFlavor aFlavor)
	{
		int flavorIndex = findFlavor(aFlavor);

		if (flavorIndex < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * <p>Returns true if data for <code>aFlavor</code> is available
	 * in this <code>Transfer</code> object. Returns <code>false</code> 
	 * even if <code>aFlavor</code> is supported but the data is not 
	 * currently available; for example, if the <code>Transfer</code> 
	 * object has been created using <code>addPromiseFlavor</code> and 
	 * <code>getTransferData</code> has not yet been called.
	 * @param aFlavor the flavor for the requested data, non-<code>null</code>
	 */

	public synchronized boolean isDataAvailable(DataFlavor aFlavor)
	{
		int flavorIndex = findFlavor(aFlavor);

		if (flavorIndex < 0) {
			return false;
		}

		return ((fData.elementAt(flavorIndex)) != null);
	}

	/**
	 * <p>Returns the data stored in this object
	 * for the specified DataFlavor, without any conversion.
	 * Returns <code>null</code> for a promised flavor whose
	 * data has not been supplied yet.</p>
	 * @param aFlavor the flavor for the requested data; may not be <code>null</code>
	 * @exception UnsupportedFlavorException if the object does not
	 *            support the specified DataFlavor.
	 */
	public synchronized Object getRawTransferData(DataFlavor aFlavor)
		throws UnsupportedFlavorException
	{
		int flavorIndex = findFlavor(aFlavor);

		if (flavorIndex < 0) {
			throw new UnsupportedFlavorException(aFlavor);
		}

		return fData.elementAt(flavorIndex);
	}

	/**
	 * <p>Like <code>{@link #getRawTransferData(DataFlavor)}</code>, 
	 * except that promised data is obtained from
	 * <code>{@link #getPromiseData(DataFlavor)}</code> and stream data
	 * is converted to the flavor's representation; for a DataFlavor
	 * whose MIME type is "application/x-java-serialized-object", 
	 * the returned object is the deserialized object.
	 * @param aFlavor the flavor for the requested data; may not be <code>null</code>
	 * @exception UnsupportedFlavorException if the object does not
	 *            support the specified DataFlavor.
	 * @exception java.io.IOException if data was accessible for a
	 *            <code>DataFlavor</code> but the object was unable
	 *            to read the object for some reason
	 * @see Transferable
	 */
	public synchronized Object getTransferData(DataFlavor aFlavor)
		throws UnsupportedFlavorException, IOException
	{
		return getTransferData(aFlavor, true);
	}
	/**
	 * <p>Returns the data for <code>aFlavor</code>, fetching promised data
	 * if needed; when <code>aConvertFlag</code> is set, byte arrays and
	 * streams are converted to the flavor's representation.
	 * 
	 * @param aFlavor the flavor for the requested data; may not be <code>null</code>
	 * @exception UnsupportedFlavorException if the object does not
	 *            support the specified DataFlavor.
	 * @exception java.io.IOException if data was accessible for a
	 *            <code>DataFlavor</code> but the object was unable
	 *            to read the object for some reason
	 * @see Transferable
	 */
	private synchronized Object getTransferData(DataFlavor aFlavor, boolean aConvertFlag)
		throws UnsupportedFlavorException, IOException
	{
		Object result = getRawTransferData(aFlavor);

		if (result == null) {
			result = getPromiseData(aFlavor);

			if (!(result instanceof InputStream)
					&& !(result instanceof Reader)) {
				fData.setElementAt(result, findFlavor(aFlavor));
			}
		}

		if (aConvertFlag) {
			if (aFlavor.getRepresentationClass() != byte[].class
					&& result instanceof byte[]) {
				result = new ByteArrayInputStream((byte[]) result);
			}

			if (result instanceof InputStream) {
				InputStream is = (InputStream) result;

				if (aFlavor.equals(DataFlavor.plainTextFlavor)) {
					result = createStringReader(is);
				} else if (aFlavor.getMimeType().startsWith(
						"application/x-java-serialized-object")) {
					result = createDeserializedObject(is);
				} else if (aFlavor.getRepresentationClass() == Reader.class) {
					result = new InputStreamReader(is);
				}
			}
		}

		return result;
	}

	private StringReader createStringReader(InputStream aInputStream)
		throws IOException
	{
		InputStreamReader reader = new InputStreamReader(aInputStream);
		StringWriter sw = new StringWriter();

		try {
			char[] buffer = new char[1000];
			int length;

			while ((length = reader.read(buffer)) >= 0) {
				sw.write(buffer, 0, length);
			}

			return new StringReader(sw.toString());
		} finally {
			sw.close();
			reader.close();
			aInputStream.close();
		}
	}

	private Object createDeserializedObject(InputStream aInputStream)
		throws IOException
	{
		ObjectInputStream in = null;

		try {
			in = new ObjectInputStream(aInputStream);
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Can't deserialize object: " + e.getMessage());
		} finally {
			if (in != null) {
				in.close();
			}
			aInputStream.close();
		}
	}

	/**
	 * <p>Called by <code>{@link #getTransferData(DataFlavor)}</code> if no data has been 
	 * added for the specified flavor.</p> 
	 * <p>Subclasses should return an object appropriate for the flavor specified.
	 * Results other than streams and readers are kept for later calls.</p> 
	 * <p>This implementation always throws a <code>java.io.IOException</code>.</p>
	 * @param aFlavor the flavor for which the data is needed;
	 * 		 not <code>null</code>.
	 * @exception java.io.IOException if the data could not be supplied.
	 * @see DataFlavor
	 */
	protected Object getPromiseData(DataFlavor aFlavor)
		throws IOException
	{
		throw new IOException("Promised data flavor was never supplied by subclass of Transfer");
	}

	/**
	 * Returns the flags associated with a particular
	 * <code>DataFlavor</code> in an object. If the 
	 * DataFlavor is not found, throws an Exception.
	 * @return the flags set for a particular flavor
	 * @param aFlavor the <code>DataFlavor</code> being checked
	 *        for its flags.
	 * @exception UnsupportedFlavorException if the given
	 * 			  DataFlavor doesn't exist in this object.
	 */

	public synchronized int getDataFlavorFlags(DataFlavor aFlavor)
		throws UnsupportedFlavorException
	{
		int i = findFlavor(aFlavor);
		if (i < 0) {
			throw new UnsupportedFlavorException(aFlavor);
		}

		if (fFlags != null && i < fFlags.size()) {
			Integer flags = (Integer) fFlags.elementAt(i);

			if (flags != null) {
				return flags.intValue();
			}
		}
		return 0;
	}

	private boolean verifyFlavorData(DataFlavor aFlavor, Object aData)
	{
		Class dataClass = aData.getClass();
		Class reprClass;

		if ((reprClass = aFlavor.getRepresentationClass())
				.isAssignableFrom(dataClass)) {
			return true;
		}

		if (dataClass == byte[].class) {
			if (reprClass == InputStream.class) {
				return true;
			} else {
				dataClass = InputStream.class;
			}
		}

		if (InputStream.class.isAssignableFrom(dataClass)) {
			if (aFlavor.equals(DataFlavor.plainTextFlavor)
					|| aFlavor.getMimeType().startsWith(
						"application/x-java-serialized-object")
					|| aFlavor.getRepresentationClass() == Reader.class) {
				return true;
			}
		}

		return false;
	}

	private int findFlavor(DataFlavor aFlavor)
	{
		for (int i = fFlavors.size() - 1; i >= 0; i--) {
			if (aFlavor.equals((DataFlavor) fFlavors.elementAt(i))) {
				return i;
			}
		}

		return -1;
	}
}
