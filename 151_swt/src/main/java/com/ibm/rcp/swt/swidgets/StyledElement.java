package com.ibm.rcp.swt.swidgets;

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
}
