/*
 * The plug-in holds one instance, reachable through getDefault. It loads allowed domains and
 * path-keyed function descriptors from preferences and from the "function" extension point, then
 * answers path lookups and host checks against them. When the startWebContainer preference is set,
 * a background job applies any configured ports and opens a tracker. The tracker binds a server
 * socket on getPort for each socket config service that appears, and stops and closes it when that
 * service leaves. addID records partner IDs; when a text connection to one of them opens, the
 * callback posts a force-focus message for that conversation and forgets the ID.
 */
package com.ibm.collaboration.realtime.webapi;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPostCallback;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowForceFocusMessage;
import com.ibm.collaboration.realtime.webapi.strings.LogMessages;
import com.ibm.pvc.webcontainer.service.SocketConfigService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.webapi";

	// preferences
	//
	public static final String PREF_CHECK_ALLOWED = "checkAllowed";
	public static final String PREF_ALLOWED_DOMAINS = "allowedDomains";
	
	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static Activator plugin;
	
	private static final Logger logger = Logger
			.getLogger(Activator.class.getPackage().getName());

	/**
	 * Guards loadWebapiExtensions so the extension registry is scanned once per instance.
	 */
	private boolean loaded = false;
	
	/**
	 * Maps a function path to its WebApiFunction; the first function seen for a path is kept.
	 */
	private HashMap extFunctions = new HashMap(10);
	/**
	 * Holds lowercased host names; the explicit synchronized blocks also make the
	 * contains-then-add pair atomic.
	 */
	private Set allowedDomains = Collections.synchronizedSet( new HashSet() );
	/**
	 * When false, checkAllowedDomain accepts any URL without consulting allowedDomains.
	 */
	private boolean checkAllowed = true;
	
	/**
	 * Partner IDs awaiting a connection-open event, shared by addID, removeID and the callback.
	 */
	private HashSet openChats = new HashSet(10);
	private boolean registered = false;
	private boolean startedSocketService = false;
	/**
	 * Defaults used unless the start job finds a nonzero port preference; they are static, so a
	 * change is seen through every instance.
	 */
	private static int PORT = 59449;
	private static int SSLPORT = 59669;
	private static final String webapiPort = "webapiPort";
	private static final String webapiSSLPort = "webapiSSLPort";
	private static final String startWebContainer = "startWebContainer";
	
	private static BundleContext _context;
	
	/**
	 * Filters on ImTextConnectionOpenSuccess only, and is registered lazily by the first addID
	 * call.
	 */
	private MessageEventPostCallback openSuccessCallback = new MessageEventPostCallback() {
		private MessageEvent[] events = { new MessageEvent(
            MessageEventConstants.ImTextConnectionOpenSuccess) };
        public MessageEvent[] getMessageEventFilter() {
            return events;
        }
        public String getSource() {
            return "com.ibm.collaboration.realtime.webapi";
        }
        public void afterProcessing(MessageEvent event) {
            if(event.matches(MessageEventConstants.ImTextConnectionOpenSuccess)) {
            	String id = (String)event.getProperty("partnerID");
	            // A partner that addID did not record is ignored, so only recorded partners get
	            // focus.
	            if ( (null != id)
	                && openChats.contains(id) )
	            {
	            	ImChatWindowForceFocusMessage msg = 
	            		new ImChatWindowForceFocusMessage();
	            	msg.setProperty("conversationID", 
	            			(String)event.getProperty("conversationID") );
	            	msg.post();
	            	// Once removed, a later open to the same partner does not refocus unless addID
	            	// is called again.
	            	removeID(id);
	            }
            }
        }
    };
	
	public Activator() {
		plugin = this;
	}

	/**
	 * Binds a new ServerSocket for each SocketConfigService that appears and starts that service's
	 * transport on it.
	 */
	private class SocketServiceTracker extends ServiceTracker {
		BundleContext context;
		/**
		 * Only the most recently created socket is kept here.
		 */
		ServerSocket socket;
		
		SocketServiceTracker(BundleContext context) {
			super(context, SocketConfigService.class.getName(), null);
			this.context = context;
		}
		
		/*
		 * @see org.osgi.util.tracker.ServiceTracker#addingService(org.osgi.framework.ServiceReference)
		 */
		public Object addingService(ServiceReference sr) {
			Object service = context.getService(sr);
			if(service instanceof SocketConfigService) {
				SocketConfigService scs = (SocketConfigService)service;
				try {
					// getPort reads the static PORT, which the start job may already have replaced
					// with the webapiPort preference; if the bind fails, the exception is logged
					// at FINE and the service is still tracked.
					socket = new ServerSocket(getPort());
					scs.startTransport(socket);
				}
				catch(Exception e) {
					if(logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, LogMessages.cantCreateWebApiSocket, e);
				}
			}
			// Returning the superclass result keeps the reference tracked, so removedService runs
			// for it later.
			return super.addingService(sr);
		}
		
		/*
		 * @see org.osgi.util.tracker.ServiceTracker#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
		 */
		public void removedService(ServiceReference sr, Object service) {
			// The null check skips stopTransport when socket creation failed in addingService.
			if(service instanceof SocketConfigService && socket != null) {
				SocketConfigService scs = (SocketConfigService)service;
				scs.stopTransport(socket);
				try { socket.close(); }
				catch(IOException ioex) {};
			}
			super.removedService(sr, service);
		}
	}
	
	private SocketServiceTracker serviceTracker = null;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Keeps the first context only; stop resets it to null so a later start can store a new
		// one.
		if(_context == null)
			_context = context;
	}
		
	/**
	 * Returns at once while started, until stopSocketServiceTracker clears the flag; the flag is
	 * set as soon as the job is scheduled, before it runs, and delay is in milliseconds, so 5000
	 * runs the job about five seconds later.
	 */
	synchronized void startSocketServiceTracker(long delay) {
		if(startedSocketService) return;
		Job job = new Job("startSocketServiceTrackerJob") {  
			protected IStatus run(IProgressMonitor monitor) {  
				// With startWebContainer false the job does nothing and no socket is opened, yet
				// startedSocketService stays true.
				if (getPluginPreferences().getBoolean(startWebContainer)) {
					int port = getPluginPreferences().getInt(webapiPort);
					// An unset int preference reads as 0 and keeps the built-in port;
					// webapiPort=60000 makes PORT 60000.
					if (0 != port) {
						PORT = port;
					}
					int sslport = getPluginPreferences().getInt(webapiSSLPort);
					if (0 != sslport) {
						SSLPORT = sslport;
					}
					// Relies on start having stored _context.
					serviceTracker = new SocketServiceTracker(_context);
					serviceTracker.open();
				}
			    return Status.OK_STATUS;  
			}  
		};  
		job.setSystem(true);
		job.schedule(delay);
		startedSocketService = true;
	}		

	/**
	 * Closing runs on a job so the caller does not wait; the flag is cleared immediately, before
	 * that job runs.
	 */
	synchronized void stopSocketServiceTracker() {
		if(startedSocketService) {
			Job job = new Job("stopSocketServiceTrackerJob") {  
				protected IStatus run(IProgressMonitor monitor) {  
					if (null != serviceTracker) {
						serviceTracker.close();
					}
				    return Status.OK_STATUS;  
				}  
			};  
			job.setSystem(true);
			job.schedule();
			startedSocketService = false;
		}
	}
	
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		_context = null;
		// Closing the tracker calls removedService for each tracked service, which stops its
		// transport and closes the socket.
		if(serviceTracker != null) {
			try { serviceTracker.close(); } 
			catch(Exception ex) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.cantCloseWebApiSocket, ex);
			};
		}
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Loads preferences and extensions once. Domains are split on commas, trimmed and lowercased,
	 * so "a.com, b.com" stores "b.com". loaded is set only after a full pass, so a call
	 * that throws part way is repeated next time. Domains already added stay, and paths already
	 * registered keep their first function.
	 */
	public void loadWebapiExtensions() {
		
		if(loaded) return;
		
		checkAllowed = getDefault().getPluginPreferences().getBoolean( PREF_CHECK_ALLOWED );
		String list = getDefault().getPluginPreferences().getString( PREF_ALLOWED_DOMAINS );
		if ( (null != list)
		     && (list.length() > 0)
		   )
		{
			String[] split = list.split(",");
			synchronized (allowedDomains) {
				for ( int i=0; i<split.length; i++ )
				{
					// "A.com, B.com" yields "a.com" and "b.com".
					String lcase = split[i].trim().toLowerCase();
					if ( ! allowedDomains.contains( lcase ) )
						allowedDomains.add( lcase );			
				}
			}
		}
		
		// The extension point is looked up under this bundle's own symbolic name with the simple
		// id "function".
		String pluginId = getBundle().getSymbolicName();
		
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint(pluginId, "function");

		if (extensionPoint != null) {

			IExtension[] extension = extensionPoint.getExtensions();
			if (extension != null) {
				for (int iExtension = 0; iExtension < extension.length; iExtension++) {

					IConfigurationElement[] connector = extension[iExtension].getConfigurationElements();
					for (int iConnector = 0; iConnector < connector.length; iConnector++) {

						//bundle which this function belongs to
						String bundleIdentifier = extension[iExtension].getNamespaceIdentifier(); 
						
						String path = connector[iConnector].getAttribute("path");
						
						WebApiFunction func = new WebApiFunction( bundleIdentifier, 
								connector[iConnector].getAttribute("id"), path );
						
						func.setLabel( connector[iConnector].getAttribute("label"));
						func.setLabelNLS( connector[iConnector].getAttribute("labelNLS"));
						func.setLabelNLSBundle( connector[iConnector].getAttribute("labelNLSBundle"));
								
						IConfigurationElement[] elements = connector[iConnector].getChildren();
						
						if(elements != null) {
						
							for(int i=0; i<elements.length; i++) {
								
								// Children are matched by element name; a later messageEvent or
								// requestForwarder child replaces an earlier one on the same
								// function, and unknown names are skipped.
								if("messageEvent".compareTo(elements[i].getName()) == 0) {
									String meCode = elements[i].getAttribute("code");
									func.setMessageEventCode( meCode );
								}
								
								else if ("requestForwarder".compareTo(elements[i].getName()) == 0) {
									func.setRequestForwarderElement( elements[i] );
								}
								
								else if ("usage".compareTo(elements[i].getName()) == 0) {
									
									func.setDescription( elements[i].getAttribute("description") );
									
									IConfigurationElement[] plist = elements[i].getChildren();
									
									if(plist != null) {
										for(int pNum=0; pNum<plist.length; pNum++) {
											String name = plist[pNum].getAttribute("name");
											String desc = plist[pNum].getAttribute("description");
											// Boolean.valueOf gives true only for "true" in any
											// case; a missing attribute gives false.
											Boolean isPathInfo = Boolean.valueOf(plist[pNum].getAttribute("isPathInfo"));
											func.addParameter(name, desc, isPathInfo.booleanValue());
										}
									}
								}
							} // next configuration child element
							
						} // end if configuration has children
						
						// Registration skips a path that already has a function, so extension
						// order decides which one wins.
						registerWebapiFunction(path, func);
						
					} // next configuration element (i.e. function)
					
				} // next extension
				
			} // end if extension list non-null
			
		} // end if extension point found

		// Reached only after every extension has been processed.
		loaded = true;
		return;
	}
	
	private void registerWebapiFunction(String path, WebApiFunction desc) {
		// A later function for the same path is dropped without notice.
		if(extFunctions.get(path) == null) {
			extFunctions.put(path, desc);
		}
	}
	
	public WebApiFunction[] getFunctions() {
		if(extFunctions != null) {
			Collection values = extFunctions.values();
			// Order follows the HashMap, not registration order; the null branch is not taken
			// because extFunctions is set at construction and never reassigned.
			return (WebApiFunction[])values.toArray(new WebApiFunction[values.size()]);
		}
		return null;
	}

	/**
	 * Returns null for an unknown path or before loadWebapiExtensions has run.
	 */
	public WebApiFunction getFunctionForPath(String path) {
		return (WebApiFunction)extFunctions.get(path);
	}
	
	public boolean checkAllowedDomain(String url) {
		if ( ! checkAllowed )
			return true;
		
		String domain = null;
		if ( (null != url)
		     && (url.length() != 0)
		   )
		{
			try
			{
				URL urlObj = new URL(url);
				domain = urlObj.getHost();
			}
			catch(Throwable t) {}
		}
		
		if ( null != domain )
		{
			synchronized (allowedDomains) {
				if ( ! allowedDomains.contains( domain.toLowerCase() ) )
				{
					return false;
				}
			}
			return true;
		}
		// Null, empty or unparsable URLs are refused while checking is on.
		return false;
	}
	
	public int getPort() {
		return PORT;
	}
	
	public int getSSLPort() {
		return SSLPORT;
	}
	
	/**
	 * Adding the same ID twice keeps one entry; the callback is registered only on the first call
	 * and this class never unregisters it.
	 */
	public void addID(String id) {
	    if (!openChats.contains(id)) {
	        openChats.add(id);
	    }
        if ( !registered )
        {
            registered = true;
            MessageProcessor.getInstance().registerEventCallback(openSuccessCallback);
        }
	}
	
	public void removeID(String id) {
	    if (openChats.contains(id)) {
	        openChats.remove(id);
	    }
	}
}
