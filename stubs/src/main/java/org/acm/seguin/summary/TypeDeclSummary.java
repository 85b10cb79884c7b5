/*
 * Replacement for JRefactory's reference to a type (the parent of a TypeSummary): its name as the
 * file's imports qualify it.
 */
package org.acm.seguin.summary;

public class TypeDeclSummary {
    String name;

    TypeDeclSummary(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
