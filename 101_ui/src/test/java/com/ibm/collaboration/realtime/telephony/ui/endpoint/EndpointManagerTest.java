package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The preferred device chosen by the user is kept from one sign-in to the next. */
class EndpointManagerTest {

	@Test
	void theStoredTelephoneIsPreferredAgainOnceTelephonyIsAllowed() {
		// a new descriptor is a telephone until told otherwise
		EndpointDescriptor computer = CallFactory.getInstance().createEndpointDescriptor("computer");
		computer.setIsTelephone(false);
		EndpointDescriptor corporate = CallFactory.getInstance().createEndpointDescriptor("corporate");
		boolean[] telephony = { false };
		boolean[] voice = { true };
		try (MockedStatic<EndpointStorage> storage = mockStatic(EndpointStorage.class);
				MockedStatic<CommunityAdapter> community = mockStatic(CommunityAdapter.class);
				MockedStatic<TelephonyUtil> util = mockStatic(TelephonyUtil.class);
				MockedStatic<TelephonyUIPlugin> plugin = mockStatic(TelephonyUIPlugin.class);
				MockedStatic<ServiceHub> noCallServices = mockStatic(ServiceHub.class)) {
			plugin.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			// the user's endpoints file: the computer and the corporate number, which is preferred
			storage.when(EndpointStorage::loadSettings).thenAnswer(i -> {
				EndpointManager.addEndpoint(computer);
				EndpointManager.addEndpoint(corporate);
				EndpointManager.setSavedPreferredEndpoint("corporate", null);
				return true;
			});
			community.when(CommunityAdapter::isAllowPreferredNumberChanges).thenReturn(true);
			community.when(CommunityAdapter::isAllowVoiceChat).thenAnswer(i -> voice[0]);
			community.when(CommunityAdapter::isAllowTelephony).thenAnswer(i -> telephony[0]);

			// at sign-in the computer's voice service loads the settings before telephony is allowed
			EndpointManager.loadSettings();
			assertEquals("computer", EndpointManager.getPreferredEndpointKey());
			telephony[0] = true;
			EndpointManager.loadSettings();
			assertEquals("corporate", EndpointManager.getPreferredEndpointKey());

			EndpointManager.handleCommunityLogout();
			voice[0] = false;
			EndpointManager.setPreferredEndpoint(null, null);
		}
	}
}
