/*
 * Holds the description of one Auto PD input field as strings that are set once in the
 * constructor: its label, Ant property key, type, accessible names and descriptions for the field
 * and its browse key, enable flag, default value and bundle. Value equality and hashing cover
 * every field except the bundle, so two fields with the same content but different bundles are
 * equal and hash alike.
 */
package com.ibm.esupport.model.service;

public class AutoPDInputField
{
    private String label;
	private String antPropertyKey;
	private String type;
	private String fieldAccessibleName;
	private String fieldAccessibleDescription;
	private String browseKeyAccessibleName;
	private String browseKeyAccessibleDescription;
	private String enable;
	private String defaultValue;
	private String bundle;
	
	/**
	 * Stores each argument as given without validation; any of them may be null, since equals and
	 * hashCode both handle null fields.
	 */
	public AutoPDInputField( final String label, 
						     final String antPropertyKey, 
							 final String type, 
							 final String fieldAccessibleName, 
							 final String fieldAccessibleDescription, 
							 final String browseKeyAccessibleName, 
							 final String browseKeyAccessibleDescription, 
							 final String enable, 
							 final String defaultValue, 
							 final String bundle )
	{
        this.label = label;
		this.antPropertyKey = antPropertyKey;
		this.type = type;
		this.fieldAccessibleName = fieldAccessibleName;
		this.fieldAccessibleDescription = fieldAccessibleDescription;
		this.browseKeyAccessibleName = browseKeyAccessibleName;
		this.browseKeyAccessibleDescription = browseKeyAccessibleDescription;
		this.enable = enable;
		this.defaultValue = defaultValue;
		this.bundle = bundle;
	}
	
	public String getLabel()
	{
	    return this.label;
	}
	
	public String getAntPropertyKey()
	{
	    return this.antPropertyKey;
	}
	
	public String getType()
	{
	    return this.type;
	}
	
	public String getFieldAccessibleName()
	{
	    return this.fieldAccessibleName;
	}
	
	public String getFieldAccessibleDescription()
	{
	    return this.fieldAccessibleDescription;
	}
	
	public String getBrowseKeyAccessibleName()
	{
	    return this.browseKeyAccessibleName;
	}
	
	public String getBrowseKeyAccessibleDescription()
	{
	    return this.browseKeyAccessibleDescription;
	}
	
	public String getEnable()
	{
	    return this.enable;
	}
	
	public String getDefaultValue()
	{
	    return this.defaultValue;
	}
	
	public String getBundle()
	{
	    return this.bundle;
	}
	
	/**
	 * A null field in obj matches only a null field here. The
	 * bundle field is never compared.
	 */
	public boolean equals( final Object obj )
	{
	    // Object.equals is reference identity, so this returns early only when obj is this very
	    // instance.
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof AutoPDInputField )
	    {
	        final AutoPDInputField other = (AutoPDInputField) obj;
	        
	        // Each clause is true on a mismatch: when other's value is non-null it must equal this
	        // value, otherwise this value must be null too, and the first true clause makes the
	        // method return false.
	        if( ( other.label != null ? !other.label.equals( this.label ) : this.label != null )
	            || ( other.antPropertyKey != null ? !other.antPropertyKey.equals( this.antPropertyKey ) : this.antPropertyKey != null )
	            || ( other.type != null ? !other.type.equals( this.type ) : this.type != null )
	            || ( other.fieldAccessibleName != null ? !other.fieldAccessibleName.equals( this.fieldAccessibleName ) : this.fieldAccessibleName != null )
	            || ( other.fieldAccessibleDescription != null ? !other.fieldAccessibleDescription.equals( this.fieldAccessibleDescription ) : this.fieldAccessibleDescription != null )
	            || ( other.browseKeyAccessibleName != null ? !other.browseKeyAccessibleName.equals( this.browseKeyAccessibleName ) : this.browseKeyAccessibleName != null )
	            || ( other.browseKeyAccessibleDescription != null ? !other.browseKeyAccessibleDescription.equals( this.browseKeyAccessibleDescription ) : this.browseKeyAccessibleDescription != null )
	            || ( other.enable != null ? !other.enable.equals( this.enable ) : this.enable != null )
	            || ( other.defaultValue != null ? !other.defaultValue.equals( this.defaultValue ) : this.defaultValue != null ) )
	        {
	            return false;
	        }
	        
	        return true;
	    }
	    
	    // Also reached for a null obj, because instanceof is false for null.
	    return false;
	}
	
	public int hashCode()
	{
	    // ANDs the hash of each compared field, using Integer.MAX_VALUE (every bit but the sign
	    // bit) for a null field so that a null leaves the low 31 bits of the other hashes
	    // untouched. For example, if label hashes to 6 and every other field is null, the result
	    // is 6 & Integer.MAX_VALUE = 6. The bundle is left out so the hash stays consistent with
	    // equals.
	    return ( this.label != null ? this.label.hashCode() : Integer.MAX_VALUE ) &
	           ( this.antPropertyKey != null ? this.antPropertyKey.hashCode() : Integer.MAX_VALUE ) &
	           ( this.type != null ? this.type.hashCode() : Integer.MAX_VALUE ) &
	           ( this.fieldAccessibleName != null ? this.fieldAccessibleName.hashCode() : Integer.MAX_VALUE ) &
	           ( this.fieldAccessibleDescription != null ? this.fieldAccessibleDescription.hashCode() : Integer.MAX_VALUE ) &
	           ( this.browseKeyAccessibleName != null ? this.browseKeyAccessibleName.hashCode() : Integer.MAX_VALUE ) &
	           ( this.browseKeyAccessibleDescription != null ? this.browseKeyAccessibleDescription.hashCode() : Integer.MAX_VALUE ) &
	           ( this.enable != null ? this.enable.hashCode() : Integer.MAX_VALUE ) &
	           ( this.defaultValue != null ? this.defaultValue.hashCode() : Integer.MAX_VALUE );
	}
}
