package com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASInstallViewSorter;

/**
 * The <code>CASUnInstallViewSorter</code> class sorts the views in the tree
 * 
 */
public class CASUnInstallViewSorter extends CASInstallViewSorter {
}
