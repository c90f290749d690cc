package com.ibm.collaboration.realtime.livenames;

import org.eclipse.ui.IActionFilter;

/**
 * Provides constants to be used in the enablement expressions, they have the following semantic
 * <ul>
 * <li>NAME_CONTEXT: 					A context specified from where the action should be used</li>
 * <li>NAME_NOT_CONTEXT: 				A context from where the action should not be used</li>
 * <li>VALUE_PRIVATE_GROUP: 			Value of the context indicating a private group (group action only)</li>
 * <li>VALUE_PUBLIC_GROUP:				Value of the context indicating a public group (group action only) </li>
 * <li>VALUE_EXTERNAL_GROUP:			Value of the context indicating a external group (group action only)</li>
 * <li>NAME_GROUP_TYPE:					A filter for a given type</li>
 * <li>NAME_GROUP_MEMBERS:				The number of members in the group</li>
 * <li>VALUE_ARE_CHATTABLE: 			The number of members in the group which are chattable</li>
 * </ul>
 *
 */

public interface GroupActionFilter extends IActionFilter
{
	/**
	 * Attribute names tested through IActionFilter.testAttribute from enablement expressions. The
	 * match is on the exact text, so changing a string here breaks every expression that uses the
	 * old text.
	 */
	public static final String NAME_CONTEXT			= "context"; //$NON-NLS-1$
	public static final String NAME_NOT_CONTEXT = "notContext"; //$NON-NLS-1$
	public static final String NAME_GROUP_TYPE		= "GroupType"; //$NON-NLS-1$ 
	public static final String NAME_GROUP_MEMBERS = "GroupMembers";//$NON-NLS-1$ 
	
	/**
	 * Context values. These differ from the Group.TYPE_ strings ("PublicGroup" against "public"),
	 * so a Group type cannot be passed here unchanged.
	 */
	public static final String VALUE_PRIVATE_GROUP	= "PrivateGroup"; //$NON-NLS-1$
	public static final String VALUE_PUBLIC_GROUP		= "PublicGroup"; //$NON-NLS-1$ 
	public static final String VALUE_EXTERNAL_GROUP   = "ExternalGroup";//$NON-NLS-1$ 
		
	public static final String VALUE_ARE_CHATTABLE		= "areChattable";//$NON-NLS-1$ 

}
