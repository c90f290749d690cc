package com.ibm.esupport.managers;

/**
 * An object of the case or topology model that the managers' views show by name.
 */
public interface IDisplayable {
	public String getDisplayName();

	public void setDisplayName(String name);
}
