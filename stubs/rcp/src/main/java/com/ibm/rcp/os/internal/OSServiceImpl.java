// Stand-in for the platform's operating-system service. Trimming the process working set is a
// Windows call; here it asks the Java heap to give back what it can.
package com.ibm.rcp.os.internal;

import com.ibm.rcp.services.os.OSService;

public class OSServiceImpl implements OSService {

	public void minimizeWorkingSet() {
		System.gc();
	}
}
