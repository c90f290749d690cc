/*
 * Broadcast application for announcements. It supplies the compose page, icons, menu text and the
 * confirmation box, and it opens a chat session whose id travels inside the broadcast payload. The
 * compose page calls launchBroadcastChat for the sender. Recipients reach the same method through
 * handleBroadcastHandle. All images come from the w3alertPlugin shared instance, so that plug-in
 * must be running.
 */
package com.ibm.collaboration.realtime.bcs.application.w3alert;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.application.w3alert.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.swt.graphics.Image;

public class w3alertApplication extends BCSApplicationPlugIn
{
	protected void handleBroadcastHandle(BCSBroadcast broadcast)
	{
		launchBroadcastChat(broadcast);
	}
	
	/**
	 * Builds a join event from the broadcast's community queue, sender and text, then posts it to
	 * the suite's event handler. The jam id is the text between the sessionid tags, and 11 is the
	 * length of "<sessionid>". For example, the payload "<sessionid>W3A42</sessionid>" gives
	 * "W3A42". The payload must be non-null and must contain both tags, otherwise the substring
	 * call throws.
	 */
	public static void launchBroadcastChat(BCSBroadcast broadcast)
	{
		MessageEvent me = new MessageEvent(new MessageEventCode("/app/com.ibm.bcs/freejam/join"));			

		me.setProperty("channel", broadcast.getCommunityQueue());
		me.setProperty("initiator", broadcast.getSender());
		me.setProperty("topic", broadcast.getBlast());
		String payload = broadcast.getPayload();
		String jamid = payload.substring(payload.indexOf("<sessionid>")+11,payload.indexOf("</sessionid>"));
		me.setProperty("jamid", jamid);
		
		BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(me);
	}
	
	public BroadcastWizardPage getBroadcastWizardPage()
	{
		return new w3alertBroadcastWizardPage();
	}
	
	public Image getIcon()
	{
		return BroadcastSuitePlugIn.getImage(w3alertPlugin.getDefault().getImageIcon(), "com.ibm.collaboration.realtime.bcs.application.w3alert_icon/icon.png");
	}
	
	public Image getIcon48()
	{
		return w3alertPlugin.getDefault().getImageIcon48();
	}
	
	public Image getIcon32() {
		return w3alertPlugin.getDefault().getImageIcon32();
	}
	
	public Image getIcon16() {
		return w3alertPlugin.getDefault().getImageIcon16();
	}

	public Image getIconDis() {
		// Appends "Disabled" to the name string so the disabled image is passed under a different
		// name from the normal icon.
		return BroadcastSuitePlugIn.getImage(w3alertPlugin.getDefault().getImageIconDisabled(),
				"com.ibm.collaboration.realtime.bcs.application.w3alert_icon/icon.png" + "Disabled");
	}

	public String getMenuItemText()
	{
		return Messages.menuTool;
	}
	
	public RtcUIPlugin getPlugIn()
	{
		return w3alertPlugin.getDefault();
	}
	
	/**
	 * Returns null when the payload is null or empty. Only a non-empty payload gets the base
	 * class's map.
	 */
	@Override
	protected MessageEventMenuMap getMessageEventMenuMap(BCSBroadcast broadcast)
	{
		MessageEventMenuMap em = null;
		
		if (broadcast.getPayload() != null && broadcast.getPayload().length() > 0)
		{
			em = super.getMessageEventMenuMap(broadcast);
		}
		
		return em;
	}	
	
	protected String getIctQueue() 
	{
		return "w3alert";
	}
	
	public String getHandleActionString(BCSBroadcast broadcast) 
	{
		return Messages.joinChat;
	}

	/**
	 * Ignores all its arguments and always shows the same fixed title and message.
	 */
	public void displayConfirmationPopUp(BCSBroadcast broadcast, MessageEventMenuMap me, String messageBoxTitle, String messageString) 
	{
		BCSActionUtil.displayOkMsgBox(Messages.announcement_sent, Messages.your_announcement_sent);
	}
}
