/*
 * Provides the call window's pause toggle: run resumes the call when the user's own participant is
 * paused and pauses it otherwise, and the tooltip and icon follow the same state. The constructor
 * defers adding a display-wide Alt+P key filter to the UI thread, and dispose removes it again.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ToolBarPause extends CallAction {
	static final Logger logger = Logger.getLogger(ToolBarPause.class
			.getPackage().getName());

	private Listener keyFilter;

	/**
	 * Set by dispose so that a registration still queued on the display thread does nothing;
	 * otherwise a filter could be added after dispose and never removed.
	 */
	private boolean disposed;
	
	public int getAccelerator() {
		/* SWT.CTRL + 'P' */
		return 262224;
	}

	@Override
	public void run() {
		// The choice follows isCallPaused, so a call without the pause capability or without an
		// own participant gets pauseCall. Failures are only logged.
		try {
			if(isCallPaused()) 
				CallHandler.getCall(getCallWindow().getCallID()).resumeCall();
			else
				CallHandler.getCall(getCallWindow().getCallID()).pauseCall();
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public ToolBarPause() {
		final ToolBarPause instance = this;
		if (Display.getDefault() != null) {
			// asyncExec runs the registration later on the UI thread, so the filter exists only
			// after the constructor returns and only if dispose has not run by then.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (disposed)
						return;
					// Alt+P toggles pause while the call window is the active shell
					keyFilter = new Listener() {
						public void handleEvent(Event e) {
							if ((e.stateMask & SWT.ALT) == SWT.ALT
									&& e.keyCode == 'p') {
								Shell shell = Display.getDefault()
										.getActiveShell();
								CallWindow callWindow = getCallWindow();
								// The active shell must be this action's own call window, so the
								// shortcut does not toggle this call while another window has
								// focus.
								if (callWindow != null && callWindow.getShell().equals(shell)) {
									instance.run();
								}
							}
						}
					};
					Display.getDefault().addFilter(SWT.KeyDown, keyFilter);
				}
			});
		}
	}

	@Override
	public String getToolTipText() {
		if(isCallPaused())
			return Messages.resume_call;
		else
			return Messages.pause_call;
	}

	/**
	 * Gives false unless a call window, call ID, call with the pauseCall capability and the user's
	 * own participant all exist; a lookup failure is logged and also gives false.
	 */
	private boolean isCallPaused() {
		boolean paused = false;
		CallWindow callWindow = getCallWindow();
		if(callWindow != null){
			String callID = getCallWindow().getCallID();
			if(callID != null){
				Call c = CallHandler.getCall(callID);
				if(c != null && c.isCapabilitySupported("pauseCall")){
					try {
						Participant part = c.getParticipant(CommunityAdapter.getMyUserID());
						if(part != null){
							paused = part.isPaused();
						}
					} catch (TelephonyServiceException e) {
						if(logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}
			}
		}
		return paused;
	}
	
	@Override
	public void dispose() {
		disposed = true;
		if (keyFilter != null) {
			Display.getDefault().removeFilter(SWT.KeyDown, keyFilter);
			keyFilter = null;
		}
	}


	@Override
	public boolean isEnabled() {
		String callID = null;
		// No own user ID or no call window means disabled. A call that exists but lacks pauseCall
		// is also disabled; otherwise the result is whatever isCallConnected reports.
		if(CommunityAdapter.getMyUserID() == null || getCallWindow() == null){
			return false;
		}
		if(getCallWindow() != null){
			callID = getCallWindow().getCallID();
			if(callID != null && CallHandler.getCall(callID) != null && !CallHandler.getCall(callID).isCapabilitySupported("pauseCall"))
				return false;
			return CallHandler.isCallConnected(callID);
		}
		return false;
	}


	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor desc = null;
		// When disabled, the grey pause image is shown whatever the state; when enabled, resume
		// shows while paused and pause otherwise.
		if(isEnabled()){	
			if(isCallPaused()){
				desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/resume.png");
			} else {
				desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/pause.png");
			}
		} else {
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/pause_disabled.png");
		}
		if(SwtUtils.usingHighContrast())
			return SwtUtils.getScaledImageDescriptor(desc);
		return desc;
	}

	
	@Override
	public boolean isVisible() {
		return true;
	}

}
