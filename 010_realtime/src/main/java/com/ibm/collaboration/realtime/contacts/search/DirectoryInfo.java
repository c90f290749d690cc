package com.ibm.collaboration.realtime.contacts.search;

import java.util.Map;

/**
 * A representation of an entry in a directory.
 */
public interface DirectoryInfo
{
	/**
	 * Name entry constant
	 */
	public static final String NAME = "Name"; //$NON-NLS-1$

	/**
	 * Id entry constant
	 */
	public static final String ID = "id"; //$NON-NLS-1$

	/**
	 * Mail address entry constant
	 */

	public static final String MAIL_ADDRESS = "MailAddress"; //$NON-NLS-1$

	/**
	 * Renamed mail entry constant
	 */

	public static final String MAIL = "mail"; //$NON-NLS-1$

	/**
	 * Address entry constant
	 */

	public static final String ADDRESS = "Address"; //$NON-NLS-1$

	/**
	 * Location entry constant
	 */
	public static final String LOCATION = "Location"; //$NON-NLS-1$

	/**
	 * Telephone entry constant
	 */

	public static final String TELEPHONE = "Telephone"; //$NON-NLS-1$

	/**
	 * Company entry constant
	 */

	public static final String COMPANY = "Company"; //$NON-NLS-1$

	/**
	 * Title entry constant
	 */

	public static final String TITLE = "Title"; //$NON-NLS-1$

	/**
	 * Image path entry constant
	 */

	public static final String IMAGE_PATH = "ImagePath"; //$NON-NLS-1$

	/**
	 * Last name entry constant
	 */

	public static final String LAST_NAME = "LastName"; //$NON-NLS-1$
	
	/**
	 * Image path entry constant
	 */

	public static final String IMG_PATH = "ImagePath"; //$NON-NLS-1$

	/**
	 * Lookup key entry constant: the text the entry was looked up by
	 */
	public static final String KEY = "Key"; //$NON-NLS-1$
	
	/**
	 * Retrieves an entry for a given identifier.
	 * 
	 * @param key the identifier of the entry
	 * @return The entry for the given identifier
	 */
	public Object get(String key);
	
	/**
	 * Puts an entry under a givent identifier.
	 * 
	 * @param key the identifier for the entry
	 * @param value the new entry value
	 */
	public void put(String key, Object value);
	
	/**
	 * Removes an entry under a given identifier.
	 * 
	 * @param key the identifier for the entry.
	 */
	public void remove(String key);
	
	/**
	 * Retrieves all the attributes.
	 * 
	 * @return the attributes
	 */
	public Map getAttributes();
	
	/**
	 * Retrieves the the number of attributes
	 * 
	 * @return the number of attributes.
	 */
	public int getSize();
	
	/**
	 * reports whether this directory information has a key.
	 * 
	 * @param key the identifier of the information to test.
	 * @return true if this directory information has the key, and false otherwise.
	 */
	public boolean hasKey(Object key);
	
	/**
	 * Reports whether this directory information has any attributes.
	 * 
	 * @return whether this directory information has any attributes.
	 */
	public boolean hasAttributes();
}
