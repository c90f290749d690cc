package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.ClickToCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * A call of the unified telephony service that the telephony UI starts (through its click-to-call
 * manager, the one that tells of callStarted) is listed in the call history.
 */
public class CallHistoryServiceTest {

	@Test
	void aCallStartedThroughTheTelephonyUIIsListed() throws Exception {
		final IPreferenceStore store = new PreferenceStore();
		new CallHistoryActivator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String core = "<?xml version=\"1.0\"?><plugin><extension-point id=\"services\" name=\"Services\"/>"
				+ "<extension-point id=\"serviceListeners\" name=\"Service Listeners\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(core.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		// the service hub over this registry; the history's file is not written
		try (MockedStatic<Platform> platform = Mockito.mockStatic(Platform.class);
				MockedStatic<CallHistoryStorage> storage = Mockito.mockStatic(CallHistoryStorage.class)) {
			platform.when(Platform::getExtensionRegistry).thenReturn(registry);
			storage.when(CallHistoryStorage::getDefault).thenReturn(Mockito.mock(CallHistoryStorage.class));
			// the conference provider as the telephony UI finds it: it starts each call it is given
			ServiceHub.registerService(CallManager.SERVICE_TYPE_CLICK_TO_CALL, Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class[] { ClickToCallServiceProvider.class }, (proxy, method, args) -> {
						if (method.getName().equals("startCall"))
							return new CallId("history-1");
						return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}));

			new CallHistoryService().start();
			Properties properties = new Properties();
			properties.setProperty("ServiceProviderId", "com.ibm.collaboration.realtime.telephony.sti.service");
			TelephonyCallHandler.getCallManager().startCall(new ArrayList(), properties, event -> { });
		}
		CallLog log = CallLogManager.getInstance().getCallLog("history-1");
		assertNotNull(log);
		assertEquals(4, log.getType()); // a placed call
	}
}
