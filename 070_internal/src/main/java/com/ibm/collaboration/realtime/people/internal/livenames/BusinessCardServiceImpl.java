package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.internal.ui.HTMLBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.STBizCardExtension;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BusinessCardServiceImpl implements BusinessCardService {

	private static final String PREF_DISABLE_BIZ_CARD_EXT = "disableBizCardExtension";
    private static final Logger logger = Logger.getLogger(BusinessCardServiceImpl.class.getName());

    
    /**
     * Each call builds a new hover card for the given shell; the second constructor argument is
     * always null here.
     */
    public HoverBusinessCard getHoverBusinessCard(Shell host) {
		return new com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard(host, null);
	}


	/**
	 * Creates a new business card control. Will offer up the first one that it
	 * finds in this order: Sametime extension, HTML bizcard, SWT bizcard.
	 * 
	 * If the style contains the bit 0x1000, the Sametime extension and the HTML
	 * bizcard are skipped and the SWT bizcard is returned.
	 */
	@Override
	public BusinessCard getBusinessCard(Composite parent, int style) {
	    
	    // When bit 0x1000 is set, neither the preference nor the "bizcardUrl" key is read. The
	    // full style, including that bit, is still passed on to the SWT card.
	    if ((style & 0x00001000) != 0x00001000) {
	    
	        // first try the ST business card extension, but only if we're not configured to disable it
	        if (!PeopleApiPlugin.getDefault().getPrefAsBoolean(PREF_DISABLE_BIZ_CARD_EXT)) {
	            // Any exception from the extension constructor is logged at FINE and swallowed, so
	            // the HTML and SWT cards are still tried.
	            try {
	                /*
	                 * use the default business card implementation that
	                 * gets supplied by the Sametime extension
	                 */
	                return new STBizCardExtension(parent, style);
	            }
	            catch (Exception e) {
	                logger.log(Level.FINE, "Non-luanchable Business Card", e);
                }
	        }
	        
	        // next try the HTML business card if a business card URL is configured
	        if (PeopleApiPlugin.getDefault().getPreferenceStore().contains("bizcardUrl")) {
	            // Only the presence of the "bizcardUrl" key is checked, not its value.
	            return new HTMLBusinessCard(parent, style);
	        }
	    }
	    
	    /*
	     * fall back to the reference implementation, if no valid 
	     * business card extension is there and no HTML business card applies
	     */
        return new SwtBusinessCardImpl(parent, style);

	}

}
