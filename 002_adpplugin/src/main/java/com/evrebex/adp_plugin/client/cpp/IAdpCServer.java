/*
 * Client-side access to the C/C++ plugin servlets. Most methods put an operation name and then
 * their arguments into an ArrayList, send it with the inherited send_Pl or send to a URL taken
 * from AdpCSupport, and cast the reply. Exceptions raised while sending are caught and the method
 * returns null, so callers check for null. saveTextFile instead streams a text file over its own
 * HTTP connection. The static block runs before SINGLETON is built, so the instance URL fields
 * read the values that init derived.
 */
package com.evrebex.adp_plugin.client.cpp;

import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.ResultObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class IAdpCServer extends ServletComm
{
  /**
   * These fields are read when SINGLETON is constructed. serverURL is used by addFolder, addFile
   * and deleteFile; serverURL_PL is used by the other ArrayList-based calls.
   */
  String serverURL = AdpCSupport.getProperty("CPPPluginURL");
  String serverURL_PL = AdpCSupport.getProperty("AdpCPluginURL_PL");
  String cppURL_PL = AdpCSupport.getProperty("CPPServerURL_PL");
  String cppFileStreamServerURL = AdpCSupport.
      getProperty("CPPFileStreamServerURL");

  static
  {
    Properties props = System.getProperties();
    // The JVM system properties become AdpCSupport's store, so BaseURL is read from the system
    // properties and the derived URLs are written back into them.
    AdpCSupport.addDefaultPropertiesObject(props);
  }

  static IAdpCServer SINGLETON = new IAdpCServer();

  /**
   * Fetches the tests of the given user and account from the server.
   */
  public ResultObject getUserTests(Long userId, Long acctId)
  {
    Object result = null;
    try
    {
      ArrayList al = new ArrayList();
      // The operation name comes first, and the arguments follow in a fixed order after it.
      al.add("getUserTests");
      al.add(userId);
      al.add(acctId);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return (ResultObject) result;
  }


  

  public ResultObject compileFile (String dirName, String fileName, String projectName, 
                                    Long userId)
  {
    Object result = null;
    try{
     ArrayList al = new ArrayList();

      al.add("compileFile");
      al.add(dirName);
      al.add(fileName);
      al.add(projectName);
      al.add(userId);
      result = send_Pl(al, serverURL_PL);
    } catch(Exception ex){
      ex.printStackTrace();
    }
    return (ResultObject) result;
  }

   public ResultObject runFile (String dirName, String fileName,
                                         String projectName, Long userId)
  {
    Object result = null;

    try{
    ArrayList al = new ArrayList();

      al.add("runFile");
      al.add(dirName);
      al.add(fileName);
      al.add(projectName);
      al.add(userId);
      result = send_Pl(al, serverURL_PL);
    }
    catch(Exception ex){
        ex.printStackTrace();

    }
    return (ResultObject) result;
  }

  /**
   * Synchronized on the singleton, so this call and getTestText never run at the same time.
   */
  public synchronized ResultObject  submitSubmissionList(Long userId,
        Object evaluator, ArrayList subItemList, String subMailId, String testOrPractice)
  {
    Object result = null;
    try{
      ArrayList al = new ArrayList();

      al.add("submitSubmissionList");
      al.add(userId);
      al.add(evaluator);
      al.add(subItemList);
      al.add(subMailId);
      al.add(testOrPractice);
      result = send_Pl(al, serverURL_PL);
    }
    catch(Exception ex){
        ex.printStackTrace();

    }
    return (ResultObject) result;
  }
  
  public ResultObject importAllTestsCodeToUserProject(Long userId, ArrayList testQuestions, String projectName)
  {
    Object result = null;
    try
    {
      ArrayList al = new ArrayList();

      // The operation name sent here, importAllTestsCodeToProject, differs from this method's
      // name.
      al.add("importAllTestsCodeToProject");
      al.add(userId);
      al.add(testQuestions);
      al.add(projectName);
      result = send_Pl(al, serverURL_PL);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();

    }
    return (ResultObject) result;
  }
  public ResultObject getTestCaseAndText(String problemFileName)
  {
Object result = null;
    try{
    ArrayList al = new ArrayList();

      al.add("getTestCaseAndText");
      al.add(problemFileName);
      result = send_Pl(al, serverURL_PL);
    }
    catch(Exception ex){
        ex.printStackTrace();

    }
    return (ResultObject) result;
  }
 /**
  * The primitive ids are boxed as Long before sending, and the reply is cast to a Hashtable rather
  * than a ResultObject.
  */
 public Hashtable getAdpCProject(long userId,long accId, String userName, ArrayList testQuestions)
 {
   Object result = null;
   try{

     ArrayList al = new ArrayList();
     al.add("getAdpCProject");
     al.add(new Long(userId));
     al.add(new Long(accId));
     al.add(userName);
     al.add(testQuestions);

     result = send_Pl(al, serverURL_PL);
   }
   catch(Exception e){
     e.printStackTrace();
   }
   return (Hashtable) result;
 }
  
  public synchronized ResultObject getTestText( Long userId,  Long accountId,
                                              String dir,  String fileName)
 {
   Object result = null;
    try{
    ArrayList al = new ArrayList();
      al.add("getTestText");
      al.add(userId);
      al.add(accountId);
      al.add(dir);
      al.add(fileName);
      result = send_Pl(al, serverURL_PL);
    }
    catch(Exception ex){
        ex.printStackTrace();
    }
    return (ResultObject) result;
  }

 
  
  public ResultObject addFolder(String dirName,String projectName,
                                       String dirPath,long userId)
 {
   Object result = null;
   try
   {
     ArrayList al = new ArrayList();
     al.add("addFolder");
     al.add(dirName);
     al.add(projectName);
     al.add(dirPath);
     al.add(new Long(userId));
     System.out.println("ServerURL = " + serverURL);

     // Uses send and serverURL, unlike the methods above, which use send_Pl with serverURL_PL.
     result = send(al,serverURL);
   }
   catch(Exception e){
     e.printStackTrace();
   }
   return (ResultObject) result;
 }

  public ResultObject addFile(String fileName,
                              String projectName,String dirPath,long userId)
{
Object result = null;
try{

  ArrayList al = new ArrayList();
  al.add("addFile");
  al.add(fileName);
  al.add(projectName);
  al.add(dirPath);
  al.add(new Long(userId));
  result = send(al, serverURL);
}
catch(Exception e){
  e.printStackTrace();
}
return (ResultObject) result;
}
  
  public ResultObject deleteFile(String completePath, String projectName,
                               long userId)
{
  Object result = null;
  try{

    ArrayList al = new ArrayList();
    // The operation is named "delete"; any exception here is dropped without being printed.
    al.add("delete");
    al.add(completePath);
    al.add(projectName);
    al.add(new Long(userId));
    result = send(al, serverURL);
  }
  catch(Exception e){
  }
  return (ResultObject) result;
}
  
  public ResultObject  saveTextFile(String projectName,
   String dirPath, String fileName,  long userId,
   BufferedReader fi)
 {
   try
   {
      // The header has the form JUST||saveTextFile||project||dir||file||userId||. For example,
      // project P, dir src, file a.cpp and user 7 give a 38-byte header. That header is preceded
      // by its byte length written in decimal and padded with spaces to 6 characters, "38" plus
      // four spaces.
      HttpURLConnection urlc = getUrlConnection(cppFileStreamServerURL);
      byte[] b = new byte[4000];
      StringBuffer fileInfo = new StringBuffer(); 
      fileInfo.append("JUST");
      fileInfo.append("||");
      fileInfo.append("saveTextFile");
      fileInfo.append("||");
      fileInfo.append(projectName);
      fileInfo.append("||");
      // An empty dir or file name is sent as a single space, so no field between the separators is
      // empty.
      if (dirPath.length() == 0)
      {
        dirPath = " ";
      }
      fileInfo.append(dirPath);
      fileInfo.append("||");
      if(fileName.length() == 0)
      {
        fileName = " ";
      }
      fileInfo.append(fileName);
      fileInfo.append("||");
      fileInfo.append(userId + "");
      fileInfo.append("||");
      byte[] fiBytes = fileInfo.toString().getBytes();
      int posIndLength = 6;
      int posInd = fiBytes.length;
      StringBuffer sbPosInd = new StringBuffer(posInd + "");
      while( sbPosInd.length() < posIndLength)
      {
        sbPosInd.append(" ");
      }
      String initialPortion = sbPosInd.toString() + fileInfo;
      byte bb[] =  initialPortion.getBytes();
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlc.getOutputStream()));
      out.write(initialPortion, 0, initialPortion.length());
      out.flush();
      String data = null;
      String newLine = System.getProperty("line.separator");

      // Each line is sent with the platform line separator appended, so the file arrives with this
      // client's line endings.
      while( (data = fi.readLine( ))  != null)
      {
        data = data + newLine;
        out.write(data, 0, data.length());
      }
      // The caller's reader is closed here once all its lines have been sent.
      fi.close();
      out.flush();
      out.close();
      // The reply is read only after the output is closed, as one serialized ResultObject.
      ObjectInputStream in = new ObjectInputStream(urlc.getInputStream());
      ResultObject result = (ResultObject) in.readObject();
      return result;
   }
   catch(Exception ex)
   {
     ex.printStackTrace();
   }
   return null;
 }
  

  public static  IAdpCServer getInstance()
  {
    return SINGLETON;
  }
}
