/*
 * Declares a public class that has no fields or methods.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

public class ITProxyData {

}
