package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IRuntimeDefaultValue;
import com.ibm.esupport.tools.ParameterValidationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A concrete implementation of {@link InputDescriptor} used to describe
 * an integer parameter belonging to a tool.
 * 
 * @see InputDescriptor
 */
public class IntegerInputDescriptor extends InputDescriptor {

	private static final long serialVersionUID = -1856731096042785089L;
	
	/**
     * Create an instance from <b>NEW</b> XML. NEW XML format looks 
     * as follows:
     * <pre><code>&lt;input_descriptor ... name="attr_name" ...&gt;
     *           &lt;integer_input default_value="..."&gt;
     *             &lt;default_value&gt;value&lt;/default_value&gt;
     *           &lt;/integer_input&gt;
     *         &lt;/input_descriptor&gt;</code></pre>
     *
     * @param contextPrefix
     * @param element
     * @return
     * @throws ConfigurationException
     */
    protected static IntegerInputDescriptor getFullInstance(String contextPrefix, 
            IConfigurationElement element) throws ConfigurationException{
        
        //
        // Check integer_input
        //
        IConfigurationElement[] children = element.getChildren("integer_input");
    	// Only the first integer_input child is used. Returning null lets the caller try another
    	// input type.
    	if (children == null || children.length == 0) {
    		return null;
    	} else {
    		return new IntegerInputDescriptor(contextPrefix, element, children[0]);
    	}
    }
    
    
    private IRuntimeDefaultValue runtimeDefaultValue = null;
    private Integer defaultValue = null;


    IntegerInputDescriptor(String name, String label, boolean required, String description,
            IRuntimeDefaultValue runtimeDefaultValue, Integer defaultValue) {
        super(name, label, required, description);
        this.runtimeDefaultValue = runtimeDefaultValue;
        this.defaultValue = defaultValue;
    }

    
    /**
     * Create an instance from <b>NEW</b> XML.
     * 
     * @param contextPrefix
     * @param element
     * @param inputElement
     * @throws ConfigurationException
     */
    private IntegerInputDescriptor(String contextPrefix, IConfigurationElement element, 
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
                    Messages.bind(Messages.Failed_Class_Instantiate, new Object[]{"default_value", "integer_input"}), 
                    e);
            }
        }
        
        //
        // Default value
        //
        IConfigurationElement[] children = inputElement.getChildren("default_value");
        if (children != null && children.length > 0) {
        	// The default_value text must be a decimal integer. Otherwise the Integer constructor
        	// throws NumberFormatException, which is unchecked and passes out of this constructor
        	// and out of getFullInstance.
        	this.defaultValue = new Integer(children[0].getValue());
        }
    }
    
    
    /**
     * Returns the default value for the attribute as an Integer.
     * <p>
     * If there is a runtime default value defined for this parameter 
     * then return the value from it, or the default value from 
     * registration if the runtime value is null.
     * </p>
     * 
     * @return An <code>Integer</code> for the default value.
     */
    public Integer getDefaultValue() {
        if (runtimeDefaultValue != null) {
            String strValue = runtimeDefaultValue.getValue(getName());
            if (strValue != null) {
                // The runtime text is parsed on every call. Non-numeric text throws
                // NumberFormatException to the caller.
                return new Integer(strValue);
            }
        }
        return defaultValue;
    }
    
    
    public Object getFormattedValue(String value) 
        throws ParameterValidationException {
    	// An empty string counts as no value, the same as null.
    	if (value == null || value.length() == 0) {
    		if (isRequired()) {
    			throw new ParameterValidationException(
    				getName(), Messages.ValueRequired);
    		}
    		
    		return null;
    	}
    	
    	try {
            // Integer.valueOf accepts only an optional sign followed by decimal digits within int
            // range; for example "-12" passes but " 12", "1.5" and "3000000000" fail. Every
            // failure is reported as IntegerRequired, and the format step receives the Integer
            // object.
            return super.getFormattedValue(Integer.valueOf(value));
            
        } catch (NumberFormatException nfe) {
            throw new ParameterValidationException(
                    getName(), Messages.IntegerRequired);
        }
    }
}
