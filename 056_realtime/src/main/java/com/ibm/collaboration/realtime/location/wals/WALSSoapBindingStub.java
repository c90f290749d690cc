package com.ibm.collaboration.realtime.location.wals;

import com.ibm.collaboration.realtime.location.nls.SoapStub;
import com.ibm.collaboration.realtime.location.soap.objects.WhereWasRequest;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.axis.AxisFault;

/**
 * Client of the where-was location service (WALS5): heartbeats with my location go in, the
 * last known locations of other users come out.
 */
public class WALSSoapBindingStub extends SoapStub {

	public static final String NAMESPACE = "urn:WALS5"; //$NON-NLS-1$

	public WALSSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super(endpointURL, service, NAMESPACE,
				new Class[] { WhereWasRequest.class, WhereWasResponse.class, WasAt.class });
	}

	public WhereWasResponse whereWas(WhereWasRequest whereWasRequest) throws RemoteException {
		return (WhereWasResponse) invoke("whereWas", new Object[] { whereWasRequest }, WhereWasResponse.class); //$NON-NLS-1$
	}

	public void heartbeat(HashMap<String, Object> map) throws RemoteException {
		invoke("heartbeat", new Object[] { map }, null); //$NON-NLS-1$
	}
}
