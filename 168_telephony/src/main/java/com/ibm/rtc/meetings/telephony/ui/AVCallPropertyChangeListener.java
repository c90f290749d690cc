/*
 * Forwards call property changes to the AVController given at construction, choosing the
 * controller method by the event's property name. Only connected, ended, locked, paused and
 * videoCall lead to controller calls. Every other name, listed or not, is only logged at FINE
 * level.
 */
package com.ibm.rtc.meetings.telephony.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AVCallPropertyChangeListener implements PropertyChangeListener {

	AVController _controller = null;
	private Logger _logger = Logger.getLogger(AVCallPropertyChangeListener.class.getName());

	public AVCallPropertyChangeListener( AVController controller ) {

		_controller = controller;

	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange( PropertyChangeEvent event ) {

		// The guard keeps the message concatenation from running when FINE logging is off.
		if( _logger.isLoggable(Level.FINE) ) {
			_logger.log( Level.FINE, "Call property changed: " + event.getPropertyName() + ", Old Value : " + event.getOldValue() + ", New Value : " + event.getNewValue() ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Properties without a branch body need no handling here
		if( event.getPropertyName().equals("active") || event.getPropertyName().equals("audioCall") ) { //$NON-NLS-1$ //$NON-NLS-2$

		} else if ( event.getPropertyName().equals("connected") ) { //$NON-NLS-1$

			// The null check comes first so that unboxing never runs on a missing value. The
			// toolbar update and resize below run whether the new value is true, false or null.
			if( event.getNewValue() != null && (Boolean)event.getNewValue() ) {
				_controller.eventCallReady(_controller.getCallId());
			}
			_controller.updateToolbar(true);

			_controller.resizeView();

		} else if ( event.getPropertyName().equals("ended") ) { //$NON-NLS-1$

			// The call id comes from the controller, not from the event.
			_controller.eventCallTerminated(_controller.getCallId());
		} else if ( event.getPropertyName().equals("eventPending") ) { //$NON-NLS-1$

		} else if( event.getPropertyName().equals("locked") ) { //$NON-NLS-1$

			_controller.updateToolbar(false);

		} else if ( event.getPropertyName().equals("muted") ) { //$NON-NLS-1$

		} else if ( event.getPropertyName().equals("paused") ) { //$NON-NLS-1$

			// A true value is handled as a pause and false as a resume.
			if((Boolean)event.getNewValue()) {
				_controller.handleParticipantPaused();
			} else {
				_controller.handleParticipantResumed();
			}
		} else if ( event.getPropertyName().equals("recording") ) { //$NON-NLS-1$

		} else if ( event.getPropertyName().equals("telephoneCall") ) { //$NON-NLS-1$

		} else if ( event.getPropertyName().equals("videoCall") ) { //$NON-NLS-1$
			// The Boolean new value is passed to the controller unchanged.
			_controller.setIsVideoShowing((Boolean)event.getNewValue());
		} else if ( event.getPropertyName().equals("leavingCall") ) { //$NON-NLS-1$

		} else if ( event.getPropertyName().equals("initiator") ) { //$NON-NLS-1$

		}

	}

}
