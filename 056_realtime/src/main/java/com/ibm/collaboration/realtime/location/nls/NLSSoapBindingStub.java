/*
 * Client side of the NLS5 location service. Each NLS method passes the operation name, its
 * arguments in an Object array and the expected result class to SoapStub.invoke, then casts the
 * value that comes back to that class. The constructor hands SoapStub the endpoint, the service,
 * the namespace and the BEANS list once, and every call below relies on that setup.
 */
package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetWasAtInfoResponse;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenRequest;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenResponse;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.locationawareness.Location;
import com.ibm.collaboration.realtime.locationawareness.NetLocation;
import com.ibm.collaboration.realtime.locationawareness.VoteSummary;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

/**
 * Client of the network location service (NLS5) at the given endpoint.
 */
public class NLSSoapBindingStub extends SoapStub implements NLS {

	/**
	 * Namespace passed to SoapStub together with the bean list.
	 */
	public static final String NAMESPACE = "urn:NLS5"; //$NON-NLS-1$

	/**
	 * Types handed to SoapStub: each request and response type used by the methods below, plus
	 * NetLocation, VoteSummary and Location. getWasAtInfo has no request type and echoTest uses
	 * only String, so neither adds a request bean.
	 */
	static final Class[] BEANS = { GetLocationRequest.class, GetLocationResponse.class,
			FindLocationRequest.class, FindLocationResponse.class, UpdateLocationRequest.class,
			UpdateLocationResponse.class, EditPostalLocationRequest.class,
			EditPostalLocationResponse.class, PlacesIveBeenRequest.class, PlacesIveBeenResponse.class,
			GetWasAtInfoResponse.class, NetLocation.class, VoteSummary.class, Location.class };

	/**
	 * An AxisFault thrown by SoapStub's constructor is passed on to the caller.
	 */
	public NLSSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super(endpointURL, service, NAMESPACE, BEANS);
	}

	public GetLocationResponse getLocation(GetLocationRequest getLocationRequest) throws RemoteException {
		// The operation name string must exactly match the service's operation name, and the class
		// argument is the type the result is cast to.
		return (GetLocationResponse) invoke("getLocation", new Object[] { getLocationRequest }, //$NON-NLS-1$
				GetLocationResponse.class);
	}

	public FindLocationResponse findLocation(FindLocationRequest findLocationRequest) throws RemoteException {
		return (FindLocationResponse) invoke("findLocation", new Object[] { findLocationRequest }, //$NON-NLS-1$
				FindLocationResponse.class);
	}

	public UpdateLocationResponse updateLocation(UpdateLocationRequest updateLocationRequest)
			throws RemoteException {
		return (UpdateLocationResponse) invoke("updateLocation", new Object[] { updateLocationRequest }, //$NON-NLS-1$
				UpdateLocationResponse.class);
	}

	public EditPostalLocationResponse editPostalLocation(EditPostalLocationRequest editPostalLocationRequest)
			throws RemoteException {
		return (EditPostalLocationResponse) invoke("editPostalLocation", //$NON-NLS-1$
				new Object[] { editPostalLocationRequest }, EditPostalLocationResponse.class);
	}

	public PlacesIveBeenResponse placesIveBeen(PlacesIveBeenRequest placesIveBeenRequest) throws RemoteException {
		return (PlacesIveBeenResponse) invoke("placesIveBeen", new Object[] { placesIveBeenRequest }, //$NON-NLS-1$
				PlacesIveBeenResponse.class);
	}

	/**
	 * This operation takes no arguments, so an empty array is passed.
	 */
	public GetWasAtInfoResponse getWasAtInfo() throws RemoteException {
		return (GetWasAtInfoResponse) invoke("getWasAtInfo", new Object[0], GetWasAtInfoResponse.class); //$NON-NLS-1$
	}

	public String echoTest(String in, String in_prefix) throws RemoteException {
		// Two arguments, sent in the order in, then in_prefix.
		return (String) invoke("echoTest", new Object[] { in, in_prefix }, String.class); //$NON-NLS-1$
	}
}
