/*
 * Replacement for JRefactory's org.acm.seguin.summary.TypeSummary: a type of a parsed file
 * (FileSummary) with its extends clause; only what AdpManager.runTestCaseClass calls.
 */
package org.acm.seguin.summary;

public class TypeSummary {
    TypeDeclSummary parentClass;

    TypeSummary(TypeDeclSummary parentClass) {
        this.parentClass = parentClass;
    }

    /**
     * The class this type extends, null when it has no extends clause.
     */
    public TypeDeclSummary getParentClass() {
        return parentClass;
    }
}
