/*
 * Message texts that the client shows when a file is not a Java file or matches no known type.
 */
package com.evrebex.dataobjects;

public class ClientSideErrorMessages
{
  public final static String FILE_IS_NOT_JAVA_FILE = "File is not a Java file.";
  public final static String FILE_NOT_OF_ANYTYPE = "File is not of any type";
}
