package com.ibm.rcp.swt.swidgets;

/**
 * A widget whose look is given by styles: it names the styled elements a style service fills, and
 * draws either through its skin or natively.
 */
public interface StyledWidget {

	public StyledElement[] getStyledElements();

	/**
	 * Whether the widget draws in the platform's own look instead of through its skin.
	 */
	public void setNative(boolean isNative);
}
