/*
 * Groups the menu items and input fields of one Auto PD menu in two arrays, which the add methods
 * replace with copies one element longer. Equality is order-sensitive over both arrays, while the
 * hash ANDs the element hashes and so ignores order; equal menus still hash alike.
 */
package com.ibm.esupport.model.service;

public class AutoPDMenu
{
	private AutoPDMenuItem [] autoPDMenuItems;
	private AutoPDInputField [] autoPDInputFields;
	
	public AutoPDMenu( final AutoPDMenuItem [] autoPDMenuItems, 
                       final AutoPDInputField [] autoPDInputFields )
	{
		this.autoPDMenuItems = autoPDMenuItems;
		this.autoPDInputFields = autoPDInputFields;
	}
	
	public AutoPDMenuItem[] getAutoPDMenuItems()
	{
		return this.autoPDMenuItems;
	}

	public AutoPDInputField[] getAutoPDInputFields()
	{
		return this.autoPDInputFields;
	}
	
	/**
	 * Ignores null. Otherwise it allocates an array of length n + 1, copies the n existing items
	 * and puts the new one last. The current array must be non-null because its length is read.
	 */
	public void addAutoPDMenuItem( final AutoPDMenuItem autoPDMenuItem )
	{
	    if( autoPDMenuItem == null )
	    {
	        return;
	    }
	    
	    final AutoPDMenuItem [] newArray = new AutoPDMenuItem[this.autoPDMenuItems.length + 1];
	    System.arraycopy( this.autoPDMenuItems, 0, newArray, 0, this.autoPDMenuItems.length );
	    newArray[newArray.length - 1] = autoPDMenuItem;
	    this.autoPDMenuItems = newArray;
	}
	
	/**
	 * Grows the input-field array by the same copy-and-append step as addAutoPDMenuItem.
	 */
	public void addAutoPDInputField( final AutoPDInputField autoPDInputField )
	{
	    if( autoPDInputField == null )
	    {
	        return;
	    }
	    
	    final AutoPDInputField [] newArray = new AutoPDInputField[this.autoPDInputFields.length + 1];
	    System.arraycopy( this.autoPDInputFields, 0, newArray, 0, this.autoPDInputFields.length );
	    newArray[newArray.length - 1] = autoPDInputField;
	    this.autoPDInputFields = newArray;
	}
	
	public boolean equals( final Object obj )
	{
	    boolean identical = super.equals( obj );
	    
	    if( identical )
	    {
	        return true;
	    }
	    
	    if( obj instanceof AutoPDMenu )
	    {
	        final AutoPDMenu other = (AutoPDMenu) obj;
	        
	        // Compare Auto PD menu items
	        AutoPDMenuItem [] items2compare = other.getAutoPDMenuItems();
	        AutoPDMenuItem [] mergedItems = this.getAutoPDMenuItems();
	        
	        boolean matchedItems = true;
            
            // A length difference ends the check at once. Otherwise other's items are compared
            // index by index with the items here, so reordered items are not equal, and other's
            // items must be non-null because equals is called on them.
            if( items2compare.length != mergedItems.length )
            {
                return false;
            }
	        
	        for( int i = 0; i < items2compare.length; i++ )
	        {
	            matchedItems = ( matchedItems && items2compare[i].equals( mergedItems[i] ) );
	        }
	        
	        // Compare Auto PD input fields
	        AutoPDInputField [] inputFields2compare = other.getAutoPDInputFields();
	        AutoPDInputField [] mergedInputFields = this.getAutoPDInputFields();
	        
	        boolean matchedInputFields = true;
            
            if( inputFields2compare.length != mergedInputFields.length )
            {
                return false;
            }
	        
	        for( int i = 0; i < inputFields2compare.length; i++ )
	        {
	            matchedInputFields = ( matchedInputFields && inputFields2compare[i].equals( mergedInputFields[i] ) );
	        }
	        
	        if( matchedItems && matchedInputFields )
	        {
	            return true;
	        }
	        
	        return false;
	    }
	    
	    return false;
	}
	
	public int hashCode()
	{
	    // Starting from Integer.MAX_VALUE means an empty array clears no bits; each element hash
	    // then clears bits, so item hashes 12 and 10 give 12 & 10 = 8.
	    int hashCode = Integer.MAX_VALUE;
	    
	    final AutoPDMenuItem [] menuItems = this.getAutoPDMenuItems();
	    for( int i = 0; i < menuItems.length; i++ )
	    {
	        hashCode &= menuItems[i].hashCode(); 
	    }
	    
	    int hashCode1 = Integer.MAX_VALUE;
	    
	    final AutoPDInputField [] fields = this.getAutoPDInputFields();
	    for( int i = 0; i < fields.length; i++ )
	    {
	        hashCode1 &= fields[i].hashCode(); 
	    }
	    
	    return hashCode & hashCode1;
	}
}
