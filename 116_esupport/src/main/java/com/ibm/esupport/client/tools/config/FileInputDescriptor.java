package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IRuntimeDefaultValue;
import com.ibm.esupport.tools.ParameterValidationException;
import com.ibm.esupport.tools.internal.impl.LauncherHelper;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A concrete implementation of {@link InputDescriptor} used to describe
 * a file or directory parameter belonging to a tool.
 * 
 * @see InputDescriptor
 */
public class FileInputDescriptor extends InputDescriptor {

    private static final long serialVersionUID = 6231775472651168754L;
    
	/**
     * Create an instance from <b>NEW</b> XML. NEW XML format looks 
     * as follows:
     * <pre><code>&lt;input_descriptor ... name="attr_name" ...&gt;
     *           &lt;file_input directory="true|false" output="true|false" default_value="..."&gt;
     *             &lt;default_value&gt;value&lt;/default_value&gt;
     *           &lt;/file_input&gt;</code></pre>
     *
     * @param contextPrefix
     * @param element
     * @return
     * @throws ConfigurationException
     */
    protected static FileInputDescriptor getFullInstance(String contextPrefix, 
            IConfigurationElement element) throws ConfigurationException {
        
        //
        // Check file_input
        //
        IConfigurationElement[] children = element.getChildren("file_input");
    	// Only the first file_input child is used. Returning null lets the caller try another
    	// input type.
    	if (children == null || children.length == 0) {
    		return null;
    	} else {
    		return new FileInputDescriptor(contextPrefix, element, children[0]);
    	}
    }
    
    
    private IRuntimeDefaultValue runtimeDefaultValue = null;
    private String defaultValue = null;
    private boolean directory = false;
    /**
     * This has three states: null when the output attribute is absent, otherwise TRUE or FALSE.
     * Only FALSE turns on the existence checks in getFormattedValue, and only TRUE turns on
     * overwrite detection.
     */
    private Boolean output = null;
    
    FileInputDescriptor(String name, String label, boolean required, String description,
            IRuntimeDefaultValue runtimeDefaultValue, String defaultValue, 
            boolean directory, Boolean output) {
        super(name, label, required, description);
        this.runtimeDefaultValue = runtimeDefaultValue;
        this.defaultValue = defaultValue;
        this.directory = directory;
        this.output = output;
    }
    
    
    /**
     * Create an instance from <b>NEW</b> XML.
     * 
     * @param contextPrefix
     * @param element
     * @param inputElement
     * @throws ConfigurationException
     */
    private FileInputDescriptor(String contextPrefix, IConfigurationElement element, 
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
                    Messages.bind(Messages.Failed_Class_Instantiate, new Object[]{"default_value", "file_input"}), 
                    e);
            }
        }
        
        // Boolean.valueOf treats a missing directory attribute as false, so the input defaults to
        // a file.
        this.directory = Boolean.valueOf(inputElement.getAttribute("directory")).booleanValue();
        
        String str = inputElement.getAttribute("output");
        if (str != null) {
        	this.output = Boolean.valueOf(str);
        }
        
        //
        // Default value
        //
        IConfigurationElement[] children = inputElement.getChildren("default_value");
        if (children != null && children.length > 0) {
        	this.defaultValue = children[0].getValue();
        }
    }
    
    
    /**
     * Returns the default value for the attribute as a String.
     * <p>
     * If there is a runtime default value defined for this parameter 
     * then return the value from it, or the default value from 
     * registration if the runtime value is null.
     * </p>
     * 
     * @return A <code>String</code> for the default value.
     */
    public String getDefaultValue() {
        if (runtimeDefaultValue != null) {
            String value = runtimeDefaultValue.getValue(getName());
            if (null != value) {
            	return value;
            }
        }
        return defaultValue;
    }


    public boolean isDirectory() {
        return directory;
    }


    /**
     * Returns a Boolean object to indicate whether this is an output descriptor. OK to return null.
     * 
	 * @return
	 */
	public Boolean isOutput() {
		return output;
	}
	
	
	public Object getFormattedValue(File value) 
        throws ParameterValidationException {
    	
    	// Null means nothing was chosen. An optional input returns null without going through the
    	// format string.
    	if (value == null) {
    		if (isRequired()) {
                throw new ParameterValidationException(
                        getName(), Messages.ValueRequired);
            }
    		
    		return null;
    	}
    	
    	//
        // Check if the file/directory exists, is readable and of the 
        // correct type before passing it to the tool. Only descriptors 
        // explicitly marked as non-output are verified.
        //
    	if ((this.output != null) && (!this.output.booleanValue())) {
	        // Existence is tested before type, so a missing path reports "does not exist" rather
	        // than the wrong type. Messages show only value.getName(), the last path segment.
	        if (!value.exists()) {
	            throw new ParameterValidationException(
	                    getName(), 
	                    Messages.bind(directory ? Messages.DirectoryDoesNotExist : Messages.FileDoesNotExist, 
	                                  value.getName()));
	        } else if (directory && value.isFile() || !directory && value.isDirectory()) {
	            throw new ParameterValidationException(
	                    getName(), 
	                    Messages.bind(directory ? Messages.DirectoryIsExpected : Messages.FileIsExpected, 
	                                  value.getName()));
	        }
        
	        // Readability is checked only after existence and type have both passed.
	        if (!value.canRead()) {
	            throw new ParameterValidationException(
	                    getName(), 
	                    Messages.bind(directory ? Messages.DirectoryIsUnreadable : Messages.FileIsUnreadable, 
	                                  value.getName()));
	        }
    	}
    	
		// The full path is formatted, not just the name. When output is null or TRUE, the path is
		// passed on without any checks.
		return super.getFormattedValue(value.getPath());
	}


	/**
	 * Checks whether the specified value will cause an overwrite if used. 
	 * This is calculated by checking whether the descriptor is an output 
	 * file descriptor and the given file already exists.
	 * 
	 * @param value The File to check whether it will get overwritten.
	 * @return <code>true</code> if the specified File value will be overwritten.
	 */
	public boolean willOveride(File value) {
		if (value == null) {
			return false;
		}
		
		// Only output descriptors pointing at an existing file count. An existing directory is
		// never reported, and neither is any path when output is null or FALSE.
		if (this.output != null && this.output.booleanValue()) {
			if (value.exists() && !directory) {
				return true;
			}
		}
		
		return false;
	}
	
	
    @Override
    public void resolveVariables(HashMap variableMap) {
    	// Only the registered default has its variables replaced. A value from the runtime default
    	// provider is returned as it comes.
    	super.resolveVariables(variableMap);
    	
    	if (defaultValue != null) {
            defaultValue = LauncherHelper.resolveVariablesInString(defaultValue, variableMap);
    	}
    }
}
