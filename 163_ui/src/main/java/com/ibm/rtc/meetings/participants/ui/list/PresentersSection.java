/*
 * Lists participants who may present, but only while the session is in large-meeting mode.
 * Membership is asked of the session's "permissionsController" by participant name. setSession
 * registers a "roomInfoRefreshed" listener that re-runs evaluateLargeMeetings, which turns header
 * and items on together in that mode and off together otherwise.
 */
package com.ibm.rtc.meetings.participants.ui.list;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.list.model.AbstractSectionData;
import com.ibm.rtc.meetings.ui.list.model.SectionData;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
  *
  * This class represents the section in which participants that may present are listed
  */
public class PresentersSection extends AbstractSectionData
{
	private static Logger logger = Logger.getLogger(PresentersSection.class.getName());
	
	public PresentersSection()
	{
		super();
		setShouldDisplayHeader(false);
		setShouldDisplayItems(false);
	}

	public String getDisplayName()
	{
		return NLS.bind(Messages.categorizedViewPresenters, getItemCount() );
	}

	@Override
	public boolean isInSection( Object object )
	{
		// The level check skips the tracing call unless FINEST logging is enabled.
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(PresentersSection.class.getName(), "isInSection", object); //$NON-NLS-1$
		}
		boolean present = false;
		if (getSession().getOptimizeForLargeMeeting() && object instanceof Participant) {
			// The controller is looked up on every call and must be a PermissionsController,
			// otherwise the cast throws; the lookup uses getName, not the display name.
			present = ((PermissionsController)getSession().getController("permissionsController")).isPresenter(((Participant)object).getName());
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(PresentersSection.class.getName(), "isInSection", Boolean.valueOf(present)); //$NON-NLS-1$
		}
		return present;
	}

	public int getDisplayOrder()
	{
		// Order 0 sorts first: compared with HandRaiseSection, 0 - 10 = -10.
		return 0;
	}

	public int getSectionId()
	{
		return 0;
	}

	@Override
	public int compareTo( SectionData other )
	{
		return  this.getDisplayOrder() - other.getDisplayOrder();
	}

	@Override
	public void setSession( Session newSession )
	{
		super.setSession(newSession);

		// A listener is registered on the session passed in, and the flags are evaluated at once
		// rather than waiting for the first refresh.
		getSession().getNotificationCenter().addNotificationListener("roomInfoRefreshed", new NotificationListener() {
			public void notification(final Notification notification) {
				evaluateLargeMeetings();
			}
		});

		evaluateLargeMeetings();
	}

	/**
	 * Show the header and the content of this section only
	 * while the meeting is in large meeting mode
	 */
	private void evaluateLargeMeetings() {
		if (getSession().getOptimizeForLargeMeeting())
		{
			setShouldDisplayHeader(true);
			// Unlike HandRaiseSection, items are shown to every user, not only to managers.
			setShouldDisplayItems(true);
		}
		else
		{
			setShouldDisplayHeader(false);
			setShouldDisplayItems(false);
		}
	}
}
