/*
 * Finds the variable at a given line and column of a Java source, then builds setter and getter
 * source for it. The name, type and insertion line come from JavaSourceParser, and the method text
 * comes from JavaFile. The two functions and the insertion line are returned in a ResultObject.
 * init fetches the shared compiler from AppServer into a field.
 */
package com.evrebex.server.misc;

import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.JavaFile;
import com.evrebex.server.projectserver.JavaSourceParser;
import com.evrebex.server.projectserver.NCCompiler;
import com.evrebex.server.util.AppServer;

public class ACManager {
    NCCompiler compiler = null;
        
    public void init() {
        compiler = AppServer.getCompiler();
    }

    /**
      * result holds an Object[]{setterFunction, getterFunction, appendPoint}
      */
    public ResultObject getSetterGetterFunctionsAndAppendPosition(String file, 
                                                                  int varLineNumber, int column) {
        ResultObject ro = new ResultObject();
        try {
            // The parser answers with an array of variable name, type and append point, read by
            // position below.
            Object[] objectArr = JavaSourceParser.getInstance().getVariableTypeAndPosition(file, 
                                                                                           varLineNumber, column);
            // A null in any of the three slots means the variable could not be resolved, so only
            // the error is set and result stays unset.
            if (objectArr[0] == null || objectArr[1] == null || objectArr[2] == null) {
                ro.error = "There was an error trying to identify the type.";
                return ro;
            }
            String varName = (String)objectArr[0];
            String varType = (String)objectArr[1];
            Integer appendPoint = (Integer)objectArr[2];

            /** Assigning append point lineno+1 so that the source is added after the variable 
                declaration and not between varname and its declaration */
            if(appendPoint.intValue()==Integer.MAX_VALUE) {
                appendPoint = new Integer(varLineNumber+1);
            }
            // functions[0] is the setter and functions[1] the getter, which is the order the
            // result array keeps.
            String[] functions = new JavaFile().createSetterGetterFunctions(varName,varType);
            Object[] res = new Object[3];
            res[0] = functions[0];
            res[1] = functions[1];
            res[2] = appendPoint;
            ro.result = res;
        }
        catch (Throwable te) {
            te.printStackTrace();
            ro.error = te.getMessage();
        }
        finally {
            // Returning from finally hands back ro on every path, with either result or error set.
            return ro;
        }
    }
}
