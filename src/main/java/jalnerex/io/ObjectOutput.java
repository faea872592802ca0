/*
 * Writing side of object streams, paired with ObjectInput's int and object reads.
 */
package jalnerex.io;

public interface ObjectOutput {

    void writeInt(int val) throws IOException;

    void writeObject(Object obj) throws IOException;

}
