/*
 * Abstract base for radio-button filter actions. When a checked action runs, it publishes a
 * "filtersSelected" notification whose map holds one entry: the subclass's filter id mapped to
 * true. The session comes from a session handler, registered either by the no-argument constructor
 * with the active shell or later through createSessionHandler. Until a session arrives, run
 * publishes nothing.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class FilterActionDelegate extends Action
{
	protected Session session = null;

	public FilterActionDelegate()
	{
		super("", Action.AS_RADIO_BUTTON);
		Shell sh = Display.getDefault().getActiveShell();
		//Register to auto-load Session
		new SessionHandler(sh);
	}

	/**
	 *	Does not register a session handler; callers use
	 *	{@link #createSessionHandler(Shell)} for that.
	 */
	public FilterActionDelegate(Composite parent)
	{
		super("", Action.AS_RADIO_BUTTON);
	}

	public void createSessionHandler(Shell sh)
	{
		new SessionHandler(sh);
	}

	public void run()
	{		
		// A run while unchecked publishes nothing, so within a radio group only the checked action
		// reports.
		if (isChecked())
			notifyFilterSet(getFilterId(), isChecked());
	}

	private void notifyFilterSet(String filter, boolean selected)
	{
		if (session == null)
			return;
		Map events = new HashMap(1);
		events.put(filter, new Boolean(selected));
		
		session.getNotificationCenter().notify(this, "filtersSelected", events);
	}

	protected void setSession(Session session)
	{
		this.session = session;
	}

	public abstract String getFilterId();

	class SessionHandler extends SessionAdapter
	{
		public SessionHandler(Shell sh)
		{
			init(sh);
		}

		public void sessionAvailable(Session session)
		{
			setSession(session);
		}
	}
}
