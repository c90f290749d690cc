package com.ibm.collaboration.realtime.accessibility;

import com.ibm.collaboration.realtime.browser.BrowserListener;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;

public class BrowserKeyListener extends BrowserListener {
	
	/** The logger instance for this class **/
	private static final Logger s_logger = Logger.getLogger(BrowserKeyListener.class.getName());
	
	/**
	 * Keyed by the browser's toString(), holding the last event target seen for each browser. All
	 * access synchronizes on the map.
	 */
	public static HashMap<String, EventTarget> map = new HashMap<>();
	
	public void handleEvent(Event event) {
		if(Activator.getDefault().getPreferenceStore().getBoolean("useAcc")){		
			EventTarget targ = null;
			// Reads the previous target and stores the new one in one locked step, so two events
			// cannot both see the same previous target.
			synchronized (map) {
				targ = map.get(getBrowser().toString());
				map.put(getBrowser().toString(),event.getTarget());
			}
			EventTarget target = event.getTarget();
			HTMLAnchorElement gotoel = (HTMLAnchorElement) getBrowser().getDocument().getElementById("goto");
			// After the first event the existing "goto" anchor is moved from its current parent.
			// On the first event for a browser, or when the document has no anchor, a new one is created.
			if(targ!=null && gotoel!=null){			
				gotoel.getParentNode().removeChild(gotoel);
			} else {
				gotoel = (HTMLAnchorElement)getBrowser().getDocument().createElement("a");
				gotoel.setId("goto");
				gotoel.setName("goto");
			}

			// Any failure while appending is logged at SEVERE and otherwise ignored.
			try {
				((HTMLElement)target).appendChild(gotoel);
			} catch(Throwable t) {
			    if (s_logger.isLoggable(Level.SEVERE)) {	            
	                s_logger.log(Level.SEVERE, t.getMessage(), t);
	            }
			}
		}
	}

}
