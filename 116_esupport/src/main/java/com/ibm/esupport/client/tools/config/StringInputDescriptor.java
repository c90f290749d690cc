/*
 * Describes a text-valued tool input, built either from the first string_input child of an
 * extension element or directly from values. The default shown to the user comes from an optional
 * runtime provider class first, and otherwise from a static default that resolveVariables can
 * rewrite. getFormattedValue rejects a null value, and an empty one when the input is required,
 * before handing the text to the superclass.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IRuntimeDefaultValue;
import com.ibm.esupport.tools.ParameterValidationException;
import com.ibm.esupport.tools.internal.impl.LauncherHelper;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class StringInputDescriptor extends InputDescriptor {

	private static final long serialVersionUID = -2830807889995564272L;

	/**
	 * Returns null when the element has no string_input child; if there are several, only the
	 * first is used.
	 */
	protected static StringInputDescriptor getFullInstance(String namespace, IConfigurationElement element) throws ConfigurationException {
		IConfigurationElement [] elements = element.getChildren(Schema.String_Input);
		if (elements != null && elements.length != 0) {
			return new StringInputDescriptor(namespace, element, elements[0]);
		}
		return null;
	}
	
	private IRuntimeDefaultValue runtimeDefaultValue = null;
	private String defaultValue = null;
	private Integer length = null;
	
	StringInputDescriptor(String name, String label, boolean required, String format, IRuntimeDefaultValue runtimeDefaultValue, String defaultValue, Integer length) {
		super (name, label, required, format);
		this.runtimeDefaultValue = runtimeDefaultValue;
		this.defaultValue = defaultValue;
		this.length = length;
	}
	
	private StringInputDescriptor(String namespace, IConfigurationElement element, IConfigurationElement stringElement) throws ConfigurationException {
		super(namespace, element);
		
		// process attributes & child elements			
		// default value provider, if one is provided
		String className = stringElement.getAttribute(Schema.Default_Value);
		// The default_value attribute names a class that createExecutableExtension instantiates; a
		// failure surfaces as a ConfigurationException naming both the attribute and the
		// string_input element.
		if (className != null) {
			try {
				runtimeDefaultValue = (IRuntimeDefaultValue) stringElement.createExecutableExtension(Schema.Default_Value);
			} catch (CoreException e) {
				throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new Object [] {Schema.Default_Value, Schema.String_Input}), e);
			}
		}
		
		// length (size of text box)
		String value = stringElement.getAttribute(Schema.Length_Attribute);
		if (value != null) {
			// A non-numeric length such as "abc" makes the Integer constructor throw
			// NumberFormatException here.
			length = new Integer(value);
		}
		
		// default value
		IConfigurationElement [] children = stringElement.getChildren(Schema.Default_Value);
		if (children != null && children.length > 0) {
			// This is the text of the first default_value child element, separate from the
			// attribute of the same name read above.
			defaultValue = children[0].getValue();
		}
	}	

	public Integer getLength() {
		return length;
	}
	
	public String getDefaultValue() {
		// The provider wins whenever it returns non-null for this input's name; if it returns
		// null, a static default such as "x" is used.
		if (runtimeDefaultValue != null) {
			String value = runtimeDefaultValue.getValue(getName());
			if (value != null) {
				return value;
			}
		}
		return defaultValue;
	}
	
	public void resolveVariables(HashMap map) {
		super.resolveVariables(map);
		// Only the static default is resolved; values from the runtime provider are returned as
		// they are.
		if (defaultValue != null) {
			defaultValue = LauncherHelper.resolveVariablesInString(defaultValue, map);
		}
	}
	
	public Object getFormattedValue(String unformattedInput) throws ParameterValidationException {
		// An empty string passes through when the input is optional, but null is rejected either
		// way.
		if (unformattedInput == null || (unformattedInput.length() == 0 && isRequired())) {
			throw new ParameterValidationException(getName(), Messages.ValueRequired);
		}
		return super.getFormattedValue(unformattedInput);
	}
}
