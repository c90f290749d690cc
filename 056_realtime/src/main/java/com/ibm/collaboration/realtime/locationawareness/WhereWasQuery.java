/*
 * Holds one connection identifier and two partner identifiers, all package-private.
 */
package com.ibm.collaboration.realtime.locationawareness;

public class WhereWasQuery {

	String connectionUID;
	String partnerUID;
	String partnerID;
	
	
}
