package com.ibm.collaboration.realtime;

/**
 * Told when an RtcSession has signed in or out.
 */
public interface SigninListener {

	public void signedIn(SigninEvent event);

	public void signedOut(SigninEvent event);
}
