package com.ibm.collaboration.realtime.installhandler.base;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultPropertyConflictHandler implements PropertyConflictHandler{


	// Logger
	private static Logger logger = Logger.getLogger(DefaultPropertyConflictHandler.class.getPackage().getName()); 
	
	// Line separator used for logging
	protected static String lineSeparator = System.getProperty("line.separator");
	
	// Property used to turn on property prepending
	protected static String PREPEND = "prepend";

	// The handler properties
	protected Properties handlerProps;
	
	// If the caller wants to add a value or remove a value
	protected boolean add;

	/**
	 * Constructor
	 * @param handlerProps
	 * @param add
	 */
	protected DefaultPropertyConflictHandler(Properties handlerProps, boolean add) {
		super();
		this.handlerProps = handlerProps;
		this.add = add;
	}
	
	/**
	 * @return add|remove
	 */
	private String getMode(){		
		return add?"add":"remove";		
	}

	@Override
	public String resolvePropertyConflict(String propertyName, String existingValue, Properties myProperties, boolean overwrite) {

		if ( logger.isLoggable(Level.FINE) )
			logger.fine("Resolving property conflict for [" + propertyName + "] mode [" + getMode() + "] existing value is [" + existingValue + "]");

		String result = null;

		// myValue is detokenized, and its shared/eclipse paths may be rewritten, before any
		// comparison. Merge and remove therefore both work on the resolved form, not on the raw
		// entry.
		String myValue = getPropertyValue(propertyName, myProperties);

		if ( add )
			result = mergeProperty(propertyName, existingValue, myValue,overwrite);
		else
			result = removeProperty(propertyName, existingValue, myValue);

		if ( logger.isLoggable(Level.FINE) )
			logger.fine("Resolved property conflict for [" + propertyName + "] mode [" + getMode() + "] my value is [" + result + "]");

		return result;
	}

	/**
	 * Get the property value from the properties object
	 * @param propertyName
	 * @param myProperties
	 * @return The value of the property
	 */
	private String getPropertyValue(String propertyName, Properties myProperties){
		String value = myProperties.getProperty(propertyName);

		try {

			StringBuilder log = null;

			if ( logger.isLoggable(Level.FINE) ){
				log = new StringBuilder();
				log.append("Property [" + propertyName + "] raw value: " + value);
			}

			// value is only reassigned on success, so a ParseException leaves the raw value from
			// myProperties in place. That raw value is logged as a warning and returned.
			value = PropertyUtils.resolvePropertyValue(value, 1, handlerProps, true);

			if ( logger.isLoggable(Level.FINE) ){
				log.append(lineSeparator);
				log.append("Property [" + propertyName + "] detokenized value: " + value);
			}

			// If detokenized value contains the shared eclipse path
			if (value.indexOf("shared/eclipse") > -1) {

				// If this is the xbootclasspath property
				if ( "xbootclasspath.append".equals(propertyName.toLowerCase())){
					// Each ';'-separated entry is rewritten on its own, so every shared/eclipse
					// entry gets its own ${rcp.home} prefix. Rejoining puts ';' only between
					// entries.
					StringTokenizer st = new StringTokenizer(value, ";");
					StringBuilder sb = new StringBuilder();
					while ( st.hasMoreTokens()){
						String shared = st.nextToken();
						sb.append(replaceSharedEclipsePathWithRcpHome(shared));
						// If we have more tokens
						if ( st.hasMoreTokens() ){
							sb.append(";");
						}
					}
					value = sb.toString();

					if ( logger.isLoggable(Level.FINE) ){
						log.append(lineSeparator);
						log.append("After replacing absolute shared/eclipse path in bootclasspath: " + value);
					}					
				}

				// Else, if we want to replace the absolute path that points to the shared directory with a var (${rcp.home}) that points to the shared dir
				else if ( Boolean.valueOf(handlerProps.getProperty("use.rcp.home.var.for.shared.path")) ){ 

					String previousValue = value;
					value = replaceSharedEclipsePathWithRcpHome(value);

					if ( !previousValue.equals(value) && logger.isLoggable(Level.FINE) ){
						log.append(lineSeparator);
						log.append("After replacing absolute shared/eclipse path: " + value);
					}
				}
			}

			if ( logger.isLoggable(Level.FINE) )
				logger.fine(log.toString());

		} catch (ParseException pe){
			logger.log(Level.WARNING, "Exception detokenizing property [" + propertyName + "]", pe);
		}

		return value;

	}

	/**
	 * Replace the path that points to the shared dir with a var that points to the shared dir
	 * @param value
	 * @return String with the updated path to the shared DIR
	 */
	private String replaceSharedEclipsePathWithRcpHome(String value){		
		String result = value;
		// Everything before "shared/eclipse" is dropped and "${rcp.home}/" is put in its place.
		// For example, "C:/apps/shared/eclipse/plugins/a.jar" becomes
		// "${rcp.home}/shared/eclipse/plugins/a.jar". A value that already starts with ${rcp.home}
		// is returned unchanged, so running the rewrite twice gives the same result.
		int index = value.indexOf("shared/eclipse");
		if (index > -1 && !value.startsWith("${rcp.home}")) {
			result = result.substring(index);
			result = "${rcp.home}/" + result;
		}
		return result;
	}

	/**
	 * Merge properties
	 * @param propertyName
	 * @param existingValue
	 * @param myValue
	 * @param overwrite
	 * @return Result of merging the property values
	 */
	protected String mergeProperty(String propertyName, String existingValue, String myValue, boolean overwrite){

		String result = existingValue;

		if ( logger.isLoggable(Level.FINE) ){	
			StringBuilder sb = new StringBuilder();
			sb.append("Merging property [" + propertyName + "]");
			sb.append(lineSeparator);
			sb.append("Existing value [" + existingValue + "]");
			sb.append(lineSeparator);
			sb.append("My value [" + myValue  + "]");			
			logger.fine(sb.toString());
		}
		
		// If existing value and our value are not equal
		if ( !myValue.equalsIgnoreCase(existingValue) )	
			result = doMergeProperty(propertyName, existingValue, myValue,overwrite);
		else
			logger.fine("My value equals existing value.  No change made.");

		return result;
	}

	/**
	 * Do the work of merging the passed in property
	 * @param propertyName
	 * @param existingValue
	 * @param myValue
	 * @param overwrite
	 * @return Result of merging the property values
	 */
	protected String doMergeProperty(String propertyName, String existingValue, String myValue,boolean overwrite){

		String result = null;
	
		// If caller will overwrite existing property
		result = overwrite?myValue:existingValue;
		
		String lc = propertyName.toLowerCase();
		
		// These properties hold comma-separated lists, so my value is inserted into the list
		// rather than replacing it. The "vmarg.Dosgiext" prefix is lowercased to match the
		// lowercased name.
		if ( "-dorg.osgi.framework.bootdelegation".equals(lc) || lc.startsWith("vmarg.Dosgiext".toLowerCase())){
						
			// If property value contains our value do nothing			
			if ( !containsListEntry(existingValue, myValue) ){

				// If we need to prepend our value
				boolean b = Boolean.parseBoolean(handlerProps.getProperty(PREPEND + "." + propertyName));

				if (  b ){

					if ( logger.isLoggable(Level.FINE) )
						logger.fine("Prepending my value [" + myValue + "] to property [" + propertyName + "] existing value [" + existingValue + "]");

					// In the key=value form the list starts after the first '='. With existing
					// value "a=x,y" and my value "z", prepending gives "a=z,x,y". Without '=', it
					// gives "z,x,y".
					int index = existingValue.indexOf('=');

					// If equals sign found
					if ( index > -1 ){

						String preEquals =  existingValue.substring(0, index);
						String postEquals =  existingValue.substring(index+1);							
						result = preEquals + "=" + myValue + "," + postEquals;
					}

					// Else, equals sign NOT found
					else {
						result = myValue + "," + existingValue;
					}
				}

				// Else, just add our values to the end of the existing value
				else {
					if ( logger.isLoggable(Level.FINE) )
						logger.fine("Appending my value [" + myValue + "] to property [" + propertyName + "] existing value [" + existingValue + "]");

					// With existing value "a=x,y" and my value "z", appending gives "a=x,y,z".
					// Without '=', "x,y" gives "x,y,z".
					int index = existingValue.indexOf('=');

					// If equals sign found
					if ( index > -1 ){

						String preEquals =  existingValue.substring(0, index);
						String postEquals =  existingValue.substring(index+1);							
						result = preEquals + "=" + postEquals + "," + myValue;
					}

					// Else, equals sign NOT found
					else {
						result = existingValue + "," + myValue;
					}
				}
			}
			else {
				if ( logger.isLoggable(Level.FINE) )
					logger.fine("Existing value contains my value [" + myValue + "]. No change made.");	
				result = existingValue;
			}
		}
		else if ( "xbootclasspath.append".equals(propertyName.toLowerCase())){
			
			// Backslashes are stripped from the existing classpath, while myValue is split on ';'.
			// Existing jars with the same file name as one of my jars are dropped, and
			// my jars are appended at the end. This makes a new copy of a jar replace the old
			// entry instead of both being listed.
			ArrayList<String> existingJars = InstallHandlerUtils.getJars(existingValue.replaceAll("\\\\", ""));			
			ArrayList<String> myJars = InstallHandlerUtils.getJars(myValue, ";");
			// Remove the jars with the same name
			ArrayList<String> list2 = getJarsToRemove(existingJars,myJars);
			existingJars.removeAll(list2);
			existingJars.addAll(myJars);
			// Convert ArrayList to string
			result = InstallHandlerUtils.getClasspath(existingJars, true);			
		}
		
		return result;	
	}

	/**
	 * Remove passed in property
	 * @param propertyName
	 * @param existingValue
	 * @param myValue
	 * @return Result of removing the property
	 */
	protected String removeProperty(String propertyName, String existingValue, String myValue){

		String result = existingValue;

		if ( logger.isLoggable(Level.FINE) ){	
			StringBuilder sb = new StringBuilder();
			sb.append("Removing property [" + propertyName + "]");
			sb.append(lineSeparator);
			sb.append("Existing value [" + existingValue + "]");
			sb.append(lineSeparator);
			sb.append("My value [" + myValue  + "]");			
			logger.fine(sb.toString());
		}

		// If existing value and our value are equal
		if ( myValue.equalsIgnoreCase(existingValue) ){

			if ( logger.isLoggable(Level.FINE) )	
				logger.fine("My value [" + myValue + "] equals existing value. Removing property.");
			result = null;					
		}
		else {
			result = doRemoveProperty(propertyName, existingValue, myValue);
		}

		return result;
	}

	/**
	 * Do the work of removing the passed in property
	 * @param propertyName
	 * @param existingValue
	 * @param myValue
	 * @return Result of removing the property
	 */
	protected String doRemoveProperty(String propertyName, String existingValue, String myValue){

		String result = existingValue;
		
		String lc = propertyName.toLowerCase();
		
		if ( "-dorg.osgi.framework.bootdelegation".equals(lc) || lc.startsWith("vmarg.Dosgiext".toLowerCase())){
			
			// If property value contains our value remove our value		
			if ( existingValue.contains(myValue) ){

				if ( logger.isLoggable(Level.FINE) )	
					logger.fine("Existing value contains my value [" + myValue + "]. Removing my value from property.");

				int index = existingValue.indexOf('=');

				// If equals sign found
				if ( index > -1 ){

					String preEquals =  existingValue.substring(0, index);
					String postEquals =  existingValue.substring(index+1);							
					// The list entry equal to myValue is removed, then at most one leading and one
					// trailing comma are trimmed. For example, "a=x,z" minus "z" gives "a=x,",
					// which is trimmed to "a=x".
					postEquals = ("," + postEquals + ",").replace("," + myValue + ",", ",");

					// Remove orphaned , to the right
					if ( postEquals.endsWith(",") )
						postEquals = postEquals.substring(0, postEquals.length()-1);

					// Remove orphaned , to the left
					if ( postEquals.startsWith(",") )
						postEquals = postEquals.substring(1);

					result = preEquals + "=" + postEquals;
				}
				// Else, equals sign NOT found
				else {

					result = ("," + existingValue + ",").replace("," + myValue + ",", ",");

					// Remove orphaned , to the right
					if ( result.endsWith(",") )
						result = result.substring(0, result.length()-1);

					// Remove orphaned , to the left
					if ( result.startsWith(",") )
						result = result.substring(1);
				}
			
			}
		}
		else if ( "xbootclasspath.append".equals(propertyName.toLowerCase())){
			
			// Jars are matched the same way as in the merge, but my jars are not added back, so
			// each existing entry that shares a file name with one of mine is dropped.
			ArrayList<String> existingJars = InstallHandlerUtils.getJars(existingValue.replaceAll("\\\\", ""));			
			ArrayList<String> myJars = InstallHandlerUtils.getJars(myValue, ";");
			// Remove the jars with the same name;
			existingJars.removeAll(getJarsToRemove(existingJars,myJars));			
			result = InstallHandlerUtils.getClasspath(existingJars, true);
			
		}

		return result;
	}	
	
	
	/**
	 * Returns true if myValue is a whole entry of the comma-separated list after the first '='.
	 */
	private boolean containsListEntry(String existingValue, String myValue)
	{
		String list = existingValue.substring(existingValue.indexOf('=') + 1);
		return ("," + list + ",").contains("," + myValue + ",");
	}

	/**
	 * Returns the entries of a whose file name equals the file name of any entry in b. The break
	 * ensures each entry of a is added at most once.
	 */
	private ArrayList<String> getJarsToRemove(ArrayList<String> a, ArrayList<String> b)
	{
		ArrayList<String> list = new ArrayList<String>();
		Iterator<String> ia = a.iterator();
		while (ia.hasNext()) {
			String s1 = ia.next();
			Iterator<String> ib = b.iterator();
			while (ib.hasNext()) {
				String s2 = ib.next();
				if (getJarName(s1).equals(getJarName(s2))) {
					list.add(s1);
					break;
				}
			}
		}		
		return list;
	}
	
	/**
	 * Backslashes become '/' so Windows paths also yield the file name. A name with no separator
	 * is returned whole, because lastIndexOf returns -1.
	 */
	private String getJarName(String s)
	{
		s = s.replaceAll("\\\\", "/");
		return s.substring(s.lastIndexOf("/")+1);
	}
}
