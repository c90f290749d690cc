package com.ibm.collaboration.realtime.multimedia.phonegrid.audit;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;

/**
 * Singleton factory for obtaining an implementation of {@link AuditInterface}.
 */
public class AuditFactory {

	/**
	 * Stays null until initialize or setInstance assigns it; getInstance throws while it is null.
	 */
	private static AuditInterface implementedClass = null;

	private AuditFactory()
	{}

	/**
	 * 
	 * Called by integrator to assign their implementation dynamically.
	 * Only the first assignment takes effect.
	 * 
	 * @param cls
	 */
	public static synchronized void initialize(AuditInterface cls)
	{
		// Later calls are ignored, so the first non-null implementation sticks. Passing null
		// leaves the slot open for a later call.
		if (implementedClass == null){
			implementedClass = cls;
		}
	}

	/**
	 * Get the preferred instance of this interface
	 * 
	 * @return the assigned implementation
	 * @throws IllegalStateException if no implementation has been assigned
	 */
	public static AuditInterface getInstance() 
	{
		if (implementedClass == null){
			throw new IllegalStateException(Errors.audit_not_available);
		
		}
		return implementedClass;
	}

	/**
	 * Replaces the current implementation unconditionally.
	 * 
	 * @param instance
	 */
	public static void setInstance(AuditInterface instance) {
		// This skips initialize's first-assignment rule, and null here makes getInstance throw
		// again.
		AuditFactory.implementedClass = instance;
	}


	/**
	 * @return <b>true</b> if an integrator's implementation is available<br>
	 * <b>false</b> otherwise
	 */
	public static boolean isAvailable() {
		if (implementedClass != null){
			return true;
		}	
		return false;
	}

}
