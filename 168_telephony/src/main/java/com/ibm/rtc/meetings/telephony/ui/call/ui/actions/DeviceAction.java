package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.rtc.meetings.telephony.ui.AVCallOptionsState;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;

/**
 * Menu action that joins the meeting call through one endpoint device, labelled "label
 * (displayValue)", e.g. "Phone (555-0100)".
 */
public class DeviceAction extends Action {

	private EndpointDescriptor device;
	private String text;
	private String toolTip;
	private AVController avc;
	private HashMap<String, Object> dataMap = new HashMap<String,Object>();
	final static Logger _logger = Logger.getLogger(DeviceAction.class.getPackage().getName());

	public DeviceAction(EndpointDescriptor device, AVController avc) {
		this.device = device;
		this.avc =avc;
		// device is dereferenced here, so it must be non-null at construction.
		this.text = NLS.bind("{0} ({1})", device.getLabel(), device.getDisplayValue());
	}
	
	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public String getToolTipText() {
		return toolTip;
	}
	
	/**
	 * Sets the toolTip text
	 * @param tooltip - the tooltip text
	 */
	public void setToolTipText(String tooltip) {
		this.toolTip = tooltip;
	}

	
	public void run() {
		joinCallWithDevice();
	}
	
	/**
	 * Set the Object value associated with the key.
	 * @param key - unique key used to store/retrieve the value
	 * @param value - the Object to set
	 */
	public void setData(String key, Object value) {
		this.dataMap.put(key, value);
	}
	
	/**
	 * Return the Object associated with the key. 
	 * @param key - The unique key the value is stored under
	 * @return - the Object associated with the key if one exists, null, if none
	 */
	private Object getData(String key) {
		return this.dataMap.get(key);
	}
	
	/**
	 * Joins a call with this Call device
	 */
	private void joinCallWithDevice() {
		// The "state" entry is optional. When present, it is refreshed from the controller before
		// joining.
		AVCallOptionsState state = (AVCallOptionsState) getData("state"); //$NON-NLS-1$
		if (state != null) {
			state.updateSpaceDetails(avc);
		}
		if(avc==null) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("Joining meeting call failed, AVController is null"); //$NON-NLS-1$
			return;
		} 
		if(device==null) {
			if (_logger.isLoggable(Level.FINE)) _logger.fine("Joining meeting call failed, Device is null"); //$NON-NLS-1$
			return;
		}
		if (_logger.isLoggable(Level.FINE)) _logger.fine("Joining meeting call with Device:"+device.getLabel()); //$NON-NLS-1$
		// Clears the manual number and any earlier endpoint key, so a previous choice does not
		// carry into this call.
		avc.setManualPhoneNumber(null);
		avc.setEndpointKeyToUse(null);
		
		if(device.isComputer()) {
			// Uses the current computer endpoint key. If there is no computer endpoint, the key
			// stays null.
			if(EndpointManager.getComputerEndpoint()!=null)
				avc.setEndpointKeyToUse(EndpointManager.getComputerEndpoint().getKey());
			// Video is started only for the computer device, and only when the state asks for
			// video.
			if(state != null && state.isVideoSet()){
				if (_logger.isLoggable(Level.FINE)) _logger.fine("Startng  meeting video call with : "+avc.getEndpointKeyToUse()); //$NON-NLS-1$
				avc.startVideoCall();
			}
			else{
				if (_logger.isLoggable(Level.FINE)) _logger.fine("Starting meeting call with : "+avc.getEndpointKeyToUse()); //$NON-NLS-1$
				avc.startCall();
			}
		} else {
			// Any other device joins audio only, using its own key.
			avc.setEndpointKeyToUse(device.getKey());
			avc.startCall();
		}
		
	}

}
