/*
 * Draws the header of an incoming call window: a gradient, the caller's name, a line describing
 * the call and the device being called, and a bottom border. The constructor resolves that device
 * from the event, adds the paint listener, and then, depending on the notification preferences,
 * flashes the taskbar and raises the shell. Painting reads the fields set here plus whether the
 * call window has become a missed call.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class CallTitleBar extends Canvas {

	private String callersName;	
	private boolean _isVideo;
	private boolean _isVoiceChat;
		
	/**
	 * Stays null when no endpoint could be resolved. paint then falls back to the event's called
	 * address URI.
	 */
	private EndpointDescriptor _deviceInUse = null;
	private IncomingCallEvent _event = null;
	
	public CallTitleBar(Composite parent, int style, String callersName, final IncomingCallEvent event) {
		super(parent, style);
		FontColorUtils.populateAllCaches();
				
		this.callersName = callersName;
		_isVideo = event.isVideoCall();
		_isVoiceChat = event.isVoiceChat();
		
		this._event = event;
		// An explicit called address URI takes priority. Without one, the first telephone endpoint
		// is used only for plain calls that are neither voice chat nor video, and only when
		// isSUTEnabled is false.
		if (event != null){
			if (event.getCalledAddressUri() != null){
				_deviceInUse = EndpointManager.getEndpointForAddressUri(event.getCalledAddressUri());
			}
			else if ( !CommunityAdapter.isSUTEnabled() && !event.isVoiceChat() && !event.isVideoCall() ) {
				_deviceInUse = EndpointManager.getFirstTelephoneEndpoint();
			}
		}
		
		createContents(this);
		
		// The preferences are read once, when the control is built.
		final Preferences notificationPreferences =AlertManagerPlugin.getDefault().getPluginPreferences();
		boolean flashTaskbar = notificationPreferences.getBoolean("pref_event_9_option_2");
		boolean bringToFront = notificationPreferences.getBoolean("pref_event_9_option_1");
		final WindowUtils windowUtil = WindowUtils.createInstance(this.getShell());
		if (flashTaskbar)
			windowUtil.notifyUser(true);
		if (bringToFront){
			// Setting on-top and then clearing it at once raises the shell a single time without
			// leaving it kept above other windows.
			windowUtil.setOnTopWOActivating(true);
			windowUtil.setOnTopWOActivating(false);
		}
	}

	/**
	 * No redraw is triggered here, so the new device shows up on the next paint.
	 */
	public void setDeviceInUse(EndpointDescriptor endpoint) {
		this._deviceInUse = endpoint;		
	}
	
	
	protected void createContents(Composite parent) {
		
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				paint(e.gc);
			}
			
		});
		
	}
	
	private void paint(final GC gc)
	{
		gc.setForeground(ColorCache.getCachedColor("TITLE_GRADIENT_TOP"));
		gc.setBackground(ColorCache.getCachedColor("TITLE_GRADIENT_BOTTOM"));						
		gc.fillGradientRectangle(0, 0, this.getClientArea().width,this.getClientArea().height, true);	
		
		// The device text is the description, then the label, and each of these keeps the
		// phone-number message. If both are null it falls back to the display value, then the
		// address URI, using the generic message. A computer endpoint with a label uses the "your"
		// message.
		String message = Messages.is_calling_your_param_number;
		String device = null;
		if (_deviceInUse != null){
			device = _deviceInUse.getDescription();
			if (device == null)
				device = _deviceInUse.getLabel();
			if (device == null){
				message = Messages.is_calling_param;
				device = _deviceInUse.getDisplayValue();
				if (device == null)
					device = _deviceInUse.getAddressUri();
			}					
			else if (_deviceInUse.isComputer()) {
				message = Messages.is_calling_your_param;					
			}
		}
		else if (_event != null) {
			message = Messages.is_calling_param;
			device = _event.getCalledAddressUri();
		}
		
		// A "tel:" prefix is cut off before formatting, so "tel:5551234" becomes
		// formatPhoneNumber("5551234").
		if ((device != null) && device.startsWith("tel:")){
			device = TelephonyCoreUtil.formatPhoneNumber(device.substring(4));
		}
		
		gc.setForeground(ColorCache.getCachedColor("FONT_COLOR"));
		
		// Draw the caller's name
		gc.setFont(FontCache.getCachedFont("TITLE_CALLER_NAME_FONT"));
		gc.drawText(callersName, 8, 8, true);

		// Draw the topic
		 gc.setFont(FontCache.getCachedFont("TITLE_TOPIC_FONT"));
		 // A missed call takes priority over everything else. After that come video, then voice
		 // chat, which names the computer endpoint's label, then the device message, and finally
		 // the bare "is calling" text.
		 if ((CallWindowHandler.getCallWindow(_event.getCallId()) != null)&&(CallWindowHandler.getCallWindow(_event.getCallId()).isMissedCall()))
		 {
			 gc.drawText(Messages.called,8,30,true);
		 }
		 else
		 {
			 if (_isVideo)
			 {
				 gc.drawText(Messages.InvitationRecievedDialog_Header_Single_Video,8,30,true);
			 }
			 else if(_isVoiceChat)
			 {
				 String message1 = NLS.bind(Messages.is_calling_your_param, EndpointManager.getComputerEndpoint().getLabel());
				 gc.drawText(message1,8,30,true);
			 }
			 else
			 {
				 if (device != null){
						gc.drawText(NLS.bind(message, device), 8, 30, true);
					}
					else
					{
						gc.drawText(Messages.is_calling,8,30,true);
					}
			}
		 }
		
		// Draw the border line
		gc.setForeground(ColorCache.getCachedColor("BORDER"));
		// Drawn on the bottom pixel row, height - 1, so it stays inside the control.
		gc.drawLine(0, (getBounds().height - 1), getBounds().width,
				getBounds().height - 1);
	}
	
	
}
