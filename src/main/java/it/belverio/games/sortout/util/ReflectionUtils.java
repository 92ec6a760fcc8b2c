/*
 * Reads a public static int field by name through reflection; a missing or unreadable field gives
 * -1.
 */
package it.belverio.games.sortout.util;

public class ReflectionUtils {

	/**
	 * Reads the static int field of that name in clazz, such as R.raw.level_001, or gives -1 where
	 * there is none.
	 */
	public static int getResurceId(Object caller, Class<?> clazz, String name) {
		try {
			return clazz.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
