/*
 * Asks ACManager for a setter and getter for each field of SOURCE, inserts them into the class,
 * and compiles the result with the system Java compiler. The second test checks the error text
 * returned for positions that are not on a declared variable.
 */
package com.evrebex.server.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.DiskUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.Test;

public class ACManagerTest {
    static final String SOURCE = "public class Person {\n"
            + "    private String name;\n"
            + "    private java.util.List<String> tags = null;\n"
            + "    boolean active;\n"
            + "\n"
            + "    public String toString() { return \"{\" + name + \"}\"; }\n"
            + "}\n";

    @Test
    public void generatesSetterAndGetterThatCompileInTheClass() throws Exception {
        ACManager acm = AppServer.getACManager();
        ArrayList lines = new ArrayList(Arrays.asList(SOURCE.split("\n")));
        // Each pair is a 1-based line and a column that falls inside a field's name: name, tags
        // and active.
        int[][] fields = { { 2, 21 }, { 3, 37 }, { 4, 13 } };
        // Every insert goes in at list index 6, before the closing "}", so walking the fields
        // backwards leaves the accessors in field order.
        for (int i = fields.length - 1; i >= 0; i--) {
            ResultObject ro = acm.getSetterGetterFunctionsAndAppendPosition(SOURCE, fields[i][0], fields[i][1]);
            assertNull(ro.error);
            Object[] res = (Object[]) ro.result;
            assertEquals(new Integer(7), res[2]);
            lines.add(6, res[0] + "" + res[1]);
        }
        String code = String.join("\n", lines);
        assertTrue(code, code.contains("public void setTags(java.util.List<String> tags)"));
        assertTrue(code, code.contains("public boolean isActive()"));

        File dir = Files.createTempDirectory("ac").toFile();
        File src = new File(dir, "Person.java");
        Files.write(src.toPath(), code.getBytes());
        // run returns 0 only when compilation succeeds; the generated code serves as the failure
        // message.
        assertEquals(code, 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
        assertTrue(new File(dir, "Person.class").exists());
        DiskUtil.getInstance().forceDeleteDir(dir);
    }

    @Test
    public void refusesAPositionThatIsNoDeclaredVariable() {
        ACManager acm = AppServer.getACManager();
        assertEquals("There was an error trying to identify the type.", acm.getSetterGetterFunctionsAndAppendPosition(SOURCE, 6, 34).error);
        assertEquals("There was an error trying to identify the type.", acm.getSetterGetterFunctionsAndAppendPosition(SOURCE, 2, 12).error);
    }
}
