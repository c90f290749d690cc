package com.ibm.rtc.meetings.core;

import com.ibm.rtccore.RtcController;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.UpdateAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapter class to represent an RTC meeting controller.
 *
 */
public abstract class AbstractRtc4webController extends AbstractController implements Rtc4webController 
{
    UpdateHandler handler = null;
    /**
     * Named after the runtime class, so each subclass logs under its own name.
     */
    Logger logger = Logger.getLogger(this.getClass().getName());
    
    
	public AbstractRtc4webController (String id) {
		super(id);
	}
	
	/* (non-Javadoc)
	 * @see Controller#start()
	 */
	public void start () {		
		super.start();
		// Needs the session set by init. Without it, getSession() returns null and this throws.
		registerForRtcUpdates();
	}

	/* (non-Javadoc)
	 * @see Controller#stop()
	 */
	public void stop () {		
		super.stop();
		// After stop, setRefreshed throws NullPointerException until start creates a new handler.
		handler = null;
	}
	

	
	/**
	 * Register for and handles RTC4Web updates.
	 */
	public void registerForRtcUpdates(){
		handler = new UpdateHandler(getSession().getSpaceId(), getSession().getRtcController());
	}

	/**
	 * Resets, so the first update received will be treated as the list of union entries 
	 * @param refreshed
	 */
	public void setRefreshed(boolean refreshed){
		// Requires start to have run so that the handler exists.
		handler.setRefreshed(refreshed);
	}


    
    /**
     * Implemented by subclasses to  process RTC updates as they are received
     * @param incoming Update object from RTC server
     */
    protected abstract void processUpdate(Update incoming);
    


    
    /**
     * Adapter class to receive RTC Web updates
     *
     */
    class UpdateHandler extends UpdateAdapter
    {
        public UpdateHandler(String spaceId, RtcController rtcController) 
        {
            super(spaceId, rtcController);
            // The refresh is requested only after the adapter has been built for this space.
            rtcController.refresh(spaceId);
        }

        public void update(Update incoming)
        {
        	// Logs the inner handler's class name, not the controller's.
        	if (logger.isLoggable(Level.FINEST)){logger.finest("processUpdate received in " + this.getClass().getName());}
            processUpdate(incoming);
        }
    }
}
