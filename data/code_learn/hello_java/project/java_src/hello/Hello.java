/*
 * Prints a greeting built by greet for one fixed name.
 */
package hello;

public class Hello {

	public static String greet(String name) {
		return "Hello, " + name + "!";
	}

	public static void main(String[] args) {
		System.out.println(greet("EvreBex"));
	}
}
