package com.ibm.collaboration.realtime.installhandler.base;

import java.text.ParseException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Expands ${name} references in property values, recursively, against a map of String values.
 */
final public class PropertyUtils {
   // -----------------------------------------------------------------------  
   // Class constants
   // -----------------------------------------------------------------------
   
   private static final int MAX_PROPERTY_NAME_RECURSION_DEPTH = 1000; 

   private static final String BEGIN_PROPERTY_EXPANSION_DELIMITER    =  "${";  //$NON-NLS-1$
   private static final String END_PROPERTY_EXPANSION_DELIMITER      =  "}";   //$NON-NLS-1$
   
   // -----------------------------------------------------------------------
   // instance members
   // -----------------------------------------------------------------------

   private static final String  CLASS_NAME                   =  PropertyUtils.class.getName();
   private static final String PKG_NAME                     =  PropertyUtils.class.getPackage().getName();
   private static Logger LOGGER                           =  Logger.getLogger( PKG_NAME );

   
   /**
    * <p>
    * Return the fully resolved value of the specified property name
    * retrieved from the given Properties or
    * <code>null</code> if no such property can be identified by the
    * specified <code>propName</code>.
    * </p>
    * 
    * @param propName 
    *        the name of the property to be returned
    * 
    * @return property value or <code>null</code> if property is not present
    */
   public static final String getResolvedProperty(  String propName, Properties props, boolean retrieveSoftLinknames ) {
      
      // A ParseException from malformed ${} syntax is logged, and null is returned as if the
      // property were absent.
      LOGGER.entering( CLASS_NAME, "getResolvedProperty", propName );  //$NON-NLS-1$
      
      String rval = null;
      
      try {
         rval = resolvePropertyNames( propName, 0, props, retrieveSoftLinknames );
      } 
      catch ( ParseException pe ) {
         // Log warning message and return null
         LOGGER.log( Level.SEVERE, "PropertyUtils_ErrorParsingProperty", pe );  //$NON-NLS-1$
         LOGGER.exiting( CLASS_NAME, "getResolvedProperty", propName );  //$NON-NLS-1$
         return null;
      }
      
      return rval;
   }
   
