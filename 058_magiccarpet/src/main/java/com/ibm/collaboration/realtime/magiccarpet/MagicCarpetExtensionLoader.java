package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * This class implements the MagicCarpet message processor extension point.  This allows implementing classes and proxies
 * to be added to the MessageProcessor for execution on message receipt.
 * 
 *
 */
public class MagicCarpetExtensionLoader 
{
	private static final Logger logger = Logger.getLogger(MagicCarpetExtensionLoader.class.getName());
	
	/**
	 * Set only after loading finishes. Later init calls do nothing, and the processor passed to
	 * them is ignored.
	 */
	boolean started = false;
	
	// singleton stuff
	private static MagicCarpetExtensionLoader loader = new MagicCarpetExtensionLoader();
	
	/**
	 * Static, although it is set through the singleton instance. It stays null until init runs, so
	 * getRegistrationMessageProcessor returns null before that.
	 */
	private static MessageProcessor msgProcessor;
	
	/**
	 * Private constructor.
	 */
	private MagicCarpetExtensionLoader()
	{
	}
	
	/**
	 * Gets the singleton instance for this object.
	 * 
	 * @return Single instance for this class
	 */
	public static MagicCarpetExtensionLoader getInstance()
	{
		return loader;
	} // end getInstance

	public static MessageProcessor getRegistrationMessageProcessor()
	{
		return msgProcessor;
	}
	
	/**
	 * Initialize the magicCarpet extension points.
	 */
	public void init(MessageProcessor proc)
	{
		// prevent reinitialization
		if (! started) {
			// Must be assigned before loadExtensions, because every listener and callback found
			// there registers on this processor.
			msgProcessor = proc;
		
			if(logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.MagicCarpetExtensionLoader_0);
			}
			
			loadExtensions();
			
			if(logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.MagicCarpetExtensionLoader_2);			
			}
			
