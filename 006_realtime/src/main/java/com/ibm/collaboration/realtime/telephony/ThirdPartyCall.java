/*
 * Adds nothing to Call; it distinguishes these calls by type alone.
 */
package com.ibm.collaboration.realtime.telephony;

public interface ThirdPartyCall extends Call {
	
}
