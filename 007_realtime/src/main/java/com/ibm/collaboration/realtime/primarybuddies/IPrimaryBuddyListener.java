/*
 * Package-private callback that receives a PrimaryBuddy and the name of its changed property.
 */
package com.ibm.collaboration.realtime.primarybuddies;

interface IPrimaryBuddyListener
{
	void handleBuddyPropertyChange(PrimaryBuddy buddy, String property);
}
