/*
 * General static helpers: padding and null-to-empty for strings, converting file paths to file:
 * URLs, validating identifier-like and package names, classifying files by extension, capturing
 * stack traces, issuing sequential ids, and stripping comments from source files line by line. The
 * methods are independent of each other apart from checkSpaceInFunctionName reusing the
 * illegal-character check. The only mutable shared state is the id counter.
 */
package com.evrebex.util;

import com.evrebex.dataobjects.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class Util {

    /**
     * Returns "" in place of null so values can be concatenated or shown without a null check.
     */
    public static Object nvl(Object val) {
        if (val == null) {
            return "";
        }
        return val;
    }

    /**
     * Appends whole copies of fillStr, so the result can overshoot. For example, base "ab" with
     * fill "xyz" and length 4 gives "abxyz".
     */
    public static String fillString(String base, String fillStr, int totalLength) {
    StringBuffer sb = new StringBuffer(base);
    while (sb.length() < totalLength) {
      sb.append(fillStr);
    }
    return sb.toString();
  }

  
  public static final String filenameToURI(String filename) {
    // On a system whose separator is '\', "C:\dir\a.txt" becomes "C:/dir/a.txt" here and
    // "/C:/dir/a.txt" after the drive-letter check. That is the path form a file URL expects.
    filename = filename.replace(File.separatorChar, '/');

    if (filename.length() >= 2 && filename.charAt(1) == ':') {

      char ch0 = Character.toUpperCase(filename.charAt(0));
      if (ch0 >= 'A' && ch0 <= 'Z') {
        filename = "/" + filename;
      }
    }
    return filename;
  }

  public static final URL fileToURL(File file) throws MalformedURLException, IOException {
    // getCanonicalPath resolves "." and ".." segments and can throw IOException.
    return new URL("file", "", filenameToURI(file.getCanonicalPath()));
  }


  /**
   * Returns true, meaning invalid, when the name is empty or any character cannot appear in a Java
   * identifier. For example, "a-b" is true at '-' and "ab_1" is false. The loop only exits through
   * one of its returns.
   */
  public static boolean checkForIllegalCharacterInName(String name){
    if(name.length()==0)
      return true;
    for(int i=0;;i++){
      if(!Character.isJavaIdentifierPart(name.charAt(i)))
        return true;
      if(i==name.length()-1)
        return false;
    }
  }

  public static boolean checkForSpaceInFunctionName(String name){

    // An empty name returns here, so charAt(0) below is reached only for non-empty names.
    if(Util.checkForIllegalCharacterInName(name))
        return true;

    if((name.indexOf(" ")) > -1){
      return true;
    }
    // The first character must be able to start an identifier, so "1abc" is rejected with true.
    if(Character.isJavaIdentifierStart(name.charAt(0))){
      return false;
    }
    return true;
  }

  /**
   * Returns true only for dotted names that are non-empty and start with a non-digit identifier
   * start. A '.' is allowed between segments but not at the end or doubled, and no segment may
   * start with a digit. For example, "com.a1" passes, while "com.1a", "com..a" and "com." fail.
   */
  public static boolean checkPackageName(String name){
    if(name.length()==0)
      return false;
    if((name.indexOf(" ")) > -1)
      return false;
    if(!Character.isJavaIdentifierStart(name.charAt(0)))
      return false;
    if(Character.isDigit(name.charAt(0)))
      return false;
    for(int i = 1;i<name.length();i++){
      if(Character.isDigit(name.charAt(i)) && name.charAt(i-1) == '.')
        return false;
      if(!Character.isJavaIdentifierPart(name.charAt(i))){
        if(name.charAt(i) == '.'){
          // The end-of-name test comes first, so charAt(i+1) below stays in range.
          if(i==name.length()-1)
            return false;
          if(name.charAt(i)=='.' && name.charAt(i+1)=='.')
            return false;
        }
        else
          return false;
      }
    }
    return true;
  }


  /**
   * Appends the specified text to the end of the given text component.
   */
  public static void appendToTextComponent(JTextComponent tc, String txt) {
    Document doc = tc.getDocument();
    if (doc != null) {
      try {
        // Inserting at getLength() appends the text. A BadLocationException is swallowed, so a
        // failed insert is silent.
        doc.insertString(doc.getLength(), txt, null);
      }
      catch (BadLocationException e) {
      }
    }
  }


  /**
   * Describes the rules checkPackageName applies. The html wrapper lets Swing components render it
   * as formatted text.
   */
  public static String errorMessage =
    "<html><body>Valid and Invalid Package names.  <ul> " +
    "<li> Only letters, digits and underscore(_) are valid.</li> <li> '.' in between the package name is valid.</li> <li> Package name cannot start with digits.</li> <li> Package name ending with '.' is invalid.</li> <li> Package name connot contain two consecutive strings.</li> </ul>" +
    "</body></html>";


  public static boolean isBinaryFile(File file){

    String name = file.getName();

    // Suffix matching is case-sensitive, so "SETUP.EXE" is not treated as binary.
    if(name.endsWith(EXE_EXTENSION)||
    name.endsWith(JAR_EXTENSION)||
    name.endsWith(ZIP_EXTENSION)||
    name.endsWith(DLL_EXTENSION)||
    name.endsWith(PDF_EXTENSION)||
    name.endsWith(DOC_EXTENSION))

    return true;
    else
    return false;
  }


  public static boolean isProjectRelatedFile(File file){

    String name = file.getName();

    // This uses the same case-sensitive suffix test. A name matching neither list gets false from
    // both methods.
    if(name.endsWith(JAVA_EXTENSION)||
       name.endsWith(JSP_EXTENSION)||
       name.endsWith(HTML_EXTENSION)||
       name.endsWith(HTM_EXTENSION)||
       name.endsWith(XML_EXTENSION)||
       name.endsWith(TXT_EXTENSION))

      return true;
    else
      return false;
  }


    public static String getExceptionTrace(Throwable e){

        StringWriter sw = new StringWriter();
        // The trace, including any causes, is printed into an in-memory writer instead of stderr.
        e.printStackTrace(new PrintWriter(sw));
        sw.flush();

        String s = sw.getBuffer().toString();

        try{
            sw.close();
        }
        catch(IOException e1){
            e1.printStackTrace();
        }

       return s;
    }

    /**
     * This counter is shared by getUniqueId. Ids start at 0 and are unique only within one run.
     */
    static int i = 0;

    public static synchronized int getUniqueId(){
     return i++;
    }

    public static String substituteSpecialCharsFromUserName(String userName){

      // replaceAll takes a regex, so the dot below must be escaped. For example, "a.b@c d" becomes
      // "a_b_c_d".
      userName = userName.replaceAll(" ","_");

      userName = userName.replaceAll("@","_");

      userName  = userName.replaceAll("\\.","_");

      return userName;
    }

	/**
     * Prefixes the given directory path with the root directory.
     * @param totalDirPath
     */
    public static String getTotalDirPathWithRoot(String totalDirPath){
        // Always joins with '/' regardless of the platform separator.
        return (Constants.ROOT + "/" + totalDirPath);
    }

    /**
     * Returns the root directory.
     */
    public static String getTotalDirPathWithRoot(){
        return (Constants.ROOT);
    }
    
	/**
	 * The pattern is compiled once and reused. The replacement goes through Matcher.replaceAll, so
	 * '$' or '\' in it are treated specially.
	 */
	private static Pattern  dotMatcher = Pattern.compile("\\.");
	 
	 public static String replaceDot(String params, String replacement){
		Matcher m = dotMatcher.matcher(params);
		return m.replaceAll(replacement);
	 }
	
	public static final String EXE_EXTENSION = ".exe";
    public static final String JAR_EXTENSION = ".jar";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String DLL_EXTENSION = ".dll";
    public static final String PDF_EXTENSION = ".pdf";
    public static final String DOC_EXTENSION = ".doc";
    public static final String JAVA_EXTENSION = ".java";
    public static final String JSP_EXTENSION = ".jsp";
    public static final String HTML_EXTENSION = ".html";
    public static final String HTM_EXTENSION = ".htm";
    public static final String XML_EXTENSION = ".xml";
    public static final String TXT_EXTENSION = ".txt";
    
    
    
    

	/**
	 * Reads the given file and returns its content with comments removed.
	 * @param input path of the file
	 * @return
	 */
	public static String removeCommentsFromProgrammingFile(String input){

		StringBuffer sb = new StringBuffer();
		
		String line = null;
		boolean commentsFlag = false;
		
		try{
			BufferedReader buff = new BufferedReader(new FileReader(input));
			while((line = buff.readLine())!= null){
				if(commentsFlag){//if /* was found
					if(line.indexOf("*/")>-1){//if */ was found
						int endIndex = line.indexOf("*/");
						if(endIndex + 2 <= line.length()){
							String subLine = line.substring(endIndex+ 2);
							sb.append(subLine);
							sb.append("\n");
							commentsFlag = false;
						}
					}

				}
				else{
					if(line.indexOf("//") >-1){
						int index = line.indexOf("//");
						if(index > 0){
							String subLine = line.substring(0, index);
							sb.append(subLine);
							sb.append("\n");
						}
						continue;
					}

					if(line.indexOf("/*")<0){
						sb.append(line);
						sb.append("\n");
					}

					if(line.indexOf("/*")> -1){
						int index = line.indexOf("/*");
						if(index > 0){
							String subLine = line.substring(0, index);
							sb.append(subLine);
							sb.append("\n");
						}
						if(line.indexOf("*/")>-1){
							int endIndex = line.indexOf("*/");
							if(endIndex > 1){
								String subLine = line.substring(endIndex + 2);
								sb.append(subLine);
								sb.append("\n");
								commentsFlag = false;
							}
						}

						else{
							commentsFlag = true;
						}
					}
				}

			}
			// A final newline is added. On an IOException, the content read so far is still
			// returned.
			sb.append("\n");
			buff.close();
		}

		catch(IOException exp){
			exp.printStackTrace();
			sb.toString();
		}
		
		
		return sb.toString();
	}
	

}
