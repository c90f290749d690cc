package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.rcp.realtime.livenames.PartContext;

/**
 * The name of the part (view, window) a live name is shown in; action filters use it to pick the
 * actions contributed for that part.
 */
public class PartContextImpl implements PartContext {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
