/*
 * Builds a registry with the extension points that the launcher, usage-data gathering and
 * tools-core contributions declare, with ToolUsageMonitor contributed as a monitor. It also
 * registers a tool with id "trace.tool", name "Trace" and version "1.0". A UsageDataService
 * subclass captures each recordEvent call as a string. Between startMonitoring and stopMonitoring,
 * the test gets a launcher for the tool, attaches a do-nothing status listener and signals the
 * tool ready to start. The single expected event shows that this signal is recorded as "started"
 * of kind "tool".
 */
package com.ibm.esupport.tools.usagedata.gathering.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.esupport.client.tools.EclipseToolRegistration;
import com.ibm.esupport.client.tools.ToolsRegistry;
import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.internal.LauncherFactory;
import com.ibm.esupport.tools.internal.impl.StandAloneToolLauncherAdapter;
import com.ibm.esupport.tools.internal.impl.ToolAdapterDelegator;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;
import org.junit.jupiter.api.Test;

/** Job: each tool launch is recorded as a "started" usage event with the tool's name. */
class ToolUsageMonitorTest {

	@Test
	void launchRecordsAStartedEvent() throws Exception {
		Object token = new Object();
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		// The launcher contribution declares toolInputConfig and contributes the monitor class to
		// the gathering plug-in's monitors point.
		String xml = "<plugin><extension-point id=\"toolInputConfig\"/>"
				+ "<extension point=\"org.eclipse.epp.usagedata.gathering.monitors\">"
				+ "<monitor class=\"" + ToolUsageMonitor.class.getName() + "\"/></extension></plugin>";
		reg.addContribution(new ByteArrayInputStream(xml.getBytes("UTF-8")),
				new RegistryContributor("1", "com.ibm.esupport.tools.launcher", null, null), false, "launcher", null, token);
		// Declares the "monitors" point that the first contribution targets; its full id is the
		// contributor name followed by ".monitors".
		reg.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"monitors\"/></plugin>".getBytes("UTF-8")),
				new RegistryContributor("2", "org.eclipse.epp.usagedata.gathering", null, null), false, "gathering", null, token);
		// Tools-core points are declared, but nothing is contributed to them.
		reg.addContribution(new ByteArrayInputStream(("<plugin><extension-point id=\"toolConfig\"/><extension-point id=\"cmdToolConfig\"/>"
				+ "<extension-point id=\"products\"/></plugin>").getBytes("UTF-8")),
				new RegistryContributor("3", "com.ibm.esupport.tools.core", null, null), false, "core", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> reg);
		// Double-brace initialization: an anonymous subclass whose instance initializer sets the
		// inherited fields.
		ToolsRegistry.getInstance().register(new EclipseToolRegistration() {
			{
				toolId = "trace.tool";
				toolName = "Trace";
				toolVersion = "1.0";
			}
		});

		final List<String> events = new ArrayList<String>();
		UsageDataService service = new UsageDataService() {
			public void recordEvent(String what, String kind, String description, String bundleId, String version) {
				events.add(what + " " + kind + " " + description + " " + bundleId + " " + version);
			}
		};
		service.startMonitoring();
		IToolAdapter tool = LauncherFactory.getToolLauncher("trace.tool", new StandAloneToolLauncherAdapter(), null);
		// A dynamic proxy implements every listener method by returning null.
		LauncherFactory.addToolAdapterStatusListener(tool, (IToolAdapterStatusListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { IToolAdapterStatusListener.class }, (p, m, a) -> null));
		((ToolAdapterDelegator) tool).toolReadyToStart();
		// Stopped before asserting, so only events raised while monitoring are in the list.
		service.stopMonitoring();

		// The fields read what, kind, description (the tool name), bundle id (the tool id) and
		// version.
		assertEquals("[started tool Trace trace.tool 1.0]", events.toString());
	}
}
