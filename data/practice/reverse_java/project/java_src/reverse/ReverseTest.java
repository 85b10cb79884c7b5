package reverse;

// Test case of the project: prints the marker <<Tests:n;Passed:m;ScoreString:s>> that the ADP server reads.
public class ReverseTest extends junit.framework.TestCase {

	public void testReverse() {
		String[] in = {"", "a", "abc", "level up"};
		String[] out = {"", "a", "cba", "pu level"};
		int passed = 0;
		String score = "";
		for (int i = 0; i < in.length; i++) {
			boolean ok = false;
			try {
				// Comparing from out[i] makes a null result a failure, not an exception; any
				// Throwable fails only its case.
				ok = out[i].equals(Reverse.reverse(in[i]));
			} catch (Throwable t) {
			}
			if (ok) {
				passed++;
			}
			score += ok ? "1" : "0";
		}
		System.out.println("<<Tests:" + in.length + ";Passed:" + passed + ";ScoreString:" + score + ">>");
	}
}
