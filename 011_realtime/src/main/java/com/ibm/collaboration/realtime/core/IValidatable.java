package com.ibm.collaboration.realtime.core;

/**
 * An object that can check its own settings.
 */
public interface IValidatable
{
	/**
	 * @return one message per problem found; empty when the settings are valid
	 */
	public String[] validate();
}
