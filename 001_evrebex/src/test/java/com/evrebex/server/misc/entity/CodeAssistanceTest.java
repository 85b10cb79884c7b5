/*
 * Checks how JCFinder looks up the fields and methods of java.awt.Point by name prefix, and the
 * completions JCTokenResolver builds for a given type. The resolver is a shared instance driven
 * through its fields: type and hangingText are set, then findFieldsAndMethods fills listReturn.
 */
package com.evrebex.server.misc.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.code.ac.java.ClassElement;
import com.evrebex.code.ac.java.JavaCompletion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CodeAssistanceTest {

    private static List names(List elements) {
        List names = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            names.add(((ClassElement) elements.get(i)).getName());
        }
        return names;
    }

    @Test
    public void finderListsTheFieldsAndMethodsOfAClass() {
        JCFinder finder = new JCFinder();
        JavaCompletion.SimpleClass point = new JavaCompletion.SimpleClass("Point", "java.awt");
        List fields = finder.findFields(point, "", false, false, false);
        assertEquals("[x, y]", names(fields).toString());
        assertEquals("int x", fields.get(0).toString());

        // The prefix "getl" matches getLocation, so the match ignores case.
        List methods = finder.findMethods(point, "getl", false, false, false);
        assertEquals("[getLocation]", names(methods).toString());
        assertEquals("Point getLocation()", methods.get(0).toString());
        // An unknown class gives an empty list rather than an exception.
        assertEquals(0, finder.findFields(new JavaCompletion.SimpleClass("NoSuch", "x"), "", false, false, false).size());
    }

    @Test
    public void resolverTurnsTheTypeOfATokenIntoCompletions() {
        JCTokenResolver resolver = JCTokenResolver.getInstance();
        resolver.type = String.class;
        assertArrayEquals(new String[] {"java.lang", "String"}, resolver.getClassForAC());
        resolver.hangingText = "toUpp";
        resolver.findFieldsAndMethods();
        // There are two entries because String has two toUpperCase overloads, one without a Locale
        // and one with.
        assertEquals("[toUpperCase, toUpperCase]", names(resolver.listReturn).toString());
        assertTrue(resolver.listReturn.toString(), resolver.listReturn.toString().contains("String toUpperCase(Locale)"));

        resolver.type = int.class;
        // hangingText is still "toUpp"; a primitive type has no methods, so the list holds only
        // the placeholder.
        resolver.findFieldsAndMethods();
        assertEquals("[<NO METHODS FOUND>]", resolver.listReturn.toString());
    }
}
