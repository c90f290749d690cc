/*
 * Library item action that toggles sharing of one content item and keeps its label in step with
 * that state. On an item that is neither active nor pending, it requests activation, first asking
 * for confirmation when someone else is presenting. On an active item, the user's own presentation
 * is stopped, while someone else's may be taken over after confirmation. Each start or stop posts
 * a "Presenting" notification that tracks whether this user presents.
 */
package com.ibm.rtc.meetings.library.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;
import com.ibm.rtc.meetings.ui.utils.UIUtils;

import org.eclipse.swt.widgets.Display;

public class ShareAction extends AbstractContentAction
{
	public ShareAction()
	{
		setText(Messages.actions_share_label);
		//default to not visible until the content is ready to be shared.
		setVisible(false);
	}

	public void run()
	{
		if (!getContent().isActive() && !getContent().isPendingActive())
		{
			Content activeContent = this.getSession().getContentController().getActiveContent();
			
			if (activeContent != null)
			{	
				//If it is the same user, just get on with sharing.
				if (activeContent.isPresenter()) {
					activateContent();
				}
				else {
					int response = UIUtils.showShareConfirmDialog(Display.getDefault().getActiveShell(), activeContent.getPresenterDisplayName());
					// Only a dialog result of 32 goes ahead with sharing; any other answer leaves
					// the current presentation as it is.
					if (response == 32) {
						activateContent();
					}
				}
			}
			else {
				activateContent();
			}
		}
		else
		{
			//deactivate content if this content is currently active
			if (this.getContent().isPresenter())
			{
				this.getSession().getContentController().deactivateRequest(this.content);
				
				// Send Notification to stop presenting
				this.getSession().getNotificationCenter().notify(this, "Presenting", new Boolean(false));
				
				setText(Messages.actions_share_label);
			}
			else {
				int response = UIUtils.showShareConfirmDialog(Display.getDefault().getActiveShell(), this.getContent().getPresenterDisplayName());
				if (response == 32) {
					activateContent();
				}
			}
		}
	}

	private void activateContent()
	{
		getContent().activateRequest();
		
		// Send Notification to start presenting
		getSession().getNotificationCenter().notify(this, "Presenting", new Boolean(true));
		
		setText(Messages.actions_stopsharing_label);
	}
	
	 public boolean isVisible()
	 {
		 // Hidden when there is no session or no permissions controller; otherwise it needs both
		 // the present permission and ready content.
		 PermissionsController permsCont = null;
		 
		 if (this.getSession() != null) {
			 permsCont = (PermissionsController)getSession().getController("permissionsController");
		 }
		 
		 if (permsCont == null) {
			 return false;
		 }
		 
		 boolean canPresent = permsCont.isPermissionAvailable("present");
		 
		 //Otherwise hide this action
		return (canPresent && content.isReady());
	 }

	/**
	 * Refreshing here sets the label and visibility to match the content's state as soon as the
	 * action is bound.
	 */
	@Override
	public void initialize(Session session, Content content){
		super.initialize(session, content);
		refresh();
	}
	
	/**
	 * Shows the action once the content is ready but never hides it again. The label is "stop
	 * sharing" for the user's own active item, "let me share" for someone else's, and "share"
	 * otherwise.
	 */
	public void refresh() {
		if (content.isReady())
			setVisible(true);
			
		if (getContent().isActive() || getContent().isPendingActive()) {
			
			if (getContent().isPresenter())
				setText(Messages.actions_stopsharing_label);
			else
				setText(Messages.actions_letmeshare_label);
			
		}else{
			
			setText(Messages.actions_share_label);	
			
		}
	}
	 
	public boolean isBaseAction(){
		return true;
	}
	
}
