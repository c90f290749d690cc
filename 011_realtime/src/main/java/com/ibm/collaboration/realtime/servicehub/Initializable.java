package com.ibm.collaboration.realtime.servicehub;

/**
 * A service or listener that the service hub initializes once it has been created.
 */
public interface Initializable
{
	public void init() throws Exception;
}
