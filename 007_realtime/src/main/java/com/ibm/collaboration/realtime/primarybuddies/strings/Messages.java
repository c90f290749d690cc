/*
 * Holds the user-facing text for the primary buddies view: menu labels, confirm and failure dialog
 * titles and messages, and a drag hint. Each entry is loaded from a properties bundle by field
 * name when the class is first used.
 */
package com.ibm.collaboration.realtime.primarybuddies.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

import org.eclipse.osgi.util.NLS;

public class Messages extends RtcMessages
	{
	
	/**
	 * Base name of the bundle; NLS looks up the properties file for the current locale from it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.primarybuddies.strings.messages";

	public static String NameStatus;
	public static String IsOffline;
	public static String PrimaryBuddies;
	public static String ViewOnlineOnly;
	public static String GreyDisconnectedBuddies;
	public static String LargePictures;
	public static String MediumPictures;
	public static String SmallPictures;
	public static String ListNoPictures;
	public static String ReloadPicture;
	public static String SetPicture;
	public static String RemovePicture;
	public static String CutItems;
	public static String PasteItems;
	public static String RemoveItem;
	public static String SelectAll;
	public static String MsgTitleCutItems;
	public static String MsgOKToCut;
	public static String MsgTitleDeleteItems;
	public static String MsgOKToDelete;
	public static String TitleSetPicture;
	public static String MsgTitleLoadFailure;
	public static String MsgLoadPictureFailure;
	public static String MsgTitleRemovePicture;
	public static String MsgOKtoRemove;
	public static String CantOpenChatTitle;
	public static String SametimePrimaryBuddies;
	public static String SmallerLabelText;
	public static String LargerLabelText;
	public static String DragSomeContacts;
	
	static
		{
		// Passes Messages.class, so only the fields declared in this class are filled, not those
		// of the superclass.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages()
		{
		
		}
	}
