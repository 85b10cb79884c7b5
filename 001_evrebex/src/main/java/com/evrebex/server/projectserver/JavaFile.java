package com.evrebex.server.projectserver;

/**
 * Generates Java source code for a class's members.
 */
public class JavaFile {
	/**
	 * {setter, getter} for the field; a boolean's getter is named is<Name>.
	 */
	public String[] createSetterGetterFunctions(String varName, String varType) {
		String name = Character.toUpperCase(varName.charAt(0)) + varName.substring(1);
		String getter = (varType.equals("boolean") ? "is" : "get") + name;
		return new String[] {
			"\tpublic void set" + name + "(" + varType + " " + varName + ") {\n"
					+ "\t\tthis." + varName + " = " + varName + ";\n\t}\n",
			"\tpublic " + varType + " " + getter + "() {\n"
					+ "\t\treturn " + varName + ";\n\t}\n" };
	}
}
