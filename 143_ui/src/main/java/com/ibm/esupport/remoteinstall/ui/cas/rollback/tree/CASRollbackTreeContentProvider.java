package com.ibm.esupport.remoteinstall.ui.cas.rollback.tree;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallTreeContentProvider;

/**
 * CASRollbackTreeContentProvider is the class that provides the tree content for
 * the CASFeatures view.
 */

public class CASRollbackTreeContentProvider extends
		CASInstallTreeContentProvider {

}
