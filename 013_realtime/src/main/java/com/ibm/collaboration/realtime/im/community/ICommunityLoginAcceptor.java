package com.ibm.collaboration.realtime.im.community;

/**
 * Returning false rejects the login, and the password arrives as a plain String.
 */
public interface ICommunityLoginAcceptor 
{
	/**
	 * Accept a user login attempt.
	 * 
	 * @param userId The userid of the user.
	 * @param password The password of the user.
	 * @return <code>true</code> if the user being logged in is an expected 
	 *         user; otherwise, <code>false</code>.
	 */
	public boolean acceptUser(String userId, String password);
}
