package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IRuntimeDefaultMultipleValues;
import com.ibm.esupport.tools.IRuntimeParameterOption;
import com.ibm.esupport.tools.ParameterOption;
import com.ibm.esupport.tools.ParameterValidationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ListInputDescriptor extends InputDescriptor {

	private static final long serialVersionUID = -6581975794705535707L;

	/**
	 * This will return a absolutely concrete instance of a <code>ListInputDescriptor</code> 
	 * based on the supplied <code>IConfigurationElement</code>.
	 * 
	 * @param name The name of this item
	 * @param configElement The configuration element used to build this instance
	 * @return Will return the hydrated instance of a <code>ListInputDescriptor</code>,
	 * or null if there is no <code>list_input</code> child element.
	 * @throws ConfigurationException If an internal configuration exception occurs while
	 * reading from the extension point.
	 */
	protected static ListInputDescriptor getFullInstance(String name, 
		IConfigurationElement configElement) 
		throws ConfigurationException {
		
		IConfigurationElement child[] = configElement.getChildren("list_input");
		// Only the first list_input child is used; any others are ignored.
		if (child==null || child.length==0) {
			return null;
		} else {
			return new ListInputDescriptor(name, configElement, child[0]);
		}
	}
	
	/* --- instance methods --- */
	
	/* these items are referenced when retrieving runtime values for the list */
	private IRuntimeDefaultMultipleValues runtimeDefaultValues=null;
	private IRuntimeParameterOption runtimeParameterOption=null;
	
	private ArrayList defaultValues=null;
	private final ArrayList parameterOptions=new ArrayList(10);
	private String separator;
	
	ListInputDescriptor(String name, String label, boolean required, String description, 
		IRuntimeDefaultMultipleValues runtimeDefaultValues, IRuntimeParameterOption runtimeParamOption, 
		String[] defaultValues, ParameterOption[] options, String separator) {
		super(name,label,required,description);
		
		this.runtimeDefaultValues=runtimeDefaultValues;
		this.runtimeParameterOption=runtimeParamOption;
		// A non-null but empty array yields an empty list, so getDefaultValues returns an empty
		// array, not null.
		if (defaultValues!=null) {
			this.defaultValues=new ArrayList(0);
			for (int i=0; i<defaultValues.length; i++) {
				this.defaultValues.add(defaultValues[i]);
			}
		}
		if (options!=null) {
			for (int i=0; i<options.length; i++) {
				this.parameterOptions.add(options[i]);
			}
		}
		this.separator=separator;
		
	}
	
	/** This will create a concrete instance of the <code>ListInputDescriptor</code>.
	 * 
	 * @param name The name of this item
	 * @param configElement The configuration element used to build this instance
	 * @param listElement <code>list_input</code> element used to build this instance
	 * @throws ConfigurationException If an internal configuration exception occurs
	 */
	private ListInputDescriptor(String name, IConfigurationElement configElement, 
		IConfigurationElement listElement) 
		throws ConfigurationException {
		super(name, configElement);
		
		// extract attributes from the list element
		// first extract attributes (if they exist)
		if (listElement.getAttribute("default_value")!=null) {
			try {
				runtimeDefaultValues=(IRuntimeDefaultMultipleValues)
					listElement.createExecutableExtension("default_value");
			} catch (CoreException ce) {
				// The attribute and element names are put in the message so the failing extension
				// can be found.
				throw new ConfigurationException(
					Messages.bind(Messages.Failed_Class_Instantiate,
						new Object[] {"default_value", "list_input"}),
					ce);
			}
		}
		if (listElement.getAttribute("parameter_option")!=null) {
			try {
				runtimeParameterOption=(IRuntimeParameterOption)
					listElement.createExecutableExtension("parameter_option");
			} catch (CoreException ce) {
				throw new ConfigurationException(
					Messages.bind(Messages.Failed_Class_Instantiate,
						new Object[] {"parameter_option", "list_input"}),
					ce);
			}
		}
		// An absent separator attribute leaves this null, which makes the formatted value a string
		// array.
		separator=listElement.getAttribute("separator");

		// now get sub elements (if they exist)
		IConfigurationElement[] defaultValueElements=listElement.getChildren("default_value");
		// Without default_value children, defaultValues stays null, so getDefaultValues returns
		// null rather than an empty array.
		if (defaultValueElements!=null && defaultValueElements.length>0) {
			defaultValues=new ArrayList(0);
			for (int i=0; i<defaultValueElements.length; i++) {
				defaultValues.add(defaultValueElements[i].getValue());
			}
		}
		IConfigurationElement[] paramOptionElements=listElement.getChildren("parameter_option");
		if (paramOptionElements!=null && paramOptionElements.length>0) {
			for (int i=0; i<paramOptionElements.length; i++) {
				String value=paramOptionElements[i].getAttribute("value");
				// A missing value aborts construction of the whole descriptor.
				if (value==null) {
					throw new ConfigurationException(
						Messages.bind(Messages.Missing_Attribute, new Object[]{"value", "parameter_option"}));
				}
				String label=paramOptionElements[i].getAttribute("label");
				if (label==null) {
					// The label falls back to the submitted value.
					label=value;
				}
				parameterOptions.add(new ParameterOption(label, value));
			}
		}
	}
	
	/** This will returned an array of default values that will be initially selected.
	 * If none have been defined, this method will return null.  Runtime defined
	 * values take precedence when they are available.
	 * 
	 * @return Will return an array of default values or null.
	 */
	public String[] getDefaultValues() {
		if (runtimeDefaultValues!=null) {
			// A runtime provider overrides the declared defaults only when it returns non-null; an
			// empty array is still returned as is.
			String[] values=runtimeDefaultValues.getValues(getName());
			if (values!=null) {
				return values;
			}
		}
		return (defaultValues==null)?null:(String[]) defaultValues.toArray(new String[0]);
	}

	/** This will return an array of <code>ParameterOption</code> elements that are used to 
	 * populate the list.
	 * 
	 * @return Will return an array of <code>ParameterOption</code> elements.
	 */
	public ParameterOption[] getParameterOptions() {
		if (runtimeParameterOption!=null) {
			// A null result from the runtime provider falls back to the declared options.
			ParameterOption[] values=runtimeParameterOption.getValues();
			if (values!=null) {
				return values;
			}
		}
		return (ParameterOption[])parameterOptions.toArray(new ParameterOption[0]);
	}
	
	/** This will return the separator that joins the list items together, as specified
	 * in the extension point data.  If the value returned is <code>null</code>, the
	 * formatted value is an array of strings instead of a single joined string.
	 * 
	 * @return Will return the string that determines how the items are joined.
	 */
	public String getSeparator() {
		return separator;
	}
	
	/**
	 * Indices in selectedParameterOptions are positions in the array returned by
	 * getParameterOptions() during this call, which may come from the runtime provider; an index
	 * outside it throws ArrayIndexOutOfBoundsException.
	 */
	public Object getFormattedValue(int[] selectedParameterOptions) 
		throws ParameterValidationException {

		// need to prepare returned object if there are no parameter options or selected
		// options
		Object defValue;
		if (separator==null) {
			// The empty result keeps the same shape as a filled one: a string array when there is
			// no separator, otherwise a string.
			defValue=new String[0];
		} else {
			defValue="";
		}
		
		// Options are fetched once so every selected index refers to the same snapshot.
		ParameterOption[] popts=getParameterOptions();
		// With no options, the empty value is returned even when the input is required.
		if (popts.length==0) {
			return defValue;
		}
		if (selectedParameterOptions==null || selectedParameterOptions.length==0) {
			if (isRequired()) {
				throw new ParameterValidationException(getName(), Messages.ValueRequired);
			} else {
				return defValue;
			}
		}
		if (separator!=null) {
			StringBuffer buf=new StringBuffer();
			for (int i=0; i<selectedParameterOptions.length; i++) {
				if (i!=0) {
					buf.append(separator);
				}
				// Values are joined in selection order, not list order; with separator "," and
				// values a, b, c, selection {2, 0} gives "c,a".
				buf.append(popts[selectedParameterOptions[i]].value);
			}
			return super.getFormattedValue(buf.toString());
		} else {
			String[] values=new String[selectedParameterOptions.length];
			for (int i=0; i<selectedParameterOptions.length; i++) {
				values[i]=popts[selectedParameterOptions[i]].value;
			}
			return super.getFormattedValue(values);
		}
	}
	
}
