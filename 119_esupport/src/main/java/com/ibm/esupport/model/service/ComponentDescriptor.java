/*
 * Pairs a component id with its description and compares both by value.
 */
package com.ibm.esupport.model.service;

public class ComponentDescriptor
{
	private String componentId;
	private String description;
	
	public ComponentDescriptor( final String componentId, 
		   						final String description )
	{
		this.componentId = componentId;
		this.description = description;
	}
	
	public String getComponentId()
	{
		return this.componentId;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public boolean equals( final Object obj )
	{
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof ComponentDescriptor )
	    {
	        final ComponentDescriptor other = (ComponentDescriptor) obj;
	        
	        // A null id or description in other matches any value here, while non-null ones must
	        // be equal. So a ComponentDescriptor with both fields null, passed as obj, equals any
	        // ComponentDescriptor.
	        if( ( other.componentId != null && !other.componentId.equals( this.componentId ) )
	            || ( other.description != null && !other.description.equals( this.description ) ) )
	        {
	            return false;
	        }
	        
	        return true;
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // ANDs the two string hashes, with Integer.MAX_VALUE in place of a null field.
	    final int hashCode = ( this.componentId != null ? this.componentId.hashCode() : Integer.MAX_VALUE ) & 
	                         ( this.description != null ? this.description.hashCode() : Integer.MAX_VALUE );
	    
	    return hashCode;
	}
}
