package com.evrebex.server.util;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.palette.Codelet;
import com.evrebex.dataobjects.palette.CodeletGroup;
import com.evrebex.dataobjects.palette.Language;
import com.evrebex.dataobjects.palette.PaletteModel;

import java.io.FileReader;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the palette tree from the XML file named by Constants.PALETTE_FILE.
 */
public class PaletteData {

	static String fileName = Constants.PALETTE_FILE;

	/**
	 * Appends one Language node per Language element under the model's root. Any failure is only
	 * printed, and the model keeps whatever was inserted before it.
	 */
	public static void createPaletteModel(PaletteModel pm) {
		try {
			XMLManager xm = new XMLManager();
			Document doc = xm.load(new FileReader(PaletteData.fileName));
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches at any depth and is case-sensitive, unlike the
			// case-insensitive name checks below.
			NodeList nl = root.getElementsByTagName("Language");
			Node nd = null;
			NodeList cgnl = null;			
			createLanguageNodes(pm, nl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void createLanguageNodes(PaletteModel pm, NodeList nl) {
		Node nd = null;
		Language lang = null;
		NamedNodeMap nn = null;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) pm.getRoot();
		for (int i = 0; i < nl.getLength(); i++) {
			nd = nl.item(i);
			if (nd.getNodeType() != Node.ELEMENT_NODE)
				continue;
			lang = new Language();
			nn = nd.getAttributes();
			// Each Language, CodeletGroup and Codelet element needs a NAME attribute. Without one,
			// getNamedItem returns null and the whole load stops.
			lang.setName(nn.getNamedItem("NAME").getNodeValue());
			createLanguageChildren(lang, nd.getChildNodes());
			// Inserting at getChildCount appends, so the tree keeps file order.
			root.insert(lang, root.getChildCount());
		}
	}

	private static void createLanguageChildren(Language lang, NodeList nl) {
		Node nd = null;
		CodeletGroup cg = null;
		Codelet clt = null; 
		NamedNodeMap nn = null;
		for (int i = 0; i < nl.getLength(); i++) {
			nd = nl.item(i);
			if (nd.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// Child elements other than CodeletGroup and Codelet are skipped.
			if(nd.getNodeName().equalsIgnoreCase("CodeletGroup")) {
				cg = new CodeletGroup();
				nn = nd.getAttributes();
				cg.setName(nn.getNamedItem("NAME").getNodeValue());			
				createCodeletGroupChildren(cg, nd.getChildNodes());
				lang.insert(cg, lang.getChildCount());
			} else if(nd.getNodeName().equalsIgnoreCase("Codelet")) {
				clt = new Codelet();
				nn = nd.getAttributes();
				clt.setName(nn.getNamedItem("NAME").getNodeValue());
				// The code is the value of the first child only. An empty Codelet element has no
				// child and stops the load.
				clt.setCode(parseCodeletCode(nd.getFirstChild().getNodeValue()));
				lang.insert(clt, lang.getChildCount());
			}
		}	
	}

	private static void createCodeletGroupChildren(CodeletGroup parentcg, NodeList nl) {
		Node nd = null;
		CodeletGroup cg = null; 
		Codelet clt = null; 
		NamedNodeMap nn = null;
		for (int i = 0; i < nl.getLength(); i++) {
			nd = nl.item(i);
			if (nd.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if(nd.getNodeName().equalsIgnoreCase("CodeletGroup")) {
				cg = new CodeletGroup();
				nn = nd.getAttributes();
				cg.setName(nn.getNamedItem("NAME").getNodeValue());			
				// Recurses, so groups may nest to any depth.
				createCodeletGroupChildren(cg, nd.getChildNodes());
				parentcg.insert(cg, parentcg.getChildCount());
			} else if(nd.getNodeName().equalsIgnoreCase("Codelet")) {
				clt = new Codelet();
				nn = nd.getAttributes();
				clt.setName(nn.getNamedItem("NAME").getNodeValue());
				clt.setCode(parseCodeletCode(nd.getFirstChild().getNodeValue()));
				parentcg.insert(clt, parentcg.getChildCount());
			}
		}	
	}
	
	/**
	 * Unescapes codelet text: backslash-n becomes a newline, "||" becomes one '|', a lone '|' is
	 * dropped and other backslashes are kept. Example: a\nb||c|d gives a, a newline, then b|cd.
	 */
	private static String parseCodeletCode(String data){
		int j = 0;
		int pos = -1;		
		char c = 0;
		StringBuffer buf = new StringBuffer(data.length());
		for(int i=0; i<data.length(); i++) {
			switch(c = data.charAt(i)) {
			case '\\':
				if(i<(data.length()-1) && data.charAt(i+1)=='n') {
					i++;
					buf.append('\n');
				} else {
					buf.append(c);
				}
				break;
			case '|':
				if(i<(data.length()-1) && data.charAt(i+1)=='|') {
					// The character following is escaped, so add '|' and skip the
					// adjacent character as it is '|'
					i++;
					buf.append(c);
				} else  {
					pos = j;
				}
				break;
			default:
				buf.append(c);				
			}
			j++;
		}
		return buf.toString();
	}
	
	public static void main(String[] args) {}
}
