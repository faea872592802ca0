/*
 * Checked exception with a message, thrown by the stream read and write methods.
 */
package jalnerex.io;

public class IOException extends Exception {

    public IOException(String message) {
        super(message);
    }

}
