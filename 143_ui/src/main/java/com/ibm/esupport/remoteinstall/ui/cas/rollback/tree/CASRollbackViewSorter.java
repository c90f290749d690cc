package com.ibm.esupport.remoteinstall.ui.cas.rollback.tree;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallViewSorter;

import java.text.Collator;

/**
 * CASRollbackViewSorter is the class responsible for the sorting of the tree
 * view.
 */

public class CASRollbackViewSorter extends CASInstallViewSorter {

	/**
	 * Constructor for CASRollbackViewSorter based on default collator.
	 */
	public CASRollbackViewSorter() {

	}

	/**
	 * Constructor for CASRollbackViewSorter that takes in a specified collator.
	 */

	public CASRollbackViewSorter(Collator collator) {
		// Passes the collator up; the comparison itself is inherited unchanged.
		super(collator);
	}
}
