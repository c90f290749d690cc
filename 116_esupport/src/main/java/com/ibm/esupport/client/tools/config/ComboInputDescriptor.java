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
 * A concrete implementation of {@link InputDescriptor} used to describe
 * a parameter selected from a combo box 
 * belonging to a tool.
 * 
 * @see InputDescriptor
 */
public class ComboInputDescriptor extends InputDescriptor {
    
    private static final long serialVersionUID = -5230637379168001029L;
    
    /**
     * Create an instance from <b>NEW</b> XML. NEW XML format looks 
     * as follows:
     * <pre><code>&lt;input_descriptor ... name="attr_name" ...&gt;
     *           &lt;combo_input default_value="..." parameter_option="..."&gt;
     *             &lt;default_value&gt;value&lt;/default_value&gt;
     *             &lt;parameter_option value="value" label="label"/&gt;
     *           &lt;/combo_input&gt;
     *         &lt;/input_descriptor&gt;</code></pre>
     *
     * @param contextPrefix
     * @param element
     * @return
     * @throws ConfigurationException
     */
    protected static ComboInputDescriptor getFullInstance(String contextPrefix, 
            IConfigurationElement element) throws ConfigurationException{
        
        //
        // Check combo_input
        //
        IConfigurationElement[] children = element.getChildren("combo_input");
    	// Only the first combo_input child is used. Returning null lets the caller try another
    	// input type.
    	if (children == null || children.length == 0) {
    		return null;
    	} else {
    		return new ComboInputDescriptor(contextPrefix, element, children[0]);
    	}
    }
    
    
    private IRuntimeDefaultValue runtimeDefaultValue = null;
    private IRuntimeParameterOption runtimeParameterOption = null;
    private String defaultValue = null;
    /**
     * Options declared in XML, kept in declaration order. The capacity is only an initial size.
     */
    private final ArrayList parameterOptions = new ArrayList(10);
    
    ComboInputDescriptor(String name, String label, boolean required, String description,
            IRuntimeDefaultValue runtimeDefaultValue, IRuntimeParameterOption runtimeParameterOption, 
            String defaultValue, ParameterOption[] options) {
        super(name, label, required, description);
        this.runtimeDefaultValue = runtimeDefaultValue;
        this.runtimeParameterOption = runtimeParameterOption;
        this.defaultValue = defaultValue;
        // The elements are copied into this descriptor's own list, so later changes to the
        // caller's array do not affect it. A null array leaves no registered options.
        if (null != options) {
            for (int i=0; i < options.length; i++) {
                parameterOptions.add(options[i]);
            }
        }
    }
    
    
    /**
     * Create an instance from <b>NEW</b> XML.
     * 
     * @param contextPrefix
     * @param element
     * @param inputElement
     * @throws ConfigurationException
     */
    private ComboInputDescriptor(String contextPrefix, IConfigurationElement element, 
            IConfigurationElement inputElement) throws ConfigurationException {
        super(contextPrefix, element);
        
        //
        // Get the runtime default value 
        //    
        if (null != inputElement.getAttribute("default_value")) {
            try {
                runtimeDefaultValue = (IRuntimeDefaultValue)inputElement.createExecutableExtension("default_value");
            } catch (CoreException e) {
                throw new ConfigurationException(
                    Messages.bind(Messages.Failed_Class_Instantiate, new Object[]{"default_value", "combo_input"}), 
                    e);
            }
        }
        
        //
        // Get the runtime parameter option
        //    
        if (null != inputElement.getAttribute("parameter_option")) {
            try {
                // The parameter_option attribute names a class that supplies the option list at
                // run time. It is separate from the nested parameter_option elements read below.
                runtimeParameterOption = (IRuntimeParameterOption)inputElement.createExecutableExtension("parameter_option");
            } catch (CoreException e) {
                throw new ConfigurationException(
                    Messages.bind(Messages.Failed_Class_Instantiate, new Object[]{"parameter_option", "combo_input"}), 
                    e);
            }
        }
        
        //
        // Default value
        //
        IConfigurationElement[] children = inputElement.getChildren("default_value");
        if (children != null && children.length > 0) {
        	this.defaultValue = children[0].getValue();
        }
        
        //
        // Get the parameter options
        //
        children = inputElement.getChildren("parameter_option");
        if (children != null && children.length > 0) {
        	for (int i = 0; i < children.length; i++) {
        		String value = children[i].getAttribute("value");
        		// A parameter_option without a value invalidates the whole input_descriptor rather
        		// than being skipped.
        		if (value == null) {
        			throw new ConfigurationException(
        			    Messages.bind(Messages.Missing_Attribute, new Object[]{"value", "parameter_option"}));
        		}
        		
        		String keyLabel = children[i].getAttribute("label");
        		// A missing label shows the value itself; for example, value="fast" is labelled
        		// "fast".
        		if (keyLabel == null) {
        			keyLabel = value;
        		}
        		
        		parameterOptions.add(new ParameterOption(keyLabel, value));
        	}
        }
    }
    
    
    /**
     * Returns the default value.
     * <p>
     * If there is a runtime default value defined for this parameter 
     * then return the value from it, or the default value from 
     * registration if the runtime value is null.
     * </p>
     * 
     * @return A <code>String</code> for the default value.
     */
    public String getDefaultValue() {
        if (null != runtimeDefaultValue) {
            String value = runtimeDefaultValue.getValue(getName());
            if (null != value) {
                return value;
            }
        }
        return defaultValue;
    }
    
    
    /**
     * Returns the parameter options.
     * <p>
     * If there is a runtime parameter option defined for this parameter 
     * then return the values from it, or the values from registration
     * if <code>getValues</code> from runtime parameter returns null.
     * </p>
     *
     * @return An array of {@link ParameterOption}.
     */
    public ParameterOption[] getParameterOptions() {
        // Any non-null array from the runtime provider replaces the registered options entirely,
        // even an empty one.
        if (null != runtimeParameterOption) {
            ParameterOption[] options = runtimeParameterOption.getValues();
            if (null != options) {
                return options;
            }
        }
        return (ParameterOption[])parameterOptions.toArray(new ParameterOption[0]);
    }
    
    
    /**
     * sel indexes the options returned by getParameterOptions during this call. With a runtime
     * provider the list is fetched again here, so it must be the same list the index was taken
     * from.
     */
    public Object getFormattedValue(int sel) 
        throws ParameterValidationException {
    	ParameterOption[] options = getParameterOptions();
    	
        // With no options at all, the result is the empty string whatever sel or required say.
        if (options.length == 0) {
            return InputDescriptor.EmptyString;
        } else if (sel < 0 && isRequired()) {
            throw new ParameterValidationException(
                    getName(), Messages.ValueRequired);
        } else if (sel < 0) {
            // An optional drop-down left empty has no value.
            return InputDescriptor.EmptyString;
        }
        
        // The option's value, not its label, is what gets formatted.
        return super.getFormattedValue(options[sel].value);
    }
}
