// Stand-in for the platform layer's paged-viewer API (not served by any registry).
package com.ibm.rcp.jface.viewers;

/**
 * Extra row layout for a table label provider: spanned columns, twisties and indentation.
 */
public interface IExtendTableLabelProvider {

	/** How many columns the cell spans (1 for none). */
	int columnSpan(Object element, int columnNum);

	/** Whether the cell shows a twistie. */
	boolean isExpandable(Object element, int columnNum);

	int getIndentLevel(Object element);
}
