/*
 * Turns an input_descriptor configuration element into a typed descriptor and formats values
 * entered for a tool parameter. getInstance asks each subclass factory in a fixed order, and a
 * factory that finds no matching child element returns null so the next one is tried. Subclasses
 * then call the shared constructor, which reads the name, label, required flag, description,
 * format string and context help before the subclass reads its own child element. Subclasses
 * convert their own input types and then delegate to getFormattedValue here, which applies the
 * optional format string.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.ParameterValidationException;
import com.ibm.esupport.tools.internal.impl.LauncherHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

/**
 * Describes an input parameter of a tool. The description is read from 
 * the <code>input_descriptor</code> element of the tool configuration. 
 * There is a subclass for each input type 
 * (<code>boolean_input</code>, <code>integer_input</code>, 
 * <code>string_input</code>, <code>combo_input</code>, 
 * <code>radio_input</code>, <code>list_input</code>, 
 * <code>file_input</code>).
 */

public abstract class InputDescriptor implements Serializable {
	
    static final long serialVersionUID = 1L;

    /**
     * Subclasses return this as the "no value" result, for example when an optional combo is left
     * unselected or has no options.
     */
    public static final String EmptyString = ""; //$NON-NLS-1$
    
    /**
     * Builds a qualified help context id from the prefix and a short id; prefix "com.x.tool" with
     * id "help1" becomes "com.x.tool.help1".
     */
    private static final String contextIdFQN = "{0}.{1}"; //$NON-NLS-1$
    
    /**
     * Key under which getFormattedValue puts the raw value, so the format string can refer to it
     * as a variable.
     */
    private static final String VALUE = "VALUE"; //$NON-NLS-1$

    private String name;
    private String label;
    private boolean required;
    private String shortDescription;
    private String formatString;
    private InputContextHelp contextHelp = null;


    /**
     * Used for descriptors built in code rather than from configuration; formatString and
     * contextHelp stay null, so getFormattedValue hands values back unchanged and there is no
     * help.
     */
    InputDescriptor(String name, String label, boolean required, String description) {
    	this.name = name;
        this.label = label;
        this.required = required;
        this.shortDescription = description;
    }
    
    
    /**
     * The order of checks decides the type. If an element had, say, both boolean_input and
     * string_input children, only the boolean one would be used.
     */
    public static InputDescriptor getInstance(String contextPrefix, IConfigurationElement element) 
        throws ConfigurationException {
        
    	BooleanInputDescriptor biDesc = BooleanInputDescriptor.getFullInstance(contextPrefix, element);
    	if (biDesc != null) {
    		return biDesc;
    	}
    	
    	IntegerInputDescriptor iiDesc = IntegerInputDescriptor.getFullInstance(contextPrefix, element);
    	if (iiDesc != null) {
    		return iiDesc;
    	}
    	
    	StringInputDescriptor siDesc = StringInputDescriptor.getFullInstance(contextPrefix, element);
    	if (siDesc != null) {
    		return siDesc;
    	}
    	
    	ComboInputDescriptor ciDesc = ComboInputDescriptor.getFullInstance(contextPrefix, element);
    	if (ciDesc != null) {
    		return ciDesc;
    	}
    	
    	RadioInputDescriptor riDesc = RadioInputDescriptor.getFullInstance(contextPrefix, element);
    	if (riDesc != null) {
    		return riDesc;
    	}
    	
    	ListInputDescriptor liDesc = ListInputDescriptor.getFullInstance(contextPrefix, element);
    	if (liDesc != null) {
    		return liDesc;
    	}
    	
    	FileInputDescriptor fiDesc = FileInputDescriptor.getFullInstance(contextPrefix, element);
    	if (fiDesc != null) {
    		return fiDesc;
    	}
    	
    	// Reached only when no factory recognised a type child under the element.
    	throw new ConfigurationException(Messages.bind(Messages.Unknown_Child, "input_descriptor")); //$NON-NLS-1$
    }
    
