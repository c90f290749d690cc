package com.ibm.collaboration.realtime.installhandler.base;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * Default implementation of {@link PropertyConflictHandler}.  
 */
public class DefaultPropertyConflictHandler implements PropertyConflictHandler
{
   private static Logger logger =
      Logger.getLogger(DefaultPropertyConflictHandler.class.getPackage().getName());

   protected static String lineSeparator = System.getProperty("line.separator");
   
   protected Properties handlerProps;
   protected boolean add;
   
   /**
    * Constructor
    * @param handlerProps the install handler properties
    * @param add indicates whether to add(true) or remove(false) properties
    */
   protected DefaultPropertyConflictHandler(Properties handlerProps, boolean add)
   {
      this.handlerProps = handlerProps;
      this.add = add;
   }
   
   /**
    * Yields the mode name shown in the FINE log lines.
    */
   private String getMode()
   {
      return add ? "add" : "remove";
   }

   // --------------------------------------------------------------------------
   //
   //    Implementation of PropertyConflictHandler interface
   //
   // --------------------------------------------------------------------------
   
   /* (non-Javadoc)
    * @see com.ibm.collaboration.realtime.installhandler.base.PropertyConflictHandler#resolvePropertyConflict(java.lang.String, java.lang.String, java.util.Properties)
    */
   public String resolvePropertyConflict(String propertyName, String myValue, Properties newEntryProps)
   {
      // The existing value is used as given; only the new entry's value is detokenized and
      // rewritten before the merge or removal.
      String resolution = null;
      if (logger.isLoggable(Level.FINE))
      {
         StringBuilder startBldr = new StringBuilder();
         startBldr.append("Resolving property conflict for [").append(propertyName);
         startBldr.append("] mode [").append(getMode()).append("]");
         startBldr.append(" existing value is [").append(myValue).append("]");
         logger.fine(startBldr.toString());
      }
      
      StringBuilder blder = null;
      // Reads the value from the entry's own properties, but resolves tokens against the handler
      // properties passed to the constructor.
      String newEntryValue = getPropertyValue(propertyName, newEntryProps);
      // A null result in remove mode tells the caller to drop the property entirely.
      if (add)
         resolution = mergeProperty(propertyName, myValue, newEntryValue);
      else
         resolution = removeProperty(propertyName, myValue, newEntryValue);
      
      if (logger.isLoggable(Level.FINE))
      {
         StringBuilder endBldr = new StringBuilder();
         endBldr.append("Resolved property conflict for [").append(propertyName);
         endBldr.append("] mode [").append(getMode()).append("]");
         endBldr.append(" my value is [").append(resolution).append("]");
         logger.fine(endBldr.toString());
      }
      
      return resolution;
   }

