package com.ibm.collaboration.realtime.livetext;

import com.ibm.rcp.ui.launcher.SwitcherService;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator of the LiveText plugin.
 */
public class Activator extends AbstractUIPlugin 
{
    
    // The bundle id
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.livetext"; //$NON-NLS-1$

    // The switcher service tracker 
    private ServiceTracker switcherServiceTracker;
    
    // Flag preference for LiveTextBrowserEnabler initialization on Platform startup.
    public static final String PREF_INIT_LIVETEXT_BROWSER_ENABLER = "initLiveTextBrowserEnabler"; //$NON-NLS-1$

    
    // The shared instance
    private static Activator plugin;
	
    // The bundle context
	private BundleContext context;
	
    // Resource Bundle for the plugin
    private ResourceBundle resourceBundle;
    
	public Activator() 
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) 
	   throws Exception 
	{
		// The context is stored before super.start so getContext, getResourceBundle and
		// getSwitcherService can use it once start has run.
		this.context = context;
		super.start(context);
		// getDefault returns null until start has finished.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context)
	   throws Exception 
	{
		// Cleared before super.stop, so getDefault returns null during and after stop.
		plugin = null;
		if (switcherServiceTracker != null) {
			switcherServiceTracker.close();
			switcherServiceTracker = null;
		}
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault()
	{
		return plugin;
	}

   /**
    * Resource string retrieval
    *
    * @param key The resource key
    * @return The corresponding resource value
    */
   public static String getResourceString(String key)
   {
      ResourceBundle bundle = Activator.getDefault().getResourceBundle();
      try 
      {
          // A missing bundle or a missing entry gives back the key itself instead of an exception.
          return (bundle != null) ? bundle.getString(key) : key;
      } 
      catch (MissingResourceException e) 
      {
         return key;
      }
   }
   
   /**
    * Resource string retrieval, formatted with the given arguments.
    */
   public static String getResourceString(String key, String[] arguments) {
       // The resolved text is used as a MessageFormat pattern, so quotes and braces in it are
       // format syntax. When the key is not found, the key itself becomes the pattern.
       MessageFormat formatter = new MessageFormat(getResourceString(key));
       return formatter.format(arguments);

   }

   /**
    * Returns the plugin's resource bundle.
    * 
    * @return The plugin's resource bundle.
    */
   public ResourceBundle getResourceBundle()
   {
       // Resolved once and then cached. While the context or bundle is null it stays null, and
       // every call tries again.
       if (resourceBundle == null) 
       {
           if (context != null) 
           {
               Bundle _bundle = context.getBundle();
               if (_bundle != null) 
               {
                   resourceBundle = Platform.getResourceBundle(_bundle);
               }
           }
       }
       return resourceBundle;
   }
   
	/**
	 * Returns the switcher service, opening the service tracker on first use.
	 */
	public SwitcherService getSwitcherService() {
	    // The tracker is created and opened only on the first call, using the context from start.
	    if (switcherServiceTracker == null) {
	        switcherServiceTracker = new ServiceTracker(context, SwitcherService.class.getName(), null);
	        switcherServiceTracker.open();
	    }
	
	    // getService returns null while no SwitcherService is registered.
	    return switcherServiceTracker != null ? (SwitcherService)switcherServiceTracker.getService() : null;
	}
   
   
	public IWorkbenchWindow getPrimaryWorkbenchWindow()
    {
		IWorkbenchWindow result;
		
        // Without a switcher service, the workbench's active window is used; that can be null when
        // no window is active.
        SwitcherService switcherSvc = getSwitcherService();
		if(switcherSvc != null)
			result = switcherSvc.getDefaultWindow();
		else
			result = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		return result;
    }
	
	/**
	 * Gets the bundle context.
	 *
	 * @return the context
	 */
	public BundleContext getContext() {
		return context;
	}

}
