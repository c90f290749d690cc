/*
 * Checks that the sample branding plug-in contributes one branding area aimed at the contact list
 * window. It also checks that the installation's preference defaults select that branding, and
 * that the contributed class builds a logo label 120 pixels wide with a tooltip. The test builds
 * its own extension registry: first the UI plug-in's branding extension point, then this plug-in's
 * plugin.xml.
 */
package com.ibm.collaboration.realtime.sample.branding;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.ui.STBrandingArea;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Properties;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class BrandingAreaTest
{
	@Test
	void contributedAreaShowsTheLogoInTheContactListWindow() throws Exception
	{
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The point's id, "branding", is declared under the UI contributor, which makes its full
		// id com.ibm.collaboration.realtime.ui.branding.
		registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"branding\" name=\"b\"/></plugin>".getBytes()),
			ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.ui"), false, "ui", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
			ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "branding", null, token);
		IConfigurationElement[] brandings = registry.getConfigurationElementsFor("com.ibm.collaboration.realtime.ui.branding");
		assertEquals(1, brandings.length);
		IConfigurationElement area = brandings[0].getChildren("area")[0];
		assertEquals("com.ibm.collaboration.realtime.imhub", area.getAttribute("targetId"));
		// the installation's preference defaults name this branding as the one in use (104's stbranding)
		Properties customization = new Properties();
		// The path is relative to the module's directory, so the test must run from there.
		customization.load(new FileInputStream("../host/client/rcp/plugin_customization.ini"));
		assertEquals(brandings[0].getAttribute("id"), customization.getProperty("com.ibm.collaboration.realtime.ui/stbranding"));

		// The class named in the area element is created through its public no-argument
		// constructor.
		STBrandingArea branding = (STBrandingArea) Class.forName(area.getAttribute("class")).getDeclaredConstructor().newInstance();
		// Display.getDefault creates the display on this thread if none exists, so the widgets
		// below belong to this thread.
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Control c = branding.createControl(shell);
			// The control must be a Composite whose first child is the logo label.
			Label logo = (Label) ((Composite) c).getChildren()[0];
			assertEquals(120, logo.getImage().getBounds().width);
			assertNotNull(logo.getToolTipText());
		} finally {
			// Disposing the shell also disposes the branding control created inside it.
			shell.dispose();
		}
	}
}
