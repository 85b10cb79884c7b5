/*
 * Drains one process output stream on its own thread and turns the text into results for a user.
 * run reads the stream to its end and then acts on the constructor flags. It parses compiler
 * output into error, warning and information groups, parses link output only when there is any, or
 * else broadcasts the text unchanged as run output through CompilerRunBroadcast. Parsed groups go
 * into a HashMap that becomes the result in the ResultObject from getCompilationOutput and is also
 * sent with compile_Async.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.server.cpp.AdpCManager;
import com.evrebex.dataobjects.CCompilerError;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * This class run compilation execution and get the Compilation result.
 * 
 */
public class StreamThread extends Thread
{
    
    /*
     * properties were used to run compilation execution.
     */
		InputStream is;    
    StringBuffer buf;
    Object res=null;

    String filename=null;
    /**
     * Created per instance; setOutput and setErrorOutput fill it and getCompilationOutput hands it
     * out, so read it only after run has finished.
     */
    ResultObject resultObject = null;
    /**
     * Passed boxed to CompilerRunBroadcast so results reach the right user.
     */
    long userId = 0;
    
    /*
     * Constructor
     */
    public StreamThread(InputStream is,boolean value, String fileName, long useId) 
    {
        this.is = is;
        this.buf = new StringBuffer();
        this.filename=fileName;
        this.resultObject  = new ResultObject();
        this.userId = useId;
        // The four-argument form leaves isLinkCommand false, so with value false the thread treats
        // its stream as plain run output.
        this.isAcompilationCommand = value;
    }
    
    /*
     * Constructor
     */
    public StreamThread(InputStream is,boolean value,boolean linkCommand, 
                                            String fileName, long useId) 
    {
        this.is = is;
        this.buf = new StringBuffer();
        this.filename=fileName;
        this.resultObject  = new ResultObject();
        this.userId = useId;
        this.isAcompilationCommand = value;
        this.isLinkCommand = linkCommand;
    }
    
    /*
     * properties were used to run compilation execution.
     */
    boolean isAcompilationCommand = false;
    /*
     * properties were used to run compilation execution.
     */
    boolean isLinkCommand = false;
    
    String filePath = null;
    
    public void setFilePath(String dirPath)
    {
        this.filePath = dirPath;
    }

    /*
     * Run method 
     */
    public void run()
    {
        try 
        {
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayOutputStream bios = new ByteArrayOutputStream(2048);
            byte[] b=new byte[2048];
            int num=0;
            // Reads in 2048-byte chunks until end of stream, which comes only when the process
            // closes it, so run blocks for the whole of the process output.
            while((num=bis.read(b,0,b.length))!=-1)
            {
                bios.write(b,0,num);
            }
            bis.close(); 
            // Bytes are decoded with the platform default charset.
            buf.append(new String(bios.toByteArray()));
            Log.pr("Compile message = "+getBuffer());
            
            // Compile output is parsed even when empty, which yields the Compiled successfully
            // status; link output that is empty after trimming produces no result and no
            // broadcast.
            if(isAcompilationCommand)
            {
                parseOutput(getBuffer());
            }
            else if(isLinkCommand)
            {
                String buffer = getBuffer();
                if(buffer!=null && buffer.length()>0)
                {
                    parseOutput(buffer.trim());
                }
            }
            else
            {
                CompilerRunBroadcast.getInstance().run_Async(new Long(userId),
                                                                getBuffer());
            }	
            
        }
        catch(IOException ioe) 
        {
            ioe.printStackTrace();  
        }
    }
    
    /*
     * This method is used to get compilation error messages.
     */
    public String getBuffer()
    {
        // Trims surrounding whitespace on each call; the stored buffer keeps the text as read.
        return buf.toString().trim();
    }

    /*
     * This method is used to set compilation Message as a object type.
     */
    public void setResultObject(Object obj)
    {
        this.res=obj;
    }

