/*
 * Checked exception with a message, thrown by readObject and readExternal on class lookup.
 */
package jalnerex.lang;

public class ClassNotFoundException extends Exception {

    public ClassNotFoundException(String message) {
        super(message);
    }

}
