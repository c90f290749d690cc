package com.ibm.collaboration.realtime.quickfind;

import java.util.Hashtable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A registry of the different SearchResult types-to-QuickFindUIType (UI
 * behaviors) registered with the extension point
 * "com.ibm.collaboration.realtime.quickfind.quickFindUITypes"
 * 
 */
public class QuickFindUITypeRegistry {

	private static final String EXT_POINT = "com.ibm.collaboration.realtime.quickfind.quickFindUITypes"; //$NON-NLS-1$

	/*
	 * A Hashtable used to keep track of classes that are supported by the
	 * QuickFind framework.
	 */
	Hashtable<String,Class<?>> supportedUITypes = null;

	public QuickFindUITypeRegistry(){
		getSupportedResultTypes();
	}
	
	/**
	 * The table is built once from the extension point. Keys are "class " plus the resultType
	 * attribute, so they match Class.toString() of a result, for example "class a.b.MyResult".
	 */
	private Hashtable<String,Class<?>> getSupportedResultTypes(){
		if(supportedUITypes == null) {
			supportedUITypes = new Hashtable<String,Class<?>>();
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EXT_POINT);
			
			
			IExtension[] extensions = ep.getExtensions();
	
			for(int i=0; i<extensions.length; i++){
				IExtension ext = extensions[i];
				IConfigurationElement[] ces = ext.getConfigurationElements();
	
				for(int j=0; j<ces.length; j++){
					
					if(supportedUITypes.containsKey(ces[j].getAttribute("class")) == false)
					{//$NON-NLS-1$
						// the following implicitly assumes that a class from a
						// specific resource bundle is only registered once.
						try{
							// The UI class is loaded through the contributing bundle so that
							// classes private to that plug-in resolve.
							Bundle bundle = Platform.getBundle(ext.getContributor().getName());
							Class<?> cls = bundle.loadClass(ces[j].getAttribute("class"));//$NON-NLS-1$
							supportedUITypes.put("class " + ces[j].getAttribute("resultType"), cls);//$NON-NLS-1$
						}
						catch(InvalidRegistryObjectException able){
							able.printStackTrace();
						}
						catch(ClassNotFoundException cnfe){
							cnfe.printStackTrace();
						}
					}
				} // end of for each configuration element
			} // end of for each extension
		} // end of if
		return supportedUITypes;
	}

	/*
	 * @param a QuickFind result object
	 * 
	 * @return the UI behavior class associated with a particular QuickFind
	 * result
	 */
	public Class<?> getUIType(Object resultObj){
		// The lookup uses the exact runtime class. Subclasses of a registered type do not match,
		// and unregistered types return null.
		if(supportedUITypes != null && supportedUITypes.containsKey(resultObj.getClass().toString())){
			return supportedUITypes.get(resultObj.getClass().toString());
		}
		else{
			return null;
		}
	}
}
