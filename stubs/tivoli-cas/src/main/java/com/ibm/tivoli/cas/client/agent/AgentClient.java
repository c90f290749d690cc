// Stand-in for the common agent services client: a plain client that reaches the agent's
// listener over a direct socket to the agent's host and port. A service proxy sends each call as
// (service, method, parameter types, arguments) in Java serialization and reads back the result
// or the exception the agent threw.
package com.ibm.tivoli.cas.client.agent;

import com.ibm.tivoli.cas.client.CommunicationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

public class AgentClient {

	private final String host;
	private final int port;

	AgentClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Opens a connection to the named listener of the agent.
	 */
	public Socket getSocket(String listenerClassName) throws CommunicationException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port));
			return socket;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new CommunicationException(host + ":" + port + " " + listenerClassName, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Object getProxy(Class serviceInterface) throws CommunicationException {
		return getProxy(serviceInterface, new Hashtable(), Integer.valueOf(0));
	}

	/**
	 * @param options "response_timeout" in milliseconds bounds each call
	 * @param securityLevel not used by this stand-in
	 */
	public Object getProxy(final Class serviceInterface, Hashtable options, Integer securityLevel)
			throws CommunicationException {
		Object timeout = options == null ? null : options.get("response_timeout"); //$NON-NLS-1$
		final int timeoutMillis = timeout == null ? 0 : Integer.parseInt(timeout.toString());
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				}
				Socket socket = getSocket(serviceInterface.getName());
				try {
					socket.setSoTimeout(timeoutMillis);
					ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
					out.writeObject(serviceInterface.getName());
					out.writeObject(method.getName());
					out.writeObject(method.getParameterTypes());
					out.writeObject(args);
					out.flush();
					Object result = new ObjectInputStream(socket.getInputStream()).readObject();
					if (result instanceof Throwable) {
						throw (Throwable) result;
					}
					return result;
				} finally {
					socket.close();
				}
			}
		};
		return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class[] { serviceInterface }, handler);
	}

	public DeployerClient getDeployerClient() {
		return new DeployerClient(this);
	}
}
