/*
 * Unchecked exception built only through the default no-argument constructor.
 */
package jalnerex.lang;

public class InternalError extends RuntimeException {
}
