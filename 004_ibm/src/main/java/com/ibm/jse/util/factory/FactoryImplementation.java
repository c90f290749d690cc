package com.ibm.jse.util.factory;

/**
 * Filled from one registry entry. Stateful implementations are created anew on each lookup.
 */
class FactoryImplementation {
	// factory implementation name
	String factoryImplementationClassName;

	// is factory stateful
	// for most factories, you don't need to worry
	// about it. Only if your factory may have an
	// invalid internal state between uses, then
	// you must make sure you make it stateful
	boolean factoryIsStateful;
}
