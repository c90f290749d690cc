package com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallLabelProviderImpl;

/**
 * The <code>CASUnInstallLabelProviderImpl</code> class is the label provider
 * implementation. 
 * 
 */
public class CASUnInstallLabelProviderImpl extends CASInstallLabelProviderImpl {
	
}