    /*
     * This method is used to parse compilation output.
     */
    public void parseOutput(String message)
    {
        // StringTokenizer skips empty tokens, so blank lines never reach parseError.
        StringTokenizer token=new StringTokenizer(message,"\n");
        HashMap ht=new HashMap();
        Vector error=new Vector();
        Vector warning=new Vector();
        Vector information=new Vector();
        Vector arr[]={error,
                        warning,
                        information};
        while(token.hasMoreElements())
        {           
            String mesg=(String)token.nextToken();
            parseError(mesg,arr);
        }
        if(error.size()>0)
            ht.put("Error:",error);
        if(warning.size()>0)
            ht.put("Warning:",warning);
        if(information.size()>0)
            ht.put("Information:",information);
        if(ht.isEmpty())
        {
            // Reuses the information vector, which is empty here, so a clean compile gives the
            // single entry Status: -> [Compiled successfully].
            information.add("Compiled successfully");
            ht.put("Status:",information);
        }
        setOutput(ht);
        CompilerRunBroadcast.getInstance().compile_Async(new Long(userId),ht);
    }
    
    /*
     * This method is used to parse run compilation output.
     */    
    public void parseRunOutput(String message)
    {
        StringTokenizer token=new StringTokenizer(message,"\n");
        HashMap ht=new HashMap();
        Vector error=new Vector();
        Vector warning=new Vector();
        Vector information=new Vector();
        Vector arr[]={error,
                        warning,
                        information};
        while(token.hasMoreElements())
        {
            String mesg=(String)token.nextToken();
            parseError(mesg,arr);
        }						
        
        // Unlike parseOutput, the result stored here is an empty map and the raw message, not the
        // parsed lines, is broadcast as run output.
        setOutput(ht);
        CompilerRunBroadcast.getInstance().run_Async(new Long(userId),message);
    }
    
    /*
     * This method is used to set compilation output as a Object type.
     */
    public void setOutput(Object obj)
    {
        resultObject.result=obj;
    }

    /*
     * This method is used to parse errorr messages.
     */
    public void parseError(String output,Vector vect[])
    {
        // Each line is rewritten by AdpCManager.modifyPath before classification, so matching and
        // splitting see the rewritten text.
        output = AdpCManager.getInstance().modifyPath(output);
        // Matching is case-sensitive and error is tested first: a line with both words counts as
        // an error, and a line with only a capital Error falls to information.
        if(output.indexOf("error")>-1)
        {
            vect[0].add(setParseObject(output,"error"));
        }
        else if(output.indexOf("warning")>-1)
        {
            vect[1].add(setParseObject(output,"warning"));
        }
        else
        {
            vect[2].add(output);
        }
    }

    /*
     * This method is used to parse compilation result.
     */
    private CCompilerError setParseObject(String output,String parameter)
    {
        StringTokenizer st=new StringTokenizer(output,":");
        String lineno="0";
        String file_name=null;
        String line="";
        String message="";
        String description="";
        int count=0;
        while(st.hasMoreElements())
        {
            line=(String)st.nextToken();
            count++;
            if(count==1)
            {
                file_name=line;
            }
            else if(count==2)
            {
                lineno=line;
            }
            else if(count==3)
            {
                // Skips the token holding the kind word; count has already advanced, so the next
                // token is still handled as the fourth.
                if(line.indexOf("error")<0 && line.indexOf("warning")<=0)
                    message+=" "+line;
                else
                    continue;
            }
            else if(count==4)
            {
                message+=" "+line;
            }
            else
                description+=" "+line;
        }				
        CCompilerError cce=new CCompilerError();
        // line carries the message text, not a source line number.
        cce.line=message;
        cce.lineNo=lineno;
        cce.fullFileName=file_name;
        cce.desc=description;
        return cce;
    }

    /*
     * This method is used for set error output.
     */
    public void setErrorOutput(String args)
    {
        resultObject.error=args;
    }
    
    /*
     * This method is used to return complilation errors.
     */
    public ResultObject getCompilationOutput()
    {
        return resultObject;
    }

    /*
     * This method is used for Main method for testing.
     */
    public static void main(String[] args) 
    {
        String command = "C:/mingw/bin/gcc.exe -o c:/temp_ejs/c/hello c:/temp_ejs/c/hello.c";
        Process pro = null;
        Runtime run = Runtime.getRuntime();
        try
        {
            pro = run.exec(command);
            StreamThread err =
						new StreamThread(pro.getErrorStream(),false,"",0);
						// Calls run directly, so the error stream is read on this thread before
						// waitFor; with both flags false the text goes to the run broadcast.
						err.run();
						
						pro.waitFor();
            System.out.println(err.getBuffer());
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}
