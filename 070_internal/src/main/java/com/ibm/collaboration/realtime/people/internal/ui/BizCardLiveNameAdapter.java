package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import org.eclipse.swt.widgets.Display;

/**
 * This adapter wraps a BusinessCard and can resolve its name.
 * 
 */
public class BizCardLiveNameAdapter implements LiveNameListener
{

    private final BusinessCard bizCard;
    private String currLookupName;
    private LiveNameResolver resolver;

    /**
     * create a new adapter to resolve the name and update the bizcard.
     * 
     * @param bizCard the bizcard
     */
    public BizCardLiveNameAdapter(final BusinessCard bizCard)
    {
        this.bizCard = bizCard;
    }

    /**
     * Report about a lookupName and resolve it. If necessary ignore any name
     * which has been resolved with this object.
     * 
     * @param lookupName name to resolve
     */
    public void setLookupName(String lookupName)
    {
        // This is kept only for getLookupName. statusChanged filters on the card's own lookup name
        // instead.
        this.currLookupName = lookupName;
        final LiveNameResolver liveNameResolver = getLiveNameResolver();
        final LiveName liveName = bizCard.getLiveName();
        // The card's current live name is passed to ignore before the new name is resolved. With
        // no live name yet, only the resolve runs.
        if (liveName != null)
            liveNameResolver.ignore(new LiveName[] { liveName });
        
        liveNameResolver.resolve(lookupName);
    }

    public String getLookupName() 
    {
        return currLookupName;
    }
    
    private LiveNameResolver getLiveNameResolver()
    {
        // The resolver is created once and reused. This adapter is registered as a listener before
        // any resolve call, so reports for the first name reach statusChanged.
        if (resolver == null)
        {
            resolver = LiveNameServiceUtil.getLiveNameService().getLiveNameResolver();
            resolver.setRebroadcastStatus(true);
            resolver.addLiveNameListener(this);
        }
        return resolver;
    }

    /**
     * clean up
     */
    public void dispose()
    {
        // This does nothing if no name was ever set. The field is not cleared, so a second call
        // reaches the same resolver again.
        if (resolver != null)
        {
            resolver.removeLiveNameListener(this);
            resolver.dispose();
        }
    }

    public void statusChanged(String lookupName, final LiveName liveName)
    {
        // Reports for other names are dropped. lookupName must be non-null.
        if (lookupName.equals(bizCard.getLookupName()))
        {
            // Widgets must be updated on the SWT display thread, so the update is queued there
            // rather than run in the callback.
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    bizCard.setLiveName(liveName);

                }
            });
        }
    }

    /**
     * does nothing.
     */
    public void resolveFailed(String arg0, String arg1)
    {
    }

}
