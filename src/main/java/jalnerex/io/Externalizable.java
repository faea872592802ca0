package jalnerex.io;

import jalnerex.lang.ClassNotFoundException;

/**
 * Implementations must keep writeExternal and readExternal symmetric: readExternal has to consume
 * exactly the values, in the same order and types, that writeExternal produced, or later reads in
 * the stream go out of step.
 */
public interface Externalizable {
	/**
	 * The object implements the writeExternal method to save its contents by
	 * calling the methods of ObjectOutput.
	 *
	 * @param out
	 *            the stream to write the object to
	 * @exception IOException
	 *                Includes any I/O exceptions that may occur
	 */
	void writeExternal(ObjectOutput out) throws IOException;

	/**
	 * The object implements the readExternal method to restore its contents by
	 * calling the methods of ObjectInput. The readExternal method must read the
	 * values in the same sequence and with the same types as were written by
	 * writeExternal.
	 *
	 * @param in
	 *            the stream to read data from in order to restore the object
	 * @exception IOException
	 *                if I/O errors occur
	 * @exception ClassNotFoundException
	 *                If the class for an object being restored cannot be found.
	 */
	void readExternal(ObjectInput in) throws IOException, ClassNotFoundException;
}
