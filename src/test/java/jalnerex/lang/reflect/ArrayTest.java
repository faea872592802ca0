/*
 * Checks jalnerex.lang.reflect.Array.newInstance. For int and float it returns zero-filled
 * primitive arrays of the requested length, and for boolean and char primitive arrays of that
 * length. For Integer and String it returns a plain Object[] rather than an array of that class.
 */
package jalnerex.lang.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArrayTest {

	@Test
	public void primitiveClassesGiveTypedArraysAndOthersObjectArrays() {
		assertArrayEquals(new int[3], (int[]) Array.newInstance(int.class, 3));
		assertArrayEquals(new float[2], (float[]) Array.newInstance(float.class, 2), 0f);
		assertEquals(4, ((boolean[]) Array.newInstance(boolean.class, 4)).length);
		assertEquals(1, ((char[]) Array.newInstance(char.class, 1)).length);
		assertEquals(Object[].class, Array.newInstance(Integer.class, 5).getClass());
		assertEquals(5, ((Object[]) Array.newInstance(String.class, 5)).length);
	}
}
