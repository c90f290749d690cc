/*
 * Registers the stub class of each event the STI sends, so that the inherited AbstractEventFactory
 * works from this list. init passes 53 event stub classes to addClass one at a time,
 * ConferencePropertiesEventStub among them. term is empty, and the class holds no state of its
 * own.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.AbstractEventFactory;

import java.util.Properties;

public class STIEventFactoryImpl extends AbstractEventFactory {

	/**
	 * Each event stub needs its own addClass line here to be registered through this factory. A
	 * stub such as ConferencePropertiesEventStub fixes its type string in its constructor.
	 */
	public void init(Properties properties) {
		addClass(ServerFoundEventStub.class);
		addClass(AlertingEventStub.class);
		addClass(BusyEventStub.class);
		addClass(ConnectedEventStub.class);
		addClass(CallInfoEventStub.class);
		addClass(FailedEventStub.class);
		addClass(HeldEventStub.class);
		addClass(TerminatedEventStub.class);
		addClass(DialtoneEventStub.class);
		addClass(RingbackEventStub.class);
		addClass(InitiatedEventStub.class);
		addClass(NewCommunicationEventStub.class);
		addClass(NewConnectionEventStub.class);
		addClass(MovedEventStub.class);
		addClass(DisplayInfoChangedEventStub.class);
		addClass(ServiceEventStub.class);
		addClass(ServiceErrorEventStub.class);
		addClass(CallStartedEventStub.class);
		addClass(CallFailedEventStub.class);
		addClass(DeviceInfoEventStub.class);
		addClass(DeviceListEventStub.class);
		addClass(DeviceListSetEventStub.class);
		addClass(NamedDeviceListsEventStub.class);
		addClass(NamedDeviceListSetEventStub.class);
		addClass(PreferredTargetEventStub.class);
		addClass(RulesEventStub.class);
		addClass(RuleEventStub.class);
		addClass(RuleSetChangedEventStub.class);
		addClass(RuleSetNamesEventStub.class);
		addClass(UserInfoEventStub.class);
		addClass(AdaptersInfoEventStub.class);
		addClass(ServiceInfoEventStub.class);
		addClass(RulesClearedEventStub.class);
		addClass(ConferenceStartedEventStub.class);
		addClass(ConferenceCallDroppedEventStub.class);
		addClass(ConferenceLockedEventStub.class);
		addClass(ConferenceUnlockedEventStub.class);
		addClass(ConferencePropertiesEventStub.class);
		addClass(ConferenceJoinedEventStub.class);
		addClass(ConferenceStoppedEventStub.class);
		addClass(ConferenceDeletedEventStub.class);
		addClass(CallMutedEventStub.class);
		addClass(CallUnmutedEventStub.class);
		addClass(UserJoinedEventStub.class);
		addClass(UserLeftEventStub.class);
		addClass(UserMutedEventStub.class);
		addClass(UserUnmutedEventStub.class);
		addClass(UserStartedSpeakingEventStub.class);
		addClass(UserStoppedSpeakingEventStub.class);
		addClass(UpdateCallHistoryEventStub.class);
		addClass(ConferenceServiceConfigEventStub.class);
		addClass(ConferencesListEventStub.class);
		addClass(LoggerEventStub.class);
		
	}

	/**
	 * init takes no resources, so term has nothing to undo.
	 */
	public void term() {

	}

}
