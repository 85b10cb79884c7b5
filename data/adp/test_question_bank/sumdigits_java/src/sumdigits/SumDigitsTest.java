package sumdigits;

// Test case of the question: prints the marker <<Tests:n;Passed:m;ScoreString:s>> that the ADP server reads.
public class SumDigitsTest extends junit.framework.TestCase {

	public void testSumDigits() {
		int[] in = {0, 7, 1234, 9999};
		int[] out = {0, 7, 10, 36};
		int passed = 0;
		String score = "";
		for (int i = 0; i < in.length; i++) {
			boolean ok = false;
			// A Throwable fails only its case; the marker still prints.
			try {
				ok = SumDigits.sumDigits(in[i]) == out[i];
			} catch (Throwable t) {
			}
			if (ok) {
				passed++;
			}
			// One digit per case, in order.
			score += ok ? "1" : "0";
		}
		System.out.println("<<Tests:" + in.length + ";Passed:" + passed + ";ScoreString:" + score + ">>");
	}
}
