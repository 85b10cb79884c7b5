package hello;

import java.io.InputStream;
import java.net.URL;

// Test case of the question: fetches the user's page from the site at the "url" property and prints the
// marker <<Tests:n;Passed:m;ScoreString:s>> that the ADP server reads.
public class HelloPageTest extends junit.framework.TestCase {

	public void testPage() throws Exception {
		InputStream in = new URL(System.getProperty("url") + "/Default.aspx").openStream();
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// Score 1 only when the page holds the text; a failed fetch throws before any marker is
		// printed.
		boolean ok = page.contains("Hello, ADP 55");
		System.out.println("<<Tests:1;Passed:" + (ok ? 1 : 0) + ";ScoreString:" + (ok ? "1" : "0") + ">>");
	}
}
