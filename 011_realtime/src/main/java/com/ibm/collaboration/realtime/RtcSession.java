package com.ibm.collaboration.realtime;

/**
 * A session with one real-time server for one signed-in user. It signs in and out, reports
 * sign-in events to SigninListeners and presence-service events to ServiceListeners, and hands
 * out the user's Self and the protocol services (presence, meeting, notification).
 */
public interface RtcSession {

	public void signIn();

	public void signOut();

	public boolean isSignedIn();

	/**
	 * @param reSignin true to sign in again by itself after an unexpected sign-out
	 */
	public void setAutoReSignin(boolean reSignin);

	public void addSigninListener(SigninListener listener);

	public void removeSigninListener(SigninListener listener);

	public void addServiceListener(ServiceListener listener);

	public void removeServiceListener(ServiceListener listener);

	public SigninInfo getSigninInfo();

	public Self getSelf();

	public Service getPresenceService();

	public Service getMeetingService();

	public Service getNotificationService();

	/**
	 * @return the protocol's own session object behind this session
	 */
	public Object getProtocolSession();
}
