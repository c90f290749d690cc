package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetWasAtInfoResponse;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenRequest;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenResponse;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry points behind the SOAP methods. Each request method always returns a non-null
 * response, and failures go into its error info instead of being thrown.
 */
public class NLSService {
    private static final Logger log;

	protected static String versionInfo;

    private static TimeHistogram loadHistogram;
    
    private static Timer maintenanceTimer;
    

	static {
		
		// make sure the plugin is initialized before taking its logger
		LocationPlugin.getDefault();
		// The logger must be taken after getDefault(), which initializes the plugin.
		log = LocationPlugin.logger;

		NLSProperties.VERSION = "4.0.1";
		String strTmp = "$Date: 2008/07/07 21:35:01 $";
		// Strips the 7-character "$Date: " prefix and the 2-character " $" suffix from the keyword
		// string.
		NLSProperties.VERSION_DATE = strTmp.substring(7, strTmp.length()-2);
		
		// The load time uses a 12-hour clock with an AM/PM marker and time zone.
		versionInfo = "NLS version "+NLSProperties.VERSION+"("+NLSProperties.VERSION_DATE+") "
						+ "loaded " + (new SimpleDateFormat("MMMM dd yyyy hh:mm a z")).format(new Date());
		log.fine(versionInfo);
		
		// load time histogram
		loadHistogram = getTimeHistogramInstance();

		// timer to do nightly maintenance
		maintenanceTimer = getMaintenanceTimerInstance();
	}
	
    /**
     * getLocation() - exposed SOAPService method to
     *  get a user's current location
     * 
     */

    public static GetLocationResponse getLocation(GetLocationRequest getLocationRequest) {
    	GetLocationResponse ret = new GetLocationResponse();
    	try {
    		log.fine("getLocation starts");
            // Checked before counting, so null requests never reach the histogram.
            if (getLocationRequest == null) {
            	String strTmp = "getLocation called with null request";
            	log.warning(strTmp);
                ret.setErrorInfo(strTmp);
                return ret;
            }
            
            // count event for histogram (type 0: getLocation)
            TimeHistogram histogram = loadHistogram;
            if (histogram != null)
            	histogram.countEvent(0);

			// validate caller's arguments; if any is invalid, return an error
			try {Validators.validateGetLocationRequest(getLocationRequest);}
			catch (NLSInvalidArgumentException ex) {
				// The error text carries the validation message, and the database is not touched.
				String strTmp = "getLocation NLSInvalidArgumentException: "+ex;
				log.warning(strTmp);
	            ret.setErrorInfo(strTmp);	            
	            return ret;
			}

            log.fine("NLS.getLocation: "+getLocationRequest.toString());

            // get user's personal and shared locations
            DBaccess.getPersonalLocation(getLocationRequest, ret);
            // Both calls fill the same response, so personal and shared locations come back
            // together.
            DBaccess.getSharedLocation(getLocationRequest, ret);
            
        } catch (java.lang.RuntimeException e) {
            // Only runtime exceptions are caught. Anything the DBaccess calls already set on ret
            // is kept alongside the error info.
            ret.setErrorInfo("RuntimeException in getLocation: " + e);
            log.warning(e.toString());
        }
        log.fine("getLocation ends");
        return ret;
    }
    
    /**
     * updateLocation() - exposed SOAPService method to
     *  Update a user's location
     */
    public static UpdateLocationResponse updateLocation(UpdateLocationRequest updateLocationRequest) {
        UpdateLocationResponse ret = new UpdateLocationResponse();
        try {
        	log.fine("updateLocation starts");
            if (updateLocationRequest == null) {
                // called with null pointer
                String strTmp = "updateLocation called with null request";
            	log.warning(strTmp);
                ret.setErrorInfo(strTmp);
                return ret;
            }
            
            // count event for histogram (type 1: updateLocation)
            TimeHistogram histogram = loadHistogram;
            if (histogram != null)
            	histogram.countEvent(1);

            // Validate request parameters; return an error if invalid
			try {Validators.validateUpdateLocationRequest(updateLocationRequest);}
			catch (NLSInvalidArgumentException ex) {
				String strTmp = "updateLocation NLSInvalidArgumentException: "+ex;
				log.warning(strTmp);
	            ret.setErrorInfo(strTmp);
	            return ret;
			}

            log.fine("NLS.updateLocation: "+updateLocationRequest.toString());

            // request is valid, process it
            DBaccess.updateLocation(updateLocationRequest, ret);
            log.fine("updateLocation completed\n");

         } catch (java.lang.RuntimeException e) {
            ret.setErrorInfo("RuntimeException in updateLocation: " + e);
            log.warning(e.toString());
        }
        log.fine("updateLocation ends");
        return ret;
    }
    
