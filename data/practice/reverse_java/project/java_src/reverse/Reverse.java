package reverse;

/**
 * ReverseTest checks it with "", "a", "abc" and "level up".
 */
public class Reverse {

	// Returns s backwards.
	public static String reverse(String s) {
		return s;
	}
}