   /**
    * <p>
    * Resolve the property name being expanded looking for possible property
    * value substitutions. 
    * </p>
    * 
    * @param propertyName Name of the property that may be expanded further.
    * @param propertyNameRecursionDepth  
    *        the depth of recursion expanding this property value
    * 
    * @return the real value of the property, or <code>null</code> if it is not
    *         present or the maximum recursion depth is reached
    * 
    * @throws ParseException  if a property value has invalid expansion syntax.
    */
   public static String resolvePropertyNames( final String   propertyName
                                            , final int      propertyNameRecursionDepth
                                            , final Map<?,?> props
                                            , boolean retrieveSoftLinknames  ) throws ParseException {

      String rval;
      String newName = propertyName;

      //do not resolve rcp.home, rcp.data and workspace.location;
      if ( !retrieveSoftLinknames ) {
        // Unless soft link names are requested, rcp.home, rcp.data and workspace.location come
        // back as the literal text "${rcp.home}" and so on, and plugin.dir is looked up as
        // plugin.dir.shared.
        if ( newName.equals("rcp.home") || newName.equals("rcp.data") || newName.equals("workspace.location")  ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          return BEGIN_PROPERTY_EXPANSION_DELIMITER + newName + END_PROPERTY_EXPANSION_DELIMITER;
        }
        if ( newName.equals("plugin.dir") ) { //$NON-NLS-1$
            newName = "plugin.dir.shared"; //$NON-NLS-1$
        }        
     }
      
      try {
         // The depth cap ends reference cycles such as a=${b} with b=${a}: at depth 1000 the name
         // resolves to null, the same as a missing key.
         if ( propertyNameRecursionDepth < MAX_PROPERTY_NAME_RECURSION_DEPTH  &&
              props.containsKey( newName ) ) {
            // Values are cast to String, so a non-String value throws ClassCastException, which is
            // not caught here.
            rval = resolvePropertyValue( (String)props.get( newName )
                                           , propertyNameRecursionDepth
                                           , props
                                          , retrieveSoftLinknames );
         }
         else {
            rval = null;
         }
      }
      catch ( NullPointerException npe ) {
         // A NullPointerException here, for example from a null name on a Hashtable-backed
         // Properties, is logged and treated as not found.
         LOGGER.log( Level.SEVERE, "PropertyUtils_ErrorParsingProperty", npe );  //$NON-NLS-1$
         rval = null;
      }
      return rval;      
   }

   
   /**
    * <p>
    * Resolve any possible names to be expanded in the specified property
    * value with their real values.  This method will attempt to resolve 
    * any nested property expansion names prior to resolving parent.
    * </p>
    * 
    * @param propertyValue value to be expaned if any of its contained property
    *                      names require expansion
    * @param propertyNameRecursionDepth  
    *        the depth of recursion expanding this property value
    * @param props property definitions to used to expand names (contains all property definitions)
    * @return a new String with any fully expanded property/value names resolved.
    * @throws ParseException 
    */
   public static String resolvePropertyValue(  String          propertyValue
                                             , int             propertyNameRecursionDepth
                                             , final Map<?,?>  props
                                             , boolean retrieveSoftLinknames ) throws ParseException {

      int               fromIndex       = 0; 
      
      String            rval            = propertyValue;

      // After a substitution, scanning resumes two characters into the inserted text, which is
      // already fully resolved, or right after a shorter one. Example: with a="x${b}y" and b="B",
      // resolving a gives "xBy".
      while (   rval != null
             && ( fromIndex = rval.indexOf( BEGIN_PROPERTY_EXPANSION_DELIMITER, fromIndex ) ) != -1 ) {

         fromIndex += BEGIN_PROPERTY_EXPANSION_DELIMITER.length();
         // The name ends at the first "}", so nested references are not supported: "${a${b}}"
         // looks up the literal name "a${b". A "${" with no closing "}" is left as is, and the
         // search moves past it.
         int    delimiterIndex = rval.indexOf( END_PROPERTY_EXPANSION_DELIMITER, fromIndex ); 

         // Okay, if we found a beginning token without the closing
         // token then we really have no idea what was intended,
         // so bail for now leaving the property element 
         // unexpanded 
         if ( delimiterIndex != -1 ) {

            // Okay, assume we have a property to be expanded at the
            // substring with the delimiters removed.
            //
            // Attempt to find a property by the same name (value
            // between expansion delimiters) leaving parent unexpanded
            // in case it hasn't been defined yet.
            String realPropertyName;
            try {
               realPropertyName = rval.substring( fromIndex, delimiterIndex );
            }
            catch(IndexOutOfBoundsException ioobe) {
               // If error then assume the location is invalid;
               throw new ParseException( "Invalid property name expansion syntax parsing propValue=" + rval, propertyNameRecursionDepth );  //$NON-NLS-1$
            }           

            // The empty reference "${}" raises a ParseException. Its error offset is the recursion
            // depth, not a character position.
            if ( !realPropertyName.equals( "" ) ) { //$NON-NLS-1$
              //Resolve any nested property names prior to looking to parent
              //property name 
              String valueFromNestedExpansion = rval;   // Save off rval may be looking up more than one property name/variable... 
              String resolvedRealPropertyName = resolvePropertyNames( realPropertyName, propertyNameRecursionDepth + 1, props, retrieveSoftLinknames );
            
              String leadingText  = valueFromNestedExpansion.substring(0, fromIndex - BEGIN_PROPERTY_EXPANSION_DELIMITER.length());
              String trailingText = valueFromNestedExpansion.substring( delimiterIndex + END_PROPERTY_EXPANSION_DELIMITER.length() );

              // A missing property is dropped from mixed text, so "p${none}q" becomes "pq". When
              // the reference is the whole value, the result is null, which also ends the loop.
              if ( resolvedRealPropertyName != null ) {
                  rval = leadingText + resolvedRealPropertyName + trailingText;
                  fromIndex = Math.min( fromIndex, leadingText.length() + resolvedRealPropertyName.length() );
              }
              else {
                 if ( leadingText.equals( "" ) && trailingText.equals( "" ) ) {
                   rval =  resolvedRealPropertyName;
                 }
                 else {
                    rval = leadingText + trailingText;
                    fromIndex = leadingText.length();
                 }
              }

            }
            else {
               // Bail given empty property name expansion syntax
               throw new ParseException( "Property name expansion is empty", propertyNameRecursionDepth );  //$NON-NLS-1$
            }
         }
      }

      return rval;
   }
}
