package com.ibm.collaboration.realtime.webkit.http.session;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates and keeps, per session, the objects named in a table of name = class. Subclasses bind
 * each new object to the session.
 */
abstract class NamedObjectFactory<T> {

	private final Properties classNames;
	protected final SametimeSession session;
	private final Map<String, T> objects = new HashMap<String, T>();

	NamedObjectFactory(Properties classNames, SametimeSession session) {
		this.classNames = classNames;
		this.session = session;
	}

	/** Gives the object of that name, creating it when create is true; null when absent. */
	synchronized T get(String name, boolean create, Class<T> type) throws ClassNotFoundException,
			ReflectiveOperationException {
		T object = objects.get(name);
		if (object != null || !create) {
			return object;
		}
		String className = classNames.getProperty(name);
		if (className == null) {
			throw new ClassNotFoundException(name);
		}
		object = type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
		objects.put(name, object);
		bind(object);
		return object;
	}

	abstract void bind(T object);
}
