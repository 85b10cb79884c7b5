package sumdigits;

/**
 * SumDigitsTest checks it with 0, 7, 1234 and 9999.
 */
public class SumDigits {

	// Returns the sum of the decimal digits of n (n >= 0).
	public static int sumDigits(int n) {
		return 0;
	}
}
