package com.ibm.esupport.managers;

/**
 * A model object that has a path in its store (a case folder or a file system path).
 */
public interface INavigatable {
	public String getPath();
}
