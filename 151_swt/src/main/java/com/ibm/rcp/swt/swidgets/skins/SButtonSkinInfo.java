package com.ibm.rcp.swt.swidgets.skins;

/**
 * Skin information for the parts of an {@link com.ibm.rcp.swt.swidgets.SButton}.
 */
public class SButtonSkinInfo extends AbstractSkinInfo {
}
