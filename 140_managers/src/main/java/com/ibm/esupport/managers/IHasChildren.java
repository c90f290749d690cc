package com.ibm.esupport.managers;

import java.util.List;

/**
 * A model object whose children a tree filter searches too.
 */
public interface IHasChildren {
	public List getChildren();
}
