/*
 * Replacement for JRefactory's org.acm.seguin.summary.FileSummary (not served by any registry):
 * only what AdpManager.runTestCaseClass calls. The source text is parsed with the JDK's compiler
 * (javax.tools, com.sun.source) and summarised as its top-level types.
 */
package org.acm.seguin.summary;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

public class FileSummary {
    ArrayList types = new ArrayList();

    /**
     * Parses the source of a Java file; null when no compiler is at hand or the text can't be parsed.
     */
    public static FileSummary getFileSummary(final String source) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            return null;
        }
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Summary.java"), JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        try {
            JavacTask task = (JavacTask) javac.getTask(null, null, new DiagnosticCollector(), null, null, Collections.singletonList(file));
            FileSummary summary = new FileSummary();
            Iterator units = task.parse().iterator();
            while (units.hasNext()) {
                CompilationUnitTree unit = (CompilationUnitTree) units.next();
                Iterator decls = unit.getTypeDecls().iterator();
                while (decls.hasNext()) {
                    Tree decl = (Tree) decls.next();
                    if (decl instanceof ClassTree) {
                        ClassTree type = (ClassTree) decl;
                        Tree parent = type.getExtendsClause();
                        summary.types.add(new TypeSummary(parent == null ? null : new TypeDeclSummary(qualify(parent.toString(), unit))));
                    }
                }
            }
            return summary;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The name as written, qualified through the file's single-type imports where it names one.
     */
    static String qualify(String name, CompilationUnitTree unit) {
        if (name.indexOf('<') > 0) {
            name = name.substring(0, name.indexOf('<'));
        }
        Iterator imports = unit.getImports().iterator();
        while (imports.hasNext()) {
            ImportTree imp = (ImportTree) imports.next();
            String imported = imp.getQualifiedIdentifier().toString();
            if (!imp.isStatic() && imported.endsWith("." + name)) {
                return imported;
            }
        }
        return name;
    }

    /**
     * The top-level types of the file (TypeSummary).
     */
    public Iterator getTypes() {
        return types.iterator();
    }
}