    /**
     * editPostalLocation() - exposed SOAPService method to edit a shared location
     */
    public static EditPostalLocationResponse editPostalLocation(
    					EditPostalLocationRequest editPostalLocationRequest) {
        EditPostalLocationResponse ret = new EditPostalLocationResponse();
        try {
        	log.fine("editPostalLocation starts");
            if (editPostalLocationRequest == null) {
                // called with null pointer
                String strTmp = "editPostalLocation called with null request";
            	log.warning(strTmp);
                ret.setErrorInfo(strTmp);
                return ret;
            }
            
            // count event for histogram (type 2: editPostalLocation)
            TimeHistogram histogram = loadHistogram;
            if (histogram != null)
            	histogram.countEvent(2);

            // Validate request parameters; return an error if invalid
			try {Validators.validateEditPostalLocationRequest(editPostalLocationRequest);}
			catch (NLSInvalidArgumentException ex) {
				String strTmp = "editPostalLocation NLSInvalidArgumentException: "+ex;
				log.warning(strTmp);
	            ret.setErrorInfo(strTmp);
	            return ret;
			}

            // request is valid, process it
			DBaccess.editPostalLocation(editPostalLocationRequest, ret);
            log.fine("editPostalLocation completed\n");

         } catch (java.lang.RuntimeException e) {
            ret.setErrorInfo("RuntimeException in editPostalLocation: " + e);
            log.warning(e.toString());
        }
        log.fine("editPostalLocation ends");
        return ret;
    }

    /**
     * findLocation() - exposed soap service method intended to handle invited
     * partner calling via IMProxy.
     * 
     */

    public static FindLocationResponse findLocation(FindLocationRequest findLocationRequest) {
        FindLocationResponse ret = new FindLocationResponse();
    	try {
            log.fine("findLocation starts");
            // As in getLocation, a null request returns early. Valid requests are counted as type
            // 0, since the histogram has only three types.
            if (findLocationRequest == null) {
        		// called with null pointer
        		String strTmp = "findLocation called with null request";
            	log.warning(strTmp);
                ret.setErrorInfo(strTmp);
                return ret;
        	}
            
            // count event for histogram (counted as getLocation)
            TimeHistogram histogram = loadHistogram;
            if (histogram != null)
            	histogram.countEvent(0);

            // validate caller's arguments; if any is invalid, return an error
			try {Validators.validateFindLocationRequest(findLocationRequest);}
			catch (NLSInvalidArgumentException ex) {
				String strTmp = "findLocation NLSInvalidArgumentException: "+ex;
				log.warning(strTmp);
	            ret.setErrorInfo(strTmp);	            
	            return ret;
			}

            log.fine("NLS.getLocation: "+findLocationRequest.toString());

            // get partner's personal and shared locations
            DBaccess.findLocation(findLocationRequest, ret);
            
        } catch (java.lang.RuntimeException e) {
        	ret.setErrorInfo("RuntimeException in getLocation: " + e);
            log.warning(e.toString());
        }
        log.fine("findLocation ends");
        return ret;
    }
    
    /**
     * placesIveBeen() - exposed SOAPService method to
     *	 get a list of the most recently voted locations
     */
    public static PlacesIveBeenResponse placesIveBeen(PlacesIveBeenRequest placesIveBeenRequest) {
    	// placesIveBeen is not counted in the load histogram.
    	PlacesIveBeenResponse ret = new PlacesIveBeenResponse();
        try {
            log.fine("placesIveBeen starts");
            if (placesIveBeenRequest == null) {
                // called with null pointer
                String strTmp = "updateLocation called with null request";
            	log.warning(strTmp);
                ret.setErrorInfo(strTmp);
                return ret;
            }

            // Validate request parameters; return an error if invalid
			try {Validators.validatePlacesIveBeenRequest(placesIveBeenRequest);}
			catch (NLSInvalidArgumentException ex) {
				String strTmp = "placesIveBeen NLSInvalidArgumentException: "+ex;
				log.warning(strTmp);
	            ret.setErrorInfo(strTmp);
	            return ret;
			}

            log.fine("NLS.placesIveBeen: "+placesIveBeenRequest.toString());

            // request is valid, process it
			DBaccess.getPlacesIveVoted(placesIveBeenRequest, ret);
            log.fine("placesIveBeen completed\n");

         } catch (java.lang.RuntimeException e) {
            ret.setErrorInfo("RuntimeException in updateLocation: " + e);
            log.warning(e.toString());
        }
        log.fine("placesIveBeen ends");
        return ret;
    }

