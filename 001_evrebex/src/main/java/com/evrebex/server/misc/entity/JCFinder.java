/*
 * Lists the public fields and methods of a class as completion entries. The class is loaded by its
 * full name through reflection, each member name is kept if it starts with a given prefix,
 * ignoring case, and each list is sorted by name. Both finders follow the same pattern and return
 * an empty list when the class can't be loaded or the lookup throws. The two comparators order
 * ClassElements and JCClasses by name.
 */
package com.evrebex.server.misc.entity;

import com.evrebex.code.ac.java.ACField;
import com.evrebex.code.ac.java.ACMethod;
import com.evrebex.code.ac.java.ClassElement;
import com.evrebex.code.ac.java.JCClass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JCFinder {

    /**
     * getFields returns public fields, inherited ones included. An empty name keeps every field;
     * for example, the name "ma" keeps both MAX_VALUE and max. A null name throws inside the try,
     * so the result is empty.
     */
    public synchronized List findFields(JCClass cls, String name, boolean exactMatch,
        boolean staticOnly, boolean inspectOuterClasses) {
        ArrayList fields = new ArrayList();

        try {
            Class c = Class.forName(cls.getFullName());
            Field[] f = c.getFields();
            ACField acf = null;

            // Upper-cased once, outside the loop, for the case-insensitive prefix test.
            String nameUC = name.toUpperCase();

            for (int i = 0; i < f.length; i++) {
                if (name.length() > 0) {
                    if (f[i].getName().toUpperCase().startsWith(nameUC)) {
                        acf = new ACField(f[i]);
                        fields.add(acf);
                    }
                } else {
                    acf = new ACField(f[i]);
                    fields.add(acf);
                }
            }
        } catch (Exception e) {
        }

        // Sorting also runs on an empty list. Entries must be ClassElements, or the comparator's
        // cast throws.
        Collections.sort(fields, new DefaultNameComparator());

        return fields;
    }

    public synchronized List findMethods(JCClass cls, String name, boolean exactMatch, boolean staticOnly,
        boolean inspectOuterClasses) {
        ArrayList methods = new ArrayList();

        try {
            Class c = Class.forName(cls.getFullName());

            // getMethods includes inherited public methods, and each overload becomes its own
            // entry under the same name.
            Method[] m = c.getMethods();

            ACMethod acm = null;

            for (int i = 0; i < m.length; i++) {
                if (name.length() > 0) {
                    if (m[i].getName().toUpperCase().startsWith(name.toUpperCase())) {
                        acm = new ACMethod(m[i]);
                        methods.add(acm);
                    }
                } else {
                    acm = new ACMethod(m[i]);
                    methods.add(acm);
                }
            }
        } catch (Exception e) {
        }

        Collections.sort(methods, new DefaultNameComparator());

        return methods;
    }

    /**
     Orders ClassElements by name.
     */
    public static final class DefaultNameComparator implements Comparator {

        /**
         * The identity check returns 0 without casting. The name comparison is case-sensitive, so
         * "Z" sorts before "a".
         */
        public int compare(Object  o1, Object  o2) {
            if (o1 == o2) {
                return 0;
            }
            return ((ClassElement) o1).getName().compareTo(((ClassElement) o2).getName());
        }
    }

    public static final class DefaultClassNameComparator implements Comparator {

        public int compare(Object  o1, Object  o2) {
            if (o1 == o2) {
                return 0;
            }
            return ((JCClass) o1).getName().compareTo(((JCClass) o2).getName());
        }
    }
}
