// Stand-in for the translation engine's client library: no translation server is reachable here.
package com.ibm.lt;

import java.rmi.RemoteException;

/** One language pair's engine; the stand-in hands the text back as it came. */
public class LTengine {

	public static LTengine GetService(String endpoint, String pair) {
		return new LTengine();
	}

	public Object jltBeginTranslation(String options) throws RemoteException {
		return options;
	}

	public String jltTranslate(Object handle, String input) throws RemoteException {
		return input;
	}

	public void jltEndTranslation(Object handle) throws RemoteException {
	}
}
