package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.util.NamedPipe;
import com.ibm.collaboration.realtime.util.NamedPipeListener;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The InstanceEventListener will listen to the events that are published into 
 * the named pipe.
 * This class implements NamedPipeListener and the relevant processLine method in it
 */
public class InstanceEventListener implements NamedPipeListener {
    private static final Logger logger = Logger.getLogger(InstanceEventListener.class.getName());
    private static final String CNAME = InstanceEventListener.class.getName();

    public static final String PIPE_NAME_PREFIX_STANDALONE = "stp."; //$NON-NLS-1$
    public static final String PIPE_NAME_PREFIX_EMBEDDED = "stpe."; //$NON-NLS-1$
    
    
    private NamedPipe linuxPipe = null; 

    /**
     * Opens the named pipe and starts reading from it.
     */
    public void startListeningToEvents() {
    	// A second start while the pipe is open does nothing. The pipe name prefix depends on
    	// whether the platform runs standalone ("stp.") or embedded ("stpe.").
    	if(linuxPipe == null) {
    		String pipeName;
    		if(PlatformUtil.isStandalone()) {
    			pipeName = PIPE_NAME_PREFIX_STANDALONE;
    		} else {
    			pipeName = PIPE_NAME_PREFIX_EMBEDDED;
    		}
    		linuxPipe = new NamedPipe(pipeName);
    		linuxPipe.addListener(this);
    		linuxPipe.startReading();
    	}
    }
    
    /**
     * Stops reading from the named pipe and releases it.
     */
    public void stopListeningToEvents() {
    	if(linuxPipe != null) {
    		linuxPipe.stopReading();
    		linuxPipe.removeListener(this);
    		linuxPipe.stopReading();
    		// Dropping the reference lets a later start open a new pipe.
    		linuxPipe = null;
    	}
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.util.NamedPipeListener#processLine(java.lang.String)
     */
    public void processLine(String line) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processLine", "Line from named pipe: " + line); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Example lines:
		// powermanagement hibernate
		// powermanagement resume
		// powermanagement thaw
		// powermanagement suspend
		StringTokenizer st = new StringTokenizer(line);
		// Blank lines, unknown commands and unknown power states produce no event.
		if (st.hasMoreTokens()) {
			MessageEvent event = null;
			// There's a command
			String cmd = st.nextToken();
			if ("powermanagement".equals(cmd)) { //$NON-NLS-1$
				// Power Management
				if (st.hasMoreTokens()) {
					String pmstate = st.nextToken();
					if ("hibernate".equals(pmstate)) { //$NON-NLS-1$
						event = PlatformMessageEvent
								.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.HIBERNATE);
					} else if ("suspend".equals(pmstate)) { //$NON-NLS-1$
						event = PlatformMessageEvent
								.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.SUSPEND);
					} else if ("resume".equals(pmstate)) { //$NON-NLS-1$
						event = PlatformMessageEvent
								.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.RESUME_SUSPEND);
					} else if ("thaw".equals(pmstate)) { //$NON-NLS-1$
						event = PlatformMessageEvent
								.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.RESUME_HIBERNATE);
					}
				}
			}
			// Events are dropped, not queued, while the message processor is not started.
			if (event != null && MessageProcessor.isStarted()) {
				MessageProcessor.getInstance().postMessageEvent(event);
			}
		}
    }
}
