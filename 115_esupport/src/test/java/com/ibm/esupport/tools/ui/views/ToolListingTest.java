/*
 * Puts one product with entity id SSAS into a private extension registry, makes that the default
 * registry, and registers a Trace tool for SSAS in the shared ToolsRegistry. The tool is then
 * looked up by entity id. The sample tools view is built in a shell, and its label texts are
 * collected and checked.
 */
package com.ibm.esupport.tools.ui.views;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.tools.EclipseToolRegistration;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.ToolsRegistry;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The registered tools are listed per product, for the launcher view and in the tools view. */
class ToolListingTest {

	@Test
	void listsTheToolsOfEachProduct() throws Exception {
		Object token = new Object();
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		// The contributor name given below is the namespace of these points, so the products point
		// the extension names resolves within this same contribution.
		String xml = "<plugin><extension-point id=\"toolConfig\"/><extension-point id=\"cmdToolConfig\"/><extension-point id=\"products\"/>"
				+ "<extension point=\"com.ibm.esupport.tools.core.products\">"
				+ "<product label=\"App Server\" entityId=\"SSAS\"/></extension></plugin>";
		reg.addContribution(new ByteArrayInputStream(xml.getBytes("UTF-8")),
				new RegistryContributor("1", "com.ibm.esupport.tools.core", null, null), false, "core", null, token);
		// Code under test that asks RegistryFactory for the default registry gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> reg);

		// The ToolsRegistry singleton keeps this registration after the test ends.
		ToolsRegistry.getInstance().register(new EclipseToolRegistration() {
			{
				toolId = "trace.tool";
				toolName = "Trace";
				swEntityAssns.add(new SWEntityAssn("SSAS", new SWEntityRelease[0], new String[0]));
			}
		});

		ToolRegistrationsList list = new ToolRegistrationsList(
				ToolsRegistry.getInstance().getToolsRegistrations(new SWEntityIdentifier("SSAS")));
		assertEquals("Trace", ((ToolRegistration) list.getToolRegistrations().get(0)).getToolName());

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			new SampleToolsView().createPartControl(shell);
			List texts = new ArrayList();
			collect(shell, texts);
			// These are the expected label texts: the tool name with its id in parentheses and a
			// trailing space, the product label, and the tool name after a tab.
			assertTrue(texts.contains("Trace (trace.tool) "), texts.toString());
			assertTrue(texts.contains("App Server"), texts.toString());
			assertTrue(texts.contains("\tTrace"), texts.toString());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Collects the text of every Label under c, c included, depth-first in child order.
	 */
	private static void collect(Control c, List texts) {
		if (c instanceof Label) {
			texts.add(((Label) c).getText());
		}
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++) {
				collect(children[i], texts);
			}
		}
	}
}
