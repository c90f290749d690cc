package com.ibm.esupport.client.tools.pdtoolProvider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Accessors in this class exposed for use by IBM PD ToolDeployment Framework code. <br>
 * IM tool developers need consume only the the state name constants for this
 * class.
 */
public class PDToolRequest implements Serializable {

	/**
	 * A fixed id keeps serialized requests compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 151162143574019958L;

	/**
	 * A tool request state constant that represents the state new.
	 * <p>
	 * Generally, requests are created in this state.
	 */
	public static final int STATE_NEW = -1;

	/**
	 * A tool request state constant that represents the state waiting.
	 * <p>
	 * This request state normally implies that the request has been submitted
	 * to the framework
	 */
	public static final int STATE_WAITING = 0;

	/**
	 * A tool request state constant that represents the state executing
	 * <p>
	 * This request state normally implies that the request has been reserved
	 * for the purposes of execution by the framework.
	 */
	public static final int STATE_EXECUTING = 1;

	/**
	 * A tool request state constant that represents the state finished
	 * <p>
	 * A terminal state; no further state transitions are expected.
	 */
	public static final int STATE_FINISHED = 2;

	/**
	 * Created lazily by getInputs. Hashtable rejects null keys and values, so addInputParameter
	 * throws NullPointerException on either.
	 */
	private Hashtable inputs; // custom inputs and parameters

	/**
	 * Expected order is NEW (-1), WAITING (0), EXECUTING (1), FINISHED (2). setState checks
	 * neither the value nor the transition.
	 */
	private int state = STATE_NEW;

	private String toolID;

	private String outputDirectory;

	private String[] mainInputFiles;

	private String notificationEmailAddress; 


	
	/**
	 * Sorts in place in natural String order, which is case-sensitive: "B.log" comes before
	 * "a.log". A null array or element throws NullPointerException.
	 */
	public static void sortInputFileSelection(String[] fileNames) {
		Arrays.sort(fileNames);
	}

	/**
	 * Constructs a new instance in which all of the data found will have
	 * declared attributes implying an unknown or undetermined value.
	 */
	public PDToolRequest() {
		// all instance vars are defaulted to initial vals by constructor
		super();
	}

	/**
	 * Constructs a new instance with a specified identifier of the tool this
	 * request is to be used against.
	 * 
	 * @param toolID
	 *            the tool identifier
	 */
	public PDToolRequest(String toolID) {
		// Other fields keep their defaults: state is STATE_NEW and the rest are null.
		this();
		this.toolID = toolID;
	}

	/**
	 * Obtains the email address of the notification recipient.
	 * 
	 * @return the email address to notify
	 */
	public String getNotificationEmailAddress() {
		return notificationEmailAddress;
	}

	/**
	 * Identifies the email address that notifications should be routed to.
	 * 
	 * @param param
	 *            the email address to notify
	 */
	public void setNotificationEmailAddress(String param) {
		this.notificationEmailAddress = param;
	}

	/**
	 * Returns all input parameter(s) for this request.
	 * 
	 * @return a hash table
	 */
	public Hashtable getInputs() {
		if (null == inputs)
			inputs = new Hashtable(); 

		return inputs;
	}

	public void setInputs(Hashtable map) {
		// Keeps the caller's table itself, so later changes on either side are shared. Passing
		// null makes getInputs create a fresh empty table.
		inputs = map;
	}


	public void addInputParameter( String key, String value ){
		getInputs().put( key, value );
	}
	
	/**
	 * Return the state of this request.
	 * 
	 * @return int
	 */
	public int getState() {
		return state;
	}

	/**
	 * Set the state of this request.
	 * 
	 * @param i
	 *            the state, as defined by the STATE_* constants
	 */
	public void setState(int i) {
		state = i;
	}

	/**
	 * Obtains a collection of pathnames to those files that are considered the
	 * main files for this request.
	 * 
	 * @return the collection of main input files
	 */
	public String[] getMainInputFiles() {
		// Returns the stored array itself, which may be null if it was never set.
		return this.mainInputFiles;
	}

	public void setMainInputFiles(String[] mainInputFiles) {
		// Stores the array without copying, so later changes by the caller show through.
		this.mainInputFiles = mainInputFiles;
	}

	/**
	 * Obtains the identifier of the tool required by this request.
	 * 
	 * @return the identifier of the tool
	 */
	public String getToolID() {
		return toolID;
	}

	/**
	 * Identifies the tool required by this request.
	 * 
	 * @param toolID
	 *            the identifier of the tool
	 */
	public void setToolID(String toolID) {
		this.toolID = toolID;
	}


	/**
	 * Convenience method for testing if this request has completed its lifecycle
	 * as dictated by the framework.
	 * 
	 * @return true if the request is completed
	 * @see #getState()
	 */
	public boolean isComplete() {
		// Only STATE_FINISHED counts as complete; all other states, including unknown values, do
		// not.
		return (this.state == STATE_FINISHED);
	}

	/**
	 * Obtains the pathname of the output directory for this request.
	 * 
	 * @return the pathname of the output directory
	 */
	public String getOutputDirectory() {
		return outputDirectory;
	}

	public void setOutputDirectory(String dir) {
		this.outputDirectory = dir;
	}

}
