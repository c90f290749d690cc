/*
 * Acts as a client for a telephony service reached over a Sametime channel: each public request
 * method asks a command factory for a named command, fills it in, serializes it and sends it as
 * message type 200 on the channel, and results come back later as events rather than return
 * values. Incoming channel messages are turned into STIEvents, passed first to every event
 * handler, then either dispatched to service listeners or queued, depending on the event
 * discriminators and on whether the service is available. Availability is tracked through the last
 * service event received. When it is lost, a channel reconnect is scheduled on a shared timer with
 * a doubling delay from 1 s up to 120 s, and the delay is reset once a channel has stayed open for
 * a minute. Call init before sending commands, because the command and event factories are built
 * once, on first use, from the configuration that init stores.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.ActivateRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.AlternateCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.AttachCommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.ClearJoinConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.ClearRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CommunityLoggedInStatusInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.CreateConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DeflectCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DestroyConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DialUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DropAllCallsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DropCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.DropConferenceCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.FindUserCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetCallsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetConferencesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceInfoCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetNamedDeviceListsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetPreferredTargetCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetRuleCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.GetRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.HangupUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.HoldCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.LockConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.LogUserSessionCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MergeCallsCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MuteConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.MuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.PBXConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.ResetCommCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.RetrieveCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetClientDebuggingCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetConferencingPropertiesInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetNamedDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredDeviceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredTargetCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetRuleCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.SetRulesCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.StartCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.StartConferenceCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.TransferCallCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.TransferConsultationCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnlockConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnmuteUsersCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.DeleteCallHistoryCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.DetachCommCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.command.stub.FindServerCommandStub;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEventFactory;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelAdapter;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STIServiceBase {

	/**
	 * Class name passed to the logger's entering and exiting calls in init and term.
	 */
	protected static final String sourceClass;
	protected static final Logger logger;
	/**
	 * Retry delays are in milliseconds and are passed straight to Timer.schedule; the first
	 * reconnect attempt waits this long.
	 */
	private static final int INITIAL_RETRY_DELAY = 1000;
	/**
	 * Upper bound for the doubling reconnect delay in processEvent.
	 */
	private static final int MAXIUM_RETRY_DELAY = 120000;
	/**
	 * How long, in milliseconds, a channel must have been open before a normal event resets the
	 * retry delay to its initial value.
	 */
	private static final int RESET_RETRY_DELAY_INTERVAL = 60000;
	/**
	 * A single timer shared by every instance. It is created as a daemon in the static block, so
	 * pending reconnect tasks do not keep the JVM alive.
	 */
	private static final Timer _timer;
	/**
	 * Created lazily by getCommandFactory from the configuration; once set, it is kept even if the
	 * configuration changes.
	 */
	private STICommandFactory _commandFactory;
	private STSession _session;
	/**
	 * Set by ChannelHandler.channelOpened and cleared on close or in term. While it is null,
	 * sendCommand only logs a warning and drops the command.
	 */
	private Channel _channel;
	private STIEventFactory _eventFactory;
	/**
	 * Service listeners, which get events through dispatchEvent; this list, like the two below, is
	 * created lazily and copied under this object's lock before each iteration.
	 */
	private List/* STIServiceListener */_listenerList;
	/**
	 * Event handlers, which see every incoming event before discriminators or availability are
	 * checked.
	 */
	private List/* STIServiceListener */_eventHandlerList;
	private List/* EventDiscriminator */_eventDiscriminators;
	private ChannelListener _channelListener;
	/**
	 * The last service event received. Null means no status is known yet or it was cleared after
	 * an outage, and in that state dispatchEvent queues events instead of delivering them.
	 */
	private ServiceEventInternal _availableEvent = null;
	/**
	 * Counter behind getNextRequestId; because it is pre-incremented, the first id handed out is
	 * 1.
	 */
	private int _nextRequestId = 0;
	/**
	 * Stops init from running twice and is cleared by term; processEvent also reads it to decide
	 * whether a lost service should trigger a reconnect.
	 */
	private boolean _inited = false;
	private Properties _config = null;
	/**
	 * Service type used to open the channel. It defaults to 38203 and is replaced in init by the
	 * STIServiceType property when that property parses as an int.
	 */
	private int _serviceType = 38203;
	/**
	 * Current reconnect delay; processEvent doubles it up to the maximum and later resets it.
	 */
	private int _retryDelay = INITIAL_RETRY_DELAY;
	/**
	 * Time the channel last opened, compared against RESET_RETRY_DELAY_INTERVAL when deciding
	 * whether to reset the retry delay.
	 */
	private long _channelOpenTime;
	/**
	 * Events held back until the service is available. Events are added by queueEvent and removed
	 * by the replay loop in processEvent or by processQueuedEvents.
	 */
	private LinkedList _queuedEvents = new LinkedList();

	/**
	 * Object to be used when synchronizing on channel
	 */
	final private Object _monitor = new Object();

	/**
	 * An event is processed only when every registered discriminator returns true; the first false
	 * sends it to the queue instead.
	 */
	protected interface EventDiscriminator {
		boolean isProcessingAllowed(STIEvent stiEvent);
	}

	/**
	 * Stores the session only; nothing is opened until init is called.
	 */
	protected STIServiceBase(STSession session) {
		logger.fine("Creating STIServiceBase");
		_session = session;
	}

	/**
	 * Runs its body only once until term resets _inited. It stores the configuration, creates a
	 * fresh channel listener, and asks the channel factory to open a channel for the chosen
	 * service type.
	 */
	public synchronized void init(Properties config) {
		logger.entering(sourceClass, "init", config);

		if (!_inited) {
			_inited = true;
			_config = config;
			// A new listener is created on each init because term drops the old one.
			_channelListener = new ChannelHandler();
			ChannelFactory.getInstance().init(config);
			int serviceType = 38203;

			try {
				// A missing property makes parseInt throw, as does a non-numeric value such as
				// "abc"; the catch then falls back to 38203.
				serviceType = Integer.parseInt(config
						.getProperty("STIServiceType"));
			} catch (Exception e) {
				serviceType = 38203;
			}

			_serviceType = serviceType;
			// The outcome arrives asynchronously through ChannelHandler, and channelOpened is
			// where _channel finally gets set.
			ChannelFactory.getInstance().establishChannel(_session, serviceType,
					_channelListener);
		}

		logger.exiting(sourceClass, "init");
	}

	/**
	 * Tells listeners the service is gone, sends a detach for the user, then closes the channel
	 * and clears _inited so no reconnect follows.
	 */
	public synchronized void term(String commUserId) {
		logger.entering(sourceClass, "term", commUserId);

		if (_channel != null) {
			logger.fine("Terminating session associated with channel: "
					+ _channel);

			// The stored event is reused and marked unavailable with reason code 0. It must be
			// dispatched before the field is nulled, because dispatchEvent queues instead of
			// delivering when _availableEvent is null.
			if (_availableEvent != null) {
				_availableEvent.setIsAvailable(false);
				_availableEvent.setReasonCode(0);
				_availableEvent.setReason("");
				this.dispatchEvent(_availableEvent);
			}
			// Cleared so isServiceAvailable turns false and later events are queued.
			_availableEvent = null;

			// Sent while the channel is still open; after the close below, sendCommand would only
			// log and drop it.
			detachComm(commUserId);

			// The check is repeated under _monitor because channelClosed can clear _channel on
			// another thread between the outer check and here.
			synchronized (_monitor) {
				if (_channel != null) {
					_channel.removeChannelListener(_channelListener);
					_channel.close(0, null);
					_channel = null;
					// With the listener null and _inited false, the unavailable event raised on
					// close will not schedule a reconnect.
					_channelListener = null;
				}
			}
		}

		_inited = false;
		logger.exiting(sourceClass, "term");
	}

	/**
	 * True only once a service event has arrived and it reports the service available.
	 */
	public boolean isServiceAvailable() {
		return (_availableEvent != null && _availableEvent.isAvailable());
	}

	/**
	 * Handlers registered here receive every incoming event through handleEvent, even while the
	 * service is unavailable.
	 */
	public synchronized void addEventHandler(STIServiceListener listener) {
		getEventHandlerList().add(listener);
	}

	public synchronized void removeEventHandler(STIServiceListener listener) {
		getEventHandlerList().remove(listener);
	}

	/**
	 * Discriminators are checked in registration order by checkDiscriminators.
	 */
	public synchronized void addEventDiscriminator(EventDiscriminator discriminator) { 
		getEventDiscriminators().add(discriminator);
	} 

	public synchronized void removeEventDiscriminator(EventDiscriminator discriminator) {
		getEventDiscriminators().remove(discriminator); 
	} 

	/**
	 * If a service status is already known, the new listener is sent it at once, while this lock
	 * is still held, so it does not wait for the next status change.
	 */
	public synchronized void addServiceListener(STIServiceListener listener) {
		getListenerList().add(listener);

		if (_availableEvent != null) {
			listener.onEvent(_availableEvent);
		}
	}

	public synchronized void removeServiceListener(STIServiceListener listener) {
		getListenerList().remove(listener);
	}

	/**
	 * Like most request methods below, this builds a command by name and sends it without waiting;
	 * any reply arrives later as an event.
	 */
	public void deleteCallHistory(String commUserId) {
		logger.fine("deleteCallHistory");

		final DeleteCallHistoryCommandStub deleteCallHistoryCommand = (DeleteCallHistoryCommandStub) getCommandFactory()
				.createCommand("deleteCallHistory");
		deleteCallHistoryCommand.setCommUserId(commUserId);
		sendCommand(deleteCallHistoryCommand);
	}

	/**
	 * Registers the given user with the service through an attachComm command; term sends the
	 * matching detachComm.
	 */
	public void attachComm(String commUserId) {
		logger.fine("attachComm");

		final AttachCommCommandInternal attachCommCommand = (AttachCommCommandInternal) getCommandFactory()
				.createCommand("attachComm");
		attachCommCommand.setCommUserId(commUserId);
		sendCommand(attachCommCommand);
	}

	public void detachComm(String commUserId) {
		logger.fine("entry");

		DetachCommCommandStub detachCommCommand = (DetachCommCommandStub) getCommandFactory()
				.createCommand("detachComm");
		detachCommCommand.setCommUserId(commUserId);
		sendCommand(detachCommCommand);
	}

	/**
	 * The only request that carries no user id.
	 */
	public void findSTIServer() {
		logger.fine("entry");

		final FindServerCommandStub findServerCommand = (FindServerCommandStub) getCommandFactory()
				.createCommand("findServer");
		sendCommand(findServerCommand);
	}

	public void getDeviceInfo(String commUserId) {
		logger.fine("entry");

		GetDeviceInfoCommandInternal getDeviceInfoCommand = (GetDeviceInfoCommandInternal) getCommandFactory()
				.createCommand("getDeviceInfo");
		getDeviceInfoCommand.setCommUserId(commUserId);
		sendCommand(getDeviceInfoCommand);
	}

	public void getDeviceList(String commUserId) {
		logger.fine("entry");

		GetDeviceListCommandInternal getDeviceCommand = (GetDeviceListCommandInternal) getCommandFactory()
				.createCommand("getDeviceList");

		getDeviceCommand.setCommUserId(commUserId);
		sendCommand(getDeviceCommand);
	}

	/**
	 * Delegates to the two-argument overload and discards the request id it returns.
	 */
	public void setDeviceList(String commUserId, Device[] devices,
			boolean enableNotifications) {
		logger.fine("entry");

		setDeviceList(commUserId, devices);
	}

	/**
	 * The id is taken before sending so the caller can match it against the reply event; ids rise
	 * by one per call, such as 1, 2, 3.
	 */
	public Integer setDeviceList(String commUserId, Device[] devices) {
		logger.fine("entry");

		Integer requestId = new Integer(getNextRequestId());
		SetDeviceListCommandInternal setDeviceCommand = (SetDeviceListCommandInternal) getCommandFactory()
				.createCommand("setDeviceList");
		setDeviceCommand.setCommUserId(commUserId);
		setDeviceCommand.setDevices(devices);
		setDeviceCommand.setRequestId(requestId);
		sendCommand(setDeviceCommand);

		return requestId;
	}

	/**
	 * The notification flag travels with the command itself.
	 */
	public void setPreferredDevice(String commUserId, Device device,
			boolean enableNotifications) {
		logger.fine("entry");

		SetPreferredDeviceCommandInternal setPreferredDeviceCommand = (SetPreferredDeviceCommandInternal) getCommandFactory()
				.createCommand("setPreferredDevice");
		setPreferredDeviceCommand.setCommUserId(commUserId);
		setPreferredDeviceCommand.setDevice(device);
		setPreferredDeviceCommand
				.setAreNotificationsEnabled(enableNotifications);
		sendCommand(setPreferredDeviceCommand);
	}

	/**
	 * The command is looked up under the factory name setDefaultDevice, not setDefaultTarget.
	 */
	public void setDefaultTarget(String commUserId, String targetId,
			String targetType) {
		logger.fine("entry");

		SetDefaultTargetCommandInternal setDefaultTargetCommand = (SetDefaultTargetCommandInternal) getCommandFactory()
				.createCommand("setDefaultDevice");
		setDefaultTargetCommand.setCommUserId(commUserId);
		setDefaultTargetCommand.setTargetId(targetId);
		sendCommand(setDefaultTargetCommand);
	}

	public void setPreferredTarget(String commUserId, String incomingTargetId,
			String targetType) {
		logger.fine("entry");

		SetPreferredTargetCommandInternal setPreferredTargetCommand = (SetPreferredTargetCommandInternal) getCommandFactory()
				.createCommand("setPreferredTarget");
		setPreferredTargetCommand.setCommUserId(commUserId);
		setPreferredTargetCommand.setTargetId(incomingTargetId);
		setPreferredTargetCommand.setTargetType(targetType);
		sendCommand(setPreferredTargetCommand);
	}

	public void getNamedDeviceLists(String commUserId) {
		logger.fine("entry");

		GetNamedDeviceListsCommandInternal getNamedDeviceListComamnd = (GetNamedDeviceListsCommandInternal) getCommandFactory()
				.createCommand("getNamedDeviceLists");
		getNamedDeviceListComamnd.setCommUserId(commUserId);
		sendCommand(getNamedDeviceListComamnd);
	}

	/**
	 * Returns the request id put on the command, so the reply can be correlated.
	 */
	public Integer setNamedDeviceList(String commUserId,
			NamedDeviceList namedDeviceList) {
		logger.fine("entry");

		Integer requestId = new Integer(getNextRequestId());
		SetNamedDeviceListCommandInternal setNamedDeviceListCommand = (SetNamedDeviceListCommandInternal) getCommandFactory()
				.createCommand("setNamedDeviceList");
		setNamedDeviceListCommand.setCommUserId(commUserId);
		setNamedDeviceListCommand.setRequestId(requestId);
		setNamedDeviceListCommand.setNamedDeviceList(namedDeviceList);

		sendCommand(setNamedDeviceListCommand);

		return requestId;
	}

	public void getPreferredTarget(String commUserId) {
		logger.fine("entry");

		GetPreferredTargetCommandInternal getPreferredTargetCommand = (GetPreferredTargetCommandInternal) getCommandFactory()
				.createCommand("getPreferredTarget");
		getPreferredTargetCommand.setCommUserId(commUserId);
		sendCommand(getPreferredTargetCommand);
	}

	/**
	 * Delegates to the two-argument form with an empty location.
	 */
	public void getRules(String commUserId) {
		logger.fine("entry");
		getRules(commUserId, "");
	}

	public void setRule(String commUserId, Rule rule) {
		logger.fine("entry");

		SetRuleCommandInternal setRuleCommand = (SetRuleCommandInternal) getCommandFactory()
				.createCommand("setRule");
		setRuleCommand.setCommUserId(commUserId);
		setRuleCommand.setRule(rule);
		sendCommand(setRuleCommand);
	}

	/**
	 * Returns a fresh request id that is also written into the command.
	 */
	public Integer setRules(String commUserId, String location, String[] ruleNames) {
		logger.fine("entry");

		SetRulesCommandInternal setRulesCommand = (SetRulesCommandInternal) getCommandFactory()
				.createCommand("setRules");

		Integer requestId = new Integer(getNextRequestId());

		setRulesCommand.setCommUserId(commUserId);
		setRulesCommand.setRuleNames(ruleNames);
		setRulesCommand.setLocation(location);
		setRulesCommand.setRequestId(requestId);

		sendCommand(setRulesCommand);
		return requestId;
	}

	/**
	 * Activation and deactivation share the activateRules command and differ only in the isActive
	 * flag; this form also sends a location.
	 */
	public void activateRules(String commUserId, String location) {
		logger.fine("entry"); 

		ActivateRulesCommandInternal activateRulesCommand = (ActivateRulesCommandInternal) getCommandFactory()
				.createCommand("activateRules");
		activateRulesCommand.setCommUserId(commUserId);
		activateRulesCommand.setIsActive(true);
		activateRulesCommand.setLocation(location); 

		sendCommand(activateRulesCommand);
	}

	public void getRules(String commUserId, String location) {
		logger.fine("entry");

		GetRulesCommandInternal getRulesCommand = (GetRulesCommandInternal) getCommandFactory()
				.createCommand("getRules");
		getRulesCommand.setCommUserId(commUserId);
		getRulesCommand.setLocation(location);
		sendCommand(getRulesCommand);
	}

	public void getRule(String commUserId, String name) {
		logger.fine("entry");

		GetRuleCommandInternal getRuleCommand = (GetRuleCommandInternal) getCommandFactory()
				.createCommand("getRule");
		getRuleCommand.setCommUserId(commUserId);
		getRuleCommand.setName(name);
		sendCommand(getRuleCommand);
	}

	/**
	 * Delegates with an empty location.
	 */
	public void activateRules(String commUserId) {
		logger.fine("entry");
		activateRules(commUserId, "");
	}

	/**
	 * Reuses the activateRules command with isActive false and sets no location.
	 */
	public void deactivateRules(String commUserId) {
		logger.fine("entry");

		ActivateRulesCommandInternal activateRulesCommand = (ActivateRulesCommandInternal) getCommandFactory()
				.createCommand("activateRules");
		activateRulesCommand.setCommUserId(commUserId);
		activateRulesCommand.setIsActive(false);
		sendCommand(activateRulesCommand);
	}

	/**
	 * Uses the generic comm command type because only the user id has to be filled in.
	 */
	public void getRuleSetNames(String commUserId) {
		logger.fine("entry");

		CommCommandInternal getRuleSetRuleNamesCommand = (CommCommandInternal) getCommandFactory()
				.createCommand("getRuleSetNames");
		getRuleSetRuleNamesCommand.setCommUserId(commUserId);
		sendCommand(getRuleSetRuleNamesCommand);
	}

	public void clearRules(String commUserId) {
		logger.fine("entry");

		ClearRulesCommandInternal clearRulesCommand = (ClearRulesCommandInternal) getCommandFactory()
				.createCommand("clearRules");
		
		clearRulesCommand.setCommUserId(commUserId);
		sendCommand(clearRulesCommand);
	}

	public void resetComm(String commUserId) {
		logger.fine("entry");

		ResetCommCommandInternal resetCommCommand = (ResetCommCommandInternal) getCommandFactory()
				.createCommand("resetComm");
 
		resetCommCommand.setCommUserId(commUserId);
		sendCommand(resetCommCommand);
	}

	/**
	 * Passes a null preferred device, so the three-argument form leaves that field unset.
	 */
	public Integer startCall(String commUserId, String addressUri) {
		return startCall(commUserId, addressUri, null);
	}

	/**
	 * The single address is wrapped in a one-element array because the command takes a list of
	 * addresses.
	 */
	public Integer startCall(String commUserId, String addressUri,
			String preferredDeviceAddressUri) {
		logger.fine("entry");

		StartCallCommandInternal startCallCommand = (StartCallCommandInternal) getCommandFactory()
				.createCommand("startCall");

		Integer requestId = new Integer(getNextRequestId());
		startCallCommand.setCommUserId(commUserId);
		startCallCommand.setAddressUris(new String[] { addressUri });
		startCallCommand.setRequestId(requestId);

		// The preferred device is set only when given, so otherwise whatever value the command
		// starts with is kept.
		if (preferredDeviceAddressUri != null) {
			startCallCommand
					.setPreferredDeviceAddressUri(preferredDeviceAddressUri);
		}

		sendCommand(startCallCommand);
		return requestId;
	}

	public void dropCall(String commUserId, String callId) {
		logger.fine("entry"); 

		DropCallCommandInternal dropCallCommand = (DropCallCommandInternal) getCommandFactory()
				.createCommand("dropCall");

		dropCallCommand.setCommUserId(commUserId);
		dropCallCommand.setCallId(callId);
		sendCommand(dropCallCommand);
	}

	public void dropAllCalls(String commUserId) {
		logger.fine("entry");

		DropAllCallsCommandInternal dropAllCallsCommand = (DropAllCallsCommandInternal) getCommandFactory()
				.createCommand("dropAllCalls");

		dropAllCallsCommand.setCommUserId(commUserId);
		sendCommand(dropAllCallsCommand);
	}

	public void getCalls(String commUserId) {
		logger.fine("entry"); 

		GetCallsCommandInternal getCallsCommand = (GetCallsCommandInternal) getCommandFactory()
				.createCommand("getCalls");

		getCallsCommand.setCommUserId(commUserId);
		sendCommand(getCallsCommand);
	}

	/**
	 * deflect and deflectONS build the same command and differ only in the ONS flag, false here.
	 */
	public void deflect(String commUserId, String callId, String addressUri) {
		logger.fine("entry");

		DeflectCommandInternal deflectCommand = (DeflectCommandInternal) getCommandFactory()
				.createCommand("deflect");
 
		deflectCommand.setCommUserId(commUserId);
		deflectCommand.setCallId(callId);
		deflectCommand.setAddressUri(addressUri);
		deflectCommand.setIsONS(false);
		sendCommand(deflectCommand);
	}

	public void deflectONS(String commUserId, String callId, String addressUri) {
		logger.fine("entry");

		DeflectCommandInternal deflectCommand = (DeflectCommandInternal) getCommandFactory()
				.createCommand("deflect");

		deflectCommand.setCommUserId(commUserId);
		deflectCommand.setCallId(callId);
		deflectCommand.setAddressUri(addressUri);
		deflectCommand.setIsONS(true);
		sendCommand(deflectCommand);
	}

	/**
	 * Answering uses the generic call command created under the name "answer", since it needs only
	 * a user and a call id.
	 */
	public void answerCall(String commUserId, String callId) {
		logger.fine("entry"); 

		CallCommandInternal answerCommand = (CallCommandInternal) getCommandFactory()
				.createCommand("answer");

		answerCommand.setCommUserId(commUserId);
		answerCommand.setCallId(callId);
		sendCommand(answerCommand);
	}

	public void holdCall(String commUserId, String callId) {
		logger.fine("entry"); 
		HoldCallCommandInternal holdCommand = (HoldCallCommandInternal) getCommandFactory()
				.createCommand("holdCall");

		holdCommand.setCommUserId(commUserId);
		holdCommand.setCallId(callId);
		sendCommand(holdCommand);
	}

	public void retrieveCall(String commUserId, String callId) {
		logger.fine("entry");

		RetrieveCallCommandInternal retrieveCommand = (RetrieveCallCommandInternal) getCommandFactory()
				.createCommand("retrieveCall");

		retrieveCommand.setCommUserId(commUserId);
		retrieveCommand.setCallId(callId);
		sendCommand(retrieveCommand);
	}

	/**
	 * The active call goes into the command's ordinary call id field, and the paused call into its
	 * own field.
	 */
	public void alternateCall(String commUserId, String activeCallId,
			String pausedCallId) {
		logger.fine("entry");

		AlternateCallCommandInternal alternateCommand = (AlternateCallCommandInternal) getCommandFactory()
				.createCommand("alternateCall");

		alternateCommand.setCommUserId(commUserId);
		alternateCommand.setCallId(activeCallId);
		alternateCommand.setPausedCallId(pausedCallId);

		sendCommand(alternateCommand);
	}

	/**
	 * Shared body of transferCall and transferONS, which differ only in the isONS flag they pass.
	 */
	protected void transferCall(String commUserId, String callId,
			String addressUri, boolean isONS) {
		logger.fine("entry"); 

		TransferCallCommandInternal transferCallCommand = (TransferCallCommandInternal) getCommandFactory()
				.createCommand("transfer");

		transferCallCommand.setCommUserId(commUserId);
		transferCallCommand.setCallId(callId);
		transferCallCommand.setIsONS(isONS);
		transferCallCommand.setAddressUri(addressUri);

		sendCommand(transferCallCommand);
	}

	public void transferCall(String commUserId, String callId, String addressUri) {
		logger.fine("entry"); 

		transferCall(commUserId, callId, addressUri, false);
	}

	public void transferONS(String commUserId, String callId, String addressUri) {
		logger.fine("entry"); 

		transferCall(commUserId, callId, addressUri, true);
	}

	/**
	 * Sends the original call and the consultation call together in one command.
	 */
	public void transferConsultation(String commUserId, String callId,
			String consultationCallId) {
		logger.fine("entry");

		TransferConsultationCommandInternal transferConsultation = (TransferConsultationCommandInternal) getCommandFactory()
				.createCommand("transferConsultation");

		transferConsultation.setCommUserId(commUserId);
		transferConsultation.setCallId(callId);
		transferConsultation.setConsultationCallId(consultationCallId);

		sendCommand(transferConsultation);
	}

	public void pbxConference(String commUserId, String callId,
			Participant participant) {
		logger.fine("entry");

		PBXConferenceCommandInternal pbxConferenceCommand = (PBXConferenceCommandInternal) getCommandFactory()
				.createCommand("pbxConference");

		pbxConferenceCommand.setCommUserId(commUserId);
		pbxConferenceCommand.setCallId(callId);
		pbxConferenceCommand.setParticipant(participant);

		sendCommand(pbxConferenceCommand);
	}

	/**
	 * The target call is stored as the command's call id and the source call in the merge-from
	 * field.
	 */
	public void mergeCalls(String commUserId, String mergeToCallId,
			String mergeFromCallId) {
		logger.fine("entry");

		MergeCallsCommandInternal mergeCallsCommand = (MergeCallsCommandInternal) getCommandFactory()
				.createCommand("mergeCalls");

		mergeCallsCommand.setCommUserId(commUserId);
		mergeCallsCommand.setCallId(mergeToCallId);
		mergeCallsCommand.setMergeFromCallId(mergeFromCallId);

		sendCommand(mergeCallsCommand);
	}

	public void setConferencingProperties(String commUserId, String serviceId,
			Properties properties) {
		logger.fine("entry");

		SetConferencingPropertiesInternal setConferencingProperties = (SetConferencingPropertiesInternal) getCommandFactory()
				.createCommand("setConferencingProperties");

		setConferencingProperties.setCommUserId(commUserId);
		setConferencingProperties.setServiceId(serviceId);
		setConferencingProperties.setProperties(properties);

		sendCommand(setConferencingProperties);
	}

	/**
	 * Returns the request id assigned to the conference start so the reply event can be matched.
	 */
	public Integer startConferenceCall(String commUserId,
			Participant moderator, Participant[] participants) {
		logger.fine("entry");

		StartConferenceCallCommandInternal startConferenceCallCommand = (StartConferenceCallCommandInternal) getCommandFactory()
				.createCommand("startConferenceCall");

		Integer requestId = new Integer(getNextRequestId());

		startConferenceCallCommand.setCommUserId(commUserId);
		startConferenceCallCommand.setModerator(moderator);
		startConferenceCallCommand.setParticipants(participants);
		startConferenceCallCommand.setRequestId(requestId);

		sendCommand(startConferenceCallCommand);
		return requestId;
	}

	public void dropConferenceCall(String commUserId, String conferenceId) {
		DropConferenceCallCommandInternal dropConfCmd = (DropConferenceCallCommandInternal) getCommandFactory()
				.createCommand("dropConferenceCall");

		dropConfCmd.setCommUserId(commUserId);
		dropConfCmd.setConferenceId(conferenceId);
		sendCommand(dropConfCmd);
	}

	public void muteConferenceCall(String commUserId, String conferenceId) {
		MuteConferenceCommandInternal muteConferenceCmd = (MuteConferenceCommandInternal) getCommandFactory()
				.createCommand("muteConference");

		muteConferenceCmd.setCommUserId(commUserId);
		muteConferenceCmd.setConferenceId(conferenceId);
		sendCommand(muteConferenceCmd);
	}

	public void unmuteConferenceCall(String commUserId, String conferenceId) {
		UnmuteConferenceCommandInternal unmuteCallCmd = (UnmuteConferenceCommandInternal) getCommandFactory()
				.createCommand("unmuteConference");

		unmuteCallCmd.setCommUserId(commUserId);
		unmuteCallCmd.setConferenceId(conferenceId);
		sendCommand(unmuteCallCmd);
	}

	/**
	 * The caller's id is written both as the command's comm user id and as its user id.
	 */
	public void dialConferenceUsers(String commUserId, String conferenceId,
			Participant[] participants) {
		DialUsersCommandInternal dialUserCmd = (DialUsersCommandInternal) getCommandFactory()
				.createCommand("dialUsersConference");

		dialUserCmd.setConferenceId(conferenceId);
		dialUserCmd.setCommUserId(commUserId);
		dialUserCmd.setUserId(commUserId);
		dialUserCmd.setParticipants(participants);

		sendCommand(dialUserCmd);
	}

	public void hangupConferenceUsers(String commUserId, String conferenceId,
			Participant[] participants) {
		HangupUsersCommandInternal hangupUsersCmd = (HangupUsersCommandInternal) getCommandFactory()
				.createCommand("hangupConference");

		hangupUsersCmd.setCommUserId(commUserId);
		hangupUsersCmd.setConferenceId(conferenceId);
		hangupUsersCmd.setParticipants(participants);
		sendCommand(hangupUsersCmd);
	}

	public void muteConferenceUsers(String commUserId, String conferenceId,
			Participant[] participants) {
		MuteUsersCommandInternal muteUsersCmd = (MuteUsersCommandInternal) getCommandFactory()
				.createCommand("muteUsersConference");

		muteUsersCmd.setCommUserId(commUserId);
		muteUsersCmd.setConferenceId(conferenceId);
		muteUsersCmd.setParticipants(participants);
		sendCommand(muteUsersCmd);
	}

	public void unmuteConferenceUsers(String commUserId, String conferenceId,
			Participant[] participants) {
		UnmuteUsersCommandInternal unmuteUsersCmd = (UnmuteUsersCommandInternal) getCommandFactory()
				.createCommand("unmuteUsersConference");

		unmuteUsersCmd.setCommUserId(commUserId);
		unmuteUsersCmd.setConferenceId(conferenceId);
		unmuteUsersCmd.setParticipants(participants);
		sendCommand(unmuteUsersCmd);
	}

	/**
	 * Builds the same muteUsersConference command as muteConferenceUsers.
	 */
	public void muteUsers(String commUserId, String conferenceId,
			Participant[] participants) {
		MuteUsersCommandInternal muteUsersCmd = (MuteUsersCommandInternal) getCommandFactory()
				.createCommand("muteUsersConference");

		muteUsersCmd.setCommUserId(commUserId);
		muteUsersCmd.setConferenceId(conferenceId);
		muteUsersCmd.setParticipants(participants);
		sendCommand(muteUsersCmd);
	}

	public void lockConference(String commUserId, String conferenceId) {
		LockConferenceCommandInternal lockConferenceCmd = (LockConferenceCommandInternal) getCommandFactory()
				.createCommand("lockConference");
		
		lockConferenceCmd.setCommUserId(commUserId);
		lockConferenceCmd.setConferenceId(conferenceId);
		sendCommand(lockConferenceCmd);
	}

	public void unlockConference(String commUserId, String conferenceId) {
		UnlockConferenceCommandInternal unlockConferenceCmd = (UnlockConferenceCommandInternal) getCommandFactory()
				.createCommand("unlockConference");

		unlockConferenceCmd.setCommUserId(commUserId);
		unlockConferenceCmd.setConferenceId(conferenceId);
		sendCommand(unlockConferenceCmd);
	}

	/**
	 * Takes the next request id for the command, which advances the shared counter like the other
	 * id-returning methods.
	 */
	public void createConference(String commUserId, Participant moderator) {
		CreateConferenceCommandInternal createConferenceCmd = (CreateConferenceCommandInternal) getCommandFactory()
				.createCommand("createConferenceCall");

		Integer requestId = new Integer(getNextRequestId());

		createConferenceCmd.setCommUserId(commUserId);
		createConferenceCmd.setModerator(moderator);
		createConferenceCmd.setRequestId(requestId);

		sendCommand(createConferenceCmd);
	}

	public void destroyConference(String commUserId, String conferenceId) {
		DestroyConferenceCommandInternal destroyConferenceCmd = (DestroyConferenceCommandInternal) getCommandFactory()
				.createCommand("destroyConferenceCall");

		destroyConferenceCmd.setCommUserId(commUserId);
		destroyConferenceCmd.setConferenceId(conferenceId);
		sendCommand(destroyConferenceCmd);
	}

	public void setClientDebugging(String commUserId, boolean enabled) {
		SetClientDebuggingCommandInternal setClientDebuggingCmd = (SetClientDebuggingCommandInternal) getCommandFactory()
				.createCommand("setClientDebugging");

		setClientDebuggingCmd.setCommUserId(commUserId);
		setClientDebuggingCmd.setEnabled(enabled);
		sendCommand(setClientDebuggingCmd);
	}

	public void logUserSession(String commUserId) {
		LogUserSessionCommandInternal logUserSessionCmd = (LogUserSessionCommandInternal) getCommandFactory()
				.createCommand("logUserSession");

		logUserSessionCmd.setCommUserId(commUserId);
		sendCommand(logUserSessionCmd);
	}

	/**
	 * Both find methods use the findUser command and are told apart by the search type, here
	 * searchByNumber; the log string is built only when FINEST logging is enabled.
	 */
	public void findUserByUnifiedNumber(String commUserId, String number) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("findUserByUnifiedNumber " + number);
		}

		final FindUserCommandInternal findUserCommand = (FindUserCommandInternal) getCommandFactory()
				.createCommand("findUser");
		findUserCommand.setCommUserId(commUserId);
		findUserCommand.setUnifiedNumber(number);
		findUserCommand.setSearchType("searchByNumber");
		sendCommand(findUserCommand);
	}

	/**
	 * Same findUser command, searching by id with search type searchById.
	 */
	public void findUserBySametimeId(String commUserId, final String id) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("findUserBySametimeId " + id);
		}

		final FindUserCommandInternal findUserCommand = (FindUserCommandInternal) getCommandFactory()
				.createCommand("findUser");
		findUserCommand.setCommUserId(commUserId);
		findUserCommand.setUserId(id);
		findUserCommand.setSearchType("searchById");
		sendCommand(findUserCommand);
	}

	/**
	 * The command is created under the factory name adaptersReady.
	 */
	public void getCommunityLoggedInStatus(String commUserId) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("getAdaptersReady");
		}

		final CommunityLoggedInStatusInternal getAdaptersReadyCommand = (CommunityLoggedInStatusInternal) getCommandFactory()
				.createCommand("adaptersReady");
		getAdaptersReadyCommand.setCommUserId(commUserId);

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Sending command type "
					+ getAdaptersReadyCommand.getType());
		}

		sendCommand(getAdaptersReadyCommand);
	}

	/**
	 * Serializes the whole command into memory first, then sends it with the third argument true.
	 * A serialization failure or a null channel is only logged: the command is dropped and the
	 * caller is not told.
	 */
	protected void sendCommand(STICommandInternal command) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			command.writeTo(bos);

			// The channel is read after serialization and without _monitor, so it may close
			// between this read and the send.
			final Channel channel = getChannel();

			if (channel != null) {
				channel.sendMsg((short) 200, bos.toByteArray(),
						true);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING,
							"Unable to send message due to null channel");
				}
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Failed to send message "
						+ command.getType(), ioe);
			}
		}
	}

	private Channel getChannel() {
		return _channel;
	}

	/**
	 * Created on first use; callers hold this object's lock.
	 */
	private List getEventHandlerList() {
		if (_eventHandlerList == null) {
			_eventHandlerList = new ArrayList();
		}

		return _eventHandlerList;
	}

	private List getListenerList() {
		if (_listenerList == null) {
			_listenerList = new ArrayList();
		}

		return _listenerList;
	}

	/**
	 * Built once from the current configuration and cached; if this runs before init, the factory
	 * is created from a null configuration and kept.
	 */
	protected STICommandFactory getCommandFactory() {
		if (_commandFactory == null) {
			_commandFactory = CommandFactoryFactory
					.getCommandFactory(getConfig());
		}

		return _commandFactory;
	}

	/**
	 * Pre-increment, so the ids handed out are 1, 2, 3 and so on.
	 */
	private int getNextRequestId() {
		return ++_nextRequestId;
	}

	/**
	 * Like the command factory, created once from the configuration available at first use.
	 */
	protected STIEventFactory getEventFactory() {
		if (_eventFactory == null) {
			_eventFactory = EventFactoryFactory.getEventFactory(getConfig());
		}

		return _eventFactory;
	}

	/**
	 * Records the open time that processEvent uses to reset the retry delay; an override that does
	 * not call this method leaves that time unchanged.
	 */
	protected void handleChannelOpened(Channel channel) {
		_channelOpenTime = System.currentTimeMillis();
	}

	/**
	 * Subclasses may override. It will be invoked prior to an event being
	 * processed. 
	 * 
	 * @param stiEvent the event received
	 */ 
	protected void handleEvent(STIEvent stiEvent){
		// The handler list is copied under the lock so handlers can be added or removed while the
		// event is being delivered.
		ArrayList listeners = null;

		synchronized (this) {
			listeners = new ArrayList(getEventHandlerList());
		}

		dispatchEventForListenerList(stiEvent, listeners);
	}

	/**
	 * Process a <code>STIEvent</code> for delivery to <code>STIListener</code>.
	 * Also fires <code>ServiceEvent</code> for availability changes.
	 */
	protected void processEvent(STIEvent stiEvent) {

		// Any service event replaces the stored status before dispatch, so dispatchEvent sees a
		// non-null status and delivers even an unavailable event.
		if (stiEvent instanceof ServiceEventInternal) {
			ServiceEventInternal serviceEvent = (ServiceEventInternal) stiEvent;
			_availableEvent = serviceEvent;
		} 

		dispatchEvent(stiEvent);

		// After listeners have seen an unavailable event, the status is cleared so later events
		// queue, and a reconnect may be scheduled.
		if (stiEvent instanceof ServiceEvent && !isServiceAvailable()) {
			_availableEvent = null;

			// A reconnect is attempted only while initialized with a live listener; term clears
			// both, so the close it causes ends quietly.
			if (_inited && _channelListener != null) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Attempting to re-establish channel");
				}

				// Schedules one attempt after the current delay. If that channel later closes too,
				// its channelClosed raises another unavailable event, which repeats this path.
				getTimer().schedule(new TimerTask(){
					public void run() {
						ChannelFactory.getInstance().establishChannel(
								_session, _serviceType,
								_channelListener);
					}
				}, _retryDelay);

				// Successive attempts wait 1000, 2000, 4000 and so on up to 64000 ms; the next
				// doubling gives 128000, which is capped to 120000 and stays there.
				_retryDelay *= 2;

				if (_retryDelay > MAXIUM_RETRY_DELAY) {
					_retryDelay = MAXIUM_RETRY_DELAY;
					logger
							.finest("service retry timer delay was increased to maximum "
									+ _retryDelay);
				} else {
					logger.finest("service retry timer delay was increased to "
							+ _retryDelay);
				}
			} else if (_inited) {
				if (logger.isLoggable(Level.WARNING)) {
					logger
							.warning("Attempt to re-establish channel failed due to null channel listener");
				}
			} else {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("No attempt to re-establish channel since this was a terminate");
				}
			}
		} else {
			// Reached for every event other than an unavailable service event. If the channel
			// opened at time t, an event at t+30 s keeps the longer delay, while one at t+61 s
			// resets it to 1000 ms.
			if (_retryDelay != INITIAL_RETRY_DELAY) {
				if (System.currentTimeMillis() > _channelOpenTime
						+ RESET_RETRY_DELAY_INTERVAL) {
					logger.finest("resetting service retry timer delay");
					_retryDelay = INITIAL_RETRY_DELAY;
				} else {
					logger.finest("waiting to decrease service retry timer delay "
							+ _retryDelay);
				}
			}

			// Once the service is available, queued events are replayed through dispatchEvent, so
			// they skip the discriminators and do not change the stored service status.
			if (_availableEvent != null && _availableEvent.isAvailable()
					&& !_queuedEvents.isEmpty()) {
				logger.finest("Playing out queued events.");
				while (!_queuedEvents.isEmpty()) {
					dispatchEvent((STIEvent) _queuedEvents.remove());
				}
			}
		}
	}

	/**
	 * An event passes only if every discriminator allows it and either the service is available or
	 * the event is itself a ServiceEvent, so status changes can get through while the service is
	 * down.
	 */
	private boolean shouldProcessEventForDispatch(STIEvent stiEvent) {
		return checkDiscriminators(stiEvent) && 
			   (isServiceAvailable() || stiEvent instanceof ServiceEvent); 
	}

	private boolean checkDiscriminators(STIEvent stiEvent) {
		boolean isAllowed = true;
		List list = null;

		/* clone the list to ensure we iterate over a snapshot */
		synchronized (this) {
			list = new ArrayList(getEventDiscriminators());
		}

		// Stops at the first discriminator that returns false; with no discriminators the event is
		// allowed.
		for (Iterator i = list.iterator(); i.hasNext() && isAllowed;) {
			EventDiscriminator discriminator = (EventDiscriminator) i.next();
			isAllowed = discriminator.isProcessingAllowed(stiEvent);
		}

		return isAllowed;
	}

	private void queueEvent(STIEvent event) {
		_queuedEvents.add(event);
	}

	/**
	 * Unlike the replay in processEvent, this runs each queued event through processEvent, so
	 * queued service events do update the stored status.
	 */
	protected void processQueuedEvents() {
		while (!_queuedEvents.isEmpty()) {
			processEvent((STIEvent) _queuedEvents.remove());
		}
	}

	/**
	 * A listener that throws an Exception is logged at SEVERE and skipped; the remaining listeners
	 * still get the event.
	 */
	protected void dispatchEventForListenerList(STIEvent event, List list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			STIServiceListener listener = (STIServiceListener) iterator.next();

			try {
				listener.onEvent(event);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger
							.log(
									Level.SEVERE,
									"Exception thrown when dispatching "
											+ event.getType() + " to listener "
											+ listener, e);
				}
			}
		}
	}

	/**
	 * Delivery depends only on a status having been received, not on its availability flag; with
	 * no status, the event goes to the queue.
	 */
	protected void dispatchEvent(STIEvent event) {
		ArrayList listeners = null;

		if (_availableEvent != null) {
			synchronized (this) {
				listeners = new ArrayList(getListenerList());
			}

			dispatchEventForListenerList(event, listeners);
		} else {
			if (logger.isLoggable(Level.FINEST)
					&& event.getType() != "updateCallHistory") {
				logger.warning("Currently unable to dispatch event "
						+ event.getType()
						+ " because service was set to unavailable.  Queing for later");
			}
			// queue the event
			queueEvent(event);
		}
	}

	/**
	 * Receives the channel callbacks and links them to the event and availability logic above.
	 */
	private class ChannelHandler extends ChannelAdapter {
		public void channelMsgReceived(ChannelEvent event) {
			// Each incoming message becomes an event that goes to the handlers first, then is
			// either processed or queued according to shouldProcessEventForDispatch.
			STIEvent stiEvent = getEventFactory().createEvent(event);
			
			logger.fine("Event received: " + stiEvent.getType());
			handleEvent(stiEvent); 
			if (shouldProcessEventForDispatch(stiEvent)) {
				processEvent(stiEvent);
			} else {
				queueEvent(stiEvent);
			}
		}

		/**
		 * Stores the new channel, which lets sendCommand work again, and then calls the
		 * overridable open hook.
		 */
		public void channelOpened(ChannelEvent event) {
			_channel = event.getChannel();
			logger.fine("Channel opened: " + _channel);
			handleChannelOpened(event.getChannel());
		}

		public void channelClosed(ChannelEvent event) {
			logger.fine("Channel closed: " + event.getChannel());

			// The field is cleared only if it still holds the closed channel, so a late close of
			// an older channel does not clear a newer one.
			if (event.getChannel() == _channel) {
				synchronized (_monitor) {
					_channel = null;
				}
			}

			// The listener is removed from whichever channel closed, so that channel sends no
			// further callbacks here.
			event.getChannel().removeChannelListener(this);

			// A synthetic unavailable service event carries the close reason code and its message
			// text.
			ServiceEventInternal serviceEvent = (ServiceEventInternal) getEventFactory()
					.createEvent("serviceEvent");
			serviceEvent.setIsAvailable(false);
			serviceEvent.setReasonCode(event.getReason());
			serviceEvent.setReason(STError.getMessageString(event.getReason()));
			// Goes straight to processEvent, skipping the discriminators, so listeners are told of
			// the loss and a reconnect can be scheduled.
			processEvent(serviceEvent);
		}
	}

	/**
	 * Protected so subclasses can supply their own timer for the reconnect tasks.
	 */
	protected Timer getTimer() {
		return _timer;
	}

	static {
		sourceClass = STIServiceBase.class.getName();
		// The logger is named after STIService rather than this class, so logging settings for
		// that name control output from here.
		logger = Logger.getLogger(STIService.class.getName());
		// Passing true makes the timer thread a daemon.
		_timer = new Timer(true);
	}

	/**
	 * Sends only the user id; like the other requests, any result arrives as an event.
	 */
	public void clearJoinConference(String commUserId) {
		logger.fine("entry"); 

		ClearJoinConferenceCommandInternal clearJoinConferenceCommand = (ClearJoinConferenceCommandInternal) getCommandFactory()
				.createCommand("clearJoinConference");

		clearJoinConferenceCommand.setCommUserId(commUserId);
		sendCommand(clearJoinConferenceCommand);
	}

	public void getConferences(String commUserId) {
		logger.fine("entry"); 

		GetConferencesCommandInternal getConferencesCommand = (GetConferencesCommandInternal) getCommandFactory()
				.createCommand("getConferences");
		
		getConferencesCommand.setCommUserId(commUserId);
		sendCommand(getConferencesCommand);
	}

	/**
	 * Null until init stores the configuration it was given.
	 */
	protected Properties getConfig() {
		return _config;
	}

	/**
	 * Created on first use; callers hold this object's lock when reading or changing it.
	 */
	private List getEventDiscriminators() {
		if (_eventDiscriminators == null) {
			_eventDiscriminators = new ArrayList();
		}

		return _eventDiscriminators;
	}
}
