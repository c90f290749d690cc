package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.StyledElement;

import java.util.Map;

/**
 * A skin whose colours, fonts, borders and images are set from style values.
 */
public interface StyledSkin {

	/**
	 * Takes the style values (property name to value) resolved for the element.
	 */
	public void setStyles(StyledElement element, Map values);
}
