package com.ibm.collaboration.realtime.ui.widgets.actions;

/**
 * A status action of a view in the ribbon; the ribbon asks it whether it can be used now.
 */
public interface IRibbonStatusActionDelegate {

	public boolean isEnabled();
}