   private String getPropertyValue(String propertyName, Properties props)
   {
      String retVal = props.getProperty(propertyName);
      try
      {
         StringBuilder blder = null;
         // blder is created only when FINE is on, and every later append and the final log call
         // sit under the same check. Keep them guarded, or a null blder is dereferenced.
         if (logger.isLoggable(Level.FINE))
         {
            blder = new StringBuilder();
            StringBuilder startBldr = new StringBuilder();
            startBldr.append("Property [").append(propertyName).append("] raw value: ");
            startBldr.append(retVal);
            blder.append(startBldr.toString());
         }

         // First detokenize the property value
         retVal = PropertyUtils.resolvePropertyValue(retVal, 1, handlerProps, true);

         if (logger.isLoggable(Level.FINE))
         {
            blder.append(lineSeparator);
            StringBuilder detokBldr = new StringBuilder();
            detokBldr.append("Property [").append(propertyName).append("] detokenized value: ");
            detokBldr.append(retVal);
            blder.append(detokBldr.toString());
         }
         
         // Check to see if the property value contains a shared/eclipse path reference.
         // If so, then:
         // - If this is a bootclasspath.append entry, replace each path entry with a path relative to rcp.home
         // - Else, if we've been asked to, replace with path relative to rcp.home
         String sharedEclipsePathString = "shared/eclipse";
         // Only values mentioning shared/eclipse are rewritten; anything else is returned
         // detokenized.
         if (retVal.indexOf(sharedEclipsePathString) > -1)
         {
            String XBOOTCLASSPATH_APPEND = "xbootclasspath.append";
            // The name is compared case-insensitively, so XBootClasspath.Append is handled the
            // same way.
            if (XBOOTCLASSPATH_APPEND.equals(propertyName.toLowerCase()))
            {
               // Each ';'-separated entry is rewritten on its own, then the entries are joined
               // back with ';'.
               StringTokenizer st = new StringTokenizer(retVal, ";");
               StringBuilder newValue = new StringBuilder();
               while (st.hasMoreTokens())
               {
                  newValue.append(replaceSharedEclipsePathWithRcpHome(st.nextToken()));
                  if (st.hasMoreTokens())
                  {
                     newValue.append(";");
                  }
               }
               retVal = newValue.toString();
               if (logger.isLoggable(Level.FINE))
               {
                  blder.append(lineSeparator);
                  StringBuilder replBldr = new StringBuilder();
                  replBldr.append("After replacing absolute shared/eclipse path in bootclasspath: ");
                  replBldr.append(retVal);
                  blder.append(replBldr.toString());
               }
               
            }
            else if (Boolean.valueOf(handlerProps.getProperty("use.rcp.home.var.for.shared.path")).booleanValue())
            {
               // Reached only when use.rcp.home.var.for.shared.path is "true" in any case; a
               // missing flag reads as false.
               String oldValue = retVal;
               retVal = replaceSharedEclipsePathWithRcpHome(retVal);
               if (!oldValue.equals(retVal))
               {
                  if (logger.isLoggable(Level.FINE))
                  {
                     blder.append(lineSeparator);
                     StringBuilder replBldr = new StringBuilder();
                     replBldr.append("After replacing absolute shared/eclipse path: ");
                     replBldr.append(retVal);
                     blder.append(replBldr.toString());
                  }
               }
            }
         }
         
         if (logger.isLoggable(Level.FINE))
            logger.fine(blder.toString());
      }
      catch (ParseException e)
      {
         // After a ParseException, retVal still holds the raw value read at the top, so the caller
         // gets it unresolved.
         StringBuilder warnBldr = new StringBuilder();
         warnBldr.append("Exception detokenizing property [").append(propertyName);
         warnBldr.append("]");
         logger.log(Level.WARNING, warnBldr.toString(), e);
      }
      
      return retVal;
   }

   private String replaceSharedEclipsePathWithRcpHome(String pathValue)
   {
      String sharedEclipsePathString = "shared/eclipse";
      int index = pathValue.indexOf(sharedEclipsePathString);
      // Values already based on ${rcp.home} are left alone, so running this twice does not stack
      // prefixes. For example, C:/app/shared/eclipse/plugins/a.jar becomes
      // ${rcp.home}/shared/eclipse/plugins/a.jar.
      if (!pathValue.startsWith("${rcp.home}"))
      {
         String sharedEclipsePath = pathValue.substring(index);
         pathValue = "${rcp.home}/" + sharedEclipsePath;
      }
      return pathValue;
   }
   
