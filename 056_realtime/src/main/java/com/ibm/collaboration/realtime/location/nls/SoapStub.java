/*
 * Base for the SOAP clients. A subclass fixes the endpoint, namespace and bean classes once. Each
 * invoke then builds a new Axis Call, names the operation in that namespace and registers a bean
 * mapping for every listed class. It then sends the arguments and checks the answer's type before
 * returning it.
 */
package com.ibm.collaboration.realtime.location.nls;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Client side of a location SOAP service: sends each call as an RPC/encoded SOAP request to the
 * endpoint and maps the request and response objects as beans.
 */
public abstract class SoapStub {

	private final URL endpoint;

	private final Service service;

	private final String namespace;

	private final Class[] beans;

	protected SoapStub(URL endpointURL, javax.xml.rpc.Service service, String namespace, Class[] beans)
			throws AxisFault {
		this.endpoint = endpointURL;
		// A null service, or one from another JAX-RPC implementation, is replaced by a default
		// Axis Service, because the cast in invoke needs createCall to yield an Axis Call.
		this.service = service instanceof Service ? (Service) service : new Service();
		this.namespace = namespace;
		this.beans = beans;
	}

	protected Object invoke(String operation, Object[] args, Class returnType) throws RemoteException {
		Call call;
		try {
			call = (Call) service.createCall();
		} catch (javax.xml.rpc.ServiceException e) {
			throw AxisFault.makeFault(e);
		}
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(namespace, operation));
		for (int i = 0; i < beans.length; i++) {
			QName qn = qname(beans[i]);
			call.registerTypeMapping(beans[i], qn, new BeanSerializerFactory(beans[i], qn),
					new BeanDeserializerFactory(beans[i], qn));
		}
		Object ret = call.invoke(args);
		// A null answer or a null returnType skips the check; heartbeat passes null.
		if (ret != null && returnType != null && !returnType.isInstance(ret))
			throw new AxisFault("Unexpected answer to " + operation + ": " + ret.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}

	private QName qname(Class c) {
		String n = c.getName();
		// The local name is the class name after the last dot: a.b.Outer$Inner gives Outer$Inner.
		// A class without a package keeps its whole name, since lastIndexOf returns -1 and
		// substring(0) is the full string.
		return new QName(namespace, n.substring(n.lastIndexOf('.') + 1));
	}
}
