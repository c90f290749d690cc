/*
 * Pairs an Auto PD menu file name with its AutoPDMenu, giving value equality and an AND-combined
 * hash over both fields.
 */
package com.ibm.esupport.model.service;

public class CollectorConfiguration
{
	private String autoPDMenuFileName;
	private AutoPDMenu autoPDMenu;
	
	public CollectorConfiguration( final String autoPDMenuFileName, 
		   						   final AutoPDMenu autoPDMenu )
	{
		this.autoPDMenuFileName = autoPDMenuFileName;
		this.autoPDMenu = autoPDMenu;
	}
	
	public String getAutoPDMenuFileName()
	{
		return this.autoPDMenuFileName;
	}
	
	public AutoPDMenu getAutoPDMenu()
	{
		return this.autoPDMenu;
	}
	
	public boolean equals( final Object obj )
	{
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof CollectorConfiguration )
	    {
	        final CollectorConfiguration other = (CollectorConfiguration) obj;
	        
	        // A null field in other acts as a wildcard that matches any value here, while a
	        // non-null field must be equal. So a.equals(b) can be true while b.equals(a) is false.
	        if( ( other.autoPDMenuFileName != null && !other.autoPDMenuFileName.equals( this.autoPDMenuFileName ) )
	            || ( other.autoPDMenu != null && !other.autoPDMenu.equals( this.autoPDMenu ) ) )
	        {
	            return false;
	        }
	        
	        return true;
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // A null field contributes Integer.MAX_VALUE, which keeps the low 31 bits of the other
	    // field's hash.
	    return ( this.autoPDMenuFileName != null ? this.autoPDMenuFileName.hashCode() : Integer.MAX_VALUE ) &
	           ( this.autoPDMenu != null ? this.autoPDMenu.hashCode() : Integer.MAX_VALUE );
	}
}
