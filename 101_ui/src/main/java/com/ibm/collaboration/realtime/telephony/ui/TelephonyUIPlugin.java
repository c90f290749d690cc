/*
 * Acts as the telephony UI bundle's activator and shared hub. The OSGi start and stop pair
 * publishes and clears a static instance that callers reach through getDefault. Start decides ALSA
 * mode and registers for platform shutdown. initialize, which start does not call, reads the
 * callAction extensions and pushes preference-based audio devices and incoming-call timeouts into
 * whichever voice, video or click-to-call managers the ServiceHub has registered. Three per-dialog
 * caches lazily build menu actions from extension points, and the class also serves images, plays
 * sound files and answers preference questions for the call windows.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.DeclineMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.PersonalityPlatform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class TelephonyUIPlugin extends RtcUIPlugin implements IShutdownListener {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.ui"; //$NON-NLS-1$

    /** The shared instance */
    private static TelephonyUIPlugin plugin;

    /**
     * Named after this class's package rather than the class, so it is the same logger any code
     * gets under that package name; the isLoggable checks below skip building messages when a
     * level is off.
     */
    private static final Logger logger = Logger.getLogger(TelephonyUIPlugin.class.getPackage().getName());

    /**
     * Plug-in-relative path, used by getImage both as the file location and as the image registry
     * key.
     */
    static final String IMAGE_CALL = "images/Click_to_Call_16x16.png"; //$NON-NLS-1$

    // The action descriptors registered for the various extensions
    private ArrayList          callActions;
    /**
     * Cache from dialog name to the CallMenuAction array built for it; null until the first
     * getCallMenuActions call with a non-empty name.
     */
    private HashMap            callMenuActions;
    /**
     * Same per-dialog cache, for getDeclineMenuActions.
     */
    private HashMap            declineMenuActions;
    /**
     * Same per-dialog cache, for getFloorControlsMenuActions.
     */
    private HashMap            floorControlsMenuActions;

    /**
     * Static and true until start overwrites it, so isAlsa reports true before the plug-in has
     * started.
     */
    private static boolean     alsaMode    = true;
    /**
     * Static and created lazily by loadImageInJob from the default display; all images loaded
     * through that method share it.
     */
    private static ResourceManager resourceManager;

    /** Object that generates pseudo-random ids */
    private static Random      rad         = new Random();
    
    /**
     * The audio manager.
     */
    private AudioManager audioManager;

    /**
     * Creates a new instance.
     *
     */
    public TelephonyUIPlugin()
    {
        // Publishes the instance at construction, so getDefault works even before start; stop
        // clears it again.
        plugin = this;
    }

    /**
     * Loads the call toolbar extensions and applies the audio device and timeout preferences.
     */
    public void initialize() {
        // Rebuilds callActions on each call, so getCallActions returns null until initialize has
        // run once.
        loadCallToolbarExtensions();
        try
        {
           // A failure to set the devices is only logged, so the timeout update below still runs.
           setAudioDevice(Preferences.getDeviceIn(), Preferences.getDeviceOut(), Preferences.getDeviceRing());
        }
        catch( TelephonyServiceException ex )
        {
            if( logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, LogMessages.cannot_set_audio_device, ex);
        }
        updateAlertTimeOutSettings();
    }
    
    /**
     * Update the current call(s) timeout's with the current value set in the preference
     */
    public void updateAlertTimeOutSettings() {
        // One try covers both managers, so if the voice/video update throws, the click-to-call
        // update is skipped.
        try {
            // Voice and video share the VoIP call manager, so it is updated once if either service
            // is registered, and only when it reports the "incomingCallTimeout" capability.
            if ((ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VOICE_CHAT) 
                    || ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VIDEO_CHAT)) 
                    && VoipCallHandler.getCallManager().isCapabilitySupported("incomingCallTimeout")) { //$NON-NLS-1$
                VoipCallHandler.getCallManager().setIncomingCallTimeoutSeconds(Preferences.getTimeOut());
            }
            if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_CLICK_TO_CALL) 
                    && TelephonyCallHandler.getCallManager().isCapabilitySupported("incomingCallTimeout")) { //$NON-NLS-1$
                // The same preference value goes to the click-to-call manager reached through
                // TelephonyCallHandler, under the same capability check.
                TelephonyCallHandler.getCallManager().setIncomingCallTimeoutSeconds(Preferences.getTimeOut());
            }
        } 
        catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                // A TelephonyServiceException is logged by its localized message; any other
                // exception is logged only as the generic initialization error, without the
                // exception itself.
                if (e instanceof TelephonyServiceException) {
                    logger.log(Level.SEVERE, e.getLocalizedMessage());
                }
                else {
                    logger.log(Level.SEVERE, Errors.initialization_error);
                }
            }
        }
    }
    
    /**
     * Read call toolbar extension points
     */
    private void loadCallToolbarExtensions()
    {
        // Reset before reading, so a repeat call replaces the list rather than appending to it.
        callActions = new ArrayList();
        // The "callAction" point is looked up under this bundle's symbolic name, so only a point
        // declared by this plug-in is read.
        String pluginId = getDefault().getBundle().getSymbolicName();
        IExtensionPoint extensionPoint =
          Platform.getExtensionRegistry().getExtensionPoint(pluginId, "callAction");
        if (extensionPoint != null) {
            final IExtension[] extensions = extensionPoint.getExtensions();
            if(extensions != null) {
                for (int index = 0; index < extensions.length; index++) {
                    IConfigurationElement[] elements = extensions[index].getConfigurationElements();

                    for (int j = 0; j < elements.length; j++) {
                        // One descriptor per configuration element, tagged with the contributing
                        // extension's namespace, kept in registry order.
                        CallActionDescriptor desc = new CallActionDescriptor(extensions[index].getNamespaceIdentifier(), elements[j]);
                        callActions.add(desc);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
	public void start(BundleContext context) throws Exception {
        super.start(context);
        // ALSA mode needs both the OSS preference off and /proc/asound/cards present; for example
        // OSS off on a system without that file gives false.
        alsaMode = !Preferences.isUseOSS() && isAlsaAvailable();
        // Makes handleShutdown run when the platform begins shutting down.
        PersonalityPlatform.addShutdownListener(this);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
	public void stop(BundleContext context) throws Exception
    {
        // Cleared before super.stop, so getDefault returns null from here on; the static helpers
        // that dereference getDefault need the plug-in started.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static TelephonyUIPlugin getDefault()
    {
        return plugin;
    }

    public Image getCallIcon()
    {
    	return getImage(IMAGE_CALL);
    }

    public Image getImage(String location)
    {
        // The registry is keyed by the location string; a hit returns the shared image without
        // loading it again.
        Image im = getImageRegistry().get(location);

        if( im == null )
        {
            // Only a non-null image is stored, so a missing file is looked up again on each call
            // and yields null.
            im = ImageCache.getImage( this, location );
            if( im != null )
                getImageRegistry().put(location, im);
        }

        return im;
    }

    public ImageDescriptor getImageDescriptor(String path)
    {
        // Built fresh from this plug-in's files on each call; unlike getImage, nothing is cached.
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Gets the action descriptors registered for the various extensions
     *
     * @return the set of contributed call actions
     */
    public ArrayList getCallActions()
    {
        // Returns the list itself, not a copy; null before initialize.
        return callActions;
    }

    public static String getRandomId()
    {
        // Digits of the absolute value of a long from the shared generator; uniqueness against
        // earlier ids is not checked.
        long r = Math.abs(rad.nextLong());
	    return String.valueOf(r);
    }

    public void setAudioDevice(String deviceIn, String deviceOut, String deviceRing) throws TelephonyServiceException
    {
        // Voice first, then video; an exception from the voice path stops before the video devices
        // are set.
        setAudioSoundDevices(deviceIn, deviceOut, deviceRing);
        setVideoSoundDevices(deviceIn, deviceOut, deviceRing);
    }
    
    private void setAudioSoundDevices(String deviceIn, String deviceOut, String deviceRing)
            throws TelephonyServiceException
    {
       // With no voice chat service registered nothing is applied and no error is raised.
       if( ServiceHub.isServiceRegistered( CallManager.SERVICE_TYPE_VOICE_CHAT ))
       {
            if( logger.isLoggable(Level.FINE))
            {
                // The argument array is only built when FINE logging is on; NLS.bind fills the
                // message placeholders in this order: in, out, ring.
                Object[] o = new Object[3];
                o[0] = deviceIn;
                o[1] = deviceOut;
                o[2] = deviceRing;
                logger.log(Level.FINE, NLS.bind( LogMessages.setting_voice_sound_devices, o ));
            }
            VoiceChatDeviceController vc = (VoiceChatDeviceController)VoipCallHandler.getAudioController();
            // Without an audio controller (no device) the voice devices are skipped without error.
            // A null device leaves the controller's current setting unchanged. Mic boost, alert
            // sounds and the ring sound are always reapplied from the preferences.
            if( vc != null )
            {
            if( deviceOut != null )
               vc.setSpeakerDevice(deviceOut);
            if( deviceIn != null )
               vc.setMicrophoneDevice(deviceIn);
            if( deviceRing != null )
               vc.setRingDevice(deviceRing);
            vc.setMicrophoneBoostEnabled(!Preferences.isMicBoostDisabled());
            vc.setAlertSoundsEnabled( Preferences.isEnableSoundAlerts() );
            vc.setIncomingRingSound( Preferences.getSoundCalleeRing() );
            }
       }
    }

    private void setVideoSoundDevices(String deviceIn, String deviceOut, String deviceRing)
            throws TelephonyServiceException
    {
        // Same shape as the voice path, but the video controller gets no incoming ring sound.
        if( ServiceHub.isServiceRegistered( CallManager.SERVICE_TYPE_VIDEO_CHAT ))
        {
            if( logger.isLoggable( Level.FINE ))
            {
                Object[] o = new Object[ 3 ];
                o[ 0 ] = deviceIn;
                o[ 1 ] = deviceOut;
                o[ 2 ] = deviceRing;
                logger.log( Level.FINE, NLS.bind( LogMessages.setting_video_sound_devices, o ));
            }
            // Obtained already typed, so unlike the voice path no cast is involved.
            VideoChatDeviceController vc = VoipCallHandler.getVideoController();
            if( vc != null )
            {
                // As with voice, a null device leaves the controller's current setting unchanged.
                if( deviceOut != null )
                    vc.setSpeakerDevice( deviceOut );
                if( deviceIn != null )
                    vc.setMicrophoneDevice( deviceIn );
                if( deviceRing != null )
                    vc.setRingDevice( deviceRing );
                // The preference stores "boost disabled", so it is negated; alert sounds are
                // reapplied on every call too.
                vc.setMicrophoneBoostEnabled( !Preferences.isMicBoostDisabled() );
                vc.setAlertSoundsEnabled( Preferences.isEnableSoundAlerts() );
            }
       }
    }

    public void setAudioDeviceOSS(String callDevice, String ringDevice) throws TelephonyServiceException
    {
        // One device serves both capture and playback here, so callDevice fills both slots; for
        // example ("A", "B") sets in = out = "A" and ring = "B".
        setAudioDevice(callDevice, callDevice, ringDevice);
    }

    public void showError(final String title, final String msg, String conversationID, Exception e)
    {
        // Only the exception is logged, and only when one is given; title and message go just to
        // the dialog.
        if (e != null && logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE, e.getMessage(), e);
        // The dialog must open on the UI thread, so it is queued with asyncExec; showError returns
        // before the dialog appears and may be called from any thread.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {public void run() {
            // A null parent shell means the dialog is not tied to any open window.
            MessageDialog.openError( null, title, msg );
        }});
    }
    
    public static ImageDescriptor loadImageInJob(final String bundleName, final String path) {

        // The descriptor is returned at once; the image is created later on the UI thread, so the
        // caller may get the descriptor before the image exists.
        final ImageDescriptor imageDescriptor = ImageCache.getImageDescriptor(bundleName, path);
        if (imageDescriptor != null) {
            // Made on first use from Display.getDefault, which creates a display if none exists
            // yet.
            if (resourceManager == null) {
                resourceManager = JFaceResources.getResources(Display.getDefault());
            }
            
            // check if the image already exists in the resource manager
            Object existingImage = resourceManager.find(imageDescriptor);
            // A load is scheduled only when the manager holds no image for this descriptor;
            // otherwise the descriptor is simply returned.
            if (existingImage == null) {

                new UIJob("load image") { //$NON-NLS-1$

                    public IStatus runInUIThread(IProgressMonitor monitor) {

                        try {
                            // Creates the image in the shared manager, so later find calls for
                            // this descriptor return it.
                            resourceManager.createImage(imageDescriptor);
                        } catch (DeviceResourceException e) {
                            // A failed load is logged only at FINE and the job still reports OK,
                            // so no error reaches the user.
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(Level.FINE, LogMessages.TelephonyUIPlugin_123, e);
                            }
                        }
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }

        return imageDescriptor;
    }

    /**
     * Returns an array of CallMenuAction for all actions that extend
     * the telephonyUI.callMenuAction extension point.
     *
     * @param dialog the dialog name
     * @return an array of <code>CallMenuAction</code> objects, or <code>null</code>.
     */
    public CallMenuAction[] getCallMenuActions(String dialog)
    {
        // A null or empty dialog name returns null and nothing is cached.
        if (dialog == null || dialog.length() == 0)
            return null;

        CallMenuAction[] actions = null;
        // The map is made on the first call; since it was just created, the lookup is skipped.
        if(callMenuActions == null)
            callMenuActions = new HashMap(10);
        else
            actions = (CallMenuAction[])callMenuActions.get(dialog);

        // A cached array is reused, so extensions registered later are not seen for that dialog
        // name.
        if(actions != null)
            return actions;

        // The extension lookup ignores the dialog name, which only keys the cache, so every dialog
        // gets the same actions, built separately per name.
        IExtensionPoint extensionPoint =
          Platform.getExtensionRegistry().getExtensionPoint(
            "com.ibm.collaboration.realtime.telephony.ui.callMenuAction"); //$NON-NLS-1$
        // These null returns are not cached, so the registry is queried again on the next call.
        if (extensionPoint == null)
            return null;

        IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions == null)
            return null;

        ArrayList list = new ArrayList();
        for (int index = 0; index < extensions.length; index++) {
            IConfigurationElement[] elements = extensions[index].getConfigurationElements();

            for (int i = 0; i < elements.length; i++) {
                String id = extensions[index].getNamespaceIdentifier();
                CallMenuAction action = new CallMenuAction(id, elements[i]);

                // Elements whose action has no runnable are dropped.
                if (action.getRunnable() != null)
                    list.add(action);
            }
        }

        // An array with no entries is still cached and returned, unlike the null cases above.
        actions = (CallMenuAction[])list.toArray(new CallMenuAction[list.size()]);
        callMenuActions.put(dialog, actions);

        return actions;
    }

    /**
     * Returns an array of DeclineMenuAction for all actions that extend
     * the telephonyUI.declineMenuAction extension point.
     *
     * @param dialog the dialog name
     * @return an array of <code>DeclineMenuAction</code> objects, or <code>null</code>.
     */
    public DeclineMenuAction[] getDeclineMenuActions(String dialog)
    {
        // Same flow as getCallMenuActions: an empty or null name gives null without caching.
        if (dialog == null || dialog.length() == 0)
            return null;

        DeclineMenuAction[] actions = null;
        if(declineMenuActions == null)
            declineMenuActions = new HashMap(10);
        else
            actions = (DeclineMenuAction[])declineMenuActions.get(dialog);

        // A cached array for this name is returned without reading the registry.
        if(actions != null)
            return actions;

        IExtensionPoint extensionPoint =
          Platform.getExtensionRegistry().getExtensionPoint(
            "com.ibm.collaboration.realtime.telephony.ui.declineMenuAction"); //$NON-NLS-1$
        // A missing extension point returns null and leaves the cache untouched.
        if (extensionPoint == null)
            return null;

        IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions == null)
            return null;

        ArrayList list = new ArrayList();
        for (int index = 0; index < extensions.length; index++) {
            IConfigurationElement[] elements = extensions[index].getConfigurationElements();

            for (int i = 0; i < elements.length; i++) {
                String id = extensions[index].getNamespaceIdentifier();
                DeclineMenuAction action = new DeclineMenuAction(id, elements[i]);

                // Only actions with a runnable are kept.
                if (action.getRunnable() != null)
                    list.add(action);
            }
        }

        actions = (DeclineMenuAction[])list.toArray(new DeclineMenuAction[list.size()]);
        // Cached per dialog name, even when the array is empty.
        declineMenuActions.put(dialog, actions);

        return actions;
    }

    /**
     * Returns an array of FloorControlsMenuAction for all actions that extend
     * the telephonyUI.floorControlsMenuAction extension point.
     *
     * @param dialog the dialog name
     * @return an array of <code>FloorControlsMenuAction</code> objects, or <code>null</code>.
     */
    public FloorControlsMenuAction[] getFloorControlsMenuActions(String dialog)
    {
        // Same flow again: an empty or null name gives null without caching.
        if (dialog == null || dialog.length() == 0)
            return null;

        FloorControlsMenuAction[] actions = null;
        if(floorControlsMenuActions == null)
            floorControlsMenuActions = new HashMap(10);
        else
            actions = (FloorControlsMenuAction[])floorControlsMenuActions.get(dialog);

        // Reuses the array cached for this name.
        if(actions != null)
            return actions;

        IExtensionPoint extensionPoint =
          Platform.getExtensionRegistry().getExtensionPoint(
            "com.ibm.collaboration.realtime.telephony.ui.floorControlsMenuAction"); //$NON-NLS-1$
        // A missing extension point returns null and is not cached.
        if (extensionPoint == null)
            return null;

        IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions == null)
            return null;

        ArrayList list = new ArrayList();
        for (int index = 0; index < extensions.length; index++) {
            IConfigurationElement[] elements = extensions[index].getConfigurationElements();

            for (int i = 0; i < elements.length; i++) {
                String id = extensions[index].getNamespaceIdentifier();
                FloorControlsMenuAction action = new FloorControlsMenuAction(id, elements[i]);

                // Only actions with a runnable are kept.
                if (action.getRunnable() != null)
                    list.add(action);
            }
        }

        actions = (FloorControlsMenuAction[])list.toArray(new FloorControlsMenuAction[list.size()]);
        // Cached per dialog name, including an empty result.
        floorControlsMenuActions.put(dialog, actions);

        return actions;
    }

    /**
     * Return whether running in ALSA mode.
     *
     * @return <code>true</code> if ALSA mode is in effect.
     */
    public boolean isAlsa() {
        // Fixed at start; changing the OSS preference later has no effect until the next start.
        return alsaMode;
    }

    /**
     * Return whether ALSA is available on this system.
     *
     * @return <code>true</code> if ALSA is available.
     */
    public boolean isAlsaAvailable() {
        // Only checks that this proc file exists, which holds on Linux systems with ALSA loaded;
        // elsewhere it returns false.
        final File alsaDir = new File("/proc/asound/cards"); //$NON-NLS-1$
        return alsaDir.exists();
    }
    
    /**
     * Returns the audio manager
     * 
     * @return Returns the audio manager
     */
    public AudioManager getAudioManager()
    {
        // Created on first use and kept for the life of this instance.
        if ( audioManager == null )
        {
        	audioManager = new AudioManager();
        }
        return audioManager;
    }
    
    /**
     * Loads the sound path into audio manager and plays it if the file exists and can be read
     * 
     * @param manualSoundPath
     *            Sound path
     */
    public void playSoundPath( String manualSoundPath )
    {
        // A null path skips the file check and is passed on unchanged.
        boolean bAudioFileGood = true;

        if ( manualSoundPath != null )
        {
        	File file = new File( manualSoundPath );
        	// A missing or unreadable file is ignored: nothing is loaded or played and no error is
        	// reported.
        	if ( !file.exists() || !file.canRead() )
        	{
               bAudioFileGood = false;
           }
        }

        if ( bAudioFileGood )
        {
            String sResult = null;

            // The path serves both as the lookup key in the audio manager and as the file to load.
            sResult = getDefault().getAudioManager().getFilename( manualSoundPath );

            if (sResult != null)
            {
                if ( sResult.compareTo( "<none>" ) == 0 )
                {
                	getDefault().getAudioManager().addAudioClip( manualSoundPath, manualSoundPath );
                }

                try
                {
                	// An IOException only means no sound plays, so it is swallowed.
                	getDefault().getAudioManager().playSound( manualSoundPath );
                }
                catch( IOException e )
                {
                	/* ok, if no sound plays */
                }
            }
        }
    }
    
    /**
     * Called at the start of a shutdown.
     * 
     * @return <code>true</code>.
     */
    public boolean handleShutdown()
    {
    	/* close the calls */
        CallWindowHandler.handleShutdown();
        // Runs after the call windows are closed; the method returns true in every case.
        TelephonyUtil.handleShutdown();

        return true;
    }
    
    /**
     * Should call drop down menu be hidden?
     *
     * @return the current value of the preference.
     */
    public static boolean isHideTelephonyUI() {
        // Read from the plug-in's preference store, where a key with no value reads as false.
        return getDefault().getPreferenceStore().getBoolean("hideTelephonyUI"); //$NON-NLS-1$
    }

    /**
     * Should the phone book be left out of the telephony windows?
     */
    public static boolean isHidePhoneBook() {
        // Same preference store lookup; an unset key gives false, so the phone book is shown.
        return getDefault().getPreferenceStore().getBoolean("hidePhoneBook"); //$NON-NLS-1$
    }

    /**
     * A plain call to these people starts a video call (the preferred device is the computer and
     * my video is always shown), so the audio-only call option is replaced by video.
     */
    public static boolean isHideAudioCallOptionDueToVideoCallOverride(Person[] persons) {
        // Keeps the audio option (false) for no persons, when always-show-my-video is off, or when
        // the community disallows video.
        if (persons == null || persons.length == 0 || !VideoPreferences.isAlwaysShowMyVideo()
                || !CommunityAdapter.isAllowVideoChat())
            return false;
        EndpointDescriptor endpoint = EndpointManager.getPreferredEndpoint();
        // With no preferred endpoint the option is hidden only when telephony is disallowed;
        // otherwise it is hidden exactly when the preferred endpoint is the computer.
        return endpoint == null ? !CommunityAdapter.isAllowTelephony() : endpoint.isComputer();
    }

    /**
     * Whether a meeting call is joined with audio only, video being started on its own
     * (the plug-in's "joinAsAudioEnabled" setting, off unless set).
     */
    public static boolean isJoinAsAudioEnabled()
    {
        // Boolean.valueOf gives false for a missing property or any text other than "true" in any
        // case, and a null plugin also gives false.
        return plugin != null && Boolean.valueOf(plugin.getProperty("joinAsAudioEnabled")).booleanValue(); //$NON-NLS-1$
    }
}
