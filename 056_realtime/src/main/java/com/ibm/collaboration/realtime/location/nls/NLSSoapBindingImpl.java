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

import java.rmi.RemoteException;

/**
 * SOAP binding of the NLS service interface; each method hands the request to NLSService.
 */
public class NLSSoapBindingImpl implements NLS {
	/**
     * getLocation() - exposed SOAPService method to
     *  get a user's current location
     * 
     */

    public GetLocationResponse getLocation(GetLocationRequest getLocationRequest) 
    																throws RemoteException {
    	return NLSService.getLocation(getLocationRequest);
    }


    /**
     * findLocation() - exposed SOAPService method to
     *  retrieve current location information for
     *  partner as passed by IMProxy.
     * 
     */

    public FindLocationResponse findLocation(FindLocationRequest findLocationRequest) 
    															throws RemoteException {
    	return NLSService.findLocation(findLocationRequest);
    }
    
    /**
     * updateLocation() - exposed SOAPService method to
     *  Update a user's location
     */
    public UpdateLocationResponse updateLocation(UpdateLocationRequest updateLocationRequest) 
    															throws RemoteException {
    	return NLSService.updateLocation(updateLocationRequest);
    }
    
    /**
     * editPostalLocation() - exposed SOAPService method
     * edit a shared location
     */
    public EditPostalLocationResponse editPostalLocation(EditPostalLocationRequest editPostalLocationRequest) 
    															throws RemoteException {
    	return NLSService.editPostalLocation(editPostalLocationRequest);
    }

    /**
     * placesIveBeen() - exposed SOAPService method to
     *	 Get a list of the most recently voted locations
     */
    public PlacesIveBeenResponse placesIveBeen(PlacesIveBeenRequest placesIveBeenRequest) 
    															throws RemoteException {
    	return NLSService.placesIveBeen(placesIveBeenRequest);
    }

    /**
     * getWasAtInfo() - exposed SOAPService method to
     * Get the value of Where that this server uses for it's heartbeat interval, 
     * heartbeat server address, heartbeat server port and where server port
     */
    public GetWasAtInfoResponse getWasAtInfo() 
    															throws RemoteException {
    	return NLSService.getWasAtInfo();
    }

    /**
     * echoTest() - exposed SOAPService method to
     *	 Testing connectivity
     */

    public String echoTest(String in, String in_prefix) throws RemoteException {
    	return NLSService.echoTest(in, in_prefix);
    }

}
