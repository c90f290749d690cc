package com.ibm.esupport.notification.internal.scheduler.startup;

import com.ibm.esupport.client.update.core.BaseUpdateJob;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.notification.internal.nls.NotificationMessages;
import com.ibm.esupport.notification.ui.UpdateSchedulerPlugin;
import com.ibm.esupport.notification.ui.wizard.CustomizeISAWizard;
import com.ibm.esupport.update.ui.actions.AutomaticUpdateAction;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Looks for updates at start-up or on the day and hour chosen in the preferences, and offers the
 * updates found for install.
 */
public class NotificationStartup implements IStartup {

	private static final Logger logger = Logger.getLogger(NotificationStartup.class.getName());

	/** Choices of the day: every day, then Sunday to Saturday. */
	public static final String[] DAYS = days();

	/** Choices of the hour, "00:00" to "23:00". */
	public static final String[] HOURS = hours();

	/** Protocols of an extra remote update site. */
	public static final String[] PROTOCOLS = { "http", "file" }; //$NON-NLS-1$ //$NON-NLS-2$

	private BaseUpdateJob job;

	private static String[] days() {
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		String[] result = new String[8];
		result[0] = NotificationMessages.NotificationStartup_everyDay;
		for (int i = 1; i < 8; i++)
			result[i] = weekdays[Calendar.SUNDAY + i - 1];
		return result;
	}

	private static String[] hours() {
		String[] result = new String[24];
		for (int i = 0; i < 24; i++)
			result[i] = (i < 10 ? "0" : "") + i + ":00"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}

	/**
	 * At start-up the check runs at once when it is set to run on start; otherwise it waits for
	 * its schedule. The first start opens the customize wizard.
	 */
	public void earlyStartup() {
		Preferences prefs = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
		if (!prefs.getBoolean("customized")) { //$NON-NLS-1$
			prefs.setValue("customized", true); //$NON-NLS-1$
			UpdateSchedulerPlugin.getDefault().savePluginPreferences();
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							new CustomizeISAWizard()).open();
				}
			});
		}
		if (prefs.getBoolean("enabled") && "on-startup".equals(prefs.getString("schedule"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			UpdateSchedulerPlugin.getScheduler().start(0);
		else
			UpdateSchedulerPlugin.getScheduler().scheduleUpdateJob();
	}

	/**
	 * Replaces a waiting check with one at the next scheduled day and hour, when the check is
	 * enabled and set to run on a schedule.
	 */
	public synchronized void scheduleUpdateJob() {
		cancel();
		Preferences prefs = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
		if (!prefs.getBoolean("enabled") || !"on-schedule".equals(prefs.getString("schedule"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		start(delay(indexOf(DAYS, prefs.getString("day")), indexOf(HOURS, prefs.getString("hour")), //$NON-NLS-1$ //$NON-NLS-2$
				Calendar.getInstance()));
	}

	public synchronized void cancel() {
		BaseUpdateJob old = job;
		job = null;
		if (old != null)
			old.cancel();
	}

	synchronized void start(long delay) {
		job = new BaseUpdateJob(NotificationMessages.NotificationStartup_job, true, BaseUpdateJob.JOBTYPE_FINDUPDATES);
		job.setUser(false);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				BaseUpdateJob done = (BaseUpdateJob) event.getJob();
				if (done.getStatus().isOK() && UpdateModel.getInstance().getUpdateFeatures().length > 0)
					offerUpdates();
				else if (!done.getStatus().isOK())
					logger.warning(done.getStatus().getMessage());
				boolean current;
				synchronized (NotificationStartup.this) {
					current = job == done;
				}
				// A check that was replaced or cancelled leaves the next one to its replacement.
				if (current)
					scheduleUpdateJob();
			}
		});
		job.schedule(delay);
	}

	private void offerUpdates() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				AutomaticUpdateAction action = new AutomaticUpdateAction();
				if (action.selectFeaturesToInstall() == Window.OK)
					action.installFeatures();
			}
		});
	}

	private static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++)
			if (values[i].equals(value))
				return i;
		return 0;
	}

	/**
	 * Milliseconds from now to the next time at the hour on the day (0 every day, 1 Sunday to 7
	 * Saturday); a time that has passed moves to the next such day.
	 */
	static long delay(int dayIndex, int hourIndex, Calendar now) {
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, hourIndex);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (dayIndex > 0) {
			int days = (dayIndex - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
			next.add(Calendar.DAY_OF_MONTH, days);
			if (!next.after(now))
				next.add(Calendar.DAY_OF_MONTH, 7);
		} else if (!next.after(now)) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis() - now.getTimeInMillis();
	}
}
