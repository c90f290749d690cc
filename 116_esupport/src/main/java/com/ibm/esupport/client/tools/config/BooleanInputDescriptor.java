package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IRuntimeDefaultValue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A concrete implementation of {@link InputDescriptor} used to describe
 * a boolean parameter belonging to a tool.
 * 
 * @see InputDescriptor
 */
public class BooleanInputDescriptor extends InputDescriptor {

    private static final long serialVersionUID = -2630378176544105504L;
    
	/**
     * Create an instance from <b>NEW</b> XML. NEW XML format looks 
     * as follows:
     * <pre><code>&lt;input_descriptor ... name="attr_name" ...&gt;
     *           &lt;boolean_input&gt;</code></pre>
     *
     * @param contextPrefix
     * @param element
     * @return
     * @throws ConfigurationException
     */
    protected static BooleanInputDescriptor getFullInstance(String contextPrefix, 
            IConfigurationElement element) throws ConfigurationException {
        
        //
        // Check boolean_input
        //
        IConfigurationElement[] children = element.getChildren("boolean_input");
    	// Only the first boolean_input child is used. Returning null when there is none lets
    	// InputDescriptor.getInstance go on to try the next input type.
    	if (children == null || children.length == 0) {
    		return null;
    	} else {
    		return new BooleanInputDescriptor(contextPrefix, element, children[0]);
    	}
    }
    
    
    private IRuntimeDefaultValue runtimeDefaultValue = null;
    private Boolean defaultValue = null;
    
    BooleanInputDescriptor(String name, String label, boolean required, String description,
            IRuntimeDefaultValue runtimeDefaultValue, Boolean defaultValue) {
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
    private BooleanInputDescriptor(String contextPrefix, IConfigurationElement element, 
            IConfigurationElement inputElement) throws ConfigurationException {
        super(contextPrefix, element);
        
        //
        // Get the runtime default value 
        //    
        if (null != inputElement.getAttribute("default_value")) {
            // The default_value attribute names a class that supplies the default at run time. If
            // that class cannot be created, the whole descriptor fails with a
            // ConfigurationException.
            try {
                runtimeDefaultValue = (IRuntimeDefaultValue)inputElement.createExecutableExtension("default_value");
            } catch (CoreException e) {
                throw new ConfigurationException(
                    Messages.bind(Messages.Failed_Class_Instantiate, new Object[]{"default_value", "boolean_input"}), 
                    e);
            }
        }
        
        //
        // Default value
        //
        IConfigurationElement[] children = inputElement.getChildren("default_value");
        if (children != null && children.length > 0) {
        	// Boolean.valueOf gives TRUE only for "true" in any letter case. Any other text, or no
        	// text at all, gives FALSE.
        	this.defaultValue = Boolean.valueOf(children[0].getValue());
        }
    }

    
    /**
     * Returns the default value for the attribute as a Boolean.
     * <p>
     * If there is a runtime default value defined for this parameter 
     * then return the value from it, or the default value from 
     * registration if the runtime value is null.
     * </p>
     * 
     * @return A <code>Boolean</code> for the default value.
     */
    public Boolean getDefaultValue() {
        // A non-null runtime value always wins. A null from it falls back to the registered
        // default, which is itself null when no default_value child exists.
        if (runtimeDefaultValue != null) {
            String strValue = runtimeDefaultValue.getValue(getName());
            if (strValue != null) {
                return Boolean.valueOf(strValue);
            }
        }
        return defaultValue;
    }
}
