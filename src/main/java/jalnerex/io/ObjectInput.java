/*
 * Reading side of object streams; readObject may also fail on class lookup.
 */
package jalnerex.io;

import jalnerex.lang.ClassNotFoundException;

public interface ObjectInput {

	int readInt() throws IOException;

	Object readObject() throws IOException, ClassNotFoundException;

}
