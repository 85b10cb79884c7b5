/*
 * Resolves the Java type behind a completion token and lists what can follow it. Instance fields
 * carry the state between calls. content holds the source text; classVars, localVars and methods
 * hold string-array entries for the current class; hangingText is the typed prefix; and type is
 * the resolved Class. The import parser reads the text before the first brace. getType maps a
 * variable or class name to a Class through local variables, then class variables, then those
 * imports. findFieldsAndMethods lists the matching public members of type into listReturn, while
 * loadCurrentClassVariablesAndMethods lists the current class's own entries there instead.
 */
package com.evrebex.server.misc.entity;

import com.evrebex.code.ac.java.ACElement;
import com.evrebex.code.ac.java.JCClass;
import com.evrebex.code.ac.java.JavaCompletion;
import com.evrebex.code.ac.java.TokenElement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;

public class JCTokenResolver {
    /**
     * Must be set before findFieldsAndMethods; null, a primitive or void yields the placeholder
     * result.
     */
    Class type = null;
    Stack codeLines = null;
    String content = null;
    /**
     * Prefix used to filter members; the empty string matches everything.
     */
    String hangingText = "";
    int caretPosition = 0;
    Stack tokens = null;
    /**
     * Replaced, not appended to, by each listing method.
     */
    List listReturn = null;
    /**
     * Each entry is a String[] with the name at index 0 and its type name at index 3; method
     * entries also use index 4.
     */
    Vector classVars = null;
    Vector localVars = null;
    Vector methods = null;
    int lineNumber = 0;

    JCTokenResolver() {
    }

    /**
     * Splits type into {package, simple name}; for example, java.util.ArrayList gives
     * {"java.util", "ArrayList"}. A nested class keeps its $ part, as in "Map$Entry".
     */
    public String[] getClassForAC() {
        if ((type == null) || type.isPrimitive() || (type == void.class)) {
            return null;
        }

        String[] pkg_class_name = new String[2];
        pkg_class_name[0] = type.getPackage().getName();

        String name = type.getName();
        int ind = name.lastIndexOf(".");

        if (ind > -1) {
            pkg_class_name[1] = name.substring(ind + 1);
        } else {
            pkg_class_name[1] = name;
        }

        return pkg_class_name;
    }

    /**
     * Fields come first, then methods. JCFinder sorts each group on its own, so the combined list
     * is not in one name order.
     */
    void findFieldsAndMethods() {
        listReturn = new ArrayList();

        JCFinder finder = new JCFinder();
        String[] pkgNameAndClassName = getClassForAC();

        if (pkgNameAndClassName == null) {
            // The placeholder is a plain String, unlike the member entries.
            listReturn.add("<NO METHODS FOUND>");

            return;
        }

        JCClass cls = new JavaCompletion.SimpleClass(pkgNameAndClassName[1], pkgNameAndClassName[0]);

        String name = hangingText;
        boolean exactMatch = false;
        boolean staticOnly = false;
        boolean inspectOuterClasses = false;

        listReturn.addAll(finder.findFields(cls, name, exactMatch, staticOnly, inspectOuterClasses));
        listReturn.addAll(finder.findMethods(cls, name, exactMatch, staticOnly, inspectOuterClasses));
    }

