/*
 * Describes a radio-button input: getFullInstance builds one only when the input descriptor
 * element has a radio_input child, and the constructor reads optional runtime providers plus a
 * static default and static options. The getters prefer the runtime providers and fall back to the
 * static values, and getFormattedValue maps a selected index to that option's value before the
 * superclass formats it.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IRuntimeDefaultValue;
import com.ibm.esupport.tools.IRuntimeParameterOption;
import com.ibm.esupport.tools.ParameterOption;
import com.ibm.esupport.tools.ParameterValidationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a radio button input, declared by a "radio_input" element 
 * of an input descriptor.
 */

public class RadioInputDescriptor extends InputDescriptor {

	private static final long serialVersionUID = 502450838831953467L;

	/**
	 * Returns null when the element has no radio_input child; when several are present, only the
	 * first is used.
	 */
	protected static RadioInputDescriptor getFullInstance(String id, IConfigurationElement config) throws ConfigurationException {
		IConfigurationElement[] children = config.getChildren("radio_input");
		if (children == null || children.length == 0)
			return null;

		
		return new RadioInputDescriptor(id, config, children[0]);
	}

	/**
	 * Optional providers created from the class names in the radio_input "default_value" and
	 * "parameter_option" attributes; when they return non-null results, those results take
	 * precedence over the static child elements.
	 */
	private IRuntimeDefaultValue runtimeDefaultValue = null;
	private IRuntimeParameterOption runtimeParameterOption = null;
	private String defaultValue = null;
	private final ArrayList parameterOptions = new ArrayList(10);

	private RadioInputDescriptor(String id, IConfigurationElement config, IConfigurationElement child) throws ConfigurationException {
		super(id, config);
		
		// The same names serve twice: as attributes they name provider classes, as child elements
		// they hold the static default and options.
		if (child.getAttribute("default_value") != null) {
			try {
				runtimeDefaultValue = (IRuntimeDefaultValue)child.createExecutableExtension("default_value");
			} catch (CoreException e) {
				throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new String[] {
						"default_value", "radio_input"
				}), e);
			}
		}
		if (child.getAttribute("parameter_option") != null) {
			try {
				runtimeParameterOption = (IRuntimeParameterOption)child.createExecutableExtension("parameter_option");
			} catch (CoreException e) {
				throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new String[] {
						"parameter_option", "radio_input"
				}), e);
			}
		}
		
		IConfigurationElement[] children = child.getChildren("default_value");
		if (children != null && children.length > 0)
			defaultValue = children[0].getValue();
		children = child.getChildren("parameter_option");
		if (children == null || children.length == 0)
			return;
		String value = null;
		for (int i = 0; i < children.length; i++) {
			value = children[i].getAttribute("value");
			if (value == null)
				throw new ConfigurationException(Messages.bind(Messages.Missing_Attribute, new String[] {
						"value", "parameter_option"
				}));
			String label = children[i].getAttribute("label");
			// A missing label falls back to the value, so an option with value "yes" and no label
			// is shown as "yes".
			if (label == null)
				label = value;
			parameterOptions.add(new ParameterOption(label, value));
		}
	}
	

	public String getDefaultValue() {
		if (runtimeDefaultValue != null) {
			// A null answer from the runtime provider falls back to the static default.
			String value = runtimeDefaultValue.getValue(getName());
			if (value != null)
				return value;
		}
		return defaultValue;
	}

	public ParameterOption[] getParameterOptions() {
		if (runtimeParameterOption != null) {
			// Only a null result falls back to the static options; an empty array from the
			// provider is returned as it is.
			ParameterOption[] options = runtimeParameterOption.getValues();
			if (options != null)
				return options;
		}
		return (ParameterOption[])parameterOptions.toArray(new ParameterOption[0]);
	}

	public Object getFormattedValue(int selectedIndex) throws ParameterValidationException {
		ParameterOption[] options = getParameterOptions();
		// With no options at all, the formatted value is an empty string whatever the index.
		if (options.length == 0) 
			return ""; //$NON-NLS-1$
		
		// A negative index means nothing is selected: an error when the input is required,
		// otherwise null.
		if (selectedIndex < 0) {
			if (isRequired())
				throw new ParameterValidationException(getName(), Messages.ValueRequired);
			return null;
		}
		return super.getFormattedValue(options[selectedIndex].value);
	}	
}
