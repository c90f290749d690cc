package com.ibm.esupport.model.service;

/**
 * One entry of a collector menu: its title, the ant script it runs and the bundle translating the
 * title.
 */
public class AutoPDMenuItem
{
	private String title;
	private String link;
	private String bundle;
	
	public AutoPDMenuItem( final String title, 
						   final String link, 
						   final String bundle )
	{
		this.title = title;
		this.link = link;
		this.bundle = bundle;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public String getLink()
	{
		return this.link;
	}
	
	public String getBundle()
	{
		return this.bundle;
	}
	
	public boolean equals( final Object obj )
	{
	    if( obj instanceof AutoPDMenuItem )
	    {
	        final AutoPDMenuItem other = (AutoPDMenuItem) obj;
	        return this.title.equals( other.title ) && this.link.equals( other.link );
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    return this.title.hashCode() & this.link.hashCode();
	}
}
