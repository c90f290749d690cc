package com.ibm.rcp.swt.swidgets;

import java.util.Map;

/**
 * An element of a styled widget that style rules select by element name, class, pseudo-class and
 * id, as in a style sheet selector.
 */
public interface StyledElement {

	public String getElementName();

	public String getPseudoElementName();

	public String getClassName();

	public String getPseudoClassName();

	public String getId();

	public StyledElement getParentElement();

	/**
	 * Applies the style values (property name to value) to the element's widget.
	 */
	public void setStyles(Map styles);
}
