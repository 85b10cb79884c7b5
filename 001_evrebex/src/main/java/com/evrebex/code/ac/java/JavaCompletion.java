/*
 * Holds SimpleClass, a JCClass known by a plain name and a package, whose full name joins the two
 * with a dot.
 */
package com.evrebex.code.ac.java;

public class JavaCompletion {

	/**
	 * A class known by its name and package.
	 */
	public static class SimpleClass implements JCClass {
		String name;
		String packageName;

		public SimpleClass(String name, String packageName) {
			this.name = name;
			this.packageName = packageName;
		}

		public String getName() {
			return name;
		}

		public String getFullName() {
			// A null or empty package gives the bare name, "Foo" rather than ".Foo"; with package
			// "a.b" the result is "a.b.Foo".
			if (packageName == null || packageName.length() == 0) {
				return name;
			}
			return packageName + "." + name;
		}

		public String toString() {
			return getFullName();
		}
	}
}
