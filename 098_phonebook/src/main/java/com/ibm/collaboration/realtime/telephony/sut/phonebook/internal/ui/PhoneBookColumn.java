/*
 * Builds and caches the columns of the phone book table, one FolderDesignColumn for each supported
 * alias, each with its display name, alignment, width, resizing and sort direction.
 * getColumn(String) creates a column the first time it is asked for and keeps it in a static
 * field, so every later request returns the same object. It also registers the column in the
 * shared columns map under its INDEX_ constant. getColumn(int) only reads that map, so it finds a
 * column only after the alias lookup has run for it.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.csi.types.Alignment;
import com.ibm.csi.types.FolderDesignColumn;
import com.ibm.csi.types.SortDirection;

import java.util.HashMap;

public class PhoneBookColumn 
{
	private static FolderDesignColumn nameColumn = null;
	private static FolderDesignColumn compColumn = null;
	private static FolderDesignColumn numbersColumn = null;
	private static FolderDesignColumn showColumn = null;
	private static FolderDesignColumn hiddenColumn = null;
	
	public static final String ID_CONTACTID = "contactId";
	public static final String ID_NAME = "Name";
	public static final String ID_COMPANY = "Company";
	public static final String ID_CALL_ICON = "call_icon";
	public static final String ID_PHONE_NUMBERS = "phone_numbers";
	public static final String ID_SHOW_IN_CONTACTS = "show_in_contacts";
	public static final String ID_SEPERATOR = "seperator";
	/**
	 * Filled only by getColumn(String). The hidden contact-id column is never put here, so index
	 * INDEX_CONTACTID stays empty.
	 */
	public static HashMap<Integer, FolderDesignColumn> columns = new HashMap<Integer, FolderDesignColumn>();
	
	public static final int INDEX_CONTACTID = 0;
	public static final int INDEX_NAME = 1;
	public static final int INDEX_COMPANY = 2;
	public static final int INDEX_PHONE_NUMBERS = 3;
	public static final int INDEX_SHOW_IN_CONTACTS = 4;
	
	/**
	 * Matches the alias case-insensitively against the supported IDs and returns null for any
	 * other alias, including ID_CALL_ICON and ID_SEPERATOR. A null alias throws
	 * NullPointerException. Platform and contrast settings are read only when a column is first
	 * built, so later calls keep the widths chosen then.
	 */
	public static FolderDesignColumn getColumn( String alias )
	{
		if (alias.equalsIgnoreCase(ID_CONTACTID))
		{
			if (hiddenColumn == null)
			{
				hiddenColumn = new FolderDesignColumn();
				hiddenColumn.setAlias(ID_CONTACTID);
				hiddenColumn.setHidden(true);
			}
			return hiddenColumn;
		}
		
		if (alias.equalsIgnoreCase(ID_NAME))
		{
			if (nameColumn == null)
			{
				nameColumn = new FolderDesignColumn();
				nameColumn.setDisplayName(Messages.title_name); 
				nameColumn.setHeaderAlignment(Alignment.CENTER);
				nameColumn.setAlias(ID_NAME);
				nameColumn.setAlignment(Alignment.LEFT);
				nameColumn.setShowOnlineStatus(true);
				nameColumn.setOnlineNameColumn(0);
				
				if(TelephonyCoreUtil.isMac())
				{
					nameColumn.setWidth(100);
				}
				else{
					nameColumn.setWidth(95);
				}
				
				// High contrast overrides the platform width, so the column is 160 wide on Mac and
				// on every other platform alike.
				if(SwtUtils.usingHighContrast()){
					nameColumn.setWidth(160);
				}
				
				nameColumn.setSortDirection(SortDirection.DESCENDING);
				nameColumn.setResizable(true);
			}
			columns.put(PhoneBookColumn.INDEX_NAME, nameColumn);
			return nameColumn;
		}
		if( alias.equalsIgnoreCase( ID_COMPANY ) )
		{
			if( compColumn == null )
			{
				compColumn = new FolderDesignColumn();
				compColumn.setAlias(ID_COMPANY);
				compColumn.setAlignment(Alignment.LEFT);
				compColumn.setDisplayName(Messages.title_company);
				compColumn.setHeaderAlignment(Alignment.CENTER);
				if(TelephonyCoreUtil.isMac())
					compColumn.setWidth(80);
				else
					compColumn.setWidth(75);
				
				// Same rule as the name column: 110 replaces either 80 or 75.
				if(SwtUtils.usingHighContrast()){
					compColumn.setWidth(110);
				}
				
				compColumn.setResizable(true);
				compColumn.setSortDirection(SortDirection.ASCENDING);
			}
			columns.put(PhoneBookColumn.INDEX_COMPANY, compColumn);
			return compColumn;
		}
		if( alias.equalsIgnoreCase( ID_PHONE_NUMBERS ) )
		{
			if( numbersColumn == null )
			{
				numbersColumn = new FolderDesignColumn();
				numbersColumn.setAlias(ID_PHONE_NUMBERS);
				numbersColumn.setAlignment(Alignment.LEFT);
				numbersColumn.setDisplayName(Messages.title_phone_number);
				numbersColumn.setHeaderAlignment(Alignment.CENTER);
				// Unlike the name and company columns, this column has no high-contrast override.
				if(TelephonyCoreUtil.isMac())
					numbersColumn.setWidth(120);
				else
					numbersColumn.setWidth(115);
				numbersColumn.setResizable(true);
			}
			columns.put(PhoneBookColumn.INDEX_PHONE_NUMBERS,  numbersColumn);
			return numbersColumn;
		}
		if( alias.equalsIgnoreCase(ID_SHOW_IN_CONTACTS) )
		{
			if( showColumn == null )
			{
				showColumn = new FolderDesignColumn();
				showColumn.setAlias(ID_SHOW_IN_CONTACTS);
				showColumn.setAlignment(Alignment.LEFT);
				showColumn.setDisplayName(Messages.title_show_in_contact_list);
				showColumn.setHeaderAlignment(Alignment.CENTER);
				// The width follows the measured title text. For a title measuring 150 pixels it
				// is 145, or 105 on Linux.
				if(!TelephonyCoreUtil.isLinux())
				showColumn.setWidth(PhoneBookUtil.getPixelLength(Messages.title_show_in_contact_list)-5);
				else
				showColumn.setWidth(PhoneBookUtil.getPixelLength(Messages.title_show_in_contact_list)-45);
				showColumn.setResizable(true);
			}
			columns.put(PhoneBookColumn.INDEX_SHOW_IN_CONTACTS, showColumn);
			return showColumn;
		}
		return null;
	}
	
	/**
	 * Returns null for any index whose column has not yet been requested by alias.
	 */
	public static FolderDesignColumn getColumn( int id )
	{
		return columns.get(id);
	}
}
