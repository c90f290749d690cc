package com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallTreeContentProvider;

/**
 * The <code>CASUnInstallTreeContentProvider</code> class is the content provider
 * of the tree.
 * 
 */
public class CASUnInstallTreeContentProvider extends CASInstallTreeContentProvider {

}
