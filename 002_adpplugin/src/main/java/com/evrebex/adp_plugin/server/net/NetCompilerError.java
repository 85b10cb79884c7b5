/*
 * Holds one compiler diagnostic (message, source line text, file name and line number) and renders
 * it as HTML or plain text. Each renderer picks its layout from lineNo: with a line number it
 * shows file or line details, and without one it shows only desc.
 */
package com.evrebex.adp_plugin.server.net;

import java.io.Serializable;
import java.util.StringTokenizer;

public class NetCompilerError implements Serializable{

	public String desc = null;
	public String line = null;
	
	public String fullFileName = null;
	public String fileName = null;
	public String lineNo = null;
	
	public NetCompilerError(){}
	
	public NetCompilerError(String desc){
		this.desc = desc;
	}
	
	/**
	 * Shows lineNo and line but not desc: lineNo "12" with line "x = 1;" gives
	 * "<html><body><b>Line: 12:</b>x = 1;</body></html>".
	 */
	public String toString(){
		String s = null;
		if(lineNo != null)
			s = "<html><body><b>Line: "+lineNo.toString()+":</b>"+line+"</body></html>";
		else
			s = "<html><body>"+desc+"</body></html>";
	return s;
	}
	
	public String toPlainString(){
		String s = null;
		if(lineNo != null)
			s = this.fileName + ": "+line+ "\n"+desc;
		else
			s = desc;
		return s;
	}
	
	public String toHtmlString(){
		String s = null;
		if(lineNo != null)
			s = "<html><body><b>"+this.fileName + ":</b> "+line+ "<br>"+desc+"</body></html>";
		else
			s = "<html><body>"+desc+"</body></html>";
		return s;
	}
	String lineBreak="<br>";
	
	/**
	 * desc must be non-null. "<br>" contains no regex metacharacters, so split cuts desc at each
	 * literal "<br>" and drops trailing empty pieces.
	 */
	public String[] getParsedDesc(){
		
		new StringTokenizer(desc, lineBreak);
		
		String[] sarr = desc.split(lineBreak);
		
		return sarr;
	}
	
}
