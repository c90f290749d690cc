package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Widget;

/**
 * The styling service a display holds in its data under this interface's class name. Styled
 * widgets ask it to apply the style rules to their styled elements.
 */
public interface StyleService {

	/**
	 * Styles the widget and, for a composite, its children.
	 */
	public void style(Widget widget);

	/**
	 * Styles the widget.
	 * 
	 * @param recurse whether the widget's children are styled too
	 * @param listen whether the widget is styled again when its style data changes
	 */
	public void style(Widget widget, boolean recurse, boolean listen);

	/**
	 * Advanced drawing flags: bit 1 enables shape antialiasing, bit 2 text antialiasing.
	 */
	public int getAdvanced();
}
