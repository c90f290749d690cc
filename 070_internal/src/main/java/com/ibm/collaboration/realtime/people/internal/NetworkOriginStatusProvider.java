package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.rcp.realtime.livenames.ExtendedStatusProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.graphics.Image;

/**
 * A default status provider for persons located on an external network.
 * 
 */
class NetworkOriginStatusProvider implements ExtendedStatusProvider
{
	// Logger
	private final static Logger logger = Logger.getLogger(NetworkOriginStatusProvider.class.getPackage().getName());

	private ArrayList<PersonInternal> refreshPersons;

	private NetworkOriginInfo netOriginInfo;

	private final String iconUrl;

	/**
	 * Constructor. Creates an instance of the network origin status provider
	 * with the specified icon URL.
	 * 
	 * @param iconUrl The URL for the network origin icon.
	 */
	NetworkOriginStatusProvider(String iconUrl)
	{
		this.iconUrl = iconUrl;

		init();
	}

	/*
	 * Initializes this status provider.
	 */
	private void init()
	{
		// Scheduled with no delay. netOriginInfo stays null until the job completes, and every
		// getter copes with that.
		runNetworkOriginInfoJob(0);
	}

	/*
	 * Runs the network origin info job as a background job.
	 */
	private void runNetworkOriginInfoJob(long delay)
	{
		NetworkOriginInfoJob job = new NetworkOriginInfoJob(iconUrl);
		// A system job, so it is hidden from progress views and runs at short priority.
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		job.addJobChangeListener(new JobAdapter());
		job.schedule(delay);
	}

	/**
	 * @see com.ibm.rcp.realtime.livenames.StatusProvider#getStatusImage(int)
	 */
	@Override
	public Image getStatusImage(int status)
	{
		Image result = null;
		// Network icons are used only once the main icon has loaded. Status 0 prefers the offline
		// icon and falls back to the online one. Any remaining null becomes the generic external
		// overlay.
		if (netOriginInfo != null && netOriginInfo.getIcon() != null)
		{
			if (status == 0)
			{
				result = netOriginInfo.getOfflineIcon();
				if (result == null)
				{
					result = netOriginInfo.getIcon();
				}
			}
			else
			{
				result = netOriginInfo.getIcon();
			}
		}
		if (result == null)
		{
			result = ImageMgr.getInstance().getExternalOverlay();
		}
		return result;
	}

	/**
	 * @see com.ibm.rcp.realtime.livenames.StatusProvider#getStatusText(int)
	 */
	public String getStatusText(int status)
	{
		String text = null;
		// Statuses other than 2 to 5 yield null text.
		switch (status)
		{
			case 2:
				text = Messages.away;
				break;
			case 3:
				text = Messages.dnd;
				break;
			case 4:
				text = Messages.idle;
				break;
			case 5:
				text = Messages.inMtg;
				break;
		}
		return text;
	}

	/**
	 * Returns the URL for the network origin icon.
	 */
	String getIconUrl()
	{
		return iconUrl;
	}

	/**
	 * Returns the network origin name.
	 */
	public String getNetworkOriginName()
	{
		// Stays "Unknown" until the info job has delivered a result.
		String name = "Unknown"; //$NON-NLS-1$
		if (netOriginInfo != null)
		{
			name = netOriginInfo.getName();
		}
		return name;
	}

	/**
	 * Returns the network origin information (e.g. name, online icon, offline
	 * icon)
	 */
	NetworkOriginInfo getNetworkOriginInfo()
	{
		return netOriginInfo;
	}

	/**
	 * Returns the list of persons to be refreshed.
	 */
	private ArrayList<PersonInternal> getRefreshPersons()
	{
		if (refreshPersons == null)
		{
			refreshPersons = new ArrayList<PersonInternal>();
		}
		return refreshPersons;
	}

	/**
	 * Adds this person to the list of persons that will need to be refreshed.
	 */
	void needsRefresh(PersonInternal person)
	{
		// The contains check keeps each person queued at most once.
		if (!getRefreshPersons().contains(person))
		{
			getRefreshPersons().add(person);
		}
	}

	/**
	 * Refreshes the list of persons in the refresh list.
	 */
	void refreshPersons()
	{
		ArrayList<PersonInternal> refreshList = getRefreshPersons();
		Iterator<PersonInternal> cursor = refreshList.iterator();
		while (cursor.hasNext())
		{
			cursor.next().refreshStatus();
		}
		// Cleared after refreshing, so each queued person is refreshed once per successful load.
		refreshList.clear();
	}

	/*
	 * Job adapter used when completing the background job.
	 */
	private class JobAdapter extends JobChangeAdapter
	{
		public void done(IJobChangeEvent event)
		{
			NetworkOriginInfoJob job = (NetworkOriginInfoJob) event.getJob();
			// The listener detaches itself, since each job completes only once.
			job.removeJobChangeListener(this);
			netOriginInfo = job.getNetworkOriginInfo();
			// Queued persons are refreshed only when an icon arrived. Otherwise they stay queued
			// and a warning is logged.
			if (netOriginInfo != null && netOriginInfo.getIcon() != null)
			{
				// refresh all persons in the refresh list
				refreshPersons();
			}
			else if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(LogMessages.NetworkOriginStatusProvider_0);
			}
		}
	}
}
