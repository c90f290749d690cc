/*
 * Registers the stub class of every command the STI stub can send, so that AbstractCommandFactory
 * works from this fixed set. All the work is in init, which passes 57 stub classes one at a time
 * to the inherited addClass. The class keeps no fields of its own, and term returns at once, so
 * init is the only call that has an effect.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AbstractCommandFactory;
import com.ibm.collaboration.realtime.telephony.sti.command.STICommandFactory;

import java.util.Properties;

/*
 * The STIRemoteCommandFactory is a command factory which produces commands over
 * the wire (looking more closely at the methods of this factory you can see it
 * returns an xxxxCommandStub ) . This factory is setup to be used by the STI
 * STub in the telephony provider.
 */
public class STIRemoteCommandFactory extends AbstractCommandFactory implements
		STICommandFactory {

	/**
	 * Each addClass line adds one command kind, so a new command stub must get its own line here
	 * to be registered through this factory. For example, AttachCommCommandStub builds itself with
	 * the type string attachComm, and that links its registration to that command name.
	 */
	public void init(Properties p) {
		addClass(FindServerCommandStub.class);
		addClass(AttachCommCommandStub.class);
		addClass(DetachCommCommandStub.class);
		addClass(ResetCommCommandStub.class);
		addClass(SetConferencingPropertiesStub.class);
		addClass(GetDeviceInfoCommandStub.class);
		addClass(GetDeviceListCommandStub.class);
		addClass(SetDeviceListCommandStub.class);
		addClass(SetPreferredDeviceCommandStub.class);
		addClass(SetPreferredTargetCommandStub.class);
		addClass(GetNamedDeviceListsCommandStub.class);
		addClass(SetNamedDeviceListCommandStub.class);
		addClass(GetPreferredTargetCommandStub.class);
		addClass(GetRulesCommandStub.class);
		addClass(SetRulesCommandStub.class);
		addClass(SetRuleCommandStub.class);
		addClass(GetRuleCommandStub.class);
		addClass(ActivateRulesCommandStub.class);
		addClass(SetDefaultTargetCommandStub.class);
		addClass(GetRuleSetNamesCommandStub.class);
		addClass(ClearRulesCommandStub.class);
		addClass(StartCallCommandStub.class);
		addClass(DropCallCommandStub.class);
		addClass(DropAllCallsCommandStub.class);
		addClass(DeflectCommandStub.class);
		addClass(GetCallsCommandStub.class);
		addClass(HoldCallCommandStub.class);
		addClass(RetrieveCallCommandStub.class);
		addClass(AlternateCallCommandStub.class);
		addClass(TransferCallCommandStub.class);
		addClass(PBXConferenceCommandStub.class);
		addClass(MergeCallsCommandStub.class);
		addClass(MakeCallCommandStub.class);
		addClass(TransferConsultationCommandStub.class);
		addClass(StartConferenceCallCommandStub.class);
		addClass(DropConferenceCallCommandStub.class);
		addClass(MuteConferenceCommandStub.class);
		addClass(UnmuteConferenceCommandStub.class);
		addClass(DialUsersCommandStub.class);
		addClass(HangupUsersCommandStub.class);
		addClass(MuteUsersCommandStub.class);
		addClass(UnmuteUsersCommandStub.class);
		addClass(LockConferenceCommandStub.class);
		addClass(UnlockConferenceCommandStub.class);
		addClass(AnswerCallCommandStub.class);
		addClass(CreateConferenceCommandStub.class);
		addClass(DestroyConferenceCommandStub.class);
		addClass(DeleteCallHistoryCommandStub.class);
		addClass(ClearJoinConferenceCommandStub.class);
		addClass(GetConferencesCommandStub.class);
		addClass(FindUserCommandStub.class);
		addClass(CommunityLoggedInStatusCommandStub.class);
		addClass(ServiceStatusCommandStub.class);
		addClass(StartMonitorCommandStub.class);
		addClass(StopMonitorCommandStub.class);
		addClass(SetClientDebuggingCommandStub.class);
		addClass(LogUserSessionCommandStub.class);		
	}

	/**
	 * init takes nothing beyond the registrations, so there is nothing here to release.
	 */
	public void term() {
		return;
	}

}
