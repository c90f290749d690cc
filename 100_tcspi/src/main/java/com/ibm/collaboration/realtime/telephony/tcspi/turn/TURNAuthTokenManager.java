/*
 * Keeps one renewal schedule per community for TURN auth tokens through a single shared instance.
 * Registering a community stores a TURNAuthTokenRequest that holds the first token and schedules a
 * timer task to rerun that request each expiration period. Every reply handled by the request
 * calls tokenArrived again, which replaces the schedule with one based on the new expiry. Both
 * maps are guarded by locking on the map object itself, and callers read the current token through
 * getTURNAuthToken.
 */
package com.ibm.collaboration.realtime.telephony.tcspi.turn;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class TURNAuthTokenManager{
	
	private static final Logger logger = Logger.getLogger(TURNAuthTokenManager.class.getPackage().getName());
	private static final String CNAME = TURNAuthTokenManager.class.getName();
	/**
	 * One timer thread runs every community's renewal task, so renewals execute one after another.
	 */
	private Timer timer = null;
	
	private static TURNAuthTokenManager tokenManager =  new TURNAuthTokenManager();
	
	/**
	 * Keyed by community ID, with at most one request per community.
	 */
	private static Map<String, TURNAuthTokenRequest> turnTokenRequestMap = new HashMap<String, TURNAuthTokenRequest>();
	
	/**
	 * Holds the wrapper task currently scheduled for each community, so it can be cancelled when
	 * it is replaced or the community is removed.
	 */
	private Map<String, TimerTask> scheduledTaskMap = new HashMap<String, TimerTask>();

	private TURNAuthTokenManager() {
		super();
		timer = new Timer("TURN-TOKEN-Timer");
	}
	
	public static TURNAuthTokenManager getTokenManager() {
		return tokenManager;
	}
	
	/**
	 * Returns false and leaves the existing request and schedule untouched when the community is
	 * already registered. On success no request is sent yet; the supplied token serves until the
	 * first renewal that tokenArrived schedules.
	 */
	public boolean addCommunityToTURNTokenRequest(String communityId, String proxyUserName, String authToken, String defaultTokenExpirationTime){
		logger.fine(CNAME+" add request for community :: "+communityId + " defaultTokenExpirationTime :: "+defaultTokenExpirationTime);
		if(!isCommunityIdInMap(communityId)){
			TURNAuthTokenRequest tokenRequest = new TURNAuthTokenRequest(communityId, proxyUserName, authToken, defaultTokenExpirationTime, tokenManager);
			addCommunityToMap(communityId, tokenRequest);
			tokenArrived(communityId);
			return true;
		}
		return false;
	}
	
	/**
	 * Cancelling the wrapper stops future renewals, but a renewal already running still finishes.
	 */
	public void removeCommunityFromTURNTokenRequest(String communityId){
		TURNAuthTokenRequest tokenRequest = removeCommunityFromMap(communityId);
		TimerTask scheduledTask;
		synchronized (scheduledTaskMap) {
			scheduledTask = scheduledTaskMap.remove(communityId);
		}
		if(scheduledTask != null){
			scheduledTask.cancel();
		}
		if(tokenRequest != null){
			tokenRequest.cancel();
		}
	}
	
	
	protected void tokenArrived(String communityId){
		System.out.println("tokenArrived for community :: "+communityId);
		logger.fine("tokenArrived for community :: "+communityId);
		TURNAuthTokenRequest tokenRequest = getTurnRequestFromMap(communityId);
		if(tokenRequest != null){
			System.out.println("tokenArrived:: TokenExpirationTime :: "+tokenRequest.getTokenExpirationTime());
			logger.fine("tokenArrived:: TokenExpirationTime :: "+tokenRequest.getTokenExpirationTime());
			// expiration time is in minutes
			final TURNAuthTokenRequest request = tokenRequest;
			// A fresh wrapper is built on each call because a TimerTask can be scheduled only
			// once; the request object itself is never handed to the timer.
			TimerTask renewTask = new TimerTask() {
				public void run() {
					request.run();
				}
			};
			TimerTask previousTask;
			synchronized (scheduledTaskMap) {
				previousTask = scheduledTaskMap.put(communityId, renewTask);
			}
			// Cancelling the old wrapper keeps exactly one renewal schedule per community.
			if(previousTask != null){
				previousTask.cancel();
			}
			// Delay and period are both the expiry converted to milliseconds; for example, the
			// default 120 minutes gives 120*60*1000 = 7,200,000 ms, so the first renewal comes two
			// hours after this call.
			timer.scheduleAtFixedRate(renewTask, tokenRequest.getTokenExpirationTime()*60*1000, tokenRequest.getTokenExpirationTime()*60*1000);
		}
	}
	
	/**
	 * Returns null for a community that is not registered.
	 */
	public String getTURNAuthToken(String communityId){
		String turnAuthToken = null;
		TURNAuthTokenRequest tokenRequest = getTurnRequestFromMap(communityId);
		if(tokenRequest != null){
			turnAuthToken = tokenRequest.getAuthToken();
		}
		return turnAuthToken;
	}
	
	
	private void addCommunityToMap(String communityStId, TURNAuthTokenRequest tokenRequest){
		synchronized (turnTokenRequestMap) {
			turnTokenRequestMap.put(communityStId, tokenRequest);
		}
	}
	
	
	private TURNAuthTokenRequest getTurnRequestFromMap(String communityStId){
		TURNAuthTokenRequest tokenRequest = null;
		synchronized (turnTokenRequestMap) {
			tokenRequest = turnTokenRequestMap.get(communityStId);
		}
		return tokenRequest;
	}
	
	private TURNAuthTokenRequest removeCommunityFromMap(String communityStId){
		TURNAuthTokenRequest tokenRequest = null;
		synchronized (turnTokenRequestMap) {
			tokenRequest = turnTokenRequestMap.remove(communityStId);
		}
		return tokenRequest;
	}
	
	private boolean isCommunityIdInMap(String communityStId){
		boolean stidInMap = false;
		synchronized (turnTokenRequestMap) {
			stidInMap =  turnTokenRequestMap.containsKey(communityStId);		}
		return stidInMap;
	}
	
}