			started = true;
		}
	}

	/**
	 * Get classes that are registered with the magicCarpet extension point.
	 */
	private void loadExtensions()
	{
		// Makes two passes over the registry: first the ExtensionLoader point, then the
		// MagicCarpetListener point. A missing point skips only its own pass.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		String pluginId = "com.ibm.collaboration.realtime.magiccarpet";
		IExtensionPoint point = registry.getExtensionPoint(pluginId, "ExtensionLoader");
		
		if(point != null)
		{
			IExtension[] extensions = point.getExtensions();
			
			if(extensions != null)
			{
				if(logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.MagicCarpetExtensionLoader_6 + extensions.length);
				}
				
				for(int i = 0; i < extensions.length; i++)
				{
					IConfigurationElement[] config = extensions[i].getConfigurationElements();
					
					for(int j = 0; j < config.length; j++)
					{
						// Each element is guarded on its own, so a failing contribution is logged
						// at INFO and the remaining ones still load.
						try
						{
							if("extensionLoader".equals(config[j].getName()))
							{
								String id = config[j].getAttribute("id");
								
								if(logger.isLoggable(Level.FINE))
								{	
									logger.log(Level.FINE, NLS.bind(LogMessages.MagicCarpetExtensionLoader_9, id, config[j].getAttribute("loaderClass")));
								}

								// Instantiates the class named by loaderClass. An object that is
								// not an IExtensionLoader is dropped without a log entry.
								Object obj = config[j].createExecutableExtension("loaderClass");

								if (obj instanceof IExtensionLoader) {
									IExtensionLoader loader = (IExtensionLoader)obj;
									loader.loadExtensions(msgProcessor);
								}
							}
						}
						catch(Throwable t)
						{
							if(logger.isLoggable(Level.INFO))
							{
								logger.log(Level.INFO, LogMessages.MagicCarpetExtensionLoader_14, t);
							}							
						} // end try/catch
					} // end for
				} // end for
			} // end if
			
		} // end if
			
		pluginId = "com.ibm.collaboration.realtime.magiccarpet";
		// Listener and callback elements share this point, told apart by element name. Any other
		// element name is ignored.
		point = registry.getExtensionPoint(pluginId, "MagicCarpetListener");
		
		if(point != null)
		{
			IExtension[] extensions = point.getExtensions();
			
			if(extensions != null)
			{
				if(logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.MagicCarpetExtensionLoader_16 + extensions.length);
				}
				
				for(int i = 0; i < extensions.length; i++)
				{
					IConfigurationElement[] config = extensions[i].getConfigurationElements();
					
					for(int j = 0; j < config.length; j++)
					{
						try
						{
							if("magicCarpetListener".equals(config[j].getName()))
							{
								processMagicCarpetListener(config[j]);
							}
							else if ("magicCarpetEventCallback".equals(config[j].getName())) 
							{
								processMagicCarpetEventCallback(config[j]);
							}
						}
						catch(Throwable t)
						{
							if(logger.isLoggable(Level.INFO))
							{
								logger.log(Level.INFO, LogMessages.MagicCarpetExtensionLoader_32, t);
							}							
						} // end try/catch
					} // end for
				} // end for
			} // end if
			
		} // end if
	} // end loadExtensions

	/**
	 * Processes a magicCarpetListener extension point instance contained in the specified
	 * configuration element (in which the processing plugin's information is contained).
	 * <p>
	 * Here's an example of how extension points look in the plugin configuration file for a plugin
	 * which contributes to the extension point.  Structure is used as a container
	 * for classes which will register for events:
	 * 
	 * <pre>
	 * <extension point="com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener">
	 *   <magicCarpetListener id="ListenerID1" useProxy="false" class="com.ibm.collaboration.voip.VOIPGateway">
	 *     <messageEvent code="MediaServerLocalStateChange"/>
	 *   </magicCarpetListener> 
	 * </extension>
	 * </pre>
	 * 
	 * A listener's main purpose is to register for and process events of various codes.
	 * 
	 * @param config IConfigurationElement which describes a magiccarpet listener extension 
	 * point instance.
	 */
	
	private void processMagicCarpetListener(IConfigurationElement config)
		throws CoreException
	{
		
		// Only a useProxy value of "true", in any case, counts as true. A missing attribute
		// selects this branch, where the class is created right away.
		if(Boolean.valueOf(config.getAttribute("useProxy")) == false)
		{
			if(logger.isLoggable(Level.FINE))
			{
				IExtension extension = config.getDeclaringExtension();
				String extensionID = extension.getNamespaceIdentifier();
				String extensionState = PlatformUtil.getBundleStateDesc(extensionID);
				logger.log(Level.FINE, NLS.bind(LogMessages.MagicCarpetExtensionLoader_19,
						new Object[] {extensionID, extensionState, config.getAttribute("class")}));
			}
			Object obj = config.createExecutableExtension("class");

			IConfigurationElement[] plugins = config.getChildren("messageEvent");

			for(int i = 0; i < plugins.length; i++)
			{
				// The cast fails for a class that is not a MessageEventListenerInf. The caller
				// then logs and skips the element, but codes registered earlier in this loop stay
				// registered.
				registerEventListener(plugins[i].getAttribute("code"), (MessageEventListenerInf)obj);
			} // end for
			
			// registerEvents runs before setId, so getID is still null while the adapter registers
			// its own codes.
			if( (obj instanceof MessageEventAdapter) )
			{
				((MessageEventAdapter)obj).registerEvents();
		
				String plugInId = config.getAttribute("id");
				if (plugInId != null)
				{
					((MessageEventAdapter)obj).setId(plugInId);
				}
			} // end if
			
			return;
		} // end if
		else
		{
			if(logger.isLoggable(Level.FINE))
			{
				IExtension extension = config.getDeclaringExtension();
				String extensionID = extension.getNamespaceIdentifier();
				String extensionState = PlatformUtil.getBundleStateDesc(extensionID);
				logger.log(Level.FINE, NLS.bind(LogMessages.MagicCarpetExtensionLoader_20,
					new Object[] {extensionID, extensionState, config.getAttribute("class")}));				
			}
			
			// The class is not created here. The proxy is built from the configuration element and
			// registers the events itself.
			MessageEventHandlerProxy eventHandlerProxy = new MessageEventHandlerProxy(config);

			eventHandlerProxy.registerEvents();
			
			return;
		} // end if/else

	} // end processMagicCarpetListener
	
	/**
	 * Processes magicCarpetEventCallback elements by registering them as callbacks with the 
	 * MessageProcessor.
	 * <p>
	 * Extension points may look like this:
	 * 
	 * <pre>
	 * <extension point="com.ibm.collaboration.realtime.magiccarpet.MagicCarpetEventCallback">
	 *   <magicCarpetEventCallback useProxy="false" class="com.ibm.collaboration.realtime.magiccarpet.messageprocessor.IFilterLogger"/>
	 * </extension>
	 * </pre>
	 * 
	 * Callbacks are used to capture/modify events before they get processed.  Callback
	 * callbacks implement MessageEventCallback objects which implements the following methods:
	 * 
	 * <p>
	 * beforeProcessing(MessageEvent) &#151; Executed before a message event callback is processed; this method
	 * returns true if the event should be processed and false if not.
	 * <p>
	 * afterProcessing(MessageEvent) &#151; Executed after a messageEvent callback is processed.
	 * <p>
	 * getMessageEventFilter() &#151; Returns an array of MessageEvents which the filter applies to.  This is 
	 * used for efficiency.
	 * 
	 * 
	 * @param config IConfigurationElement object containing defition of MagicCarpetEventCallback 
	 * extension point.
	 * @throws CoreException
	 */
	@SuppressWarnings("deprecation")
	private void processMagicCarpetEventCallback(IConfigurationElement config)
		throws CoreException
	{
		// As for listeners, only "true" selects the proxy; any other or missing value creates the
		// class directly.
		if(Boolean.valueOf(config.getAttribute("useProxy")) == true)
		{
			if(logger.isLoggable(Level.FINE))
			{
				IExtension extension = config.getDeclaringExtension();
				String extensionID = extension.getNamespaceIdentifier();
				String extensionState = PlatformUtil.getBundleStateDesc(extensionID);
				
				logger.log(Level.FINE, NLS.bind(LogMessages.MagicCarpetExtensionLoader_28,
						new Object[] {extensionID, extensionState, config.getAttribute("class")}));				
			}
			
			registerEventPreprocessor(new MessageEventCallbackProxy(config));
			
			return;
		} // end if
		
		if(logger.isLoggable(Level.FINE))
		{
			IExtension extension = config.getDeclaringExtension();
			String extensionID = extension.getNamespaceIdentifier();
			String extensionState = PlatformUtil.getBundleStateDesc(extensionID);
			
			logger.log(Level.FINE, NLS.bind(LogMessages.MagicCarpetExtensionLoader_27,
					new Object[] {extensionID, extensionState, config.getAttribute("class")}));				
		}

		// A class that is not a MessageEventCallback is created and then dropped, with no
		// registration and no log entry.
		Object obj = config.createExecutableExtension("class");
		if(obj instanceof MessageEventCallback)
		{
			registerEventPreprocessor((MessageEventCallback)obj);
		} // end if
		
		return;
		
	} // end processMagicCarpetEventCallback
	
	/**
	 * Registers an event listener for the specified listener.  This is a convenience method 
	 * which passes the data to the MessageProcessor object.
	 *
	 * @param eventCode code of event that is desired to listen for
	 * @param listener instance of listener for this event
	 */
	private void registerEventListener(
			String eventCode, 
			MessageEventListenerInf listener)
	{
		msgProcessor.registerEventListener(new MessageEventCode(eventCode), listener);
		
		return;
		
	} // end registerEventListener

	/**
	 * Registers an event message callback by passing it to the registration MessageProcessor.
	 * 
	 * @param callback instance of MessageEventCallback to register with the MessageProcessor
	 */
	private void registerEventPreprocessor(
			MessageEventCallback callback)
	{
		msgProcessor.registerEventCallback(callback);
		
		return;
		
	} // end registerEventPreprocessor
	
}
