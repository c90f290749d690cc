package com.ibm.collaboration.realtime.webapi;

/**
 * One parameter of a web API function, as described in the "usage" element of its extension.
 */
public class WebApiParameter {

	public String name;

	public String description;

	public boolean isPathInfo;
}
