package com.ibm.collaboration.realtime.people;

import java.util.EventObject;

/**
 * PersonEvent
 * 
 * This event notifies listeners of changes happening with the Person
 * 
 * @see PersonListener
 */



public class PersonEvent extends EventObject 
{
	/** The create. */
	public static final int TYPE_CREATE    = 1;

	/** The delete. */
	public static final int TYPE_DELETE    = 2;

	/** The save. */
	public static final int TYPE_SAVE = 3;
	
	/** The directory info refreshed. */
	public static final int TYPE_DIR_INFO_REFRESHED = 4;
	
	/** The directory info changed */
	public static final int TYPE_DIR_INFO_CHANGED = 4;
	
	
	/** The person. */
	private final Person person;

	/** The type. */
	private final int type;


	/**
	 * PersonEvent constructor.
	 * 
	 * @param source     the event source
	 * @param type       the type of event
	 * @param person     the person
	 */
	public PersonEvent( Object source, int type, Person person)
	{
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		// The type is stored without a check against the TYPE_ constants.
		this.type = type;
		this.person = person;
	}
		
	/** 
	 * @return the event type
	 */
	public int getType()
	{
		return this.type;
	}

	/**
	 * @return the person
	 */
	public Person getPerson()
	{
		// May be null, because the constructor does not check the person.
		return this.person;
	}
}
