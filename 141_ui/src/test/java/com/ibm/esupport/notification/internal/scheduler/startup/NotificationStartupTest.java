package com.ibm.esupport.notification.internal.scheduler.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.esupport.client.update.core.BaseUpdateJob;
import com.ibm.esupport.client.update.core.UpdateCorePlugin;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.notification.ui.UpdateSchedulerPlugin;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Job: the update check runs at the next day and hour chosen on the preference page.
 */
public class NotificationStartupTest {

	static final long HOUR = 3600000L;

	@Test
	void nextCheckFollowsTheChosenDayAndHour() {
		// Wednesday 10:30.
		Calendar now = new GregorianCalendar(2024, Calendar.JANUARY, 3, 10, 30);
		assertEquals(24, NotificationStartup.HOURS.length);
		assertEquals(8, NotificationStartup.DAYS.length);
		// Every day at 12:00: later today; at 09:00: tomorrow.
		assertEquals(HOUR + HOUR / 2, NotificationStartup.delay(0, 12, now));
		assertEquals(22 * HOUR + HOUR / 2, NotificationStartup.delay(0, 9, now));
		// Friday (index 6) at 10:00, and Wednesday at 10:00, which has passed: next week.
		assertEquals(2 * 24 * HOUR - HOUR / 2, NotificationStartup.delay(6, 10, now));
		assertEquals(7 * 24 * HOUR - HOUR / 2, NotificationStartup.delay(4, 10, now));
	}

	/** Applying the schedule again while a check waits leaves one check waiting, not two. */
	@Test
	void reschedulingLeavesOneWaitingCheck() throws Exception {
		// The update core reads its plug-in id from its bundle: start it as the framework would.
		Bundle bundle = mock(Bundle.class);
		when(bundle.getSymbolicName()).thenReturn("com.ibm.esupport.update.core");
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);
		new UpdateCorePlugin().start(context);
		Preferences prefs = new Preferences();
		prefs.setValue("enabled", true);
		prefs.setValue("schedule", "on-schedule");
		UpdateSchedulerPlugin plugin = mock(UpdateSchedulerPlugin.class);
		when(plugin.getPluginPreferences()).thenReturn(prefs);
		UpdateModel model = mock(UpdateModel.class);
		when(model.getUpdateFeatures()).thenReturn(new BaseFeatureModel[0]);
		try (MockedStatic<UpdateSchedulerPlugin> scheduler = mockStatic(UpdateSchedulerPlugin.class);
				MockedStatic<UpdateModel> updates = mockStatic(UpdateModel.class)) {
			scheduler.when(UpdateSchedulerPlugin::getDefault).thenReturn(plugin);
			updates.when(UpdateModel::getInstance).thenReturn(model);
			NotificationStartup startup = new NotificationStartup();
			try {
				startup.scheduleUpdateJob();
				startup.scheduleUpdateJob();
				assertEquals(1, Job.getJobManager().find(BaseUpdateJob.FAMILY).length);
			} finally {
				startup.cancel();
				Job.getJobManager().cancel(BaseUpdateJob.FAMILY);
			}
		}
	}
}
