package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.Font;

/**
 * Notifies the widget to use an own font for the specified item.
 */
public interface IConfiguredFontPaintModifier extends IPaintModifier {
	
	/**
	 * Returns the <tt>Font</tt> object that should be used for the
	 * specified <tt>element</tt> on this fontStyleAware cell on the given column.
	 *
	 * @param element
	 *            the element whose font is queried
	 * @return the <tt>Font</tt> object that should be used for the element,
	 * which may be <code>null</code> if there is no font for this element
	 */
	Font getConfiguredFont(Object element);
}