   /** 
    * Merges the property whose name is specified by <code>propertyName</code>.  This method
    * will return the merged value based on the property name.  If a special merge rule is
    * needed for a particular property, then subclasses should override 
    * {@link #doMergeProperty(String, String, String)}.
    * @param propertyName the name of the property to be merged
    * @param myValue the value of the property as it currently exists on the device 
    * @param newEntryValue the value of the property in the new Entry to be installed 
    * @return the merged value of the property
    */
   protected String mergeProperty(String propertyName, String myValue, String newEntryValue)
   {
      String resolution = myValue;
      if (logger.isLoggable(Level.FINE))
      {
         StringBuilder blder = new StringBuilder();
         StringBuilder startBldr = new StringBuilder();
         startBldr.append("Merging property [").append(propertyName).append("]");
         blder.append(startBldr.toString());
         blder.append(lineSeparator);
         StringBuilder initBldr = new StringBuilder();
         initBldr.append("Existing value [").append(myValue).append("]");
         blder.append(initBldr.toString());
         blder.append(lineSeparator);
         StringBuilder useBldr = new StringBuilder();
         useBldr.append("My value [").append(newEntryValue).append("]");
         blder.append(useBldr.toString());
         logger.fine(blder.toString());
      }

      // The comparison ignores case, so values that differ only in case count as equal and the
      // existing value is kept.
      if (!newEntryValue.equalsIgnoreCase(myValue))
      {
         resolution = doMergeProperty(propertyName, myValue, newEntryValue);
      }
      else
      {
         if (logger.isLoggable(Level.FINE))
         {
            logger.fine("My value equals existing value.  No change made.");
         }
      }
      
      return resolution;      
   }
   
   /** 
    * Does the merge of the property whose name is specified by <code>propertyName</code>.  
    * This method is only called if the existing value is different from my value.
    * @param propertyName the name of the property to be merged
    * @param myValue the value of the property as it currently exists on the device 
    * @param newEntryValue the value of the property in the new Entry to be installed
    * @return the merged value of the property
    */
   protected String doMergeProperty(String propertyName, String myValue, String newEntryValue)
   {
      String resolution = myValue;
      // Boot delegation is a comma-separated list. For example, existing "a,b" plus new "c" gives
      // "a,b,c". The presence check is a plain substring test.
      if ("-dorg.osgi.framework.bootdelegation".equals(propertyName.toLowerCase()))
      {
         if (!myValue.contains(newEntryValue))
            resolution = myValue + "," + newEntryValue;
         else
         {
            if (logger.isLoggable(Level.FINE))
            {
               StringBuilder blder = new StringBuilder();
               blder.append("Existing value contains my value [").append(newEntryValue).append("]. No change made.");
               logger.fine(blder.toString());
            }
         }
      }
      else if ("xbootclasspath.append".equals(propertyName.toLowerCase()))
      {
         // Loop through classpath and remove any earlier entries that refer to the
         // same jar name as any of my jar names
         myValue = myValue.replaceAll("\\\\", "");  // remove any escaped "\" chars   
         // Order matters: entries with the same jar file name as a new entry are removed first,
         // then the new entries are appended. A replaced jar therefore moves to the end of the
         // classpath.
         ArrayList<String> myJars = InstallHandlerUtils.getJars(myValue);
         ArrayList<String> nwJars = InstallHandlerUtils.getJars(newEntryValue, ";");
         myJars.removeAll(getJarsToRemove(myJars, nwJars));
         myJars.addAll(nwJars);
         resolution = InstallHandlerUtils.getClasspath(myJars, true);
      }
      return resolution;
   }
   
   /** 
    * Removes the property whose name is specified by <code>propertyName</code>.  This method 
    * will return the current value based on the property name.  If a special removal rule is
    * needed for a particular property, then subclasses should override 
    * {@link #doRemoveProperty(String, String, String)}.
    * @param propertyName the name of the property to be removed
    * @param myValue the value of the property as it currently exists on the device 
    * @param newEntryValue the value of the property in the new Entry to be removed 
    * @return the new value of the property after the removal
    */
   protected String removeProperty(String propertyName, String myValue, String newEntryValue)
   {
      String resolution = myValue;
      if (logger.isLoggable(Level.FINE))
      {
         StringBuilder blder = new StringBuilder();
         StringBuilder startBldr = new StringBuilder();
         startBldr.append("Removing property [").append(propertyName).append("]");
         blder.append(startBldr.toString());
         blder.append(lineSeparator);
         StringBuilder initBldr = new StringBuilder();
         initBldr.append("Existing value [").append(myValue).append("]");
         blder.append(initBldr.toString());
         blder.append(lineSeparator);
         StringBuilder useBldr = new StringBuilder();
         useBldr.append("My value [").append(newEntryValue).append("]");
         blder.append(useBldr.toString());
         logger.fine(blder.toString());
      }
      
      // An exact match, ignoring case, means this entry owns the whole value, so null is returned
      // and the property is removed.
      if (newEntryValue.equalsIgnoreCase(myValue))
      {
         if (logger.isLoggable(Level.FINE))
         {
            StringBuilder blder = new StringBuilder();
            blder.append("My value [").append(newEntryValue).append("] equals existing value.");
            blder.append(" Removing property.");
            logger.fine(blder.toString());
         }
         resolution = null;
      }
      else
      {
         // Only bother with specific property handling if my value
         // doesn't match the existing value
         resolution = doRemoveProperty(propertyName, myValue, newEntryValue);
      }
      
      return resolution;      
   }

