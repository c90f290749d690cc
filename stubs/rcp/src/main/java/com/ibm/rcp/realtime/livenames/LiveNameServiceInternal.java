// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames;

import java.util.List;

public interface LiveNameServiceInternal extends LiveNameService {

	List<LiveNameResolver> getLiveNameResolvers();
}
