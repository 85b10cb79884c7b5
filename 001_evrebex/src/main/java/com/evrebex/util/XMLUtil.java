package com.evrebex.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This util class also provide methods to write text into XML
 */
public class XMLUtil {

  /**
   * Returns the concatenated values of the given Node's children
   * @param n Node
   */
  public static String getString(Node n){
    // Joins the node values of all direct children. For an element, only its text and CDATA
    // children contribute text.
    NodeList nl = n.getChildNodes();
    String res = "";
    for(int i=0;i<nl.getLength();i++){
      res += nl.item(i).getNodeValue();
    }
    return res;
  }

  /**
   * Returns the value of the first child of the first child node with the given name
   * @param node Parent node
   * @param nodeName Name of the child node
   * @return The value or null if no such child node is found
   */
  public static String getNodeValueForElementName(Node node, String nodeName){
    NodeList nl = node.getChildNodes();
    Node n = null;
    // Only direct children are searched. A matching child with no children is skipped, and the
    // search continues.
    for(int i=0;i<nl.getLength();i++){
      n = nl.item(i);
      if(n.getNodeName().equals(nodeName) && n.hasChildNodes()){
        return n.getFirstChild().getNodeValue();
      }
    }

    return null;
  }

  /**
   * Adds the specified element to the given parent.
   * @param parent The parent element
   * @param name Name of element to be added
   * @param value Value of element
   * @return The added element
   */
  public static Element addElement(Element parent, String name, String value) {
    // The new element is created by the parent's own document, so it can be appended without
    // importing.
    Element elt = parent.getOwnerDocument().createElement(name);
    elt.appendChild(parent.getOwnerDocument().createTextNode(value));
    parent.appendChild(elt);
    return elt;
  }

  /**
   * Adds the specified element to the given parent, if value is not
   * empty.
   * @param parent The parent element
   * @param name Name of element to be added
   * @param value Value of element
   * @return The added element or null if not added.
   */
  public static Element addOptionalElement(Element parent, String name, String value) {
    // Both null and "" mean absent, and no element is created.
    if(value == null || value.equals(""))
      return null;
    return addElement(parent, name, value);
  }

  /**
   * Appends elt to the first element, in document order, named elementName anywhere in doc. A null
   * elt returns null without looking up the target.
   */
  public static Element addElementToElement(Document doc, String elementName, Element elt)  throws Exception{
    if(elt==null)
      return null;
    NodeList nl = doc.getElementsByTagName(elementName);
    if(nl.getLength() == 0)
      throw new Exception("Target Element not found");

    Element targetElt = (Element)nl.item(0);
    targetElt.appendChild(elt);
    return elt;
  }

  public static void addAttribute(Element elt, String name, String value) {
      // A null value leaves the element unchanged.
      if (value != null) {
          elt.setAttribute(name, value);
      }
  }

  public static void addOptionalAttribute(Element elt, String name, String value) {
    // value must not be null here, because equals is called on it. Only "" is skipped.
    if(!value.equals("")){
      elt.setAttribute(name, value);
    }
  }


}
