/*
 * Static helpers for the plugin's server side: deriving secret keys from user ids and looking
 * users up by key, reading the user's test and the cached problem XML for weightage, question id
 * and time taken, building question-bank and problem paths, and storing compiler output. Several
 * database helpers take a connection from DBConnection, call a package wrapper that fills an
 * output array whose first slot carries error text, and close the connection in a finally block.
 * Most helpers catch failures, print them and return a neutral value such as null, 0 or 0.0. The
 * only shared state is one Random and one SQL string.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.client.TestNode;
import com.evrebex.adp_plugin.server.net.NetCompilerError;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.CompileError;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.User;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.PSCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/**
 * This class has utility functions used by adp plugin
 */


public class Util {


    /**
     * Generates a pseudo-random secret key for the given user id.
     * The user id is used as the seed of the java <code>Random</code> class,
     * so the same user id always yields the same key.
     *
     * @param userId Long value representing a user id
     * @return The secret key as an String
     */
    public static String generateSecretKeyForUser(long userId) {
        // Seeding with the user id makes the digit sequence reproducible, which is what lets the
        // same key be regenerated later for the same user.
        Random rand = new Random(userId);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            // The remainder of nextInt by 10 lies in -9..9, so abs gives one digit 0..9. Ten
            // digits are appended, and leading zeros survive because the key is kept as text.
            long nextDigit = Math.abs(rand.nextInt() % 10);
            buffer.append(nextDigit);
        }
        return buffer.toString();
    }

    public static Long getUserIdForSKey(String skey) {

        Connection conn = null;
        ResultSet rs = null;
        try {
            Object[] outObjectArray = new Object[2];

            conn = DBConnection.getConnection();

            // The wrapper fills slot 0 with error text and slot 1 with a result set. Any non-empty
            // error makes the method return null.
            Cert_DBpkg.getUserIdForSecretKey(conn, skey, outObjectArray);
            if( outObjectArray[0] != null && outObjectArray[0].toString().length() > 0  ) {
                return null;
            } else {
                rs = (ResultSet) outObjectArray[1];
                if( rs != null && rs.next() ) {
                    // Only the first row is used. No row, a null result set, or any exception all
                    // give null.
                    long userId = rs.getLong("user_id");
                    return new Long(userId);
                } else {
                    return null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBConnection.closeConnection(conn);
            try {
                if( rs != null ) rs.close();
            } catch( SQLException e ) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Prints the key for user id 1 four times, five seconds apart. All four lines match because
     * the seed alone fixes the digits.
     */
    public static void main1(String args[]) throws Exception {
        String s = Util.generateSecretKeyForUser(1);
        System.out.println(s);
        Thread.sleep(5000);
        s = Util.generateSecretKeyForUser(1);
        System.out.println(s);
        Thread.sleep(5000);
        s = Util.generateSecretKeyForUser(1);
        System.out.println(s);
        Thread.sleep(5000);
        s = Util.generateSecretKeyForUser(1);
        System.out.println(s);
    }

    /**
     * Shared generator used by getProblemIntRandomly, created once without an explicit seed.
     */
    static Random ran = new Random();
    /**
     * One placeholder for the project id. The three selected columns are read in this order by
     * getProjectDetails as dir, type and module.
     */
    private static final String sql_getProjectDetails = "select a.dir, a.type, b.module from project a, project_options b where a.project_id=b.project_id and a.project_id=?";

    public static int getProblemIntRandomly(int[] alreadySelNum, int maxNum, int alreadySelectedNumCount) {

        int count = 0;
        int sel = -1;
        boolean found = false;

        // Phase one makes up to ten random draws in 0..maxNum-1 and keeps the first one not among
        // the first alreadySelectedNumCount entries of alreadySelNum. maxNum must be positive,
        // since a remainder by zero throws.
        while (((count < 10)) && (!found)) {
            count++;
            int nextRand = ran.nextInt();
            if (nextRand < 0) {
                nextRand = nextRand * -1;
            }
            sel = nextRand % maxNum;
            boolean duplicate = false;

            for (int i = 0; i < alreadySelectedNumCount; i++) {
                if (alreadySelNum[i] == sel) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                found = true;
            }
        }

        if (!found) {
            count = 1;

            // Phase two walks forward from the last draw, wrapping modulo maxNum, for at most
            // maxNum-1 steps. For example, with maxNum 4, taken {0,1,2} and a last draw of 1, it
            // checks 2 and then stops at 3. If every value is taken, the last value examined is
            // returned even though it repeats.
            while ((count < maxNum) && (!found)) {
                count++;
                sel = (sel + 1) % maxNum;
                boolean duplicate = false;
                for (int i = 0; i < alreadySelectedNumCount; i++) {
                    if (alreadySelNum[i] == sel) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    found = true;
                }
            }
        }
        return sel;
    }

    /**
     * Picks four distinct values from 0..3 and prints them. Each call passes i as the count, so
     * only the slots filled so far are checked.
     */
    public static void main(String args[]) throws Exception {
        int max = 4;
        int num = 4;

        int alreadySelProbs[] = new int[num];
        for (int i = 0; i < num; i++) {
            int sel = getProblemIntRandomly(alreadySelProbs, max, i);
            alreadySelProbs[i] = sel;
        }
        for (int i = 0; i < num; i++) {
            System.out.println(alreadySelProbs[i]);
        }
    }


    public static double getOverallPercentage(double weightage, double testPercent, double linesPercent, double codingPercent) {
        // Test cases count 80%, lines and coding 10% each
        // If testcase is 0 % , then final % is zero

        if (testPercent == 0) {
            return 0;
        }
        if (linesPercent == 0) {
            linesPercent = 100;
        }
        if (codingPercent == 0) {
            codingPercent = 100;
        }

        return weightage * ((testPercent * 0.8) + (linesPercent * 0.1) + (codingPercent * 0.1));
    }

    public static String getReferrerForUser(long userId) {
        String ref_urlkey = null;

        Connection conn = null;

        try {
            conn = DBConnection.getConnection();
            Object[] outObjectArray = new Object[3];

            // Slot 0 carries error text and slot 2 the referrer key. An error or an exception
            // yields null.
            Adp_DBpkg.getReferralInfoForUser(conn, userId, outObjectArray);
            if (outObjectArray[0] != null && outObjectArray[0].toString().length() > 0) {
                return null;
            } else {
                ref_urlkey = (String) outObjectArray[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBConnection.closeConnection(conn);
        }

        return ref_urlkey;
    }


    public static String getQuestionBaseDirForReferrer(String ref_key) {
        String questionBaseDir = null;

        // Only one specific referrer key selects the alternate question bank. Null and every other
        // key use the default bank, because equals is called on the literal.
        if ("merittrac".equals(ref_key)) {
            questionBaseDir = AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.MT_QUESTION_BANK_DIR_NAME + "/";
        } else {
            questionBaseDir = AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.QUESTION_BANK_DIR_NAME + "/";
        }

        return questionBaseDir;
    }


    public static String getQuestionBaseDir() {
        String questionBaseDir = AdpConstants.ADP_ROOT_DIR + "/" + AdpConstants.QUESTION_BANK_DIR_NAME + "/";
        return questionBaseDir;
    }

    public static int getSecondsFromStringTime(String time) {
        StringTokenizer st = new StringTokenizer(time, ".");
        int totalSeconds = 0;
        int multiplier = 3600;
        // Reads a dotted hours.minutes.seconds string. The multiplier goes 3600, 60, 1 and then 0,
        // which ends the loop and drops any fourth part. For example, "1.30.15" gives 3600 + 1800
        // + 15 = 5415, and "2.5" gives 7500. A non-numeric part throws NumberFormatException to
        // the caller.
        while(st.hasMoreTokens() && multiplier >= 1) {
            String nextToken = st.nextToken();
            totalSeconds += Integer.parseInt(nextToken)*multiplier;
            multiplier = multiplier/60;

        }
        return totalSeconds;
    }

    /**
     * Returns the Problem.xml file path for the given dirName
     *
     * @param dirName String containing a problem directory name
     * @return Complete path to the underlying problem.xml file as a String
     */
    public static String getProblemFileForReferrer(String ref_key, String questionBaseDir, String level, String dirName, String language) {
        // ref_key, level and language are not read. For example, base "/q/" and dirName "p1" give
        // "/q/p1/Problem.xml".
        StringBuffer buf = new StringBuffer();
        buf.append(questionBaseDir).append(dirName).append("/").append("Problem.xml");
        return buf.toString();
    }

    public static String getProblemFile(String questionBaseDir, String level, String dirName, String language) {
        // Builds the same path shape as getProblemFileForReferrer, and level and language are
        // likewise unused.
        String problemFile = new StringBuffer().append(questionBaseDir).append(dirName).append("/").append("Problem.xml").toString();
        return problemFile;
    }



    public static double getProblemWeightage(User user, String testName, long testId, String problemDesc) {
        try {

            Element testElement ;
            // The first Problem element anywhere in the cached problem document supplies the
            // directory to match against the user's test.
            Document problemDoc = ProblemsManager.getProblemFileFromCache(problemDesc);
            if(problemDoc.hasRootElement()) {
                Iterator itr = problemDoc.getDescendants(new ElementFilter("Problem"));
                Element problemElement = null;
                if(itr.hasNext()) {
                    problemElement = (Element) itr.next();
                }

                if(problemElement == null) {
                    return 0.0;
                }
                testElement = TestsManager.getUserTestFromTestFile(new Long(user.getId()), testId);
                itr = testElement.getDescendants(new ElementFilter("Problem"));
                while(itr.hasNext()) {
                    Element nextProblem = (Element) itr.next();

                    // A missing directory attribute reads as the empty string on both sides, so
                    // two problems without one still match. The first matching test entry wins.
                    if(problemElement.getAttributeValue("directory",Namespace.NO_NAMESPACE,"").equals(nextProblem.getAttributeValue("directory", Namespace.NO_NAMESPACE,""))) {
                        // A missing weightage gives 0.0. A non-numeric one throws, and the catch
                        // below turns that into 0.0 as well.
                        return ((nextProblem.getAttributeValue("weightage") != null ) ? (Double.valueOf(nextProblem.getAttributeValue("weightage")).doubleValue()) : 0.0);
                    }
                }
                return 0.0;
            } else {
                return 0.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }



    public static int getQuestionId(User user, String testName, long testId, String problemDesc) {
        String testType = null;
        String questDir = "";
        int questionId = 0;
        try {
            Element testElement;
            testElement = TestsManager.getUserTestFromTestFile(new Long(user.getId()), testId);
            // testName is not read. The test type comes from the testtype attribute of the user's
            // test element.
            testType = testElement.getAttributeValue("testtype");
            Document probDescDoc = ProblemsManager.getProblemFileFromCache(problemDesc);
            // Unlike getProblemWeightage, this reads only a direct child named Problem of the
            // root. A document without one throws, and the method returns 0.
            Element problemElement = probDescDoc.getRootElement().getChild("Problem");
            questDir = problemElement.getAttributeValue("directory");
            // The referrer lookup opens and closes its own connection before the database lookup
            // below opens another.
            String ref_key = Util.getReferrerForUser(user.getId());
            questionId = Util.getQuestionId(questDir, testType, ref_key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionId;
    }


    public static double getTimeTakenForTest(User user, String testName, long testId) {
        double timeTaken = 0;
        try {
            Element testElement;
            testElement = TestsManager.getUserTestFromTestFile(new Long(user.getId()), testId);
            // Each missing attribute defaults to zero time. A negative difference is clamped to 0.
            // For example, totaltime "1.0.0" and time "0.45.30" give 3600 - 2730 = 870 seconds.
            String totalTimeStr = "0.0.0";
            String timeRemainingStr = "0.0.0";
            if(testElement.getAttribute("totaltime") != null) {
                totalTimeStr = testElement.getAttributeValue("totaltime");
            }
            if(testElement.getAttribute("time") != null) {
                timeRemainingStr = testElement.getAttributeValue("time");
            }
            timeTaken = parseTimeString(totalTimeStr) - parseTimeString(timeRemainingStr);
            if(timeTaken < 0) {
                timeTaken = 0;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return timeTaken;
    }

    public static int getQuestionId(String questionDir, String questionType, String refKey) {
System.out.println("getQuestionId= " + questionDir +":" + questionType +":" + refKey);
        
        int questionId = 0;
        Connection conn = null;
        Object[] outObjectArray = new Object[2];
        try {
            conn = DBConnection.getConnection();
            Adp_DBpkg.getQuestionId(conn, questionDir, questionType, refKey, outObjectArray ) ;

            // The first column is read only when slot 0 carries no error text and slot 1 is a
            // ResultSet. Otherwise, or on an exception, the result stays 0.
            if( ( (outObjectArray[0] == null) || (outObjectArray[0].toString().equals("")) ) && (outObjectArray[1] != null) && 
                  (outObjectArray[1] instanceof ResultSet) ) 
             {
                 ResultSet rs = (ResultSet)outObjectArray[1];
                 questionId = rs.getInt(1);
             }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBConnection.closeConnection(conn);
        }


        return questionId;

    }


    private static double parseTimeString(String time) {
        StringTokenizer st = new StringTokenizer(time, ".");
        String str[] = new String[3];

        int i = 0;
        // Up to three dot-separated parts are kept. A string with fewer parts leaves a slot null,
        // parseDouble then throws, and getTimeTakenForTest catches that and returns 0.
        while (st.hasMoreTokens() && i != 3) {
            str[i] = st.nextToken();
            i++;
        }

        double totalTime = Double.parseDouble(str[0]) * 60 * 60 + Double.parseDouble(str[1]) * 60 + Double.parseDouble(str[2]);
        return totalTime;
    }


    public static TestNode getTestNode(String problemFileLocation) throws Exception {
        Document probDoc = ProblemsManager.getProblemFileFromCache(problemFileLocation);
        // Only the first Problem descendant is used. The result is null when there is none or when
        // it has no name attribute.
        Iterator itr = probDoc.getRootElement().getDescendants(new ElementFilter("Problem"));
        if (itr.hasNext()) {
            Element problemElement = (Element) itr.next();
            String name = problemElement.getAttributeValue("name");
            if (name == null) {
                return null;
            }


            TestNode tNode = new TestNode(name);
            // The node remembers the problem file path so callers can reload the same document
            // later.
            tNode.setFileName(problemFileLocation);

            return tNode;
        }

        return null;

    }


    public static String getTestDescription(String descriptionUrl) {

        File file = new File(descriptionUrl);
        StringBuffer buf = new StringBuffer();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = null;
            // The platform line separator is appended after every line, including the last, so the
            // text always ends with one when the file is non-empty.
            String lineSep = System.getProperty(Constants.LINE_SEPARATOR_KEY);
            while((line=br.readLine())!= null) {
                buf.append(line);
                buf.append(lineSep);
            }
            br.close();
        } catch(IOException ioe) {
            // unreadable description yields what was read so far
        }
        return buf.toString();

    }



    /**
     *  This method returns the type of the language for the given project id
     *
     * @param  projectId  id of the project
     * @return        the project type, or null if it could not be read
     **/
    public static String getProjectType(Long projectId) {
        String projectType = null;
        Connection conn = null;
        try {
            conn = DBConnection.getConnection();

            // An exception leaves the type null, and the connection is still closed in finally.
            projectType = Adp_DBpkg.getProjectType(conn, projectId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBConnection.closeConnection(conn);
        }

        return projectType;
    }





    public static Object[] getProjectDetails(long project_id) {
        Object[] result = null;

        PreparedStatement ps = null;
        Connection conn = null;
        try
        {
            conn = DBConnection.getConnection();

            ps = PSCache.getInstance().getPs(conn, sql_getProjectDetails);
            ps.setLong(1, project_id);


            ResultSet rs = ps.executeQuery();
            // Only the first matching row is used. No row or any error gives null, otherwise an
            // array of dir, type and module strings.
            if(rs != null && rs.next()) {
                result = new Object[3];
                result[0] = rs.getString(1);
                result[1] = rs.getString(2);
                result[2] = rs.getString(3);
            }

        }
        catch(SQLException sqle) {
            sqle.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finally
        {
            DBConnection.closeConnection(conn);
        }
        return result;
    }
    public static boolean showCommentsFrame(long user_id, long testId) {
        boolean showComments = true;
        int[] dbValue = null;
        Connection conn = null;
        try
        {
            conn = DBConnection.getConnection();

            dbValue = Adp_DBpkg.showCommentsFrame(conn, user_id, testId);

            // The default is to show comments. A first value of -1 hides them. A first value of 0
            // or 1 defers to the second value, where -1 hides and 0 or 1 shows. Any other shape or
            // value keeps the default.
            if(dbValue != null && dbValue.length == 2)
            {
                if((dbValue[0] == -1))
                {
                    showComments = false;
                }
                else if((dbValue[0] == 1) || (dbValue[0] == 0))
                {
                    if(dbValue[1] == -1)
                    {
                        showComments = false;
                    }
                    else if ((dbValue[1] == 1) || (dbValue[1] == 0))
                    {
                        showComments = true;
                    }
                }



            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBConnection.closeConnection(conn);
        }

        return showComments;

    }

    public static void updateUserCompileOutput(long userId , String fileName , String language, Object result , Object error ) {

        Connection conn = null;
        String compile_status = "";
        String compile_detail_message = "";

        try{

            // For Java and net, both result and error are treated as maps from status to a Vector
            // of messages, and they are appended in that order.
            if ( "Java".equalsIgnoreCase(language) ||
                 "net".equalsIgnoreCase(language) ) {

              // Output and error objects will be of type HashMap
              if ( result != null ) {
                 compile_detail_message    = compile_detail_message + getCompileMessage((HashMap)result);
              }
              if ( error != null ) {
                 compile_detail_message    = compile_detail_message + getCompileMessage((HashMap)error);
              }
            }
            else if ( "C/C++".equalsIgnoreCase(language) ) {

                // Output may be a HashMap or a String, error is appended as is
                if ( error != null ) {
                   // For C/C++, the error text goes first followed by a break marker, and the
                   // result may be a map or plain text. Any other language leaves the message
                   // empty, so it is recorded as a failed compile.
                   compile_detail_message    = compile_detail_message + error + "<br>";
                }
                if ( result != null ) {
                  if (result instanceof HashMap) {
                      compile_detail_message    = compile_detail_message + getCompileMessage((HashMap)result);
                  } else if (result instanceof String) {
                      compile_detail_message    = compile_detail_message + result;
                  }
                }
            }

            conn = DBConnection.getConnectionMaster();
            
            // Success is decided only by this phrase appearing anywhere in the combined message
            // text.
            if(compile_detail_message.indexOf("Compiled Successfully") > -1) {
                compile_status = "The file compiled successfully";
            } else {
                compile_status = "The file compilation resulted in errors";

            }
            
            // Writes go through the master connection, which is closed with the matching master
            // close call.
            Adp_DBpkg.updateUserCompileOutput(conn, userId, fileName, compile_status, compile_detail_message);
            
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            DBConnection.closeConnectionMaster(conn);
        }

    }

    private static String getCompileMessage(HashMap result) {

        StringBuffer message = new StringBuffer();

        // Keys must be status strings and values Vectors, or the casts throw, and the caller
        // catches that. HashMap iteration gives no fixed order of status blocks.
        Set keys = result.keySet();
        Iterator itr = keys.iterator();
        String output = "";
        while (itr.hasNext()) {

            String status = (String) itr.next();
            
            message.append(status);
            message.append("\n");

            Vector errorMess = (Vector) result.get(status);
            Iterator itrError = errorMess.iterator();
            while ( itrError.hasNext() ) {
                // Each known compiler error type is rendered through its plain-text form, and
                // plain strings are appended as they are. Any other element type is skipped.
                Object errMess = itrError.next();

                if ( errMess instanceof CompileError ) {
                    CompileError compError = (CompileError) errMess;
                    message.append(compError.toPlainString());
                } else if ( errMess instanceof  CCompilerError ) {

                   CCompilerError compError = (CCompilerError) errMess;
                    message.append(compError.toPlainString());
               } else if ( errMess instanceof  NetCompilerError ) {
                   NetCompilerError compError = (NetCompilerError) errMess;
                    message.append(compError.toPlainString());
               } else if ( errMess instanceof String ) {
                    message.append((String)errMess);
                }
            }

        }

        // Break markers from the error renderings become newlines so the stored detail is plain
        // text.
        if(message.toString().indexOf("<br>")> -1) {
            output = message.toString().replaceAll("<br>", "\n");
        } else {
            output = message.toString();
        }
        
        return output;
    }
    
    public static String getFileNameWithDirectory(String dirPath, String fileName ) {
        // Builds a dotted name from the directory path (without leading "/") and the file name

        dirPath = dirPath.replaceAll("\\\\","/");
        String fileNameWithDirectory = "";
        // For example, "\\src\\pkg" and "A.java" become "/src/pkg", then "src/pkg/A.java", then
        // "src.pkg.A.java". The dot before the extension also stays.
        if(dirPath.startsWith("/") && dirPath.length() > 1) {
            dirPath = dirPath.substring(1);
        }
        fileNameWithDirectory = dirPath + "/" + fileName;
        fileNameWithDirectory = fileNameWithDirectory.replaceAll("//", "/");
        fileNameWithDirectory = fileNameWithDirectory.replaceAll("/", ".");

        return fileNameWithDirectory;

    }
    
    public static String getFileNameWithPackage(String completeFilePath) {
        completeFilePath = completeFilePath.replaceAll("\\\\", "/");
        String fileNameWithPkg = "";

        // Everything after "java_src/" becomes the dotted name. For example,
        // "/w/java_src/com/x/A.java" gives "com.x.A.java". A path without java_src gives an empty
        // string.
        if(completeFilePath.indexOf("java_src") > -1) {
            int index = completeFilePath.indexOf("java_src");
            
            String filePath = completeFilePath.substring(index+"java_src".length()+1);
            filePath = filePath.replaceAll("//","/");
            fileNameWithPkg = filePath.replaceAll("/",".");
        }
        
        return fileNameWithPkg;
    }
}