    //Returns an array of 3 ArrayLists; only index 2 is filled, with the
    //import/package lines found before the class body (plus "java.lang.*").
    private ArrayList[] parseClassVariableLines_FunctionLines_ImportLines() throws BadLocationException {
        // Slots 0 and 1 stay null.
        ArrayList[] arrAL = new ArrayList[3];
        // content must contain a '{'; with none, indexOf gives -1 and the substring call throws.
        int classStart = content.indexOf("{");
        String fullCode = content.substring((classStart + 1), (content.length()));
        String preClassCode = content.substring(0, classStart);

        //NOW READ THE PRE CLASS CODE
        StringTokenizer st = new StringTokenizer(preClassCode, ";");
        ArrayList importLines = new ArrayList();
        int ind = 0;
        String token = null;
        // java.lang.* goes first, so getType tries it before any declared import.
        importLines.add("java.lang.*");

        // For example, "package a.b; import java.util.List; class X {" yields java.lang.*, then
        // a.b.*, then java.util.List.
        while (st.hasMoreTokens()) {
            token = (st.nextToken()).trim();

            ind = token.indexOf("import ");

            if (ind > -1) {
                // 7 is the length of "import ", so only the imported name remains.
                importLines.add(token.substring(ind+7));

                continue;
            }

            //should happen only once..
            ind = token.indexOf("package ");

            if (ind > -1) {
                // 8 skips "package ". The package is stored as a wildcard, so its classes resolve
                // like an on-demand import.
                importLines.add(new StringBuffer(token.substring(ind+8)).append(".*").toString());

                continue;
            }
        }

        arrAL[2] = importLines;

        return arrAL;
    }

    /**
     * Rebuilds listReturn from class variables, then local variables, then methods, in that order
     * and unsorted. A non-empty name keeps only entries whose name starts with it, ignoring case.
     * Each ACElement shows "type name" (methods add index 4 after it) and carries the bare name as
     * its second argument.
     */
    private void loadCurrentClassVariablesAndMethods(String name) {
        ACElement ac = null;
        listReturn = new ArrayList();

        boolean refineSearch = false;

        if (name.length() > 0) {
            refineSearch = true;
        }

        for (int i = 0; i < classVars.size(); i++) {
            String[] s = (String[]) classVars.elementAt(i);

            if (refineSearch) {
                if (s[0].toUpperCase().startsWith(name.toUpperCase())) {
                    ac = new ACElement(new StringBuffer().append(s[3]).append(" ").append(s[0]).toString(), s[0]);
                    listReturn.add(ac);
                }
            } else {
                ac = new ACElement(new StringBuffer().append(s[3]).append(" ").append(s[0]).toString(), s[0]);
                listReturn.add(ac);
            }
        }

        for (int i = 0; i < localVars.size(); i++) {
            String[] s = (String[]) localVars.elementAt(i);

            if (refineSearch) {
                if (s[0].toUpperCase().startsWith(name.toUpperCase())) {
                    ac = new ACElement(new StringBuffer().append(s[3]).append(" ").append(s[0]).toString(), s[0]);
                    listReturn.add(ac);
                }
            } else {
                ac = new ACElement(new StringBuffer().append(s[3]).append(" ").append(s[0]).toString(), s[0]);
                listReturn.add(ac);
            }
        }

        //LOAD METHODS
        for (int i = 0; i < methods.size(); i++) {
            String[] s = (String[]) methods.elementAt(i);

            if (refineSearch) {
                if (s[0].toUpperCase().startsWith(name.toUpperCase())) {
                    ac = new ACElement(new StringBuffer().append(s[3]).append(" ").append(s[0]).append(" ").append(s[4])
                                             .toString(), s[0]);
                    listReturn.add(ac);
                }
            } else {
                ac = new ACElement(new StringBuffer().append(s[3]).append(" ").append(s[0]).append(" ").append(s[4]).toString(),
                        s[0]);
                listReturn.add(ac);
            }
        }
    }