    /**
     * getWasAtInfo() - exposed SOAPService method to
     * Get the value of Where that this server uses for it's heartbeat interval, 
     * heartbeat server address, heartbeat server port and where server port
     */

    public static GetWasAtInfoResponse getWasAtInfo() {
    	// There is no request, so there is no null check or validation. All four values are fixed
    	// once NLSProperties has loaded.
    	GetWasAtInfoResponse ret = new GetWasAtInfoResponse();
    	ret.setWhereWasHeartbeatInterval(NLSProperties.WHERE_WAS_HEARTBEAT_INTERVAL );
		ret.setWhereWasServerAddr(NLSProperties.WHERE_WAS_SERVER_ADDR  );
		ret.setWhereWasServerHeartbeatPort(NLSProperties.WHERE_WAS_SERVER_HEARTBEAT_PORT );
		ret.setWhereWasServerPort(NLSProperties.WHERE_WAS_SERVER_PORT);
        return ret;
    }

    /**
     * echoTest() - exposed SOAPService method to
     *	 Testing connectivity
     */

    public static String echoTest(String in, String in_prefix) {
        // String concatenation turns a null argument into "null", so (null, "x") gives "xnull".
        return in_prefix + in;
    }
	/*
	 * Timer stuff for load histogram
	 */

	/**
	 * Returns new TimeHistogram instance that supports multiple periods of counts
	 * covering 24 hours
	 */
	private static TimeHistogram getTimeHistogramInstance()
	{
		// 3 histogram types(getLocation, updateLocation, editPostalLocation),
		//  collection of 480 x 3-minute buckets going back 24 hours
		//  starting at 3:03 in the morning

		// checkpoint at 3:03 today
		Calendar ckmCalendar = Calendar.getInstance();
		ckmCalendar.set(Calendar.HOUR_OF_DAY, 3);
		ckmCalendar.set(Calendar.MINUTE, 3);
		ckmCalendar.set(Calendar.SECOND, 0);
		// The checkpoint is 3:03 today, three minutes after the 3:00 maintenance run, whether or
		// not that time has already passed.
		long checkpointMilliSeconds = ckmCalendar.getTime().getTime();
		// 480 buckets of 180,000 ms (3 minutes) span 1,440 minutes, exactly 24 hours.
		TimeHistogram timeHistogram =
			new TimeHistogram(3, 480, 3* 60 * 1000, checkpointMilliSeconds);
		// set listener for multiple dumps of histogram data
		timeHistogram.setMultiDumpListener(
			new TimeHistogram.MultiDumpListener() {
				public void dumpHistogram(TimeHistogram th, int[][] countArrays, long checkpointMilliSeconds)
				{
					// format checkpoint and table header info
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm EEE");
					// format each histogram row for each time bucket
					for (int row = 0; row < countArrays.length; row++)
					{
						int maxCount = 0;
					for (int hours = 0; hours < 24; hours++)
					{
						// 20 buckets of 3 minutes per hour
				        int bucketStartIndex = hours * 20;
						// For example, hour 5 starts at bucket 100, and 100 x 180,000 ms puts it 5
						// hours after the checkpoint.
						Date checkPointDate =
							new Date(checkpointMilliSeconds + (bucketStartIndex * th.getBucketInterval()));
						String dateLabel = sdf.format(checkPointDate);
						char[] bufch = new char[dateLabel.length()];
						Arrays.fill(bufch, ' ');
						String dateLabelBlanks = new String(bufch);
						String countLine = dateLabel;
							for (int bucket = 0;
								bucket < 20;
								bucket++)
							{
								if (hours == 0)
								{
									// Column header for the first hour. Bucket 7 gives "      +21
									// ", and the substring keeps the last six characters, "  +21
									// ", so every column is six wide.
									String strTmp = "      +"+((bucket*3 * 60 * 1000)/(60 * 1000))+" ";
									dateLabelBlanks +=
										strTmp.substring(strTmp.length() - "      ".length());
								}
								int bucketCount = countArrays[row][bucketStartIndex + bucket]; 
								if (bucketCount > maxCount)
									maxCount = bucketCount;
								 
								// A zero count prints only the comma, as "     ,". A count of 12
								// gives "   12,".
								String strTmp = (bucketCount == 0) ? "      ," : "      "+ bucketCount + ",";
								countLine +=
									strTmp.substring(strTmp.length() - "      ".length());
							}
							if (hours == 0)
								log.info(dateLabelBlanks);
							log.info(countLine);
					}
					}					
				}
			}
		);
		return timeHistogram;
	}
	/**
	 * Returns a status string and writes the snapshot through dumpSnapshot. When the histogram is
	 * null, for example after shutdown, the string says so instead.
	 */
	static String dumpHistogramData()
	{
		String result = "dumping histograms";
		log.fine("NLS.dumpHistogramData: "+result);
		result += "\n";
		// now dump all of the load and stress histograms
		if (loadHistogram == null)
		{
			String loadMsg = "can't - loadHistogram == null";
			result += loadMsg + "\n";
			log.fine("NLS.dumpHistogramData: "+loadMsg);
		}
		else
		{
			loadHistogram.dumpSnapshot();
			String loadMsg = "done";
			result += loadMsg + "\n";
			log.fine("NLS.dumpHistogramData: "+loadMsg);
		}
		result += (new Date()).toString();
		return result;
	}
	
