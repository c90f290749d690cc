package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.osgi.framework.BundleContext;

/**
 * Main class for accessing plugin info and handling load/unload.
 * 
 */
public class ExPalettesPlugin extends RtcUIPlugin
{
    /**
     * The preference key for enabling/disabling the Show Emoticons action
     */
    public static final String PREF_HIDE_EMOTICONS_ACTION = "hideEmoticonsAction";
    /**
     * The preference key for the number of images to preload
     */
    public static final String PREF_PRELOAD_IMAGES_NUMBER = "preloadImagesNumber";
    /**
     * The preference key for the maximum dialog width
     */
    public static final String PREF_MAX_DIALOG_WIDTH = "maxDialogWidth";

    private static ExPalettesPlugin plugin;
    private PalettesModel pm;
    private IPropertyChangeListener propListener = null;
 
    public ExPalettesPlugin()
    {
        super();
        // getDefault returns null before construction and after stop.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation.
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // ENABLEKEYS is read from the chat store at start, and the listener keeps it in step
        // afterwards.
        ImChatPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(getListener());
        PalettesModel.ENABLEKEYS = ImChatPlugin.getDefault().getPreferenceStore().getBoolean("showemoticons");
    }

    /**
     * This method is called upon plug-in shutdown.
     */
    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        if (pm != null)
            pm.dispose();

        // getListener returns the cached instance, so the listener removed here is the one added
        // in start.
        ImChatPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(getListener());
        plugin = null;
    }

    /**
     * Returns the palettes model for the editor
     */
    synchronized PalettesModel getPalettesModel()
    {
        // The model is created lazily, once, under the lock. stop disposes it only if it was ever
        // created.
        if (pm == null)
            pm = new PalettesModel();
        return pm;
    }

    /**
     * Returns the default instance of ExPalettesPlugin
     * 
     * @return The default value
     */
    public static ExPalettesPlugin getDefault()
    {
        return plugin;
    }

    private IPropertyChangeListener getListener()
    {
        if (propListener == null)
            propListener= new IPropertyChangeListener()
            {
                // Listen for property changes, as in option
                // general->Emoticons enabled
                public void propertyChange(PropertyChangeEvent event)
                {
                    // The new value is cast to Boolean, so this preference must hold a Boolean
                    // value.
                    if (event.getProperty().equals("showemoticons"))
                        PalettesModel.ENABLEKEYS= ((Boolean) event.getNewValue()).booleanValue();
                }
            };
 
        return propListener;
    }
}