    /**
     * A missing name makes the whole descriptor invalid, while every other attribute is optional.
     */
    public InputDescriptor(String contextPrefix, IConfigurationElement element) throws ConfigurationException {
    	this.name = element.getAttribute("name"); //$NON-NLS-1$
    	if (this.name == null) {
    		throw new ConfigurationException(
    		    Messages.bind(Messages.Missing_Attribute, new Object[]{"name", "input_descriptor"})); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	
    	this.label = element.getAttribute("label"); //$NON-NLS-1$
    	if (this.label == null) {
    		this.label = this.name;
    	}
    	
        // Boolean.valueOf gives false for a missing attribute or any text other than "true"
        // (ignoring case), so parameters are optional by default.
        this.required = Boolean.valueOf(element.getAttribute("required")).booleanValue(); //$NON-NLS-1$
        this.shortDescription = element.getAttribute("description"); //$NON-NLS-1$
        this.formatString = element.getAttribute("formatString"); //$NON-NLS-1$
        
        // Get the context
        IConfigurationElement[] children = element.getChildren("contextHelp"); //$NON-NLS-1$
        if (children != null && children.length > 0) {
        	String contextId = children[0].getAttribute("contextId"); //$NON-NLS-1$
        	if (contextId != null) {
        		// An id that already contains a dot is taken as fully qualified; an id without one
        		// is prefixed with contextPrefix.
        		if (contextId.indexOf('.') == -1) {
        			contextId = Messages.bind(contextIdFQN, new Object[]{contextPrefix, contextId});
        		}
                // If the help system has no context for the id, contextHelp stays null and the
                // inline help below is used instead.
                IContext helpContext = HelpSystem.getContext(contextId);
                if (helpContext != null) {
                    this.contextHelp = new InputContextHelp(helpContext);
                }
        	}
            // Only the first contextHelp element, and within it only the first context element,
            // are read.
            if (contextHelp == null) {
            	// If there is more than one context description, just get the first one
            	IConfigurationElement[] cids = children[0].getChildren("context"); //$NON-NLS-1$
            	if (cids != null && cids.length > 0) {
            		IConfigurationElement[] descs = cids[0].getChildren("description"); //$NON-NLS-1$
            		if (descs != null && descs.length > 0) {
                        this.contextHelp = new InputContextHelp(descs[0].getValue());
            		} else {
                        // A context without a description still gets a help object, so its topics
                        // can be attached; its text is null.
                        this.contextHelp = new InputContextHelp((String)null);
            		}
            		
            		IConfigurationElement[] topics = cids[0].getChildren("topic"); //$NON-NLS-1$
            		if (topics != null && topics.length > 0) {
            			for (int i = 0; i < topics.length; i++) {
            				contextHelp.addRelatedTopic(
        						new InputHelpResource(
        							topics[i].getAttribute("href"), 
        							topics[i].getAttribute("label")));
            			}
            		}
            	} else {
                    // With no context child, the text of the contextHelp element itself becomes
                    // the help text.
                    this.contextHelp = new InputContextHelp(children[0].getValue());
            	}
            }
        }
    }
    
    
    /**
     * Keeps a topic's href and label as plain strings so related topics travel with the serialized
     * descriptor.
     */
    private static final class InputHelpResource implements IHelpResource, Serializable {
		private static final long serialVersionUID = -6439608908333267811L;
		
		private final String href;
        private final String label;
        
        public InputHelpResource(String href, String label) {
            this.href = href;
            this.label = label;
        }
        public String getHref() {
            return href;
        }
        public String getLabel() {
            return label;
        }
    }
    
    /**
     * Keeps a copy of the help text and related topics so the descriptor holds the help content
     * itself rather than a help-system context object.
     */
    private static final class InputContextHelp implements IContext, Serializable {
    	private static final long serialVersionUID = -105508623522026922L;

    	private final String text;
        private final ArrayList relatedTopics = new ArrayList(0);
        
        public InputContextHelp(String text) {
            this.text = text;
        }
        
        /**
         * Copies the text and topics once, when the configuration is loaded.
         */
        public InputContextHelp(IContext context) {
            text = context.getText();
            IHelpResource[] topics = context.getRelatedTopics();
            if (topics != null && topics.length > 0) {
            	for (int i=0; i < topics.length; i++) {
            		addRelatedTopic(topics[i]);
            	}
            }
        }
        
        public void addRelatedTopic(IHelpResource resource) {
            relatedTopics.add(resource);
        }
        /**
         * Builds a new array on each call, so callers cannot change the stored list through it.
         */
        public IHelpResource[] getRelatedTopics() {
            return (IHelpResource[])relatedTopics.toArray(new IHelpResource[0]);
        }
        public String getText() {
            return text;
        }
    }


	public String getName() {
        return name;
	}
	

	public IContext getContextHelp() {
        return contextHelp;
	}
	
	
	public String getLabel() {
		return this.label;
	}
	
	
	public String getShortDescription() {
		return this.shortDescription;
	}


	/**
     * Tells whether or not this value is required.
     * 
     * @return A <code>boolean</code>.
     */
    public boolean isRequired() {
    	return this.required;
    }
    
    
    /**
     * With a format string, the value is put in a map under VALUE and the string's variables are
     * resolved from it. For example, value 5 gives the map {VALUE=5}. A null format string or a
     * null value returns the value unchanged, so null is never formatted.
     */
    public Object getFormattedValue(Object value) 
        throws ParameterValidationException {
        
        //
        // If we have no format string (or no value) then we just 
        // return the "raw" value passed in.
        //
        if (formatString == null || value == null) {
            return value;
        }
        
        HashMap vars = new HashMap();
        vars.put(VALUE, value);
        
        return LauncherHelper.resolveVariablesInString(formatString, vars);
    }
    
    
    /**
     * Resolve variables. Derived classes may override this method.
     * 
     * @param variableMap
     */
    public void resolveVariables(HashMap variableMap) {
    }
}
