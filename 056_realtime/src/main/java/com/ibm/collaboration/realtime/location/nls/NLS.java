package com.ibm.collaboration.realtime.location.nls;

/**
 * Extends java.rmi.Remote, so every method must declare RemoteException. The methods match the
 * public static methods of NLSService, which take the same request types and return the same
 * response types.
 */
public interface NLS extends java.rmi.Remote {
	
    /**
     * Get a user's location
     */
    public com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse getLocation(com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest getLocationRequest) throws java.rmi.RemoteException;

    /**
     * Find a user's location
     */
    public com.ibm.collaboration.realtime.location.soap.objects.FindLocationResponse findLocation(com.ibm.collaboration.realtime.location.soap.objects.FindLocationRequest findLocationRequest) throws java.rmi.RemoteException;

    /**
     * Update a user's location
     */
    public com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse updateLocation(com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest updateLocationRequest) throws java.rmi.RemoteException;

    /**
     * Edit a shared location
     */
    public com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationResponse editPostalLocation(com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest editPostalLocationRequest) throws java.rmi.RemoteException;

    /**
     * Get a list of the most recently voted locations
     */
    public com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenResponse placesIveBeen(com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenRequest placesIveBeenRequest) throws java.rmi.RemoteException;

    /**
     * Get the value of Where that this server uses for it's heartbeat interval, heartbeat server address, heartbeat server port and where server port
     */
    public com.ibm.collaboration.realtime.location.soap.objects.GetWasAtInfoResponse getWasAtInfo() throws java.rmi.RemoteException;

    /**
     * Echo test
     */
    public java.lang.String echoTest(java.lang.String in, java.lang.String in_prefix) throws java.rmi.RemoteException;
}
