// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames;

public interface LiveNameService {

	public static final String SERVICE_TYPE = LiveNameService.class.getName();

	LiveNameActionFilter getLiveNameActionFilter(String context);

	LiveNameContextMenu createLiveNameContextMenu();

	LiveNameResolver getLiveNameResolver();

	LiveName getResolvedLiveName(String resolverId);
}
