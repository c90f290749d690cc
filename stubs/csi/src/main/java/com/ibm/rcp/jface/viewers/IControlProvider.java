// Stand-in for the platform document views (not served by any registry).
package com.ibm.rcp.jface.viewers;

import org.eclipse.swt.widgets.Control;

/** Gives the control a table cell shows in place of its text, or null. */
public interface IControlProvider {

	Control getCellControl(Object element, int columnIndex);
}
