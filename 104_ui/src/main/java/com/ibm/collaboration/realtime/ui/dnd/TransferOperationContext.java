package com.ibm.collaboration.realtime.ui.dnd;

import org.eclipse.swt.widgets.Control;

/**
 * Where a drop happens: the control of the drop target.
 */
public interface TransferOperationContext {

	public Control getControl();
}
