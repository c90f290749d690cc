/*
 * Immutable holder for a modification type string given at construction.
 */
package com.ibm.collaboration.realtime.buddylist;

public class ExternalModification 
{
	
	
	public ExternalModification(String type)
	{
		
		this.type=type;
		
	}
	
  private final String type;
  
  public String getType ()
  {
    return type;
  }
}
