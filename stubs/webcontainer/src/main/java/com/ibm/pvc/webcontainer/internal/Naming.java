// Stand-in for the platform's embedded web container: the naming context of its web applications.
// A plain InitialContext finds what the container bound under java:comp/env (the applications'
// resource references); one made with an initial context factory of its own still gets that one.
package com.ibm.pvc.webcontainer.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;

public final class Naming implements InitialContextFactoryBuilder, InitialContextFactory, InvocationHandler {

	private static final Map<String, Object> names = new ConcurrentHashMap<String, Object>();

	/** Makes the container's names reachable from InitialContext, once for the Java runtime. */
	public static synchronized void install() {
		if (NamingManager.hasInitialContextFactoryBuilder())
			return;
		try {
			NamingManager.setInitialContextFactoryBuilder(new Naming());
		} catch (NamingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void bind(String name, Object value) {
		names.put(name, value);
	}

	public InitialContextFactory createInitialContextFactory(Hashtable<?, ?> environment) throws NamingException {
		Object factory = environment == null ? null : environment.get(Context.INITIAL_CONTEXT_FACTORY);
		if (factory == null)
			factory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		if (factory == null)
			return this;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			return (InitialContextFactory) Class.forName(factory.toString(), true,
					loader != null ? loader : ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			NamingException ne = new NamingException("Cannot make initial context factory " + factory);
			ne.setRootCause(e);
			throw ne;
		}
	}

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String m = method.getName();
		if (m.equals("lookup")) {
			Object value = names.get(String.valueOf(args[0]));
			if (value == null)
				throw new NameNotFoundException(String.valueOf(args[0]));
			return value;
		}
		if (m.equals("close"))
			return null;
		if (m.equals("getEnvironment"))
			return new Hashtable<Object, Object>();
		if (m.equals("toString"))
			return "java:comp/env " + names.keySet();
		if (m.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (m.equals("equals"))
			return proxy == args[0];
		throw new OperationNotSupportedException(m);
	}
}
