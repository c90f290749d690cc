package com.ibm.rcp.swt.swidgets;

import java.util.Map;

/**
 * A styled element that keeps the style values resolved for it and applies them to its widget.
 */
public interface CachedStyledElement extends StyledElement {

	/**
	 * Applies the resolved style values (property name to value) to the element's widget.
	 */
	public void setStyles(Map styles);
}
