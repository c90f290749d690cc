package com.ibm.collaboration.realtime.imhub;

import org.eclipse.swt.widgets.Widget;

/**
 * Found under the widget's "TIP_HELPTEXTHANDLER" data. Null text suppresses the help window.
 */
public interface ToolTipHelpTextHandler {
	
	/**
	 * Get the help text for the given object
	 * 
	 * @param object the widget to be tool tipped
	 * @return the help text
	 */
	public String getHelpText( final Widget object );
	

}
