package com.ibm.jse.util.factory;

/**
 * FactoryManager is the main entry point for clients to get factory
 * implementations for well-known factory interfaces.
 */
public interface FactoryManager {
	/**
	 * the FactoryManager singleton
	 */
	public static FactoryManager INSTANCE = new FactoryManagerImpl();

	/**
	 * Get instance of the implementation class for the factory interface
	 * passed-in as an argument.
	 * Compliance with the interface contract is mandatory. Therefore, if the
	 * class named in the registry is not a child-class of the interface, the
	 * method will throw an IllegalArgumentException
	 * @param factoryInterfaceClass the factory interface.
	 * @return the instance of the implemntation class or null if there was an
	 * 		error.
	 * @throws IllegalArgumentException if no implementation is registered or
	 * 		it does not implement the interface.
	 */
	public Object getFactoryImplementationInstance(
		Class factoryInterfaceClass);

	/**
	 * Get instance of the implementation class for the factory interface
	 * passed-in as an argument. The policyName parameter accepts the name of
	 * policy that should be used to get the implementation instance. specified
	 * policy name should match with the one specified in the registry file.
	 * Compliance with the interface contract is mandatory. Therefore, if the
	 * class named in the registry is not a child-class of the interface, the
	 * method will throw an IllegalArgumentException
	 * @param factoryInterfaceClass the factory interface.
	 * @param policyName it is the policy that you would like to use.
	 * 		If it is null or empty, the "defaultFactory" policy is used.
	 * @return the instance of the implemntation class or null if there was an
	 * 		error.
	 */
	public Object getFactoryImplementationInstance(
		Class factoryInterfaceClass,
		String policyName);
		
	/**
	 * Returns the merged registry as XML text. It contains the entries from every
	 * factory-registry.xml and from every plugin.xml extension found on the classpath, which shows
	 * exactly which entries a lookup can match.
	 */
	public String printRegistry();
}
