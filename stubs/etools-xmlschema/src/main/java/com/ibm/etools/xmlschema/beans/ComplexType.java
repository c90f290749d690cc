// Stand-in for the XML schema bean library: a complex-type bean with attributes and child elements.
package com.ibm.etools.xmlschema.beans;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Attributes and child elements are read and written in the wrapped DOM element by their
 * schema names. Repeated children are addressed by their index among the children of that name.
 */
public class ComplexType extends BaseType {

	public String getAttributeValue(String name) {
		Element e = getElement();
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	public void setAttributeValue(String name, String value) {
		if (value == null) {
			removeAttribute(name);
		} else {
			getElement().setAttribute(name, value);
		}
	}

	public boolean removeAttribute(String name) {
		Element e = getElement();
		if (!e.hasAttribute(name)) {
			return false;
		}
		e.removeAttribute(name);
		return true;
	}

	public int sizeOfElement(String name) {
		return children(name).size();
	}

	public Object getElementValue(String name, String typeName) {
		return getElementValue(name, typeName, 0);
	}

	public Object getElementValue(String name, String typeName, int index) {
		List<Element> list = children(name);
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return wrap(list.get(index), typeName, factory, getClass());
	}

	public void setElementValue(String name, ComplexType value) {
		setElementValue(0, name, value);
	}

	/**
	 * Replaces the child at index, or appends the value when index is past the last child.
	 */
	public void setElementValue(int index, String name, ComplexType value) {
		Element parent = getElement();
		Document doc = parent.getOwnerDocument();
		Element child = value.getElement();
		if (child.getOwnerDocument() != doc) {
			if (child.getParentNode() != null) {
				child.getParentNode().removeChild(child);
			}
			Node adopted = doc.adoptNode(child);
			child = adopted != null ? (Element) adopted : (Element) doc.importNode(child, true);
		}
		if (!name.equals(nameOf(child))) {
			child = (Element) doc.renameNode(child, null, name);
		}
		value.element = child;
		if (value.factory == null) {
			value.factory = factory;
		}
		List<Element> list = children(name);
		if (index >= 0 && index < list.size()) {
			if (list.get(index) != child) {
				parent.replaceChild(child, list.get(index));
			}
		} else {
			parent.appendChild(child);
		}
	}

	public boolean removeElement(String name) {
		return removeElement(0, name);
	}

	public boolean removeElement(int index, String name) {
		List<Element> list = children(name);
		if (index < 0 || index >= list.size()) {
			return false;
		}
		getElement().removeChild(list.get(index));
		return true;
	}

	private List<Element> children(String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = getElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(nameOf((Element) n))) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
