package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyInviteDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.ToolBarActions;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Handle MessageEvent IDs for the Telephony plugin
 */
public class EventHandler extends MessageEventAdapter
{
	private final static Logger	logger				= Logger.getLogger(EventHandler.class.getName());

	/* Telephony specific MessageEventCodes */
	public final static MessageEventCode mecCallWindow = new MessageEventCode("/plugin/voicejam/call/window");
	public final static MessageEventCode mecAcceptCall = new MessageEventCode("/plugin/voice/call/accept");
	public final static MessageEventCode mecRejectCall = new MessageEventCode("/plugin/voice/call/reject");
	public static final MessageEventCode chatWithInviter = new MessageEventCode(
			"/plugin/voice/call/chat/msg");

	public final static MessageEventCode mecBeginCall = new MessageEventCode("/plugin/voice/call/begin");
	public final static MessageEventCode mecEndCall = new MessageEventCode("/plugin/voice/call/end");

	public final static String CALL_TYPE_PROPERTY = "callType";
	public final static String INCOMING_CALL_EVENT_PROPERTY = "IncomingCallEvent";

	public final static String VOICE_CALL_TYPE = "voice";
	public final static String CTC_CALL_TYPE = "c2c";
	public final static String VIDEO_CALL_TYPE = "video";


	/* Type of the call in progress. */
	private String _callType = null;
	/* Call types of paused calls, keyed by call ID. */
	private final Hashtable	_pausedCallTypes	= new Hashtable();

	/* The single telephony invite dialog. */
	private static TelephonyInviteDialog telephonyInvite = null;
	
	/* Indicator that the disconnect message is already being displayed. */
	private static boolean disconnectMsgDisplayed  = false;


	@Override
	protected void registerEvents()
	{
	}