    /**
     * Takes the text before the first "(" as the method name, so the token must contain one or
     * substring throws. The first public method with that name is used whatever its parameters,
     * and its return type is the result; the result is null if none matches.
     */
    private Class intrepretFunctionTokenForType(Class typ, TokenElement tl) {
        Class typ2 = null;

        int ind = (tl.token).indexOf("(");
        String fnName = tl.token.substring(0, ind);

        Method[] m = typ.getMethods();

        for (int i = 0; i < m.length; i++) {
            if (m[i].getName().equals(fnName)) {
                typ2 = m[i].getReturnType();

                return typ2;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on a public field name; returns that field's declared type, or
     * null.
     */
    private Class intrepretTokenForType(Class typ, TokenElement tl) {
        Class typ2 = null;

        String fName = tl.token;
        Field[] f = typ.getFields();

        for (int i = 0; i < f.length; i++) {
            if (f[i].getName().equals(fName)) {
                typ2 = f[i].getType();

                return typ2;
            }
        }

        return null;
    }

    /**
     * Drops every char that Character.isWhitespace accepts; for example, " a b\t" becomes "ab".
     */
    public String stripSpaces(String str) {
        StringBuffer sb = new StringBuffer();

        StringCharacterIterator sci = new StringCharacterIterator(str);

        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Removes only '\n', so the '\r' of CRLF line ends is kept.
     */
    public String stripNewLines(String str) {
        StringBuffer sb = new StringBuffer();

        StringCharacterIterator sci = new StringCharacterIterator(str);

        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (c != '\n') {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    public static int DEFAULT = 0;
    public static int FUNCTION = 1;
    /**
     * Holds the six modifier keywords, filled by the static block below.
     */
    public static ArrayList AL_KEY_WORDS = new ArrayList();

    /**
     * Returns a new resolver on each call, so per-request state is not shared between calls.
     */
    public static JCTokenResolver getInstance() {
        return new JCTokenResolver();
    }

    static {
        AL_KEY_WORDS.add("static");
        AL_KEY_WORDS.add("public");
        AL_KEY_WORDS.add("protected");
        AL_KEY_WORDS.add("private");
        AL_KEY_WORDS.add("transient");
        AL_KEY_WORDS.add("final");
    }

    /**
     * Local variables are searched before class variables, so a local hides a field with the same
     * name. On a match, the entry's type name (index 3) is resolved; otherwise the token itself is
     * treated as a class name. A fully qualified name loads directly; otherwise the imports in
     * arrAL[2] are tried in order, and the first one that loads wins.
     */
    private Class getType(TokenElement tokenEl, ArrayList[] arrAL) {
        Iterator localVarIter = localVars.iterator();
        String var = tokenEl.token;
        String type = null;
        String line = null;
        String remLine = null;
        boolean found = false;
        String[] arr = null;

        while (localVarIter.hasNext()) {
            arr = (String[]) (String[]) localVarIter.next();

            String localVar = arr[0];

            if (localVar.equals(var)) {
                type = arr[3];

                found = true;

                break;
            }
        }

        if (!found) {
            Iterator classVarIter = classVars.iterator();
            String classVar = null;

            while (classVarIter.hasNext()) {
                arr = (String[]) (String[]) classVarIter.next();
                classVar = arr[0];

                if (classVar.equals(var)) {
                    type = arr[3];

                    found = true;

                    break;
                }
            }
        }

        String className = null;

        if (found) {
            className = type;
        } else {
            className = var;
        }

        Class cls = null;

        try {
            cls = Class.forName(className);

            return cls;
        } catch (ClassNotFoundException cne) {
            Iterator importIter = arrAL[2].iterator();
            int ind = 0;
            String lastStr = null;
            String fClassName = null;

            // For example, type "ArrayList" with imports java.lang.* and java.util.*:
            // java.lang.ArrayList fails, then java.util.ArrayList loads and is returned.
            while (importIter.hasNext()) {
                line = ((String) importIter.next()).trim();
                ind = line.lastIndexOf(".");
                lastStr = line.substring(ind + 1);

                // A single-type import matches on its last segment; a wildcard import has the name
                // appended to its package.
                if (lastStr.equals(className)) {
                    fClassName = line;
                } else if (lastStr.equals("*")) {
                    fClassName = new StringBuffer(line.substring(0, ind + 1)).append(className).toString();
                }

                try {
                    cls = Class.forName(fClassName);

                    return cls;
                } catch (ClassNotFoundException cne1) {
                }
            }

            // null when no import resolves the name
            return cls;
        }
    }

    private void findPackagesOrClassNamesForPattern() {
    }
}
