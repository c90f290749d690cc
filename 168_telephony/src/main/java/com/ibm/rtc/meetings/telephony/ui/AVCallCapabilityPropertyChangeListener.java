/*
 * Refreshes the meeting toolbar whenever a call capability property changes: each change is logged
 * at FINE with its name and new value, then updateToolbar(false) is called on the controller given
 * at construction, if that controller is not null.
 */
package com.ibm.rtc.meetings.telephony.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AVCallCapabilityPropertyChangeListener implements PropertyChangeListener {

	private Logger _logger = null;
	AVController _controller = null;
	
	public AVCallCapabilityPropertyChangeListener(AVController controller) {
		super();
		_logger = Logger.getLogger((AVCallCapabilityPropertyChangeListener.class).getName());
		_controller = controller;
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Meeting call capability property changed : " + event.getPropertyName() + ", value : " + event.getNewValue());
		}
		
		if (_controller != null) {
			_controller.updateToolbar(false);
		}		
	}

}
