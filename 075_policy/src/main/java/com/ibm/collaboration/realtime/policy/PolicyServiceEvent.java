/*
 * Reports a policy query outcome to listeners. It carries a type code, queried or failed, the
 * RtcSession the query belonged to, and either a policy map or an error code. Which of the two is
 * set depends on the constructor used.
 */
package com.ibm.collaboration.realtime.policy;

import com.ibm.collaboration.realtime.RtcSession;

import java.util.EventObject;
import java.util.Map;

/**
 * Event carrying the result of a policy query.
 */
public class PolicyServiceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_POLICY_QUERIED = 0;
	public static final int TYPE_POLICY_FAILED = 1;

	private final int m_type;
	private int m_errorCode;
	private Map<String, Policy> m_policies;
	private final RtcSession m_rtcSession;
	
	/**
	 * Failure form: the policy map stays null.
	 */
	public PolicyServiceEvent(Object source, RtcSession rtcSession, int type, int errorCode) {
		super(source);
		m_rtcSession = rtcSession;
		m_type = type;
		m_errorCode = errorCode;
	}
	
	/**
	 * Success form: the error code stays 0, so check getEventType before relying on either field.
	 */
	public PolicyServiceEvent(Object source, RtcSession rtcSession, int type, Map<String, Policy> policies) {
		super(source);
		m_rtcSession = rtcSession;
		m_type = type;
		m_policies = policies;
	}
	
	/**
	 * @return the m_policies
	 */
	public Map<String, Policy> getPolicies() {
		return m_policies;
	}

	/**
	 * @return the m_errorCode
	 */
	public int getErrorCode() {
		return m_errorCode;
	}

	/**
	 * @return the m_type
	 */
	public int getEventType() {
		return m_type;
	}

	/**
	 * @return the m_rtcSession
	 */
	public RtcSession getRtcSession() {
		return m_rtcSession;
	}

}