   /** 
    * Does the removal of the property whose name is specified by <code>propertyName</code>.  
    * This method is only called if the existing value is different from my value.
    * @param propertyName the name of the property to be removed
    * @param myValue the value of the property as it currently exists on the device 
    * @param newEntryValue the value of the property in the new Entry to be removed
    * @return the new value of the property after the removal
    */
   protected String doRemoveProperty(String propertyName, String myValue, String newEntryValue)
   {
      String resolution = myValue;
      if ("-dorg.osgi.framework.bootdelegation".equals(propertyName.toLowerCase()))
      {
         if (myValue.contains(newEntryValue))
         {
            if (logger.isLoggable(Level.FINE))
            {
               StringBuilder blder = new StringBuilder();
               blder.append("Existing value contains my value [").append(newEntryValue);
               blder.append("]. Removing my value from property.");
               logger.fine(blder.toString());
            }
            // Every occurrence of the new value is removed, and a single trailing comma is
            // trimmed. For example, "a,b" minus "b" gives "a," and then "a".
            resolution = myValue.replace(newEntryValue, "");
            if (resolution.endsWith(","))
            {
               resolution = resolution.substring(0, resolution.length() - 1);
            }
         }
      }
      else if ("xbootclasspath.append".equals(propertyName.toLowerCase()))
      {
         // Loop through classpath and remove any jar that I have originally added to this property
         myValue = myValue.replaceAll("\\\\", "");  // remove any escaped "\" chars         
         // Unlike the merge, nothing is appended: existing entries whose names match the new
         // entry's jars are simply dropped.
         ArrayList<String> myJars = InstallHandlerUtils.getJars(myValue);
         ArrayList<String> nwJars = InstallHandlerUtils.getJars(newEntryValue, ";");
         myJars.removeAll(getJarsToRemove(myJars, nwJars));
         resolution = InstallHandlerUtils.getClasspath(myJars, true);
      }

      return resolution;
   }
   
   /**
    * Matching uses endsWith on the bare file name. Any existing entry whose path ends in that name
    * is selected, and each existing entry is added at most once.
    */
   private ArrayList<String> getJarsToRemove(ArrayList<String> myJars, ArrayList<String> nwJars)
   {
      ArrayList<String> retVal = new ArrayList<String>();
      for (String currMyJar : myJars)
      {
         Iterator<String> nwIter = nwJars.iterator();
         while (nwIter.hasNext())
         {
            if (currMyJar.endsWith(getJarName(nwIter.next())))
            {
               retVal.add(currMyJar);
               break;
            }
         }
      }
      return retVal;
   }
   
   private String getJarName(String jarPath)
   {
      String retVal = null;
      // Backslashes are turned into '/' first, so the last segment is found for both Windows and
      // Unix paths. For example, C:\lib\x.jar gives x.jar.
      jarPath = jarPath.replaceAll("\\\\", "/");
      retVal = jarPath.substring(jarPath.lastIndexOf("/") + 1);
      return retVal;
   }
}
