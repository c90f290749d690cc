// Stand-in for the platform's embedded web container: the context of the java: names, which
// looks up what the container bound (see Naming); the name follows JNDI's convention for the
// factory of a URL scheme.
package com.ibm.pvc.webcontainer.internal.java;

import com.ibm.pvc.webcontainer.internal.Naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;

public class javaURLContextFactory implements ObjectFactory, InvocationHandler {

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
		return Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String m = method.getName();
		if (m.equals("lookup")) {
			Object value = Naming.lookup(String.valueOf(args[0]));
			if (value == null)
				throw new NameNotFoundException(String.valueOf(args[0]));
			return value;
		}
		if (m.equals("close"))
			return null;
		if (m.equals("getEnvironment"))
			return new Hashtable<Object, Object>();
		if (m.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (m.equals("equals"))
			return proxy == args[0];
		if (m.equals("toString"))
			return "java:";
		throw new OperationNotSupportedException(m);
	}
}
