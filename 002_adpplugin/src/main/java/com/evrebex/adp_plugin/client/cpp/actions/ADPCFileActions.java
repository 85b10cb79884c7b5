/*
 * Compiles, runs, saves, deletes and opens files of a C/C++ project through IAdpCServer and the
 * shared editor. compileFile and saveFileFromEditor coordinate through the fileSavedIndicator
 * flag: compile clears it, calls saveFile, and polls until a save sets it back to true. Server
 * paths come from getDirPath, except in deleteFile, which joins every tree path element after the
 * root with slashes. openFile asks the server for text only when the NCFile holds no content, then
 * stores that text on the node and chooses an editor mode from the file extension.
 */
package com.evrebex.adp_plugin.client.cpp.actions;

import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.adp_plugin.client.actions.ADPFileActions;
import com.evrebex.adp_plugin.client.common.ADPMultiTabbedPane;
import com.evrebex.adp_plugin.client.common.AdpStatusBar;
import com.evrebex.adp_plugin.client.common.Tasks;
import com.evrebex.adp_plugin.client.cpp.IAdpCServer;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.ErrorDialog;
import com.evrebex.client.developer.common.ProcessTab;
import com.evrebex.client.rservers.IRun;
import com.evrebex.client.rservers.ServletComm;
import com.evrebex.dataobjects.Directory;
import com.evrebex.dataobjects.EditorFileKey;
import com.evrebex.dataobjects.NCFile;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.ResultObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class ADPCFileActions extends ADPFileActions {	
	

		public Object compileFile(TreePath selectedPath) {
			NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
			// A file is refused only when it is not marked compilable and its name, upper-cased,
			// ends in neither ".C" nor ".CPP"; "main.cpp" passes the check by its extension.
			if(!ncf.canBeCompiled() && 
					!ncf.getName().toUpperCase().endsWith(".C") &&
					!ncf.getName().toUpperCase().endsWith(".CPP")){
				JOptionPane.showMessageDialog(EvreBex.parent,
				"You cannot compile this file type");
				return null;
			}
			// The flag is cleared so the loop below waits for this particular save; it checks
			// every 500 ms, and an interrupt ends the wait silently.
			fileSavedIndicator = false;
			Tasks.getInstance().clearTasks();
			try{
				saveFile(selectedPath);
				try {
					while(!fileSavedIndicator){
						Thread.sleep(500);
					}
				} catch(Exception ee){}
			} catch(Exception ex){
				JOptionPane.showMessageDialog(EvreBex.parent, ex.getMessage());
				// Setting the flag here means a failed save leaves no later wait blocked.
				fileSavedIndicator = true;
				return null;
			}
			IAdpCServer iserver = IAdpCServer.getInstance();
			String dirPath = null;
			String file_name = ncf.getName();
			try{
				AdpStatusBar.getInstance().isetActiveMessage("Compiling "+
						file_name);
				// Only .C and .CPP names reach the server compile, so a file accepted only through
				// canBeCompiled returns without compiling. The finally block clears the status bar
				// on every path, and the method always returns null.
				if(ncf.getName().toUpperCase().endsWith(".C") || 
						ncf.getName().toUpperCase().endsWith(".CPP")){
					dirPath = getDirPath(selectedPath);
					iserver.compileFile(dirPath, ncf.getName(), EvreBex.getProject().getName(), new Long(user.getId()));
				} else {
					return null;
				}
			}
			finally{
				AdpStatusBar.getInstance().iclearActiveMessage();
			}
			return null;
		}

		public void runFile(TreePath selectedPath){
			NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
			
			// There are three routes: C/C++ sources run on IAdpCServer, a file whose parent is an
			// NCPackage runs as a class on the run server, and anything else goes to
			// runProjectFile.
			if(ncf.getName().toUpperCase().endsWith(".C") || 
					ncf.getName().toUpperCase().endsWith(".CPP")){
			String dirPath = getDirPath(selectedPath);
			IAdpCServer iserver = IAdpCServer.getInstance();
			iserver.runFile(dirPath,ncf.getName(),EvreBex.getProject().getName(), new Long(user.getId()));
			}
			else if(ncf.getParent() instanceof NCPackage){
				String pkgName = getPackageName(selectedPath);
				NCFile file = (NCFile)selectedPath.getLastPathComponent();
				String fileName = file.getName();
				// The class name is the package plus the file name up to its first dot, for
				// example package "app" and file "Main.java" give "app.Main".
				String className = pkgName+"."+
					fileName.substring(0,fileName.indexOf("."));
				IRun runServer= ServletComm.getRunServer();
				//Running the class on the application server
				ResultObject ro = runServer.runClass(new Long(EvreBex.getUser().getId()),
						new Long(EvreBex.getProject().getId()), className,"");
				// An output tab opens only when the result is non-null and is not exactly
				// "Dispatched Successfully". The tab id appends the current time in milliseconds
				// to the class name, so repeated runs get separate tabs; the tab text is the
				// result followed by any error.
				if(ro.result!=null && 
						!ro.result.toString().equals("Dispatched Successfully") ){
					String id = className+(new Date()).getTime();
					ProcessTab pt = new ProcessTab(id,className);
					pt.initComponents();
					ADPMultiTabbedPane.getActiveInstance().addTab(pt);
					ADPMultiTabbedPane.getActiveInstance().setSelectedTab(pt.getId());
					String str="";
					if(ro.result!=null) str+=ro.result.toString();
					if(ro.error!=null) str+=ro.error.toString();
					pt.getOutputArea().setText(str);
				}
				// A suggestion is shown whether or not an output tab was opened.
				if(ro.suggestion!=null) ErrorDialog.showSuggestion(ro);
			}
			else runProjectFile(selectedPath);
		}
		/**
		 * saves the given editor contents of the file to the server
		 */
		protected synchronized void saveFileFromEditor(TreePath selectedPath, String fileContents)
		throws Exception {
			try {
				// Null contents count as nothing to save, and the flag is set to true so a waiting
				// compile can continue.
				if (fileContents == null) {
					fileSavedIndicator = true;
					return;
				}
				fileSavedIndicator = false;
				AdpStatusBar.getInstance().isetActiveMessage("Saving File.............");
				NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
				String filename = ncf.getName();
				ResultObject ro = null;
				String dir_path = "";
				dir_path = getDirPath(selectedPath);
				BufferedReader fi = new BufferedReader(new StringReader(
						fileContents));
				IAdpCServer iserver = IAdpCServer.getInstance();
				ro = iserver.saveTextFile(EvreBex.getProject().getName(),
						dir_path, filename, user.getId(), fi);
				// A server error becomes an Exception carrying its message, with the flag still
				// false. A null result counts as success, and the editor marks the document saved
				// only after a successful save.
				if (ro != null && ro.error != null) {
					throw new Exception((String) ro.error);
				} else {
					fileSavedIndicator = true;
				}
				EditorFileKey key = ncf;
				editor.documentSaved(key);
			}
			finally {
				AdpStatusBar.getInstance().iclearActiveMessage();
			}
		}

		/**
		 * deletes the file
		 */
		public void deleteFile(TreePath treePath) {
			if (treePath == null)
				return;
			// The node is removed from the tree before the server call, so it stays removed even
			// if the server reports an error. For a Directory, every open document beneath it is
			// closed first.
			Object src = treePath.getLastPathComponent();
			if ((src instanceof Directory)){
				removeNCFileFromEditor((Directory) treePath.getLastPathComponent());
				((Directory) treePath.getLastPathComponent()).removeFromParent();
			}else if (src instanceof NCFile) {
				NCFile ncf = (NCFile) src;
				ncf.removeFromParent();
				if (TestsScreen.getInstance().getEditor().doesDocumentExist(ncf))
					TestsScreen.getInstance().getEditor().closeDocument(ncf);
			}
			String dir_path = "";
			// The server path includes the deleted node itself, for example [root, src, a.c] gives
			// "/src/a.c".
			Object[] path = treePath.getPath();
			for (int i = 1; i < path.length; i++) {
				dir_path = dir_path + "/";
				dir_path = dir_path + path[i];
			}
			IAdpCServer iserver = IAdpCServer.getInstance();
			ResultObject result = iserver.deleteFile(dir_path,
					EvreBex.getProject().getName(), EvreBex.getUser().getId());
			if (result.error != null) {
				JOptionPane.showMessageDialog(
					(EvreBex.getParentAsFrameOrNull()), result.error);
			}
		}
		/**
		 * Walks the directory's nodes depth first, recursing into subdirectories and closing any
		 * file that is open in the editor.
		 */
		public void removeNCFileFromEditor(Directory parentDir){
			Object obj;
			for(Iterator dirIter=parentDir.getProjectNodes().iterator();dirIter.hasNext();){
				obj = dirIter.next();
				if(obj instanceof Directory)
					removeNCFileFromEditor((Directory)obj);
				else if(obj instanceof NCFile){
					if(TestsScreen.getInstance().getEditor().doesDocumentExist((NCFile)obj))
						TestsScreen.getInstance().getEditor().closeDocument((NCFile)obj);
				}
			}
		}

		/** Open the specified file in the editor */
		public synchronized Object openFile(TreePath selectedPath) {
			// Returns null on every path. Without an editor nothing happens, and an already-open
			// document is only brought to the front.
			if (editor == null)
				return null;

			StringBuffer sb = null;
			BufferedReader br = null;

			String cont;
			InputStream is = null;
			NCFile ncf = (NCFile) selectedPath.getLastPathComponent();
			EditorFileKey key = ncf;
			String fileName = ncf.getName();
			if (editor.doesDocumentExist(ncf)) {
				editor.showDocument(ncf);
				return null;
			}
			sb = new StringBuffer();
			cont = ncf.getContent();
			if (cont == null) {
				System.out.println("NCFile is empty ");
				if (!(ncf.getParent() instanceof Directory)) {
					getDirPath(selectedPath);
				}
				ResultObject fro = projServer.getTextFile("ProjectFile", EvreBex.getProject().getId(), getDirPath(selectedPath), fileName, user.getId(), new Long(EvreBex.getProject().getId()), null);
				is = new ByteArrayInputStream((fro.error != null ? "ERROR: " + fro.error : (String) fro.result).getBytes());
				if (null == is) {
					JOptionPane
							.showMessageDialog(
									EvreBex.parent,
									"Could not open the connection to the file on the server. Please check on the server side.");
					return null;
				}
				
				br = new BufferedReader(new InputStreamReader(is));
				// The first read takes up to 2048 characters as they are, to test for the error
				// prefix. Later lines are appended with "\n". For example, "ab\ncd" under 2048
				// characters is taken whole by the first read, readLine then returns null, and the
				// content stays "ab\ncd".
				char[] data = new char[2048];
				int count = 0;
				try {
					count = br.read(data, 0, 2048);
					String line = "";
					if (count >= 0)
						line = new String(data, 0, count);
					if (line.startsWith("ERROR: ")) {
						JOptionPane.showMessageDialog(EvreBex.parent, line
								.substring("ERROR: ".length()));
						br.close();
						return null;
					}

					sb.append(line);
					while ((line = br.readLine()) != null) {
						sb.append(line);
						sb.append("\n");
					}
					br.close();
					// Storing the text on the node lets later opens skip the server, because the
					// content is no longer null.
					ncf.setContent(sb.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else
				sb.append(cont);

			String uFName = fileName.toUpperCase();

			// C and C++ sources get their own syntax mode
			if (!(uFName.endsWith(".C") || uFName.endsWith(".CPP"))) {
				editor.setDocument(sb.toString(), key, 0,
						fileName, true);
			} else {
				editor.setDocument(sb.toString(), key, 4,
						fileName, true);
			}

			return null;

		}


	
}
