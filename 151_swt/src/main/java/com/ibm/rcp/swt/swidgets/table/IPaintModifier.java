package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.Color;

/**
 * Gives the colours and font style of a row or cell from its data element. A null colour keeps the
 * table's own.
 */
public interface IPaintModifier {

	public Color getForeground(Object element);

	public Color getBackground(Object element);

	public int getStyle(Object element);

	public void dispose();
}
