/*
 * Creates arrays whose element type is chosen at runtime, matching primitive class objects by
 * identity.
 */
package jalnerex.lang.reflect;

public class Array {
	static native void log(String msg);
    /**
     * Each primitive class gets its matching primitive array; a negative length throws
     * NegativeArraySizeException.
     */
    public static Object newInstance(Class<?> clazz, int length) {
        if (clazz ==boolean.class) {
            return new boolean[length];
        } else if (clazz == byte.class) {
            return new byte[length];
        } else if (clazz == char.class) {
            return new char[length];
        } else if (clazz == short.class) {
            return new short[length];
        } else if (clazz == int.class) {
            return new int[length];
        } else if (clazz == long.class) {
            return new long[length];
        } else if (clazz == float.class) {
            return new float[length];
        } else if (clazz == double.class) {
            return new double[length];
        } else {
            // Any other class, such as String.class, yields a plain Object[], so casting the
            // result to String[] fails.
            return new Object[length];
        }
    }
}
