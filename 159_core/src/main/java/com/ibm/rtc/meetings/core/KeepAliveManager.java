/*
 * Runs as a timer task that sends a GET to the meeting server at a fixed interval. start picks the
 * URL from the server's rtc4web version. It then waits until the policy cache holds policies for
 * the host and user, either at once or through a PolicyAvailable notification.
 * handlePolicyAvailable then applies an optional interval and schedules the task. stop cancels the
 * timer, and a cancelled Timer cannot schedule again, so an instance cannot be restarted.
 */
package com.ibm.rtc.meetings.core;

import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * A Class that allows us to periodically send a message to the server
 * to ensure that the basic service of meetings is still running, in
 * the event that the social content connector for real time is down.
 * 
 *
 */
public class KeepAliveManager extends TimerTask implements ResponseHandler, NotificationListener {

	private HttpClientManager clientManager = null;
	private Session session = null;
	private boolean isRunning = false;
	private Timer timer = null;

	//Defaults
	private static final long DEFAULT_TIMER_INTERVAL = 55 * 1000;
	private static final double MINIMUM_SERVER_RTC4WEB_VERSION = 1.2;
	private long timerInterval = DEFAULT_TIMER_INTERVAL;
	private static final String OLD_SERVER_URL = "/rtc/buildinfo.txt";
	private static final String NEW_SERVER_URL = "/rtc/nop.jsp";
	private String fullUrl = null;

	private boolean shouldStart = false;

	private Logger logger = Logger.getLogger(KeepAliveManager.class.getName());

	public KeepAliveManager(Session sessionObj) {
		this.session = sessionObj;
		this.clientManager = this.session.getHttpClientManager();
		timer = new Timer("KeepAliveManager Timer");
	}

	public void start(){
		if(logger.isLoggable(Level.FINER)) logger.entering(KeepAliveManager.class.getName(), "start");

		//Figure out the right URI
		if(ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(), 
				"rtc4web", MINIMUM_SERVER_RTC4WEB_VERSION)){
			// Servers at rtc4web 1.2 or later are polled at nop.jsp; older ones are polled at
			// buildinfo.txt.
			fullUrl = session.getHostURL() + NEW_SERVER_URL;
		} else {
			fullUrl = session.getHostURL() + OLD_SERVER_URL;
		}

		if(logger.isLoggable(Level.FINE)) logger.fine("Setting URL to be: " + fullUrl);

		// Set before the policy check so that handlePolicyAvailable, whether it is called now or
		// from a later notification, knows a start is still pending.
		shouldStart = true;
		//Load the Interval from Policy
		if(PolicyCache.getPolicyCache().isPolicyAvailable(session.getHostURL(), session.getUserName())){
			handlePolicyAvailable();
		} else {
			session.getNotificationCenter().addNotificationListener("PolicyAvailable", this);
		}

		if(logger.isLoggable(Level.FINER)) logger.exiting(KeepAliveManager.class.getName(), "start");
	}

	public void stop(){
		isRunning = false;
		// Clearing this flag and removing the listener keep a PolicyAvailable notification that
		// arrives after stop from scheduling the task.
		shouldStart = false;
		session.getNotificationCenter().removeNotificationListener("PolicyAvailable", this);
		timer.cancel();
	}

	public void run(){
		if(isRunning){
			try {
				final GetMethod method = new GetMethod(fullUrl);
				clientManager.post(method, this);
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private void handlePolicyAvailable() {
		if(logger.isLoggable(Level.FINER)) logger.entering(KeepAliveManager.class.getName(), "handlePolicyAvailable");
		//Called once policies are available; reads the interval and starts the timer
		final Policy policy = PolicyCache.getPolicyCache().getPolicyById(session.getHostURL(), session.getUserName(), 
				"meetingroom.keepAliveTime");
		
		if(policy != null){
			String value = policy.getValue();
			// The policy value goes straight to schedule as milliseconds; a non-numeric value
			// throws NumberFormatException and the task is left unscheduled.
			int timerInMillis = Integer.valueOf(value);
			if(logger.isLoggable(Level.FINE)) logger.fine("Setting Timer Interval to be " + timerInMillis + "s");
			timerInterval = timerInMillis;
		}
		
		//Start immediately, then repeat at the interval
		if(shouldStart){
			isRunning = true;
			shouldStart = false;
			// The first ping fires at once (delay 0), and with the default interval later pings
			// follow every 55000 ms. shouldStart is cleared just before, so a second call cannot
			// schedule this task twice, which Timer rejects.
			timer.schedule(this, 0, timerInterval);
		}
		
		if(logger.isLoggable(Level.FINER)) logger.exiting(KeepAliveManager.class.getName(), "handlePolicyAvailable");
	}

	@Override
	public void processResponse(int statusCode, HttpMethod method) {
		if(logger.isLoggable(Level.FINEST)) logger.finest("ProcessResponse Status Code: " + statusCode);
	}

	@Override
	public void notification(Notification n) {
		// The listener is removed before handling, so later PolicyAvailable notifications do not
		// run handlePolicyAvailable again.
		session.getNotificationCenter().removeNotificationListener("PolicyAvailable", this);
		handlePolicyAvailable();
	}
}
