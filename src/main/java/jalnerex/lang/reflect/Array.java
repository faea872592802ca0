package jalnerex.lang.reflect;

public class Array {
	static native void log(String msg);
    /**
     * Compares by identity against the primitive class literals; any other class, including boxed
     * types such as Integer, falls through to a plain Object array rather than an array of that
     * class.
     */
    public static Object newInstance(Class<?> clazz, int id_len) {
        if (clazz ==boolean.class) {
            return new boolean[id_len];
        } else if (clazz == byte.class) {
            return new byte[id_len];
        } else if (clazz == char.class) {
            return new char[id_len];
        } else if (clazz == short.class) {
            return new short[id_len];
        } else if (clazz == int.class) {
            return new int[id_len];
        } else if (clazz == long.class) {
            return new long[id_len];
        } else if (clazz == float.class) {
            return new float[id_len];
        } else if (clazz == double.class) {
            return new double[id_len];
        } else {
            return new Object[id_len];
        }
    }
}
