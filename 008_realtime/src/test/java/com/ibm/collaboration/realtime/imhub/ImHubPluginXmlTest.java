package com.ibm.collaboration.realtime.imhub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.collaboration.realtime.imhub.workbench.ImHubPerspective;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ui.IPageLayout;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

/** The contact-list window's entry points as the workbench finds them in plugin.xml. */
class ImHubPluginXmlTest {

	@Test
	void registersWindowEntryPointsAndMiniAppPoint() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// the workbench's points the part contributes to
		String ui = "<plugin><extension-point id=\"perspectives\" name=\"p\"/><extension-point id=\"views\" name=\"v\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(ui.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("org.eclipse.ui"), false, null, null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.imhub"), false, null, null, token);

		// the point ImHub reads for mini apps, and the status card's point
		assertNotNull(registry.getExtensionPoint("com.ibm.collaboration.realtime.imhub", "miniApps"));
		assertNotNull(registry.getExtensionPoint("com.ibm.collaboration.realtime.imhub.statusCompositeAction"));

		// the perspective the advisors open is registered under the id they return
		IConfigurationElement perspective = Arrays.stream(registry.getConfigurationElementsFor("org.eclipse.ui.perspectives"))
				.filter(e -> ImHubPerspective.ID_PERSPECTIVE.equals(e.getAttribute("id"))).findFirst().orElse(null);
		assertNotNull(perspective);
		assertEquals(ImHubPerspective.class.getName(), perspective.getAttribute("class"));
		assertNotNull(Arrays.stream(registry.getConfigurationElementsFor("org.eclipse.ui.views"))
				.filter(e -> "com.ibm.collaboration.realtime.imhub".equals(e.getAttribute("id"))).findFirst().orElse(null));

		// the perspective hides the editor area: the window holds views only
		boolean[] editorArea = { true };
		IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPageLayout.class }, (p, m, a) -> {
					if (m.getName().equals("setEditorAreaVisible")) editorArea[0] = (Boolean) a[0];
					return null;
				});
		new ImHubPerspective().createInitialLayout(layout);
		assertFalse(editorArea[0]);
	}
}
