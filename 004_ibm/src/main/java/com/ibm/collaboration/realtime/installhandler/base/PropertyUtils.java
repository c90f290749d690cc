package com.ibm.collaboration.realtime.installhandler.base;

import java.text.ParseException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Expands ${name} references in property values by looking the names up in the same map,
 * recursively.
 */
public final class PropertyUtils{
	/* Limit the number of recursive property definitions to 1000. */
    private static final int MAX_PROPERTY_NAME_RECURSION_DEPTH = 1000;
    private static final String BEGIN_PROPERTY_EXPANSION_DELIMITER = "${";  //$NON-NLS-1$
    private static final String END_PROPERTY_EXPANSION_DELIMITER = "}";  //$NON-NLS-1$
    
    private static final String		CLASS_NAME					= PropertyUtils.class.getName();
    private static final String		PKG_NAME					= PropertyUtils.class.getPackage().getName();
    private static Logger LOGGER						= Logger.getLogger(PKG_NAME);

	
    /**
     * Get the Property name value - resolving any embedded property definitions.
     * 
     * @param propertyName String property name
     * @param props java.util.Properties
     * 
     * @return String property value, null if not defined.
     */
    final static public String getResolvedProperty(String propertyName, Properties props, boolean systemBasedResolution) {
    	
        if (LOGGER.isLoggable(Level.SEVERE))
            LOGGER.entering(CLASS_NAME,""+"getResolvedProperty", propertyName); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			return resolvePropertyNames(propertyName, 0, props, systemBasedResolution);
		} catch (ParseException px) {
			if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE,""+"PropertyUtils_ErrorParsingProperty", px); //$NON-NLS-1$ //$NON-NLS-2$
			// Encountered a problem with a property definition - can't resolve the property.
	        if (LOGGER.isLoggable(Level.SEVERE))
	            LOGGER.exiting(CLASS_NAME, ""+"getResolvedProperty", propertyName); //$NON-NLS-1$ //$NON-NLS-2$
			// A malformed reference therefore yields null, the same as an undefined property.
			return null;
		}
    }

    /**
     * Resolve and resolve any nested property definitions for the given property name.
     * 
     * @param propName String the property name
     * @param depth int recursion depth, max is 1000
     * @param props Map the properties
     * @param systemBasedResolution if we need system resolution...it should happen for the Content environment only,
     * 					but not the updateSite.
     * @return String value of property, null if not found
     */
    public static String resolvePropertyNames(String propName, int depth, Map props, boolean systemBasedResolution) throws ParseException {

    	/* Without system based resolution, the reserved location properties are kept as
    	 * unexpanded references so that no absolute paths end up in the site. */
    	if(!systemBasedResolution && (propName.equals("rcp.home") || propName.equals("rcp.data") || propName.equals("workspace.location") )){	
    		// For example, a value "${rcp.home}/x" comes back as "${rcp.home}/x" unchanged.
    		return BEGIN_PROPERTY_EXPANSION_DELIMITER + propName + END_PROPERTY_EXPANSION_DELIMITER;
    	}
    	/* If we get plugin.dir, we really want plugin.dir.shared .. */
    	if(!systemBasedResolution && propName.equals("plugin.dir")){
    		propName = "plugin.dir.shared";
    	}
    	
    	try
    	{
	        // The depth cap turns a reference cycle such as a=${b}, b=${a} into null after 1000
	        // levels instead of a stack overflow. A missing key also gives null.
	        if (depth >= MAX_PROPERTY_NAME_RECURSION_DEPTH || !props.containsKey(propName)) 
	            return null;
	
	        String propValue = (String)props.get(propName);
	
	        return resolvePropertyValue(propValue, depth, props, systemBasedResolution);
    	}
    	catch (NullPointerException npx) {
    		// A NullPointerException, for example from a null map, is logged and treated as an
    		// undefined property.
    		if (LOGGER.isLoggable(Level.SEVERE))
                LOGGER.log(Level.SEVERE,""+"PropertyUtils_ErrorParsingProperty", npx); //$NON-NLS-1$ //$NON-NLS-2$
    		return null;
    	}
    }
    
    /**
     *  Resolve any property definitions for property values.
     *  
     * @param propValue  String value of property
     * @param depth recursion depth, max is 1000
     * @param props Map the properties
	 * @param systemBasedResolution if we need system resolution...it should happen for the Content environment only,
	 * 					but not the updateSite
     * @return String value of property
     */
    public static String resolvePropertyValue(String propValue, int depth, Map props, boolean systemBasedResolution) throws ParseException {
        String propName = null;
        String resolvedPropName = null;
        String prefix = null;
        String suffix = null;        
        int lastPos = 0;
	    int beginExpansion = 0;
	    int endExpansion = 0;

      	/* Check if any remaining property names need to be expanded and 
      	 * do so.	We will also disallow null property values to be matched - no value implies no expansion required.
	     */
        /* Check for expansion of '${var}' delimiters; the search continues after the previous begin delimiter,
         * or right after a shorter expansion */
        while (propValue != null && (beginExpansion = propValue.indexOf(BEGIN_PROPERTY_EXPANSION_DELIMITER, lastPos)) != -1) {
            /* Move pointer past begin expansion delimiter */
        	lastPos = beginExpansion + BEGIN_PROPERTY_EXPANSION_DELIMITER.length();
            // Searching resumes after the last "${", so a reference kept as literal text, such as
            // ${rcp.home}, is not expanded again and the loop ends.
            endExpansion = propValue.indexOf(END_PROPERTY_EXPANSION_DELIMITER, lastPos);

            // An unterminated "${" stops expansion and the rest is returned as is, e.g. "a${b"
            // stays "a${b".
            if (endExpansion != -1) {
            	/* end expansion delimiter found, extract property name and check if there really
            	 * is a property name.
            	 */
                try {
                    propName = propValue.substring(lastPos, endExpansion);
                }
                catch (IndexOutOfBoundsException idx) {
                    throw new ParseException("Invalid property name expansion syntax parsing propValue=" + propValue, depth);  //$NON-NLS-1$
                }
                // "${}" raises ParseException, which getResolvedProperty turns into null.
                if (propName.equals("")) //$NON-NLS-1$
                    throw new ParseException("Property name expansion is empty", depth);  //$NON-NLS-1$
            }
            else {
                /* No more check to perform */
                break;
            }

            /* Attempt to resolve the property name */
            resolvedPropName = resolvePropertyNames(propName, depth + 1, props, systemBasedResolution);
            /* Get the rest of the string, excluding the expansion name */
            prefix = propValue.substring(0, beginExpansion);
            suffix = propValue.substring(endExpansion + END_PROPERTY_EXPANSION_DELIMITER.length());

            // With b="y", "x${b}z" gives "xyz". With b undefined it gives "xz", and a value of
            // only "${b}" gives null.
            if (resolvedPropName != null) {
                /* Prepend the text before expansion and append text after expansion */
                propValue = prefix + resolvedPropName + suffix;
                lastPos = Math.min(lastPos, beginExpansion + resolvedPropName.length());
            }
            else if (prefix.equals("") && suffix.equals("")) {   //$NON-NLS-1$ //$NON-NLS-2$
                /*
                 * Couldn't resolve the property and there is no other text defined. This occurs
                 * when the property value is solely the name of another property.
                 * We will return null.
                 */
                return resolvedPropName;   // = null
            }
            else {
                /* Property name could not be resolved, but need to expand the non-empty
                 * string, exclusive of the property name that could not be resolved.
                 */
                propValue = prefix + suffix;
                lastPos = beginExpansion;
            }
     	}

        /* Final propValue should be resolved or null */
        return propValue;
    }
}
