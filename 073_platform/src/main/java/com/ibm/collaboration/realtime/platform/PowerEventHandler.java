/*
 * Listens for power-management events from the power awareness manager and turns each recognized
 * one into a platform power status and a platform message event. getInstance lazily creates one
 * shared handler. initialize registers it with the manager once, and uninitialize removes it and
 * drops the manager reference, so the pair can be repeated. For each property change,
 * propertyChange reads the integer value of the new Event and sets the PlatformProvider status to
 * standby, suspend or normal. It posts the matching message event only when the message processor
 * has been started.
 */
package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.rcp.os.powerawareness.Event;
import com.ibm.rcp.os.powerawareness.IPowerAwarenessMgr;
import com.ibm.rcp.os.powerawareness.PowerAwarenessMgr;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PowerEventHandler implements PropertyChangeListener {
	  /**
	   * The logger and CNAME both use the package name, so records from this class carry the
	   * package as both logger name and source class.
	   */
	  private static final Logger logger = Logger.getLogger(PowerEventHandler.class.getPackage().getName());
	  private static final String CNAME = PowerEventHandler.class.getPackage().getName();
	  
	  /**
	   * Created on the first getInstance call and then reused.
	   */
	  private static PowerEventHandler s_instance = null;
	  private IPowerAwarenessMgr powerAwarenessMgr = null;
	  /**
	   * Guards initialize and uninitialize so the listener is added at most once per
	   * initialize/uninitialize cycle.
	   */
	  private boolean initialized = false;
	  
	  public static PowerEventHandler getInstance() {
		  if (s_instance == null)
			  s_instance = new PowerEventHandler();
		  
		  return s_instance;
	  }
	  
	  /**
	   * Private so instances come only through getInstance.
	   */
	  private PowerEventHandler() {
	  }
	  
	  public void initialize() {
		  if (initialized == false) {
			  initialized = true;
			  
			  powerAwarenessMgr = PowerAwarenessMgr.getInstance();
			  
			  powerAwarenessMgr.addListener(this);
		  }
	  }
	  
	  public void uninitialize() {
		  if (initialized) {
			  initialized = false;
			  
			  if (powerAwarenessMgr != null) {
				  powerAwarenessMgr.removeListener(this);
				  // Clearing the reference makes the next initialize fetch the manager again.
				  powerAwarenessMgr = null;
			  }
		  }
	  }

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    if (logger.isLoggable(Level.FINE)) {
	        logger.logp(Level.FINE,
	                CNAME,
	                "propertyChange",
                  "Event name = " + event.getPropertyName() +
                  ", old value=" + event.getOldValue() +
                  ", new value=" + event.getNewValue());
	      }
	    
    	try {
			MessageEvent messageEvent = null;
			
			// The cast expects the new value to be an Event. Any other type, or null, throws here,
			// is logged at SEVERE below, and nothing is posted.
			int eventValue = ((Event)(event.getNewValue())).getIntValue();
			
			if (eventValue == Event.STANDBY.getIntValue()) {
			      if (logger.isLoggable(Level.FINE)) {
			          logger.logp(Level.FINE,
			                  CNAME,
			                  "propertyChange",
			                  "Power Management STANDBY event received");
			        }
				PlatformProvider.getInstance().setPowserStatus(PlatformProvider.POWER_STATUS_STANDBY);
				messageEvent = PlatformMessageEvent.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.STANDBY);
			} else if (eventValue == Event.SUSPEND.getIntValue()) {
			      if (logger.isLoggable(Level.FINE)) {
			          logger.logp(Level.FINE,
			                  CNAME,
			                  "propertyChange",
			                  "Power Management SUSPEND event received");
			        }
				PlatformProvider.getInstance().setPowserStatus(PlatformProvider.POWER_STATUS_SUSPEND);
				messageEvent = PlatformMessageEvent.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.SUSPEND);
			} else if (eventValue == Event.RESUME_STANDBY.getIntValue()) {
			      if (logger.isLoggable(Level.FINE)) {
			          logger.logp(Level.FINE,
			                  CNAME,
			                  "propertyChange",
			                  "Power Management RESUME_STANDBY event received");
			        }
				// All three resume events map to POWER_STATUS_NORMAL, and only the posted message
				// event tells them apart.
				PlatformProvider.getInstance().setPowserStatus(PlatformProvider.POWER_STATUS_NORMAL);
				messageEvent = PlatformMessageEvent.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.RESUME_STANDBY);
			} else if (eventValue == Event.RESUME_SUSPEND.getIntValue()) {
			      if (logger.isLoggable(Level.FINE)) {
			          logger.logp(Level.FINE,
			                  CNAME,
			                  "propertyChange",
			                  "Power Management RESUME_SUSPEND event received");
			        }
				PlatformProvider.getInstance().setPowserStatus(PlatformProvider.POWER_STATUS_NORMAL);
				messageEvent = PlatformMessageEvent.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.RESUME_SUSPEND);
			} else if (eventValue == Event.RESUME_AUTOMATIC.getIntValue()) {
			      if (logger.isLoggable(Level.FINE)) {
			          logger.logp(Level.FINE,
			                  CNAME,
			                  "propertyChange",
			                  "Power Management RESUME_AUTOMATIC event received");
			        }
				PlatformProvider.getInstance().setPowserStatus(PlatformProvider.POWER_STATUS_NORMAL);
				messageEvent = PlatformMessageEvent.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.RESUME_AUTOMATIC);
			}
			
			// A value matching none of the five events leaves messageEvent null and the status
			// unchanged. Events arriving while the processor is not started are dropped, not
			// queued.
			if (messageEvent != null && MessageProcessor.isStarted()) {
				MessageProcessor.getInstance().postMessageEvent(messageEvent);
			}
	    	
		} catch (Exception e) {
	        // The exception object is passed so its stack trace is logged even when getMessage
	        // returns null.
	        logger.logp(Level.SEVERE, CNAME, "propertyChange", e.getMessage(), e);
		}
	}
}
