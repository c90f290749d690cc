/*
 * Builds a private registry from the launcher's plugin.xml plus a tool contribution. Each
 * input_descriptor element is turned into a typed descriptor through InputDescriptor.getInstance,
 * and the test checks how that descriptor formats or rejects values. The second test declares the
 * point in the tool's own contribution.
 */
package com.ibm.esupport.client.tools.config;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.tools.ParameterValidationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.Test;

/** A tool's input schema, contributed on the launcher's extension point, becomes typed descriptors that check values. */
class InputSchemaTest {

	@Test
	void readsTypedInputsAndValidatesValues() throws Exception {
		Object token = new Object();
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		// The path is relative to the working directory, so the test must run from the module
		// root.
		reg.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				new RegistryContributor("1", "com.ibm.esupport.tools.launcher", null, null), false, "part", null, token);
		String tool = "<plugin><extension point=\"com.ibm.esupport.tools.launcher.toolInputConfig\"><tool_descriptor toolName=\"Trace\">"
				+ "<input_descriptor name=\"count\" required=\"true\" formatString=\"-n $VALUE$\"><integer_input/></input_descriptor>"
				+ "<input_descriptor name=\"mode\"><combo_input><parameter_option label=\"Fast\" value=\"f\"/>"
				+ "<parameter_option label=\"Full\" value=\"full\"/></combo_input></input_descriptor>"
				+ "<input_descriptor name=\"trace\"><file_input output=\"false\"/></input_descriptor>"
				+ "</tool_descriptor></extension></plugin>";
		reg.addContribution(new ByteArrayInputStream(tool.getBytes("UTF-8")),
				new RegistryContributor("2", "trace.tool", null, null), false, "tool", null, token);

		IConfigurationElement[] inputs = reg.getExtensionPoint("com.ibm.esupport.tools.launcher.toolInputConfig")
				.getConfigurationElements()[0].getChildren("input_descriptor");
		// Each cast checks that the element kind yields its matching descriptor class. The inputs
		// follow the XML order.
		IntegerInputDescriptor count = (IntegerInputDescriptor) InputDescriptor.getInstance("trace.tool", inputs[0]);
		ComboInputDescriptor mode = (ComboInputDescriptor) InputDescriptor.getInstance("trace.tool", inputs[1]);
		FileInputDescriptor trace = (FileInputDescriptor) InputDescriptor.getInstance("trace.tool", inputs[2]);

		// The value replaces $VALUE$ in the format string, so "5" gives "-n 5".
		assertEquals("-n 5", count.getFormattedValue("5"));
		assertThrows(ParameterValidationException.class, () -> count.getFormattedValue("five"));
		// Text that is not an integer fails, and so does an empty value for this required input.
		assertThrows(ParameterValidationException.class, () -> count.getFormattedValue(""));
		// Index 1 picks the second option and yields its value "full", not its label "Full".
		assertEquals("full", mode.getFormattedValue(1));
		assertEquals("", mode.getFormattedValue(-1)); // optional, left empty
		ParameterValidationException missing = assertThrows(ParameterValidationException.class,
				() -> trace.getFormattedValue(new File("no-such-trace.log")));
		assertEquals("trace", missing.getName());
		assertTrue(missing.getMessage().contains("no-such-trace.log"));
	}

	@Test
	void optionalRadioLeftUnselectedHasNoValue() throws Exception {
		Object token = new Object();
		IExtensionRegistry reg = RegistryFactory.createRegistry(null, token, null);
		// The tool declares the point itself, so the point's full id is the contributor name
		// followed by toolInputConfig.
		String tool = "<plugin><extension-point id=\"toolInputConfig\"/>"
				+ "<extension point=\"trace.tool.toolInputConfig\"><tool_descriptor toolName=\"Trace\">"
				+ "<input_descriptor name=\"level\"><radio_input><parameter_option value=\"low\"/>"
				+ "<parameter_option value=\"high\"/></radio_input></input_descriptor></tool_descriptor></extension></plugin>";
		reg.addContribution(new ByteArrayInputStream(tool.getBytes("UTF-8")),
				new RegistryContributor("1", "trace.tool", null, null), false, "tool", null, token);
		IConfigurationElement input = reg.getExtensionPoint("trace.tool.toolInputConfig")
				.getConfigurationElements()[0].getChildren("input_descriptor")[0];
		RadioInputDescriptor level = (RadioInputDescriptor) InputDescriptor.getInstance("trace.tool", input);

		assertEquals("high", level.getFormattedValue(1));
		// An unselected radio gives null, while the combo above gave an empty string for -1.
		assertNull(level.getFormattedValue(-1));
	}
}
