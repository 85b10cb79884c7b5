/*
 * Handles plugin-side file operations for the project tree: a popup with Open, Delete, Run and
 * Compile, and saving editor text to the project server. Compile, run and delete are forwarded to
 * the instance in SINGLETON. getADPReference fills that field lazily with a Java or C variant
 * chosen from the active test screen, so it must have been called before those forwards. Saving is
 * synchronized, brackets the server call with fileSavedIndicator, and always clears its status
 * message.
 */
package com.evrebex.adp_plugin.client.actions;

import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.adp_plugin.client.common.AdpStatusBar;
import com.evrebex.adp_plugin.client.cpp.CTestsScreen;
import com.evrebex.adp_plugin.client.cpp.actions.ADPCFileActions;
import com.evrebex.adp_plugin.client.java.JavaTestsScreen;
import com.evrebex.adp_plugin.client.java.actions.ADPJavaFileActions;
import com.evrebex.client.EvreBex;
import com.evrebex.client.developer.actions.FileActions;
import com.evrebex.dataobjects.EditorFileKey;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.help.CSH;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class ADPFileActions extends FileActions 
{
   /**
    * Forwards to the language-specific instance and always returns null.
    */
   public Object compileFile( TreePath selectedPath ) 
	{
		SINGLETON.compileFile( selectedPath );
		return null;
	}
	
	public void runFile( TreePath selectedPath ) 
	{
		SINGLETON.runFile( selectedPath );
	}
	
	protected void createPopupMenus()
	{		
		filePopup = new JPopupMenu();
		JMenuItem fileOpen = filePopup.add( "Open" );
		CSH.setHelpIDString(fileOpen, "opening_a_file_htm");
		JMenuItem fileDelete = filePopup.add( "Delete" );
		CSH.setHelpIDString(fileDelete, "deleting_a_file_htm");
		JMenuItem fileRun = filePopup.add( "Run" );
		CSH.setHelpIDString(fileRun, "running_a_file_popup_topic_htm");
		JMenuItem fileCompile = filePopup.add( "Compile" );
		CSH.setHelpIDString(fileCompile, "compiling_a_file_popup_topic_htm");
		
		ActionListener al = new ActionListener()
			{
				public void actionPerformed( ActionEvent ev )
				{
					if ( ev.getSource() == fileOpen ) {	
						// Open and Compile run on a SwingWorker, off the event thread; Run and
						// Delete run directly inside the listener.
						SwingWorker worker = new SwingWorker()
							{
								public Object construct()
								{
									 return openFile( popSelection );
								}
							};
						worker.start();
					} else if ( ev.getSource() == fileRun ) {
						runFile( popSelection );
					} else if ( ev.getSource() == fileCompile ) {
						SwingWorker worker = new SwingWorker()
							{
								public Object construct()
								{
									 return compileFile( popSelection );
								}
							};
						worker.start();
					} 
					else if ( ev.getSource() == fileDelete ) {
						deleteFile( popSelection );
					}
				}
			};
		fileOpen.addActionListener ( al );
		fileDelete.addActionListener ( al );
		fileRun.addActionListener ( al );
		fileCompile.addActionListener ( al );
	}
	
	protected void deleteFile( TreePath selectedPath )
	{
		SINGLETON.deleteFile(selectedPath);
	}
	
	protected synchronized void saveFileFromEditor( TreePath selectedPath, String fileContents )
      throws Exception
   {
		try 
		{
			// Null contents count as already saved, and the server is not contacted.
			if ( fileContents == null ) {
				fileSavedIndicator = true;
				return;
			}
			
			// The indicator is cleared before the server call and set again only on success, so an
			// exception leaves it false.
			fileSavedIndicator = false;
			AdpStatusBar.getInstance().isetActiveMessage ( "Saving File.............");
			NCFile ncf = (NCFile)selectedPath.getLastPathComponent();
			String filename = ncf.getName();
			ResultObject ro = null;
			long id = 0;
			String type = null;
			String dir_path = "";
			String pkgName = null;
                	// A file directly under a package is saved against the package id and name.
                	// Anything else is saved against the project id and its directory path, with
                	// pkgName left null.
                	if ( ncf.getParent() instanceof NCPackage ) {
				id = getPackageId ( selectedPath );
				pkgName = getPackageName ( selectedPath );
				type = "PackageFile";
			} else {
				dir_path = getDirPath ( selectedPath );
				id = EvreBex.getProject().getId();
				type = "ProjectFile";
			}
			BufferedReader fi = new BufferedReader(new StringReader ( fileContents ));
			ro = projServer.saveTextFile ( type, id, dir_path, filename, user.getId(),
					new Long(EvreBex.getProject().getId()), fi, pkgName );
			// A server-side error becomes an exception; the finally block still clears the status
			// message.
			if ( ro != null && ro.error != null ) {
				throw new Exception ( (String ) ro.error );
			}
                        // Package files whose name does not end in .java (ignoring case) are also
                        // sent to the web app. For example, "index.html" is sent and "Main.JAVA"
                        // is not.
                        if ( type == "PackageFile" && !filename.toUpperCase().endsWith ( ".JAVA" ) ) {
				ro = projServer.saveNonJavaFileToWebApp(EvreBex.getProject().getId(), getPackageId ( selectedPath), filename, new Long ( EvreBex.getUser().getId()));
			}
			
			fileSavedIndicator = true;
			EditorFileKey key = ncf;
			// The editor is told the document is saved only after both server calls return without
			// an exception.
			editor.documentSaved( key );
		} 
		finally
		{
			AdpStatusBar.getInstance().iclearActiveMessage();
		}
		
	}
	
	private static ADPFileActions SINGLETON = null;
	
	/**
	 * Creates the instance on the first call, based on the test screen type: a Java screen gives
	 * ADPJavaFileActions and a C screen gives ADPCFileActions. With any other screen, SINGLETON
	 * stays null and the next call tries again.
	 */
	public static ADPFileActions getADPReference()
	{
		if ( null == SINGLETON ) {
			if ( TestsScreen.specialTestScreen instanceof JavaTestsScreen)
				SINGLETON = new ADPJavaFileActions();
			if ( TestsScreen.specialTestScreen instanceof CTestsScreen)
				SINGLETON = new ADPCFileActions();
		}
		return SINGLETON;
	}	
	
}
