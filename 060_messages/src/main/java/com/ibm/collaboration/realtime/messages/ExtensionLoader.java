/*
 * Loads the MessageHandlerListener extensions and wires them into the message system. It first
 * calls MessageFactory.addExtensionMessages, then reads every configuration element of every
 * extension. Each element is handled by its element name: a messageHandler is instantiated and
 * registers its events, a messageHandlerProxy is wrapped and registers the events its extension
 * declares, and the two callback kinds are registered with the given processor. Elements with any
 * other name are skipped.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.IExtensionLoader;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class ExtensionLoader implements IExtensionLoader
{
	private static final Logger logger = Logger.getLogger(ExtensionLoader.class.getName());

	boolean started = false;
	
	public void loadExtensions(MessageProcessor processor) {
		// Create the extension messages
	    MessageFactory.addExtensionMessages();
	    
	    //Load the Listener hook
	    IExtensionRegistry reg = Platform.getExtensionRegistry();
	    IExtensionPoint extPoint = reg.getExtensionPoint("com.ibm.collaboration.realtime.messages","MessageHandlerListener");

	    // Returning here still leaves the extension messages added above, so they are registered
	    // even when no listener extensions exist.
	    if(extPoint == null){
	    	return;
	    }

	    IExtension[] extensions = extPoint.getExtensions();

	    if(extensions == null){
	    	return;
	    }

	    // The level check avoids building the count string when FINE logging is off; the same
	    // guard wraps each per-element log below.
	    if(logger.isLoggable(Level.FINE)) {
	    	logger.fine( LogMessages.ExtensionLoader_1 + extensions.length);
	    }

	    for(int i=0; i < extensions.length;i++){
	    	IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
	    	for(int j=0; j < configElements.length; j++){
	    		
	    		String componentName = null;
	    		// Each element gets its own try, so one failing element is logged and the loop
	    		// moves on to the next. componentName stays null if the failure happens before it
	    		// is assigned, for example inside createExecutableExtension.
	    		try {
	    			//Instantiate the handler class declared in the extension
	    			if("messageHandler".equals(configElements[j].getName())){
	    				String id = configElements[j].getAttribute("id");
	    		  		
	    		  		if ( logger.isLoggable(Level.FINE)) {
	    					String namespace = configElements[j].getDeclaringExtension().getNamespaceIdentifier();
	    					String[] params = { namespace, PlatformUtil.getBundleStateDesc(namespace), configElements[j].getAttribute("class") };
	    					logger.log(Level.FINE, NLS.bind( LogMessages.ExtensionLoader_4, params));
	    				}

						// Eclipse instantiates the class named by the "class" attribute through
						// the declaring bundle; this can fail if the class is missing or cannot be
						// created.
						Object obj = configElements[j].createExecutableExtension("class");
						componentName = obj.getClass().getName();
						
	    		  		// An object of any other type is still created but is neither registered
	    		  		// nor given an id.
	    		  		if(obj instanceof MessageHandlerAdapter){
	    		  			MessageHandlerAdapter mha = (MessageHandlerAdapter) obj;
	    		  			
	    		  			//Register all the events we are interested in
	    		  			mha.registerEvents();

	    		  			//set the id if defined
	    		  			if(id != null){
	    		  				// The id is applied only after registerEvents, and only when the
	    		  				// extension declares one.
	    		  				mha.setId(id);
	    		  			}
	    		  		}
	    			}else if("messageHandlerProxy".equals(configElements[j].getName())){ 			
	    				if ( logger.isLoggable(Level.FINE)) {
	    					String namespace = configElements[j].getDeclaringExtension().getNamespaceIdentifier();
	    					String[] params = { namespace, PlatformUtil.getBundleStateDesc(namespace), configElements[j].getAttribute("class") }; 
	    					logger.log(Level.FINE, NLS.bind( LogMessages.ExtensionLoader_5, params));
	    				}
	    				
	    				// No object is created in this branch, so the "handler" attribute stands
	    				// in as the name reported if a failure is logged.
	    				componentName = configElements[j].getAttribute("handler");

	    				//Create the MessageHandlerProxy
	    				MessageHandlerProxy mhp = new MessageHandlerProxy(configElements[j]);

	    				//Register the events specified in the extension point
	    				mhp.registerEvents();
	    			}else if("messageHandlerCallback".equals(configElements[j].getName())){
	    				if ( logger.isLoggable(Level.FINE)) {
	    					String namespace = configElements[j].getDeclaringExtension().getNamespaceIdentifier();
	    					String[] params = { namespace, PlatformUtil.getBundleStateDesc(namespace), configElements[j].getAttribute("class") };
	    					logger.log(Level.FINE, NLS.bind( LogMessages.ExtensionLoader_11, params));
	    				}
	    				
						Object obj = configElements[j].createExecutableExtension("class");
						componentName = obj.getClass().getName();

						// A created object that fails this check is dropped without registration.
						if(obj instanceof MessageHandlerCallback){	    		  			
	    		  			processor.registerEventCallback((MessageEventCallback)obj);
	    		  		}
	    			}else if("messageHandlerCallbackProxy".equals(configElements[j].getName())){
	    				if ( logger.isLoggable(Level.FINE)) {
	    					String namespace = configElements[j].getDeclaringExtension().getNamespaceIdentifier();
	    					String[] params = { namespace, PlatformUtil.getBundleStateDesc(namespace), configElements[j].getAttribute("class") };
	    					logger.log(Level.FINE, NLS.bind( LogMessages.ExtensionLoader_12, params));
	    				}
	    			
	    				componentName = configElements[j].getAttribute("handler");
	    			
			    		// The proxy is built from the configuration element alone and registered
			    		// right away, with no type check.
			    		MessageHandlerCallbackProxy mhcp = new MessageHandlerCallbackProxy(configElements[j]);
			    		processor.registerEventCallback(mhcp);
			    	}
			    } catch (Exception e) {
			    	// The warning names the component when it is known and attaches the exception
			    	// for its stack trace.
			    	logger.log(Level.WARNING, LogMessages.ExtensionLoader_16 + " " + componentName, e); //$NON-NLS-1$
	    		}
	    	}
	    }
	}
}