	/**
	 * This is the main event entry point
	 * 
	 * @param event
	 *            The incoming event being processed
	 * 
	 * @return If the event should be processed any further or not
	 */
	public boolean handleMessageEvent(final MessageEvent event)
	{

		// Only the first matching branch runs. Events that match none fall through to the return
		// below untouched.
		if (event.matches(MessageEventConstants.ImConnectionStatusLocationChange))
		{
			//Update the phone status icon for the call window buttons.
			EndpointManager.updatePreferredEndpoint();
		} 
		else if (event.matches(MessageEventConstants.PartnerStatusUpdate))
		{
			//Update the phone status icon for the call window buttons.
			updateAllOpenWindows();
		}
		else if (event.matches(MessageEventConstants.ImWindowOpened))
		{
			final String placeID = (String) event.getProperty("placeID");

			// Both delayed entries for this place are removed before either is checked. If a place
			// had both a delayed create and a delayed accept, the accept is taken out and then
			// dropped.
			final Address[] addresses = TelephonyCallHandler.removeDelayCreate(placeID);

			final IncomingCallEvent evt = TelephonyCallHandler.removeDelayAccept(placeID);
			if (addresses != null)
			{
				// Window changes and the outgoing call both run on the UI thread. The call starts
				// only after the window is minimized and set to minimize on close.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						ImChatWindowHandler chatWindow = ImChatPlugin.getChatWindowFromPlaceID(placeID);
						if (chatWindow.getShell() != null)
						{
							chatWindow.getShell().setMinimized(true);
							chatWindow.setMinimizeOnClose(true);
						}
						try
						{
							TelephonyCallHandler.startCall(placeID, addresses, false);
						}
						catch (TelephonyServiceException e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			else if (evt != null)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						ImChatWindowHandler chatWindow = ImChatPlugin.getChatWindowFromPlaceID(placeID);
						if (chatWindow.getShell() != null)
						{
							chatWindow.getShell().setMinimized(true);
							chatWindow.setMinimizeOnClose(true);
						}
					}
				});
				// These options carry the place, community, address URI and the original
				// IncomingCallEvent into connectIncomingCall.
				Properties properties = new Properties();
				properties.setProperty("placeId", placeID);
				properties.setProperty("communityId", evt.getCommunityId());
				Address add = TelephonyUtil.createAddressForParticipant(CommunityAdapter.getMyUserID(),
						evt.getCommunityId());
				// An address URI carried by the incoming event takes priority over the one built
				// for the local user.
				if (evt.getAddressUri() != null)
				{
					add.setAddressUri(evt.getAddressUri());
				}
				// Read after the override, so the property holds whichever URI won.
				properties.setProperty("addressUri", add.getAddressUri());
				properties.put("incomingCallEvent", evt);
				CallOptions options = CallFactory.getInstance().createCallOptions();
				options.setProperties(properties);
				CListener cl = new CListener(placeID);
				try
				{
					Call c = TelephonyCallHandler.getCallManager()
							.connectIncomingCall(placeID, options, cl);
					// The local user's address is added as a participant only when SUT is not
					// enabled.
					if (!CommunityAdapter.isSUTEnabled())
					{
						c.addParticipant(add);
					}
					// Registering under the place ID lets later ImWindowOpened events for this
					// place reach the minimize-only branch.
					CallHandler.addCallToCalls(placeID, c);
				}
				catch (TelephonyServiceException e)
				{
					e.printStackTrace();
				}
				// Logged after the try block, so the place ID is logged even when connecting
				// failed.
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE, LogMessages.TelephonyCallHandler_3 + placeID);
				}
			}
			else if (CallHandler.getCall(placeID) != null)
			{
				// The window already has a call, so it is only minimized. Unlike the branches
				// above, this one checks the chat window for null and leaves minimize-on-close
				// unchanged.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						ImChatWindowHandler chatWindow = ImChatPlugin.getChatWindowFromPlaceID(placeID);
						if (chatWindow != null && chatWindow.getShell() != null)
						{
							chatWindow.getShell().setMinimized(true);
						}
					}
				});
			}
		}
		else if (event.matches(chatWithInviter))
		{
			IncomingCallEvent property = (IncomingCallEvent)event.getProperty(INCOMING_CALL_EVENT_PROPERTY);
			Person person = (Person)event.getProperty("Person");
			// Opens a text chat with the inviter by posting ImTextConnectionOpen with the person's
			// contact, community and user IDs.
			MessageEvent me = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
			me.setProperty("partnerID", person.getContactId());
			me.setProperty("connectionUID", person.getCommunityId());
			me.setProperty("partnerUID", person.getId());
			MessageProcessor.getInstance().postMessageEvent(me);
		}
		/*
		 * Chat messages received should be dispatched to any existing call windows.Chat messages may be
		 * one2one chat or part of a 3way call
		 */
		else if (event.matches(MessageEventConstants.ImTextReceived) ||
				event.matches(MessageEventConstants.ManyToManyTextReceived))
		{
			final String callID = (String) event.getProperty("placeID");
			final CallWindow callWindow = CallWindowHandler.getCallWindow(callID);
			if (callWindow != null)
			{
				/* Chat message being received during the call. */
				callWindow.setChatMsgReceived(true);
				DisplayLoop.getDisplay().asyncExec(
						new Runnable()
						{
							public void run()
							{
								/* Update the call window UI with new chat message. */
								callWindow.updateCallWindowUI();
							}
						});
			}

		}
		/*
		 * Voice call invitation from a many-to-many conversation.
		 */
		else if (event.matches(MessageEventConstants.ManyToManyInviteVoice))
		{
			DisplayLoop.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					final String callID = (String) event.getProperty("placeID");
					final String conversationID = (String) event.getProperty("conversationID");
					final Person[] persons = (Person[]) event.getProperty("persons");
					/* Nothing more to do if the existing call cannot add participants. */
					Call c = CallHandler.getCall(callID);
					if (c != null && !c.isCapabilitySupported("addParticipant"))
					{
						return;
					}
				}

			});
		}
		/*
		 * Video call invitation from a many-to-many conversation.
		 */
		else if (event.matches(MessageEventConstants.ManyToManyInviteVideo))
		{
			DisplayLoop.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{	
					String callID = (String) event.getProperty("placeID");
					final String conversationID = (String) event.getProperty("conversationID");

					/* Nothing more to do if the existing call cannot add participants. */
					Call c = CallHandler.getCall(callID);
					if (c != null && !c.isCapabilitySupported("addParticipant"))
					{
						return;
					}
				}
			});
		}
		/*
		 * Telephony call invitation from a many-to-many conversation.
		 */
		else if (event.matches(MessageEventConstants.ManyToManyInviteTelephony))
		{
			DisplayLoop.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					String callID = (String) event.getProperty("placeID");
					final String conversationID = (String) event.getProperty("conversationID");
					final Person[] persons = (Person[]) event.getProperty("persons");
					/* Nothing more to do if the existing call cannot add participants. */
					Call c = CallHandler.getCall(callID);
					if (c != null
						 && !c.isCapabilitySupported("addParticipant")) {
						return;
					}
				}
			});
		} 
		/* Start a call to the given persons or to the given number. */
		else if (event.matches(MessageEventConstants.ImVoiceConnectionOpen))
		{
			Person[] persons = (Person[]) event.getProperty("persons");
			String number = (String) event.getProperty("number");
			// Persons take priority over a number. A null or empty persons array falls through to
			// the number check, and if both are absent nothing happens.
			if (persons != null && persons.length > 0)
			{
				DisplayLoop.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						// The call type is read from the event when the runnable runs and may be
						// null.
						TelephonyUtil.makeCall(persons, false, (String) event.getProperty(EventHandler.CALL_TYPE_PROPERTY));
					}
				});
			}
			else if (number != null)
			{
				DisplayLoop.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						TelephonyUtil.makeCallUsingNumber(number);
					}
				});
			}
		}
		else if (event.matches(MessageEventConstants.PlugInShowPlayFileDialog) ||
				event.matches(MessageEventConstants.ResetUser))
		{
			// these events are ignored
		}
		else if (event.matches(MessageEventConstants.ImDisconnected))
		{
			handleDisconnected(event);
		}
		else if (event.matches(MessageEventConstants.ImConnected))
		{
			handleConnected(event);
		}
		else if (event.matches(MessageEventConstants.ImVoiceConnectionCallPaused))
		{
			// The current call type is remembered only when one is set and the event names a call
			// ID.
			if (_callType != null && event.getProperty("callID") != null)
			{
				_pausedCallTypes.put(event.getProperty("callID"), _callType);
			}
		}
		else if (event.matches(MessageEventConstants.ImVoiceConnectionCallResumed))
		{
			// The entry is read but not removed, so it stays in the table after the call resumes.
			String pausedCallType = (String) _pausedCallTypes.get(event.getProperty("callID"));
			if (pausedCallType != null)
			{
				_callType = pausedCallType;
			}
		}
	/* Performing 'Phone Status' updates across the workspace. */
		else if(event.matches(MessageEventConstants.ImVoiceExternalPreferredNumberChange))
		{
			String prefEndpointKey = (String)event.getProperty("preferredEndpointKey");
			String altEndpointKey = (String)event.getProperty("altEndpointKey");
			
			// Only the preferred key is required; the alternate key is passed on even when null.
			if(prefEndpointKey != null)
			{
				EndpointManager.setPreferredEndpoint(prefEndpointKey, altEndpointKey, true);
			}
		}

		// Every branch ends here, so this handler always returns false.
		return false;
	}

	
	/**
	 * User has un-expectedly disconnected from the server side, now update the user interface and popup a warning
	 * dialog describing the phenomenon. 
	 * 
	 * @param event the incoming message event being processed.
	 */
	private void handleDisconnected(MessageEvent event)
	{
		// A window is marked disconnected only if it is connected, uses a computer device, and its
		// local user belongs to the community in connectionUID.
		boolean dispErr = false;
		final Map callWindows = CallWindowHandler.getAllOpenCallWindows();
		Iterator i = callWindows.keySet().iterator();
		while (i.hasNext())
		{
			final CallWindow cw = (CallWindow) callWindows.get(i.next());
			if (cw.isConnected() && cw.getDeviceInUse().isComputer() && event.getProperty("connectionUID").equals(cw.getLocaluserParticipant().getPerson().getCommunityId()))
			{
				cw.setConnected(false);
				cw.getLocaluserParticipant().setConnected(false);
				dispErr = true;
			}
		}
		// One warning is queued per event, however many windows matched.
		if (dispErr)
		{
			DisplayLoop.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					// openWarning blocks and runs a nested event loop. While it does, queued
					// runnables can run, and this flag stops a second warning from stacking over
					// the first.
					if (!disconnectMsgDisplayed)
					{
						disconnectMsgDisplayed = true;
						MessageDialog.openWarning(null, Messages.connection_has_ended, Messages.connection_unexpectedly_ended);
						disconnectMsgDisplayed = false;
					}
				}
			});
		}

		// Toolbars are refreshed whether or not any window was marked disconnected.
		if (CallWindowHandler.getAllOpenCallWindows() != null)
		{
			updateAllOpenWindows();
		}
	}

	/**
	 * 
	 * User has reconnected to server, now update all the open user interfaces.
	 * 
	 * @param event
	 *            the incoming message event being processed.
	 */
	private void handleConnected(MessageEvent event)
	{
		if (CallWindowHandler.getAllOpenCallWindows() != null)
		{
			updateAllOpenWindows();
		}
	}

	/**
	 * Walk over all the open call windows and update them
	 */
	private void updateAllOpenWindows()
	{
		final Hashtable windows = CallWindowHandler.getAllOpenCallWindows();

		for (final Enumeration e = windows.elements(); e.hasMoreElements();)
		{
			final CallWindow callWindow = (CallWindow) e.nextElement();

			if (callWindow != null)
			{
				// One runnable is queued per window. The toolbar may still be null when it runs,
				// and then that window is skipped.
				DisplayLoop.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						ToolBarActions tool = callWindow.getToolbarArea();
						if (tool != null)
						{
							tool.updateAllCallActions("enabled");
							tool.updateAllCallActions("image");
						}
					}
				});
			}
		}
	}
}
