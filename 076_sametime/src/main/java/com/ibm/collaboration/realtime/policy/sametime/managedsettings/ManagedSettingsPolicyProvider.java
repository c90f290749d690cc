/*
 * Implements the managed-settings Provider, which answers for setting groups and updates by
 * parsing the local managed-settings.xml whose URL ManagedSettingsPolicyHelper publishes. Each
 * construction makes the new object the static instance and points the parser at the current file,
 * if there is one. When the helper publishes a new file, handleManagedSettingsFileUrlAvailable
 * points the parser at it and asks each registered listener to request an update. Each read opens
 * the file, parses it with SettingsFileParser and closes the stream; the first getUpdates reuses
 * the downloaded file, and later ones download it again through the helper.
 */
package com.ibm.collaboration.realtime.policy.sametime.managedsettings;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.ibm.rcp.managedsettings.provider.Provider;
import com.ibm.rcp.managedsettings.provider.ProviderException;
import com.ibm.rcp.managedsettings.provider.ProviderUpdateListener;
import com.ibm.rcp.managedsettings.provider.SettingGroup;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

public class ManagedSettingsPolicyProvider implements Provider
{
    /**
     * The ID of this {@link Provider}.
     */
    public final static String ID = ManagedSettingsPolicyProvider.class.getName();

    private final static Logger logger = Logger.getLogger(ManagedSettingsPolicyProvider.class.getPackage().getName());

    /**
     * The most recently constructed provider; while it is null, the helper runs
     * ManagedSettings.runUpdate itself instead of notifying a provider.
     */
    private static ManagedSettingsPolicyProvider instance = null;

    protected ListenerList listeners = new ListenerList();

    private final SettingsFileParser settingsParser;

	/**
	 * True only until the first getUpdates call, which clears it before reading, so it stays
	 * cleared even if that read fails.
	 */
	private boolean firstLoadManagedSettings = true;
    
    public ManagedSettingsPolicyProvider()
    {
        ManagedSettingsPolicyProvider.instance = this;

        settingsParser = new SettingsFileParser();
        
        // With no file published yet, the parser URL stays unset until
        // handleManagedSettingsFileUrlAvailable runs.
        updateSettingsParserUrl();
    }
    
    public static ManagedSettingsPolicyProvider getInstance()
    {
        return instance;
    }

    @Override
    public void addProviderUpdateListener(ProviderUpdateListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeProviderUpdateListener(ProviderUpdateListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * The helper calls this only after it has seen a non-null file URL; the URL is fetched again
     * here for logging.
     */
    protected void handleManagedSettingsFileUrlAvailable() 
    {
		URL url = ManagedSettingsPolicyHelper.getInstance().getManagedSettingsFileUrl();
        
	    if (logger.isLoggable(Level.FINE))
	    {
	        String message = NLS.bind(LogMessages.notifyingProviderUpdateListeners, url.toExternalForm());
	        logger.fine(message);
	    }

	    updateSettingsParserUrl();
	        
	    notifyListeners();		
	}
    
    private void updateSettingsParserUrl()
    {
	    URL url = ManagedSettingsPolicyHelper.getInstance().getManagedSettingsFileUrl();
	    
	    if(url != null)
	    {
	    	settingsParser.setUrl(url.toExternalForm());
	    }
	}

    /**
     * Iterates over the array snapshot from getListeners, so changes to the list during
     * notification do not affect this pass. A Throwable from one listener is logged, and the
     * remaining listeners are still notified.
     */
    protected void notifyListeners()
    {
        Object[] listenerArray = listeners.getListeners();
        for (int i = 0; i < listenerArray.length; i++)
        {
            ProviderUpdateListener listener = (ProviderUpdateListener) listenerArray[i];
            try
            {
                listener.onRequestUpdate(ID);
            }
            catch (Throwable e)
            {
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.log(Level.WARNING, LogMessages.warn_exNotifyingListener, e);
                }
            }
        }
    }
    
    @Override
    public String getProviderId()
    {
        return ID;
    }

    @Override
    public Collection<String> getProvidedSettingGroups() throws ProviderException
    {
        // Any failure, including a null file URL, is rethrown as ProviderException; the stream is
        // closed in finally, and errors from closing it are ignored.
        Collection<String> settingGroups = null;
        InputStream in = null;
        try
        {
        	in = getInputStream(ManagedSettingsPolicyHelper.getInstance().getManagedSettingsFileUrl());
			settingGroups = settingsParser.getSettingGroups(in);
        }
        catch (Exception e)
        {
            throw new ProviderException(e);
        }
        finally
        {
            try
            {
                if (null != in)
                {
                    in.close();
                    in = null;
                }
            }
            catch (IOException e)
            {
            }
        }
        return settingGroups;
    }
    
    @Override
    public List<SettingGroup> getUpdates(Map settingGroups) throws ProviderException
    {
        List<SettingGroup> updates = null;
        InputStream in = null;
        try
        {
            // The first load uses the file already downloaded; later loads
            // download managed-settings.xml again from the update site.
            URL url;
        	// The first load trusts the file the helper's job already fetched; each later load
        	// calls createLocalManagedSettingsFile, which blocks on the network.
        	if(firstLoadManagedSettings){
        		url = ManagedSettingsPolicyHelper.getInstance().getManagedSettingsFileUrl();
        		firstLoadManagedSettings = false;
        	}else{
        		url = ManagedSettingsPolicyHelper.getInstance().createLocalManagedSettingsFile();
        	}
        	
        	in = getInputStream(url);
        	
            updates = settingsParser.getUpdates(in, settingGroups);
            
            // The restart request is posted only when the MessageProcessor has started; otherwise
            // it is dropped without notice.
            if(settingsParser.isRestartRequired())
            {
                MessageEvent message = new MessageEvent(MessageEventConstants.ManagedPrefsRestart);
                if (MessageProcessor.isStarted())
                {
                    MessageProcessor.getInstance().postMessageEvent(message);
                }
            }
        }
        catch (Exception e)
        {
            throw new ProviderException(e);
        }
        finally
        {
            try
            {
                if (null != in)
                {
                    in.close();
                    in = null;
                }
            }
            catch (IOException e)
            {
            }
        }
        return updates;
    }
    
    @Override
    public boolean isAvailable()
    {
    	// Availability follows the helper's file URL exactly, so it turns false after ResetUser
    	// clears that URL.
    	if(ManagedSettingsPolicyHelper.getInstance().getManagedSettingsFileUrl() != null)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    public boolean isConfigured()
    {
        //this provider does not have any configurable settings
        return true;
    }

    /**
     * The caller must close the returned stream; closing the buffered wrapper also closes the URL
     * stream.
     */
    private InputStream getInputStream(URL url) throws IOException
    {
        return new BufferedInputStream(url.openStream());
    }
}
