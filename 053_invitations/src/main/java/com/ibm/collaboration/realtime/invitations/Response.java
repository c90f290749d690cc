package com.ibm.collaboration.realtime.invitations;

/**
 * Holds a response message to return back<br>
 *
 */
public class Response{
	/**
	 * Boolean state to return<br>
	 * True if successful<br>
	 * False if not<br>
	 */
	public boolean state = false;
	
	/**
	 * Message with information<br>
	 */
	public String reason = null;
	
	/**
	 * Constructs a basic response using false as the state of the response <br>
	 */
	public Response(){
		// Defaults to failure with no reason. Callers must pass true for success.
		this(false, null);
	}
	
	/**
	 * Constructs a basic response with the given state<br>
	 * @param state
	 */
	public Response(boolean state){
		this(state, null);
	}
	
	/**
	 * Constructs a basic response with the given state<br>
	 * @param state
	 * @param reason message
	 */
	public Response(boolean state, String reason){
		this.state = state;
		this.reason = reason;	
	}
}
