// Stand-in for the platform's embedded web container API: the service interface through which
// the web container tells registered listeners about its HTTP settings (scheme, address, port).
package com.ibm.pvc.webcontainer.listeners;

import java.util.Dictionary;

public interface HttpSettingListener {

	void settingsAdded(String pid, Dictionary settings);

	void settingsModified(String pid, Dictionary settings);

	void settingsRemoved(String pid);
}
