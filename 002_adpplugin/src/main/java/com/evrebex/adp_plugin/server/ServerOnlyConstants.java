/*
 * Holds server-side constants. A static initializer fills the default evaluator list and, when the
 * constants properties file exists, reads the evaluator user id from it; the id stays -1 if the
 * file is absent or reading fails.
 */
package com.evrebex.adp_plugin.server;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

public class ServerOnlyConstants 
{
    public static final String SERVER_CONSTANTS_FILE = "/devsquare/config/adp_constants.txt";

    public static ArrayList DEFAULT_EVALUATOR_LIST = new ArrayList();  

    public static final String EVALUATOR_DS = "DevSquare";
    public static long EVALUATOR_DS_USERID = -1;

    /*
     *This constant refers to the key in the propery file located in "SERVER_CONSTANTS_FILE"
     */
    public static final String EVALUATOR_DS_USERID_KEY = "EVALUATOR_DS_USERID";
    
    
    static
    {
        DEFAULT_EVALUATOR_LIST.add(EVALUATOR_DS);

        Properties props = new Properties();
        try
        {
            FileInputStream fInpStr = null;
            File file = new File(SERVER_CONSTANTS_FILE);
            if(file.exists()) 
            {
                fInpStr = new FileInputStream(file);
                props.load(fInpStr);
                // A missing key makes parseLong throw; the catch only prints it, so the id keeps
                // -1.
                EVALUATOR_DS_USERID = Long.parseLong((String)props.get(EVALUATOR_DS_USERID_KEY));
            }				
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
}
