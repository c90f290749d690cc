package com.ibm.collaboration.realtime.multimedia.phonegrid.reflector;

/**
 * Factory class to provide Reflector with the fully implemented 
 * ReflectorInterface
 *
 */
public class ReflectorFactory {
	/**
	 * Stays null until setInstance is called. getInstance throws until then, so callers can test
	 * isAvailable() first.
	 */
	private static ReflectorInterface implementedClass = null;
	
	// protection of ReflectorFactory creation
	private ReflectorFactory() {
	}

	/**
	 * Set the single implementation of the ReflectorInterface.
	 */
	public static void setInstance(ReflectorInterface obj) {
		// Passing null puts the factory back into the unavailable state.
		implementedClass = obj;
	}
	
	/**
	 * Returns the single implementation of the ReflectorInterface.
	 *
	 * @return  ReflectorInterface
	 */
	public static ReflectorInterface getInstance() {
		if (implementedClass == null)
			throw new IllegalStateException("Reflector interface not initialized");

		return implementedClass;
	}

	/**
	 * Utility method indicates that the Reflector interface is available.
	 * 
	 * @return if the interface is available
	 */
	public static boolean isAvailable() {
		if (implementedClass != null){
			return true;
		} 
		return false;
	}
}
