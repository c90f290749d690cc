package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.Color;

/**
 * A paint modifier that may give a row a gradient background (colours top to bottom).
 */
public interface IAdvancedPaintModifier extends IPaintModifier {

	public Color[] getGradientBackgroundColor(Object element);
}
