package com.ibm.collaboration.realtime.ui.alert;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.Image;

/**
 * What an alert window shows: title, message, the sender, an icon, a picture beside the message,
 * an optional check box and the tool bar of its actions.
 */
public class AlertOptions {

	private String title;
	private String message;
	private String senderId;
	private Image icon;
	private Image messageImage;
	private String checkboxText;
	private boolean checkboxSelection;
	private IToolBarManager toolBarManager;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public Image getMessageImage() {
		return messageImage;
	}

	public void setMessageImage(Image messageImage) {
		this.messageImage = messageImage;
	}

	/** The text of the alert's check box; null for an alert without one. */
	public String getCheckboxText() {
		return checkboxText;
	}

	public void setCheckboxText(String checkboxText) {
		this.checkboxText = checkboxText;
	}

	public boolean getCheckboxSelection() {
		return checkboxSelection;
	}

	public void setCheckboxSelection(boolean checkboxSelection) {
		this.checkboxSelection = checkboxSelection;
	}

	/** The actions of the alert's tool bar; null for none. */
	public IToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	public void setToolBarManager(IToolBarManager toolBarManager) {
		this.toolBarManager = toolBarManager;
	}
}
