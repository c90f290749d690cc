package com.ibm.collaboration.realtime.people;

/**
 * Internal public group.
 *
 */
public interface IPublicGroup extends PublicGroup,GroupInternal{
	
}
