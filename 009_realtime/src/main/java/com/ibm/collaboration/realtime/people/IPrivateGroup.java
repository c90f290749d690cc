package com.ibm.collaboration.realtime.people;

/**
 * Internal private group that can hold sub groups.
 *
 */
public interface IPrivateGroup extends PrivateGroup,INestableGroup{
	
	
}
