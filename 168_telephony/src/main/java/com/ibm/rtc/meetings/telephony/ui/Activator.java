package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.MeetingCallOptionDescriptor;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator for the OSGi bundle corresponding to the com.ibm.rtc.meetings.telephony.ui plugin.
 * 
 */
public class Activator extends RtcUIPlugin
{
    public static final String PLUGIN_ID = "com.ibm.rtc.meetings.telephony.ui"; //$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(Activator.class.getName());

    private static Activator _plugin;

    // Disconnected and released when the bundle stops.
    private static AVConferencingProvider _avcProvider = null;

    // extension location meetingCallOption
    private final HashMap<String, MeetingCallOptionDescriptor> meetingCallOptions = new HashMap<String, MeetingCallOptionDescriptor>();

    /**
     * Constructor.
     */
    public Activator()
    {
        // The singleton is set before the extensions load, so getDefault() is already non-null
        // while the constructor runs and the Constants images are created.
        super();
        setDefault(this);
        // Extensions are read once per instance, in the constructor rather than in start().
        loadMeetingCallOptionExtensions();
    }

    /**
     * Sets the singleton of this Activator.
     */
    private static void setDefault(Activator plugin)
    {
        _plugin = plugin;
    }

    /**
     * Invoked by OSGi
     * 
     *
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);

        logger.log(Level.FINE, "Starting " + PLUGIN_ID); //$NON-NLS-1$
    }

    /**
     * Invoked by OSGi. Cleans up the static variable holding the conferencing provider.
     * 
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
        // The singleton is cleared before super.stop(), so getDefault() returns null during and
        // after shutdown.
        _plugin = null;
        super.stop(context);

        // The conferencing provider is disconnected only after the plug-in itself has stopped, and
        // the static field is cleared so a later start begins without one.
        if (_avcProvider != null)
        {
            _avcProvider.disconnect();
            _avcProvider = null;
        }
    }

    /**
     * @return The singleton of this Activator
     */
    public static Activator getDefault()
    {
        return _plugin;
    }

    /**
     * Return the image identified by the given key from the <code>ImageRegistry</code>
     * of this plug-in, loading and registering it if not yet present.
     * 
     * @see org.eclipse.jface.resource.ImageRegistry#get(String)
     */
    public Image getImage(String key)
    {
        Image image = getImageRegistry().get(key);
        // A null result is never stored in the registry, so a key with no image is looked up again
        // on every call.
        if (image == null) {
            image = ImageCache.getImage(this, key);
            if (image != null) {
                getImageRegistry().put(key, image);
            }
        }
        return image;
    }

    /**
     * Return the image descriptor for the image file at the given plug-in relative path.
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#imageDescriptorFromPlugin(String, String)
     */
    public ImageDescriptor getImageDescriptor(String key)
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, key);
    }

    /**
     * Saves the call-in information entered by the user for use with manual dialer feature.
     * 
     * @param callInInfo
     *            The call-in information entered by the user for use with manual dialer feature.
     */
    public void setManualDialCallInInfo(String callInInfo)
    {
        setProperty("manualDialCallInInfo", callInInfo); //$NON-NLS-1$
        // Each change is persisted right away, not at shutdown.
        saveConfig();
    }

    /**
     * Retrieves the call-in information saved by the user for the manual dialer feature.
     * 
     * @return If not yet set, will return an empty string.
     */
    public String getManualDialCallInInfo()
    {
        String manualDialCallInInfo = getProperty("manualDialCallInInfo"); //$NON-NLS-1$

        // An unset property becomes "", so callers never get null.
        if (getProperty("manualDialCallInInfo") == null) //$NON-NLS-1$
        {
            manualDialCallInInfo = "";
        }

        return manualDialCallInInfo;
    }

    private void loadMeetingCallOptionExtensions()
    {
        // Clearing first means a reload drops descriptors that are no longer contributed.
        meetingCallOptions.clear();
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint ep = reg.getExtensionPoint(PLUGIN_ID, "meetingCallOption"); //$NON-NLS-1$
        IExtension[] extensions = null;
        // If the extension point is not found, the map stays empty and getMeetingCallOptions()
        // logs that no options exist.
        if (ep != null)
        {
            extensions = ep.getExtensions();
        }
        if (extensions != null)
        {
            for (int i = 0; i < extensions.length; i++)
            {
                IConfigurationElement[] elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
                    MeetingCallOptionDescriptor cine = new MeetingCallOptionDescriptor(extensions[i].getNamespaceIdentifier(), elements[j]);
                    // add to the map by id
                    if (cine.getId() != null)
                    {
                        // Ids are keys, so a later descriptor with the same id replaces an earlier
                        // one in registry order. Descriptors without an id are dropped and only
                        // logged.
                        meetingCallOptions.put(cine.getId(), cine);
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine(NLS.bind(LogMessages.TelephonyUIPlugin_71, cine.getId()));
                        }
                    }
                    else
                    {
                        if (logger.isLoggable(Level.FINE))
                        {
                            String className = "";
                            Class clazz = cine.getClass();
                            if (clazz != null)
                            {
                                className = clazz.getName();

                            }
                            logger.fine(NLS.bind(LogMessages.TelephonyUIPlugin_72, className));
                        }
                    }
                }
            }
        }
        // Parent links are resolved only after the loop, so a child can refer to a parent
        // contributed later or by another extension.
        processMeetingCallOptions();
    }

    /**
     * A child whose parent id is not in the map is not attached anywhere, but it stays in the map
     * as a top-level entry.
     */
    private void processMeetingCallOptions()
    {
        for (MeetingCallOptionDescriptor cdes : meetingCallOptions.values())
        {
            if (cdes.getParentId() != null)
            {
                MeetingCallOptionDescriptor parentDes = meetingCallOptions.get(cdes.getParentId());
                if (parentDes != null)
                {
                    parentDes.addChildOption(cdes);
                }
            }
        }
    }

    /**
     * This returns the field itself, so changes made by callers alter the plug-in's own option
     * set.
     */
    public HashMap<String, MeetingCallOptionDescriptor> getMeetingCallOptions()
    {
        if (meetingCallOptions.isEmpty())
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LogMessages.TelephonyUIPlugin_73);
            }
        }
        return meetingCallOptions;
    }
}
