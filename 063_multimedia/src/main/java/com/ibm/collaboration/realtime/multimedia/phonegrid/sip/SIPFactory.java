package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

/**
 * Holds one process-wide SIPInterface. The first non-null value given to initialize wins.
 */
public class SIPFactory {
	private static SIPInterface implementedClass = null;
	
	private SIPFactory() {}
	
	/** Initializes the factory with an implementation of SIPInterface.
	 * Only the first implementation passed in is kept.
	 * 
	 * @param sipImpl An implementation of {@link SIPInterface}.
	 */
	public static synchronized void initialize(SIPInterface sipImpl) {
		// A null argument leaves the slot empty, so a later call can still install an
		// implementation.
		if (implementedClass == null) {
			implementedClass = sipImpl;
		}
	}
	
	/** Returns whether SIP is available.
	 * 
	 * @return true if SIP is available, false otherwise.
	 */
	public static boolean isSIPAvailable() {
		if (implementedClass != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Returns the SIP implementation.
	 * 
	 * @return The implementation of SIP.
	 */
	public static SIPInterface getInstance() {
		// Fails until initialize has received a non-null implementation. Call isSIPAvailable first
		// to avoid the exception.
		if (implementedClass == null)
			throw new IllegalStateException("SIP unavailable"); //$NON-NLS-1$
		return implementedClass;
	}
}
