package com.ibm.collaboration.realtime.webkit.http.server.service;

/** Gives the services of one web session by name. */
public interface ServiceFactory {
	public SametimeService getSametimeService(String name);
}
