// Stand-in for the XML schema bean library: the base of every bean backed by a DOM element.
package com.ibm.etools.xmlschema.beans;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A bean that wraps one DOM element. A bean made with its no-argument constructor gets its own
 * element, named after the bean's class, in a document of its own.
 */
public abstract class BaseType {

	Element element;

	Factory factory;

	Element getElement() {
		if (element == null) {
			Document doc = Factory.newDocument();
			element = doc.createElement(getClass().getSimpleName());
			doc.appendChild(element);
		}
		return element;
	}

	/**
	 * Makes a bean of the class named typeName for the given element. The class is looked up in
	 * the factory's package, then in the package of the given class.
	 */
	static BaseType wrap(Element element, String typeName, Factory factory, Class<?> owner) {
		String pkg = factory != null ? factory.getPackageName() : null;
		Class<?> type = null;
		if (pkg != null) {
			type = findClass(pkg + "." + typeName, owner);
		}
		if (type == null && owner.getPackage() != null) {
			type = findClass(owner.getPackage().getName() + "." + typeName, owner);
		}
		if (type == null) {
			throw new IllegalArgumentException("No bean class for type " + typeName);
		}
		try {
			BaseType bean = (BaseType) type.getDeclaredConstructor().newInstance();
			bean.element = element;
			bean.factory = factory;
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create bean " + type.getName(), e);
		}
	}

	static String nameOf(Element e) {
		return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
	}

	private static Class<?> findClass(String name, Class<?> owner) {
		try {
			return Class.forName(name, true, owner.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
