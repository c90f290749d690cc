/*
 * Holds image path keys and the shared Image and ImageDescriptor objects used by the telephony UI.
 * The Image fields are fetched once, when the interface is first initialized, through
 * Activator.getImage, which caches each one in the plugin's image registry. The descriptors come
 * from ImageUtils instead.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Constants definition.
 * 
 */
public interface Constants
{

	// Images
	public static final String IMAGE_CONNECTED = "images/Connected.png";
	
	/**
	 * These paths are plugin-relative and also serve as the registry keys that Activator.getImage
	 * looks up and stores under.
	 */
	public static final String IMAGE_ROOM_AVEDIT_DLG = "images/ST9_dialog_av.png";

	public static final String IMAGE_PARTICIPANT_ON_HOLD = "images/Participant_On_Hold.png";

	public static final String IMAGE_PARTICIPANT_ON_MUTE = "images/Participant_On_Mute.png";

	public static final String IMAGE_PARTICIPANT_ON_HOLD_MOD = "images/Participant_On_Hold_mod.png";

	public static final String IMAGE_PARTICIPANT_ON_MUTE_MOD = "images/Participant_On_Mute_mod.png";

	public static final String IMAGE_PARTICIPANT_CONNECTED_MOD = "images/Participant_Connected_mod.png";

	/**
	 * Activator.getDefault() is dereferenced here, so the Activator must already be constructed
	 * before any field of this interface is first read. If it is not, interface initialization
	 * fails with a null pointer.
	 */
	public static final Image imageRoomAvEditDlg = Activator.getDefault().getImage(Constants.IMAGE_ROOM_AVEDIT_DLG);
	
	public static final Image imageParticipantConnected = Activator.getDefault().getImage(Constants.IMAGE_CONNECTED);

	public static final Image imageParticipantOnHold = Activator.getDefault().getImage(Constants.IMAGE_PARTICIPANT_ON_HOLD);

	public static final Image imageParticipantOnMute = Activator.getDefault().getImage(Constants.IMAGE_PARTICIPANT_ON_MUTE);
	
	public static final Image imageParticipantConnectedMod = Activator.getDefault().getImage(Constants.IMAGE_PARTICIPANT_CONNECTED_MOD);

	public static final Image imageParticipantOnHoldMod = Activator.getDefault().getImage(Constants.IMAGE_PARTICIPANT_ON_HOLD_MOD);

	public static final Image imageParticipantOnMuteMod = Activator.getDefault().getImage(Constants.IMAGE_PARTICIPANT_ON_MUTE_MOD);

	
	/**
	 * These descriptors are resolved through ImageUtils rather than this plugin's image registry,
	 * so they are not cached alongside the Image fields above.
	 */
	public static final ImageDescriptor imageDesFullScreenDis = ImageUtils.getImageDescriptor("images/video/full_screen_disabled.png");
	public static final ImageDescriptor imageDesFullScreenRestore = ImageUtils.getImageDescriptor("images/video/Full_Screen_Video_back.png");
	public static final ImageDescriptor imageDesFullScreen = ImageUtils.getImageDescriptor("images/video/Full_Screen_Video.png");
	public static final ImageDescriptor imageDesHideLocalVideo = ImageUtils.getImageDescriptor("images/Picture_In_Picture_18x18.png");
	public static final ImageDescriptor imageDesShowLocalVideo = ImageUtils.getImageDescriptor("images/No_Picture_In_Picture_18x18.png");

}