	/*
	 * Timer stuff for maintenance tasks
	 */
	/**
	 * Returns new timer that will at a predetermined time do nightly server maintenance
	 */
	private static Timer getMaintenanceTimerInstance()
	{
		// find next 3:00 occurrence in the future
		Calendar ckmCalendar = Calendar.getInstance();
		ckmCalendar.set(Calendar.HOUR_OF_DAY, 3);
		ckmCalendar.set(Calendar.MINUTE, 0);
		ckmCalendar.set(Calendar.SECOND, 0);
		long checkpointMilliSeconds = ckmCalendar.getTime().getTime();
			// if that occurrence has passed or will soon pass, advance by 24 hours
			if (System.currentTimeMillis() + (5 * 1000) > checkpointMilliSeconds)
				checkpointMilliSeconds += (24 * 3600 * 1000);
		
		log.fine("NLS.maintenance: nightly maintenance scheduled for 3:00");
		// A daemon timer, so it does not keep the JVM alive.
		Timer timer = new Timer(true);
		// Fixed-rate with a period of 86,400,000 ms (24 hours). Delayed runs are caught up rather
		// than shifted.
		timer.scheduleAtFixedRate(
			new TimerTask()
			{
				public void run() 
				{
					if (NLSService.log.isLoggable(Level.INFO))
						NLSService.log.log(Level.INFO,
								"NLS.maintenance: doing nightly maintenance now");

					// housekeeping chores
					DBaccess.purgeOrphans();
				}
			},
			new Date(checkpointMilliSeconds),
			24 * 3600 * 1000
		);
		return timer;
	}
    /*
     * start-up initializations and checks 
     */
	static void startup()
	{
		// A new database gets the service's tables and the postal locations shipped with it.
		boolean made;
		Connection connection = null;
		try {
			connection = DBaccess.getConnection();
			ResultSet tables = connection.getMetaData().getTables(null, NLSProperties.NLS_SCHEMA, "NLS_USER_IDS", null);
			made = tables.next();
			tables.close();
		} catch (SQLException e) {
			log.warning("NLS.startup: no database: " + e);
			return;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
			}
		}
		if (made)
			return;
		log.info("NLS.startup: " + DBaccess.createNLSTables(true));
		try {
			BufferedReader postal = new BufferedReader(new InputStreamReader(
					NLSService.class.getResourceAsStream("postal_locations"), "UTF-8"));
			// postal code|country code|location, one a line
			for (String line; (line = postal.readLine()) != null;) {
				String[] fields = line.split("\\|");
				if (fields.length == 3)
					log.fine(DBaccess.adminAddPostalLocation(fields[0], fields[1], fields[2], false));
			}
			postal.close();
		} catch (IOException e) {
			log.warning("NLS.startup: postal locations not loaded: " + e);
		}
	}

    /*
     * shutdown tidying up
     */
    static void shutdown()
    {
		// dump accumulated stats for load histograms
		if (NLSService.log.isLoggable(Level.INFO))
			NLSService.log.log(Level.INFO,
					"NLS.shutdown: doing shutdown chores");
		if (loadHistogram != null)
		{
			dumpHistogramData();
			// shut down histogram thread
			TimeHistogram theHistogram = loadHistogram;
			// The field is cleared before cancel, so the request methods' null checks stop
			// counting events. dumpHistogramData runs first, while the field is still set.
			NLSService.loadHistogram = null;
			theHistogram.cancel();
			if (NLSService.log.isLoggable(Level.INFO))
				NLSService.log.log(Level.INFO,
						"NLS.shutdown: dumpHistogramData and kill histogram thread");
		}
		
		// cancel maintenance thread
		if (maintenanceTimer != null)
		{
			Timer maintenanceTimerTemp = maintenanceTimer;
			// Same order for the timer. A second shutdown finds both fields null and only logs.
			maintenanceTimer = null;
			maintenanceTimerTemp.cancel();		
			if (NLSService.log.isLoggable(Level.INFO))
				NLSService.log.log(Level.INFO,
						"NLS.shutdown: killed maintenance timer thread");
		}
	}	
}
