package com.ibm.rcp.swt.swidgets.skins;

/**
 * Skin information for the parts of an {@link com.ibm.rcp.swt.swidgets.SToolBar}.
 */
public class SToolBarSkinInfo extends AbstractSkinInfo {
}
